/*
 * Posts one barrage comment to the area's blackboard endpoint and records the outcome on the task.
 * onPreExecute checks login, network and non-empty text. sendInBackground posts the user's uin and
 * token with the text and prev_id. onSent shows a toast and, on success, clears the input and
 * stamps the comment with the server's message id. The sent flag, together with the kept comment
 * and prevId, lets BarrageClickListener resend the same comment after a failure.
 */
package com.lannofen.life.home;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.lannofen.life.App;
import com.lannofen.life.R;
import com.lannofen.life.common.ui.BarrageComment;
import com.lannofen.life.home.model.Blackboard;
import com.lannofen.life.me.model.Profile;
import com.lannofen.life.util.DeviceUtils;
import com.lannofen.life.util.HttpClient2;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class SendBarrageTask extends AsyncTask {
    /**
     * The id that the header returned when the comment was added, sent to the server as prev_id.
     */
    protected long prevId = 0;
    protected BarrageComment comment;
    final HomeFragment fragment;
    /**
     * Stays false while running, after a cancel or after a failed response; BarrageClickListener
     * reads false as "resend this comment".
     */
    protected boolean sent;

    SendBarrageTask(HomeFragment fragment, BarrageComment comment, long prevId) {
        super();
        this.fragment = fragment;
        this.comment = comment;
        this.prevId = prevId;
        this.sent = false;
    }

    protected Blackboard sendInBackground(Void... voids) {
        Blackboard result = null;
        // With empty text no request is made and null is returned, which onSent reports as a
        // failure.
        if (!TextUtils.isEmpty(this.comment.getText())) {
            StringBuilder url  = new StringBuilder("https://api.app.example/");
            url.append("api/area/").append(App.getInstance().areaId).append("/blackboard");
            List<NameValuePair> formParams = new ArrayList();
            Profile mine = App.getInstance().getAccount();
            formParams.add(new BasicNameValuePair("uin", mine.getUin()));
            formParams.add(new BasicNameValuePair("token", mine.getToken()));
            formParams.add(new BasicNameValuePair("timestamp", "" + System.currentTimeMillis()));
            formParams.add(new BasicNameValuePair("content", this.comment.getText()));
            formParams.add(new BasicNameValuePair("prev_id", "" + this.prevId));
            JSONObject json = HttpClient2.postFormForJson(this.fragment.getContext(), url.toString(), formParams);
            result = new Blackboard();
            result.parseFrom(json);
        }
        return result;
    }

    public BarrageComment getComment() {
        return this.comment;
    }

    protected void onSent(Blackboard result) {
        super.onPostExecute(result);
        if (result == null || !result.isSuccess()) {
            Toast.makeText(this.fragment.getContext(), R.string.send_barrage_fail, Toast.LENGTH_SHORT).show();
            this.sent = false;
            return;
        }
        Toast.makeText(this.fragment.getContext(), R.string.send_barrage_success, Toast.LENGTH_SHORT).show();
        this.fragment.header.clearInput();
        this.sent = true;
        // Replaces the comment's local timestamp id with the server id; if the response held no
        // messages, Blackboard leaves this at -1.
        long id = result.getMessageId();
        getComment().setCommentId(id);
    }

    public long getPrevId() {
        return this.prevId;
    }

    public boolean isSent() {
        return this.sent;
    }

    protected Object doInBackground(Object[] objects) {
        return sendInBackground();
    }

    protected void onPostExecute(Object result){
        onSent((Blackboard) result);
    }

    protected void onPreExecute() {
        super.onPreExecute();
        if (this.fragment.ensureLoggedIn()) {
            if (!DeviceUtils.isNetworkAvailable(this.fragment.getContext())) {
                Toast.makeText(this.fragment.getContext(), R.string.no_network, Toast.LENGTH_SHORT).show();
                cancel(true);
            } else if (TextUtils.isEmpty(this.comment.getText())) {
                cancel(true);
            } else {
                Toast.makeText(this.fragment.getContext(), R.string.sending, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
