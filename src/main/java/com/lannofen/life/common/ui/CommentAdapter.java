/*
 * Adapter that flattens a two-level comment tree into one list, each parent followed by its
 * replies, and draws every row with a CommentItemView. It is itself the rows' click listener: row
 * clicks go straight to the CommentListener, and like clicks toggle the comment first. setComments
 * replaces the list and addComments appends to it. addComment puts a new parent on top or slots a
 * reply under its parent.
 */
package com.lannofen.life.common.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.lannofen.life.common.ui.comment.Comment;

import java.util.ArrayList;
import java.util.List;

public class CommentAdapter extends BaseAdapter implements CommentItemListener {

	private List<Comment> comments = new ArrayList<Comment>();
	private Context context;
	private CommentListener listener;
	
	public CommentAdapter(Context context) {
		this.context = context;
	}

	public void addComments(List<Comment> list) {
		if (list != null && list.size() > 0) {
			for (Comment item : list) {
				// Entries that are not parent nodes are dropped.
				if (item.isParentNode()) {
					comments.add(item);
					for (Comment child : item.getChildren()) {
						comments.add(child);
					}
				}
			}
			notifyDataSetChanged();
		}
	}
	
	public void addComment(Comment comment) {
		if (comment != null) {
			if (comment.isParentNode()) {
				comments.add(0, comment);
				for (Comment child : comment.getChildren()) {
					insertComment(child);
				}
			} else {
				insertComment(comment);
			}
			notifyDataSetChanged();
		}
	}
	
	private void insertComment(Comment child) {
		// Puts the reply at the end of its parent's block, before the next parent; [P1, c1, P2]
		// plus a reply to P1 gives [P1, c1, c2, P2]. A reply whose parent is not listed is
		// dropped, and the parent must be non-null since equals is called on it.
		if (child != null && child.isLeaf()) {
			int count = comments.size();
			Comment parent = child.getParent();
			int pos = -1;
			int nextPos = -1;
			for (int i = 0; i < count; i++) {
				Comment item = comments.get(i);
				if (pos < 0) {
					if (parent.equals(item) ) {
						pos = i;
					}
				} else if (item.isParentNode()){
					nextPos = i;
					break;
				}
			}
			if (pos > -1) {
				if (nextPos > -1) {
					comments.add(nextPos, child);
				} else {
					comments.add(child);
				}
			}
		} 
	}
	
	public void setListener(CommentListener listener) {
		this.listener = listener;
	}

	@Override
	public void onCommentClick(CommentItemView view, Comment comment) {
		// A listener must be set before rows are clicked; it is used without a null check.
		this.listener.onCommentClicked(view, comment);
	}

	@Override
	public void onLikeClick(CommentItemView view, Comment comment) {
		if (view != null && comment != null) {
			if (comment.isLiked()) {
				comment.unlike();
			} else {
				comment.like();
			}
			notifyDataSetChanged();
			this.listener.onCommentToggled(comment);
		}
	}

	public void setComments(List<Comment> list) {
		comments.clear();
		addComments(list);
	}
	
	@Override
	public int getCount() {
		return comments.size();
	}

	@Override
	public Object getItem(int position) {
		int count = comments.size();
		Object obj = null;
		if (count > 0) {
			// Wraps the position; with 5 comments position 7 maps to 2, and an empty list yields
			// null.
			int id = position % count;
			obj = comments.get(id);
		}
		return obj;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CommentItemView view = null;
		if (convertView == null) {
			view = new CommentItemView(context);
		} else {
			view = (CommentItemView)convertView;
		}
		Comment comment = (Comment)getItem(position);
		view.setComment(comment);
		view.setOnClickListener(this);
		return view;
	}
	
}
