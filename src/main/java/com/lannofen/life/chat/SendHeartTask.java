/*
 * Sends a heart for the activity's current conversation in the background and updates the
 * activity's share button from the result. onPreExecute disables the button and starts a pulsing
 * animation, sendHeart posts uin, token and conv_id, and handleResult or onCancelled restores the
 * button. The task reads and writes the activity's shareButton, heartAnimation and panel fields
 * directly.
 */
package com.lannofen.life.chat;

import android.os.AsyncTask;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Toast;

import com.lannofen.life.R;
import com.lannofen.life.util.DeviceUtils;
import com.lannofen.life.util.HttpClient2;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

class SendHeartTask extends AsyncTask<Void, Object, HeartResponse> {
    final MatchableChatActivity activity;

    SendHeartTask(MatchableChatActivity a) {
        this.activity = a;
    }

    @Override
    protected HeartResponse doInBackground(Void... params) {
        return sendHeart(params);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        activity.shareButton.setClickable(true);
        activity.shareButton.setImageResource(R.drawable.chat_like);
        if (activity.heartAnimation != null) {
            activity.heartAnimation.cancel();
        }
    }

    @Override
    protected void onPostExecute(HeartResponse response) {
        handleResult(response);

    }

    @Override
    protected void onPreExecute() {
        // Without a network, the task cancels itself before any request, so onCancelled restores
        // the button instead of onPostExecute.
        if (DeviceUtils.isNetworkAvailable(activity)) {
            super.onPreExecute();
            activity.shareButton.setClickable(false);
            if (activity.heartAnimation == null) {
                // Built once and kept on the activity. It scales from 1.0 to 1.4 around the centre
                // over 1000 ms and reverses endlessly, giving a pulse that lasts until it is
                // cancelled.
                activity.heartAnimation = new ScaleAnimation(1.0f, 1.4f, 1.0f, 1.4f, Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);
                activity.heartAnimation.setDuration(1000);
                activity.heartAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
                activity.heartAnimation.setRepeatCount(Animation.INFINITE);
                activity.heartAnimation.setRepeatMode(Animation.REVERSE);
                activity.shareButton.setAnimation(activity.heartAnimation);
            }
            activity.shareButton.setImageResource(R.drawable.chat_like_pressed);
            activity.heartAnimation.start();
        } else {
            cancel(true);
            Toast.makeText(activity, R.string.no_network, Toast.LENGTH_SHORT).show();
        }
    }

    protected HeartResponse sendHeart(Void... params) {
        StringBuilder sb = new StringBuilder("https://api.chatserver.example/").append("api/match/send_heart");
        List<BasicNameValuePair> body = new ArrayList<BasicNameValuePair>();
        body.add(new BasicNameValuePair("uin", activity.currentUser.getUin()));
        body.add(new BasicNameValuePair("token", activity.currentUser.getToken()));
        body.add(new BasicNameValuePair("conv_id", activity.conversation.getConversationId()));
        JSONObject json = HttpClient2.postFormForJson(activity, sb.toString(), body);
        HeartResponse response = new HeartResponse();
        // Whether the request succeeded is judged by the HeartResponse parse, not here.
        response.parseFrom(json);
        return response;
    }

    /**
     * Resets the button first, then lets the count pick the outcome. A value of 0 or more,
     * including the default 0 when data is absent, marks the heart as sent and disables the
     * button. -1 opens the share popup, creating it on first need, and -2 shows a toast. Any other
     * negative value, such as the -3 that HeartResponse sets when the key is missing, leaves the
     * button reset and shows nothing.
     */
    protected void handleResult(HeartResponse response) {
        super.onPostExecute(response);
        activity.shareButton.setClickable(true);
        activity.shareButton.setImageResource(R.drawable.chat_like);
        if (activity.heartAnimation != null) {
            activity.heartAnimation.cancel();
        }
        if (response != null && response.isSuccess()) {
            int remainHearts = response.getRemainHearts();
            if (remainHearts >= 0) {
                activity.shareButton.setImageResource(R.drawable.chat_like_pressed);
                activity.shareButton.setClickable(false);
            } else if (remainHearts == -1) {
                if (activity.panel == null) {
                    activity.panel = new HeartPopup(activity.findViewById(R.id.content_layout));
                    // The activity handles the popup's share clicks in its own onClick.
                    activity.panel.setClickListener(activity);
                }
                activity.panel.show();
            } else if (remainHearts == -2) {
                Toast.makeText(activity, R.string.chat_heart_no_more, Toast.LENGTH_SHORT).show();
            }
        } else {
            // A null response or a failed parse gives the generic failure toast.
            Toast.makeText(activity, R.string.request_fail, Toast.LENGTH_SHORT).show();
        }
    }
}
