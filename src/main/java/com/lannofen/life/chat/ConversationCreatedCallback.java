/*
 * Adapts the library's conversation-created result to ConversationsCallback by wrapping the
 * conversation in a one-element list and passing the exception as given, so the list has one
 * element even when creation failed. A null callback drops the result.
 */
package com.lannofen.life.chat;

import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCreatedCallback;

import java.util.ArrayList;
import java.util.List;

final class ConversationCreatedCallback extends AVIMConversationCreatedCallback {
    final ConversationsCallback callback;

    ConversationCreatedCallback(ConversationsCallback callback) {
        this.callback = callback;
    }

    @Override
    public void done(AVIMConversation conversation, AVIMException e) {
        if (callback != null) {
            List<AVIMConversation> conversations = new ArrayList<AVIMConversation>();
            conversations.add(conversation);
            callback.onConversationsLoaded(conversations, e);
        }
    }
}
