/*
 * Sends the typed comment for the article stored on the input field's tag and shows it in the feed
 * at once.
 */
package com.lannofen.life.self;

import android.util.Log;
import android.view.View;

import com.lannofen.life.App;
import com.lannofen.life.common.ui.comment.Comment;
import com.lannofen.life.common.ui.comment.CommentAuthor;
import com.lannofen.life.home.model.Article;
import com.lannofen.life.me.model.Gender;
import com.lannofen.life.util.StringUtils;
import com.lannofen.life.util.TaskUtils;

/**
 * 发送按钮单击事件
 * 
 * 
 */
class SendClickListener implements View.OnClickListener {

	final SelfActivity activity;

	SendClickListener(SelfActivity a) {
		activity = a;
	}

	@Override
	public void onClick(View v) {
		String content = activity.inputField.getText().toString();
		// When StringUtils.isEmpty accepts the text, the click does nothing and the input stays
		// open.
		if (StringUtils.isEmpty(content)) {
			return;
		}
		// An earlier comment request still running is cancelled before the new one starts.
		TaskUtils.cancelTask(activity.commentTask);
		TaskUtils.hideKeyboard(activity);
		activity.inputLayout.setVisibility(View.GONE);
		activity.commentTask = new CommentTask(activity);
		Article item = (Article) activity.inputField.getTag();
		// The parent id is always "0" from this button.
		activity.commentTask.execute(item.id, "0", content);

		// Updates only the first article with a matching id: its comment count rises, a local root
		// comment with the account name is put first in relatedItems, and then that row is
		// refreshed.
		for (int i = 0; i < activity.items.size(); i++) {
			Article article = activity.items.get(i);
			if (article.id.equals(item.id)) {
				article.commentCount++;
				Comment comment = Comment.createRoot("",
						new CommentAuthor("", "", App.getInstance().getAccount().getName(), Gender.FEMALE), 0L,
						content, false, 0);
				comment.setUserName(App.getInstance().getAccount().getName());
				article.relatedItems.add(0, comment);
				Log.i("self", App.getInstance().getAccount().toString());
				activity.feedAdapter.refreshItem(i);
				return;
			}
		}
	}
}
