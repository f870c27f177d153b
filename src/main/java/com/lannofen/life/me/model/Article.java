/*
 * Holds one article's content, brief text and timestamp, with the source filled in separately
 * through setSource after construction.
 */
package com.lannofen.life.me.model;

public class Article {

    private String content;
    private String brief;
    private String source;
    private long timestamp; // the timestamp of the article

    public Article(String content, String brief, long timestamp) {
        this.content = content;
        this.brief = brief;
        this.timestamp = timestamp;
    }

    public String getContent() {
        return content;
    }

    /**
     * The constructor does not set the source, so getSource returns null until this is called.
     */
    public void setSource(String source) {
        this.source = source;
    }

    public String getBrief() {
        return brief;
    }

    public String getSource() {
        return source;
    }
}
