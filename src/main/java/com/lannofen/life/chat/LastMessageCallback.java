/*
 * Adapts the single-message result of fetchLastMessage to MessagesCallback. A message becomes a
 * one-element list and a null message an empty list, so listeners never get a null list from here.
 * The conversation captured at construction is passed along, because the library's result does not
 * name it.
 */
package com.lannofen.life.chat;

import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.AVIMMessage;
import com.avos.avoscloud.im.v2.callback.AVIMSingleMessageQueryCallback;

import java.util.ArrayList;
import java.util.List;

final class LastMessageCallback extends AVIMSingleMessageQueryCallback {
    final AVIMConversation conversation;
    final MessagesCallback callback;

    LastMessageCallback(MessagesCallback callback, AVIMConversation conversation) {
        this.callback = callback;
        this.conversation = conversation;
    }

    @Override
    public void done(AVIMMessage avimMessage, AVIMException e) {
        if (callback != null) {
            List<AVIMMessage> lastMsg = new ArrayList<AVIMMessage>();
            if (avimMessage != null) {
                lastMsg.add(avimMessage);
            }
            callback.onMessagesLoaded(conversation, lastMsg, e);
        }
    }
}
