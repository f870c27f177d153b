// Stand-in for the LeanCloud chat SDK's AVIMConversation: one client's view of a conversation in the in-process chat service.
package com.avos.avoscloud.im.v2;

import com.avos.avoscloud.im.v2.callback.AVIMConversationCallback;
import com.avos.avoscloud.im.v2.callback.AVIMMessagesQueryCallback;
import com.avos.avoscloud.im.v2.callback.AVIMSingleMessageQueryCallback;

import java.util.List;

/**
 * Members and attributes are read from the service each time, so a change made there (e.g. "temp"
 * turning false) is seen at once. Answers come on the main thread.
 */
public class AVIMConversation {
    final AVIMClient client;
    final String conversationId;

    AVIMConversation(AVIMClient client, String conversationId) {
        this.client = client;
        this.conversationId = conversationId;
    }

    public String getConversationId() {
        return conversationId;
    }

    /** Member client ids; empty for a conversation the service does not know. */
    public List<String> getMembers() {
        return ChatService.members(conversationId);
    }

    /** The attribute as JSON gives it back: JSONArray, JSONObject, Boolean, String, number or null. */
    public Object getAttribute(String key) {
        return ChatService.attribute(conversationId, key);
    }

    /** Fails when the client is not open or the conversation is unknown; on success the message gets its id, sender and time. */
    public void sendMessage(final AVIMMessage message, final AVIMConversationCallback callback) {
        AVIMException error = null;
        if (!client.isOpen()) {
            error = new AVIMException("client not open");
        } else if (!ChatService.store(conversationId, client.getClientId(), message)) {
            error = new AVIMException("conversation not found: " + conversationId);
        }
        final AVIMException e = error;
        ChatService.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) callback.done(e);
            }
        });
    }

    /** The latest 20 messages, oldest first. */
    public void queryMessages(AVIMMessagesQueryCallback callback) {
        queryMessages(null, Long.MAX_VALUE, 20, callback);
    }

    /** Up to limit messages sent before the given one (by time), oldest first. */
    public void queryMessages(final String msgId, final long timestamp, final int limit,
                              final AVIMMessagesQueryCallback callback) {
        final AVIMException e = client.canQuery() ? null : new AVIMException("client not open");
        final List<AVIMMessage> list = e == null ? ChatService.messagesBefore(conversationId, timestamp, limit) : null;
        ChatService.post(new Runnable() {
            @Override
            public void run() {
                callback.done(list, e);
            }
        });
    }

    /** The newest message, or null when there is none. */
    public void getLastMessage(final AVIMSingleMessageQueryCallback callback) {
        final AVIMException e = client.canQuery() ? null : new AVIMException("client not open");
        final List<AVIMMessage> list = e == null ? ChatService.messagesBefore(conversationId, Long.MAX_VALUE, 1) : null;
        ChatService.post(new Runnable() {
            @Override
            public void run() {
                callback.done(list != null && list.size() > 0 ? list.get(0) : null, e);
            }
        });
    }
}
