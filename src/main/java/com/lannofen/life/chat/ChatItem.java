/*
 * Represents one chat line. Each line is classified at construction as the current account's,
 * another sender's or a system message, and is ordered and compared by its timestamp alone. The
 * type picks the view holder in MessageAdapter, and the attached AVIMMessage is read back by
 * MessageAdapter.getFirstMessage.
 */
package com.lannofen.life.chat;

import com.avos.avoscloud.im.v2.AVIMMessage;
import com.lannofen.life.App;

public class ChatItem implements Comparable {
    private String senderUin;
    private String title;
    private String avatarUrl;
    private String text;
    private long timestamp;
    private boolean failed = false;
    private int type;
    private AVIMMessage message;

    /**
     * The type is fixed here by comparing senderUin with the logged-in account's uin, so the
     * current user's own items get TYPE_ME; a null senderUin fails both checks and ends as
     * TYPE_OTHER.
     */
    public ChatItem(String senderUin, String title, String avatarUrl, String text, long timestamp) {
        // "123" marks system messages
        if ("123".equals(senderUin)) {
            type = TYPE_SYSTEM;
        } else if (App.getInstance().getAccount().getUin().equals(senderUin)) {
            type = TYPE_ME;
        } else {
            type = TYPE_OTHER;
        }
        this.senderUin = senderUin;
        this.title = title;
        this.avatarUrl = avatarUrl;
        this.text = text;
        this.timestamp = timestamp;
    }

    /**
     * Never returns 0: 100 against 100 gives -1 from either side, 200 against 100 gives 1, and a
     * null argument gives 1, so lists sort in ascending timestamp order.
     */
    public int compareTimestamp(ChatItem item) {
        return (item != null && timestamp <= item.timestamp) ? -1 : 1;
    }

    public String getSenderUin() {
        return senderUin;
    }

    public void setMessage(AVIMMessage message) {
        this.message = message;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setFailed(boolean failed) {
        this.failed = failed;
    }

    public String getTitle() {
        return title;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    @Override
    public int compareTo(Object another) {
        return compareTimestamp((ChatItem) another);
    }

    public String getText() {
        return text;
    }

    public boolean isFailed() {
        return failed;
    }

    /**
     * Title, avatar, text, type and message are ignored; only the timestamp decides equality.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ChatItem item = (ChatItem) o;
        if (timestamp != item.timestamp) return false;

        return true;
    }

    public AVIMMessage getMessage() {
        return message;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getType() {
        return type;
    }

    @Override
    public int hashCode() {
        // Folds the high and low 32 bits of the timestamp together, so items that are equal by
        // timestamp also share a hash code.
        return (int) (timestamp ^ (timestamp >>> 32));
    }

    /**
     * These values also serve as RecyclerView view types in MessageAdapter.
     */
    public static final int TYPE_ME = 124;
    public static final int TYPE_OTHER = 125;
    public static final int TYPE_SYSTEM = 123;
}
