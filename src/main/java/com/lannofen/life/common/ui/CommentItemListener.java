/*
 * Callback contract a CommentItemView uses to pass like taps and other row taps, with the row and
 * its comment, to its owner.
 */
package com.lannofen.life.common.ui;

import com.lannofen.life.common.ui.comment.Comment;

public interface CommentItemListener {
	
	void onLikeClick(CommentItemView view, Comment comment);
	
	void onCommentClick(CommentItemView view,  Comment comment);
}
