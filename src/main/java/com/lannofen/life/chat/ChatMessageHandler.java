/*
 * Routes incoming messages. A message goes into the chat list and the list scrolls down when the
 * activity is not stopped and the message's conversation id matches the one the activity has
 * bound. Any other message, and every read receipt, falls through to DefaultMessageHandler.
 */
package com.lannofen.life.chat;

import android.util.Log;

import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMMessage;
import com.lannofen.life.DefaultMessageHandler;

class ChatMessageHandler extends DefaultMessageHandler {
    final ChatActivity chat;

    ChatMessageHandler(ChatActivity activity){
        chat = activity;
    }

    @Override
    public void onMessage(AVIMMessage message, AVIMConversation conversation, AVIMClient client) {
        if(message != null && !chat.isStopped()){
            String conId = message.getConversationId();
            if(chat.conversation != null && chat.conversation.getConversationId().equals(conId)){
                // 正在聊天的会话
                Log.d("DefaultMessageHandler", "onMessage " + message.getContent());
                ChatItem item = chat.toChatMessage(message);
                if(item != null) chat.adapter.addItem(item);
                chat.scrollToBottom();
                // Returning here skips the default handling, so messages for the open chat are
                // handled only by the list.
                return;
            }
        }

        super.onMessage(message, conversation, client);
    }

    @Override
    public void onMessageReceipt(AVIMMessage message, AVIMConversation conversation, AVIMClient client) {
        super.onMessageReceipt(message, conversation, client);
    }
}
