// Stand-in for the LeanCloud chat SDK's AVIMMessage: one chat message with its conversation, sender, id and time.
package com.avos.avoscloud.im.v2;

public class AVIMMessage {
    String conversationId;
    String from;
    String messageId;
    long timestamp;
    String content;

    public String getConversationId() {
        return conversationId;
    }

    public String getFrom() {
        return from;
    }

    public String getMessageId() {
        return messageId;
    }

    /** Milliseconds, given by the chat service when the message is stored. */
    public long getTimestamp() {
        return timestamp;
    }

    public String getContent() {
        return content;
    }
}
