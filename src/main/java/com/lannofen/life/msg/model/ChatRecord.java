/*
 * Holds one conversation's summary (last message, unread count, time and peer profile) and orders
 * records by time. compareTo delegates to compareByTimestamp, while equals and hashCode use only
 * conversationId. Hash-based collections therefore keep one entry per conversation, and sorting
 * puts the most recent first.
 */
package com.lannofen.life.msg.model;

import com.lannofen.life.me.model.Profile;

public class ChatRecord implements Comparable {
    private String conversationId;
    private String lastMessage;
    private int unreadCount;
    private long timestamp;
    private Profile profile;

    public ChatRecord(String conversationId) {
        this.conversationId = conversationId;
    }

    // newest first; null sorts last
    public int compareByTimestamp(ChatRecord another) {
        // Starts at 1, so a null argument or an older this record sorts after the other. Example:
        // this 500 vs another 300 gives -1, so this comes first; 300 vs 500 stays 1.
        int res = 1;
        if (another != null) {
            if (this.timestamp > another.timestamp) {
                res = -1;
            } else if (this.timestamp == another.timestamp) {
                res = 0;
            }
        }
        return res;
    }

    public String getConversationId() {
        return conversationId;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setProfile(Profile profile) {
        this.profile = profile;
    }

    public void setLastMessage(String lastMessage) {
        this.lastMessage = lastMessage;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public Profile getProfile() {
        return profile;
    }

    @Override
    public int compareTo(Object o) {
        // Throws ClassCastException when given anything that is not a ChatRecord.
        return compareByTimestamp((ChatRecord) o);
    }

    public String getLastMessage() {
        return lastMessage;
    }

    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        ChatRecord that = (ChatRecord) o;

        // Two records are equal whenever their conversationId values match, including when both
        // are null; time, message and counts are ignored.
        if (conversationId != null ? !conversationId.equals(that.conversationId) : that.conversationId != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Uses the same single field as equals, so equal records always share a hash.
        return conversationId != null ? conversationId.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "LocalConversation(" + conversationId + " " + timestamp + ")";
    }
}
