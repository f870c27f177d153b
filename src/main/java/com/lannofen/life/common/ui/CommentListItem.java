/*
 * A single line of a comment thread inflated from a layout; bindComment fills it in one of two
 * forms.
 */
package com.lannofen.life.common.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannofen.life.R;
import com.lannofen.life.util.StringUtils;

public class CommentListItem extends LinearLayout {
	
	public CommentListItem(Context context) {
		super(context);
		initView(context);
	}
	
	protected void initView(Context context) {
		LayoutInflater.from(context).inflate(R.layout.view_comment_list_item, this, true);
	}
	
	public void bindComment(String userName, String content, String toUserName) {
		// Without a target user the colon follows the author as "name:"; with one it reads "name
		// 回复 target:". Label views that are not needed are set to empty text rather than hidden.
		if (StringUtils.isEmpty(toUserName)) {
			((TextView)findViewById(R.id.user_name)).setText(userName+":");
			((TextView)findViewById(R.id.reply_label)).setText("");
			((TextView)findViewById(R.id.to_user_name)).setText("");
		} else {
			((TextView)findViewById(R.id.user_name)).setText(userName);
			((TextView)findViewById(R.id.reply_label)).setText("回复");
			((TextView)findViewById(R.id.to_user_name)).setText(toUserName+":");
		}
		((TextView)findViewById(R.id.content)).setText(content);
	}
}
