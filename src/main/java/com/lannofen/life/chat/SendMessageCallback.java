/*
 * Reports the outcome of sendMessage by handing the original ChatItem and the exception, null on
 * success, to an ItemCallback.
 */
package com.lannofen.life.chat;

import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCallback;

final class SendMessageCallback extends AVIMConversationCallback{
    final ItemCallback callback;
    final ChatItem message;

    SendMessageCallback(ItemCallback callback, ChatItem message) {
        this.callback = callback;
        this.message = message;
    }

    @Override
    public void done(AVIMException avimException) {
        if (callback != null) callback.onItemResult(message, avimException);
    }
}
