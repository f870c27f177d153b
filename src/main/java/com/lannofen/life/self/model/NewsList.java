/*
 * Parses the news page reply into the fields LoadNewsTask reads: articles in news, viewer avatars,
 * the total news count and the view count. parse runs only after the base ApiResponse parse
 * succeeds. It then reads the optional history and brief objects and the required news array,
 * building one Article for each entry from its article, author and comments objects. Any exception
 * while reading sets error code -2 and returns false, leaving whatever had been added so far in
 * the lists.
 */
package com.lannofen.life.self.model;

import android.util.Log;

import com.lannofen.life.base.ApiResponse;
import com.lannofen.life.common.ui.comment.Comment;
import com.lannofen.life.common.ui.comment.CommentAuthor;
import com.lannofen.life.home.model.Article;
import com.lannofen.life.me.model.Gender;
import com.lannofen.life.util.TaskUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewsList extends ApiResponse {
    /**
     * Only parse fills these lists and counts. A fresh NewsList starts empty with zero counts,
     * which is also what an absent data object leaves.
     */
    public List<Article> news = new ArrayList<>();
    public List<String> avatars = new ArrayList<>();
    public int newsCount = 0;
    public int viewCount = 0;

    @Override
    public boolean parse() {
        if (super.parse()) {
            try {
                JSONObject data = this.json.optJSONObject("data");

                // A reply without data still counts as success and leaves everything empty, which
                // LoadNewsTask treats as the end of the feed.
                if (data != null) {
                    int i = 0;
                    JSONObject history = data.optJSONObject("history");
                    if (history != null) {
                        this.viewCount = history.optInt("UV");
                        JSONArray users = history.optJSONArray("users");
                        if (users != null) {
                            for (i = 0; i < users.length(); ++i) {
                                JSONObject user = users.getJSONObject(i);
                                // A user without an avatar still adds an entry, so the list keeps
                                // one entry for each user.
                                this.avatars.add(user.optString("avatar"));
                            }
                        }
                    }

                    JSONObject brief = data.optJSONObject("brief");
                    if (brief != null) {
                        this.newsCount = brief.optInt("news_count");
                    }
                    Article article = null;
                    JSONArray newsArray = data.optJSONArray("news");
                    // Unlike history and brief, news must be present. A missing array, or an entry
                    // without an article or author object, throws here and lands in the catch
                    // below.
                    for (i = 0; i < newsArray.length(); ++i) {
                        article = new Article();
                        article.title = newsArray.getJSONObject(i).
                                optJSONObject("article").optString("title");
                        article.tag = newsArray.getJSONObject(i).
                                optJSONObject("article").optString("tag");
                        article.viewCount = newsArray.getJSONObject(i).optJSONObject("article")
                                .optInt("view");

                        article.id = newsArray.getJSONObject(i).optJSONObject("article")
                                .optString("id");
                        article.displayType = newsArray.getJSONObject(i).optJSONObject("article")
                                .optInt("display_type");

                        article.likeCount = newsArray.getJSONObject(i).optJSONObject("article")
                                .optInt("likes");
                        // liked and like_id sit on the news entry itself, not inside article.
                        // liked is stored in sticky, which the adapter uses to choose the like
                        // icon.
                        article.sticky = newsArray.getJSONObject(i)
                                .optBoolean("liked");
                        article.likeId = newsArray.getJSONObject(i)
                                .optString("like_id");

                        article.commentCount = newsArray.getJSONObject(i).optJSONObject("article")
                                .optInt("comment_count");
                        article.shareCount = newsArray.getJSONObject(i).optJSONObject("article")
                                .optInt("shares");
                        article.url = newsArray.getJSONObject(i).optJSONObject("article")
                                .optString("url");

                        // publish_time is in seconds and is scaled to milliseconds, so 90 becomes
                        // 90000; an absent value gives 0.
                        article.publishTime = TaskUtils.formatTime(1000L * newsArray.getJSONObject(i)
                                .optJSONObject("article").optLong("publish_time"));
                        JSONArray imgArray = newsArray.getJSONObject(i).optJSONObject("article")
                                .optJSONArray("imgs");
                        // imgs is also required. Every URL is kept, although the adapter shows
                        // only the first.
                        for (int j = 0; j < imgArray.length(); ++j) {
                            String imgUrl = imgArray.getString(j);
                            article.imgs.add(imgUrl);
                        }

                        article.level = newsArray.getJSONObject(i).optJSONObject("author").optString
                                ("title");
                        article.location = newsArray.getJSONObject(i).optJSONObject("author").optString
                                ("location");
                        article.avatar = newsArray.getJSONObject(i).optJSONObject("author").optString
                                ("avatar");
                        article.authorName = newsArray.getJSONObject(i).optJSONObject("author").optString
                                ("name");
                        String author_gender = newsArray.getJSONObject(i)
                                .optJSONObject("author").optString("gender");
                        article.gender = Gender.fromString(author_gender);

                        // Comments are optional, unlike imgs; entries without them add no
                        // comments.
                        JSONArray commentArray = newsArray.getJSONObject(i).optJSONArray("comments");
                        if (commentArray != null) {
                            for (int j = 0; j < commentArray.length(); ++j) {
                                JSONObject com = commentArray.getJSONObject(j);
                                Comment comment = Comment.createRoot("", new CommentAuthor("", "", com
                                        .optString("author_name"), Gender.FEMALE), 0L, com
                                        .optString("content"), false, 0);
                                // The author name also goes on the comment itself, and "to"
                                // becomes the reply target. These are what the adapter passes to
                                // each comment row.
                                comment.setUserName(com.optString("author_name"));
                                comment.setReplyTo(com.optString("to"));
                                article.relatedItems.add(comment);
                            }
                        }

                        this.news.add(article);
                    }
                    Log.i("self", this.news.toString());
                }
                return true;
            } catch (Exception e) {
                Log.e("self", e.toString());
                e.printStackTrace();
                // Partly built lists stay in this object, but LoadNewsTask drops the whole result
                // once parse returns false.
                this.setErrorCode(-2);
            }
        }
        return false;
    }
}
