/*
 * Serializable data holder for one home-feed entry, used both for the headline and for listed news
 * items. It carries the article text, author details, a weather block and blackboard comments. The
 * constructor gives most strings an empty value and the lists new empty instances. brief, likeId,
 * authorTag, source and gender start as null. clone is Object's shallow copy, so a clone shares
 * its lists and Weather object with the original.
 */
package com.lannofen.life.home.model;

import com.lannofen.life.common.ui.BarrageComment;
import com.lannofen.life.common.ui.comment.Comment;
import com.lannofen.life.me.model.Gender;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Article implements Serializable, Cloneable {
    public String id;
    public String title;
    public String brief;
    public int commentCount;
    /**
     * Defaults to 1; HomeData keeps only news items whose type is 6 or less.
     */
    public int displayType;
    public List<String> imgs;
    public int likeCount;
    public String likeId;
    public String tag;
    public String content;
    public String authorTag;
    /**
     * The comments shown in the header barrage; on the headline HomeData fills this list and
     * BarrageClickListener appends to it.
     */
    public List<BarrageComment> blackboard;
    public String avatar;
    public String authorName;
    public Gender gender;
    public String level;
    public String location;
    public String publishTime;
    public String url;

    public int shareCount;
    public String authorUin;
    public String source;
    public boolean sticky;
    public List<Comment> relatedItems;
    public boolean hot;
    public int viewCount;
    public Weather weather;

    public Article() {
        this.weather = new Weather();
        this.blackboard = new ArrayList();
        this.sticky = false;
        this.relatedItems = new ArrayList();
        this.id = "";
        this.title = "";
        this.content = "";
        this.tag = "";
        this.imgs = new ArrayList();
        this.avatar = "";
        this.authorName = "";
        this.location = "";
        this.level = "";
        this.publishTime = "";
        this.displayType = 1;
        this.url = "";
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public String toString() {
        // The text covers only some fields; brief, likes id, share count, source and hot are left
        // out.
        return "ArticlePo{id='" + this.id + '\'' + ", title='" + this.title + '\'' + ", content='" + this.content + '\'' + ", num=" + this.viewCount + ", like=" + this.likeCount + ", commentCount=" + this.commentCount + ", tag='" + this.tag + '\'' + ", imgs=" + this.imgs + ", avatar='" + this.avatar + '\'' + ", author='" + this.authorName + '\'' + ", loc='" + this.location + '\'' + ", level='" + this.level + '\'' + ", type=" + this.displayType + ", url='" + this.url + '\'' + ", gender=" + this.gender + ", weather=" + this.weather + ", blackboard=" + this.blackboard + '}';
    }
}
