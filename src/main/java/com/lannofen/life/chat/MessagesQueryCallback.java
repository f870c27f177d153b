/*
 * Delivers the messages from an unanchored queryMessages call, list and exception unchanged,
 * together with the conversation captured at construction, because the library's result carries no
 * conversation.
 */
package com.lannofen.life.chat;

import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.AVIMMessage;
import com.avos.avoscloud.im.v2.callback.AVIMMessagesQueryCallback;

import java.util.List;

final class MessagesQueryCallback extends AVIMMessagesQueryCallback {
    final AVIMConversation conversation;
    final MessagesCallback callback;

    MessagesQueryCallback(MessagesCallback callback, AVIMConversation conversation) {
        this.callback = callback;
        this.conversation = conversation;
    }

    @Override
    public void done(List<AVIMMessage> avimMessages, AVIMException e) {
        if (callback != null)
            callback.onMessagesLoaded(conversation, avimMessages, e);
    }
}
