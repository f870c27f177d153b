/*
 * Value object for one barrage comment, holding an id, display text and avatar URL; it is
 * serializable, and its equality and hash depend on the id alone.
 */
package com.lannofen.life.common.ui;

import java.io.Serializable;

public class BarrageComment implements Serializable {

	protected long commentId;
	protected String text;
	protected String avatarUrl;
	
	public BarrageComment(long commentId, String avatarUrl, String text) {
		super();
		this.commentId = commentId;
		this.avatarUrl = avatarUrl;
		this.text = text;
	}

	public String getText() {
		return text;
	}

	public void setCommentId(long commentId) {
		this.commentId = commentId;
	}
	
	public void setText(String text) {
		this.text = text;
	}

	@Override
	public boolean equals(Object o) {
		boolean equal = true;
		if (this == o) {
			equal = true;
		} else if (o == null || getClass() != o.getClass()) {
			equal = false;
		} else {
			BarrageComment c = (BarrageComment) o;
			// Text and avatar are ignored, so a comment whose text was changed still equals the
			// original.
			equal = commentId == c.commentId;
		}
		return equal;
	}

	@Override
	public int hashCode() {
		// Folds the 64-bit id into 32 bits by XOR of its halves; id 4294967297 gives 1 ^ 1 = 0.
		return (int) (commentId ^ (commentId >>> 32));
	}

	@Override
	public String toString() {
		return "BarrageComment(" + commentId + ", " + text + ")";
	}
}
