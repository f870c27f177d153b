/*
 * Parses a comment-list reply into top-level Comment objects. For each entry of data.comments it
 * builds a CommentAuthor and a root comment, then creates a reply for each element of the entry's
 * child array through Comment.createReply, passing the root. Only roots go into the comments list.
 * Any exception sets error code -2 and returns false.
 */
package com.lannofen.life.detail.response;

import com.lannofen.life.base.ApiResponse;
import com.lannofen.life.common.ui.comment.Comment;
import com.lannofen.life.common.ui.comment.CommentAuthor;
import com.lannofen.life.me.model.Gender;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommentsResponse extends ApiResponse {
	
	/** 返回的评论列表 */
	public List<Comment> comments = new ArrayList<Comment>();

	
	@Override
	public boolean parse() {
		boolean parsed = false;
		
		if (super.parse()) {
			try {
				JSONObject data = json.optJSONObject("data");
				if (data != null) {
					// Clearing first means that parsing twice into the same object does not
					// duplicate entries.
					comments.clear();
					JSONArray commentArray = data.optJSONArray("comments");
					
					for (int i = 0; i < commentArray.length(); ++i) {
						JSONObject commentJson = commentArray.getJSONObject(i);
						
						String commentId = commentJson.optString("id");
						String authorId = commentJson.optString("author_id");
                        String content = commentJson.optString("content");
                        String avatarUrl = commentJson.optString("author_avatar");
                        String name = commentJson.optString("author_name");
                        String intro = commentJson.optString("author_title");
                        String city = commentJson.optString("author_loaction");
                        Gender gender = Gender.fromString(commentJson.optString("author_gender"));
                        // create_time is in seconds and is converted to milliseconds.
                        long timestamp = commentJson.optLong("create_time") * 1000;

                        int likeCount = commentJson.optInt("likes");
                        boolean liked = commentJson.optBoolean("liked");
                        String likeId = commentJson.optString("like_id");

						CommentAuthor author = new CommentAuthor(authorId, avatarUrl, name, gender);
                        author.setIntro(intro);
                        author.setCity(city);
						Comment rootComment = Comment.createRoot(commentId, author, timestamp, content, liked, likeCount);
                        rootComment.setLikeId(likeId);
                        
						// getJSONArray throws when child is missing, which ends parsing through
						// the catch with error code -2. Roots added before that point stay in the
						// list.
						JSONArray childCommentArray = commentJson.getJSONArray("child");
						for (int j = 0; j < childCommentArray.length(); ++j) {
							JSONObject childCommentJson = childCommentArray.getJSONObject(j);
							String childCommentId = childCommentJson.optString("id");
							String childCommentAuthorId = childCommentJson.optString("author_id");
							String childCommentContent = childCommentJson.optString("content");
                            String childCommentAvatarUrl = childCommentJson.optString("author_avatar");
                            String childCommentName = childCommentJson.optString("author_name");
                            Gender childCommentGender = Gender.fromString(childCommentJson.optString("author_gender"));
                            long childTimestamp = childCommentJson.optLong("create_time") * 1000;
                            String childIntro = childCommentJson.optString("author_title");
                            String childCity = childCommentJson.optString("author_loaction");
							CommentAuthor childAuthor = new CommentAuthor(childCommentAuthorId, childCommentAvatarUrl, childCommentName, childCommentGender);
                            childAuthor.setIntro(childIntro);
                            childAuthor.setCity(childCity);
							// Replies are never added to comments themselves; the root reaches
							// them only as the createReply argument.
							Comment childComment = Comment.createReply(childCommentId, childAuthor, childTimestamp, childCommentContent, rootComment);
                            String replyTo = childCommentJson.optString("to");
                            // The "to" field holds the reply target; when it is absent, optString
                            // gives an empty string.
                            childComment.setReplyTo(replyTo);
						}
						
						// The root is added only after its replies are built, so a failure inside
						// the child loop leaves that root out.
						comments.add(rootComment);
					}
				}

				parsed = true;
			} catch (Exception e) {
				setErrorCode(-2);
			}
		}
		
		return parsed;
	}
	
}
