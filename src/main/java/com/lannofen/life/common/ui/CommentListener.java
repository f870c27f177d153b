/*
 * Callbacks CommentAdapter forwards when a comment row is clicked or a like is toggled.
 */
package com.lannofen.life.common.ui;

import com.lannofen.life.common.ui.comment.Comment;

public interface CommentListener {
	void onCommentToggled(Comment comment);
	void onCommentClicked(CommentItemView commentView, Comment comment);
}
