/*
 * Handles the two buttons of the home header's barrage bar. The horn opens the input box and
 * keyboard once the user is logged in, and send posts the typed text. Sending goes through the
 * fragment's single pendingTask slot. A new comment is created only when there is no earlier task
 * or the earlier one succeeded. Otherwise the unsent comment is reused with the new text, so a
 * retry does not add a second bubble.
 */
package com.lannofen.life.home;

import android.os.AsyncTask;
import android.view.View;

import com.lannofen.life.App;
import com.lannofen.life.R;
import com.lannofen.life.common.ui.BarrageComment;
import com.lannofen.life.me.model.Profile;
import com.lannofen.life.util.EventLogger;
import com.lannofen.life.util.TaskUtils;

class BarrageClickListener implements View.OnClickListener {
    final HomeFragment fragment;
    final HeaderViewHolder holder;

    BarrageClickListener(HeaderViewHolder holder, HomeFragment fragment) {
        this.holder = holder;
        this.fragment = fragment;
    }

    public void onClick(View view) {
        // The account is read up front; only the avatar of a newly created comment uses it.
        Profile account = App.getInstance().getAccount();
        if (view.getId() == R.id.send) {
            String inputText = this.holder.home.header.getCurrentInputText();
            TaskUtils.hideKeyboard(this.holder.home.activity);
            BarrageComment comment = null;
            long prevId = 0;
            if (this.holder.home.pendingTask == null || this.holder.home.pendingTask.isSent()) {
                comment = new BarrageComment(System.currentTimeMillis(), account.getAvatarUrl(), inputText);
                // The id returned here is sent to the server as prev_id by SendBarrageTask.
                prevId = this.holder.home.header.addBarrageComment(comment);
                // The headline sits at index 0 of the article list, so its blackboard gets the
                // same comment and the header is refreshed from it; when nothing has loaded yet,
                // only the header holds the comment.
                if (this.holder.home.articles.size() > 0) {
                    this.holder.home.articles.get(0).blackboard.add(comment);
                    this.holder.home.header.setBarrageComments(this.holder.home.articles.get(0).blackboard);
                }
            } else {
                // the previous send failed: resend its comment with the new text
                comment = this.holder.home.pendingTask.getComment();
                prevId = this.holder.home.pendingTask.getPrevId();
                comment.setText(inputText);
            }
            // A task that is still queued or running is cancelled before it is replaced, so only
            // the newest send stays in pendingTask.
            if (!(this.holder.home.pendingTask == null || this.holder.home.pendingTask.getStatus() == AsyncTask.Status.FINISHED)) {
                this.holder.home.pendingTask.cancel(true);
            }
            this.holder.home.pendingTask = new SendBarrageTask(this.holder.home, comment, prevId);
            this.holder.home.pendingTask.execute(new Void[0]);
        } else if (view.getId() == R.id.barrage_horn) {
            EventLogger.logEvent("clickHorn");
            // The input box opens only when ensureLoggedIn returns true.
            if (this.holder.home.ensureLoggedIn()) {
                this.holder.home.header.showInputBox();
                TaskUtils.showKeyboard(this.holder.home.activity);
            }
        }
    }
}
