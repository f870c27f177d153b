package com.lannofen.life.msg;

import android.util.Log;

import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMMessage;
import com.avos.avoscloud.im.v2.messages.AVIMTextMessage;
import com.lannofen.life.DefaultMessageHandler;
import com.lannofen.life.chat.ChatHelper;
import com.lannofen.life.msg.model.ChatRecord;
import com.lannofen.life.util.ConversationStore;

/**
 * Updates the conversation list live while registered, between connect() and pause or hide.
 */
class IncomingMessageHandler extends DefaultMessageHandler {

    final MsgFragment fragment;

    IncomingMessageHandler(MsgFragment msgFragment) {
        fragment = msgFragment;
    }

    @Override
    public void onMessage(AVIMMessage message, AVIMConversation conversation,
                          AVIMClient client) {

        Log.d(fragment.statsTag, conversation.getConversationId() + " onMessage "
                + (message == null ? "null" : message.getContent()));

        // 系统通知由默认处理存为 "conv_sys"，再刷新那一行
        if (isSystemNotice(message, conversation)) {
            super.onMessage(message, conversation, client);
            fragment.loadSystemConversation();
        }
        // 不是临时的才处理
        else if (message != null && !ChatHelper.isTemporary(conversation)) {
            // Lookup uses the message's own conversation id.
            String conversationId = message.getConversationId();
            ChatRecord localConversation = fragment.adapter.findConversation(conversationId);

            // Unknown conversations go through the full path, which fetches their last message.
            // Counted unread first, as the other paths do, so the conversation enters the stored list.
            if (localConversation == null) {
                ConversationStore.setUnreadCount(fragment.activity, conversationId,
                        ConversationStore.getUnreadCount(fragment.activity, conversationId) + 1);
                fragment.handleConversation(conversation);
            }
            // 已经取过了
            else {
                // Stored time 1000 with incoming time 1000 counts as already shown; only strictly
                // newer messages update the row.
                long oldTime = localConversation.getTimestamp();
                long currentTime = message.getTimestamp();
                // 已显示过,直接忽略
                if (oldTime >= currentTime) {
                    Log.d(fragment.statsTag,
                            "this message has been displayed.");
                } else {

                    Log.d(fragment.statsTag, "old msg: " + localConversation.getLastMessage()
                            + ", new msg: " + (message instanceof AVIMTextMessage
                            ? ((AVIMTextMessage) message).getText() : message.getContent()));

                    // The new count is the row's count plus one, written to the store first;
                    // updateConversation then reads it back into the row.
                    ConversationStore.setUnreadCount(fragment.activity,
                            conversationId, localConversation.getUnreadCount() + 1);
                    localConversation.setTimestamp(message.getTimestamp());
                    if (message instanceof AVIMTextMessage) {
                        localConversation
                                .setLastMessage(((AVIMTextMessage) message).getText());
                    } else {
                        localConversation.setLastMessage(message.getContent());
                    }
                    fragment.adapter.updateConversation(localConversation);
                }
            }
        }
    }

}
