/*
 * Forwards a conversation query result, list and exception unchanged, to a ConversationsCallback
 * for findConversationById; a null callback drops it.
 */
package com.lannofen.life.chat;

import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.callback.AVIMConversationQueryCallback;

import java.util.List;

final class ConversationsQueryCallback extends AVIMConversationQueryCallback {
    final ConversationsCallback callback;

    ConversationsQueryCallback(ConversationsCallback callback) {
        this.callback = callback;
    }

    @Override
    public void done(List<AVIMConversation> conversationList, AVIMException e) {
        if (callback != null)
            callback.onConversationsLoaded(conversationList, e);
    }
}
