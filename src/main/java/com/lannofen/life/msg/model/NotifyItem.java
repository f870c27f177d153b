/*
 * Holds one notification entry: who triggered it, its kind, when it happened and its text. The
 * constructor fixes the core fields. Source, quote and author gender start null until their
 * setters are called, as NotifyResponse does right after construction.
 */
package com.lannofen.life.msg.model;

import com.lannofen.life.me.model.Gender;

public class NotifyItem {
    private String authorId;
    private Gender authorGender;
    private String authorAvatar;
    private String authorName;
    private NotifyType type;
    /**
     * Milliseconds; NotifyResponse converts the server's seconds before storing them here.
     */
    private long timestamp;
    private String content;
    /**
     * NotifyResponse always passes an empty string for this field.
     */
    private String extra;
    private String source;
    private String quote;

    public NotifyItem(String authorId, String authorAvatar, String authorName, NotifyType type,
                      long timestamp, String content, String extra) {
        this.authorId = authorId;
        this.authorAvatar = authorAvatar;
        this.authorName = authorName;
        this.type = type;
        this.timestamp = timestamp;
        this.content = content;
        this.extra = extra;
    }

    public String getAuthorId() {
        return authorId;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setAuthorGender(Gender gender) {
        this.authorGender = gender;
    }

    public String getAuthorAvatar() {
        return authorAvatar;
    }

    public void setQuote(String quote) {
        this.quote = quote;
    }

    public String getAuthorName() {
        return authorName;
    }

    public NotifyType getType() {
        return type;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getContent() {
        return content;
    }

    public String getExtra() {
        return extra;
    }

    public String getSource() {
        return source;
    }

    public String getQuote() {
        return quote;
    }

    public Gender getAuthorGender() {
        return authorGender;
    }
}
