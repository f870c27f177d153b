/*
 * Extends the chat screen for timed match conversations: binding a temporary conversation shows a
 * countdown and a heart button, and the screen finishes when the countdown runs out. The countdown
 * is a chain of handler messages with what 1234, each carrying the seconds left in arg1 and
 * posting the next one a second later. The heart button starts a SendHeartTask, which reads and
 * writes this activity's shareButton, heartAnimation and panel fields. Two tip overlays are shown
 * in turn until each user finishes them once. onDestroy stops the countdown and the task, then
 * drops a temporary conversation from ConversationStore.
 */
package com.lannofen.life.chat;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.im.v2.AVIMConversation;
import com.lannofen.life.R;
import com.lannofen.life.util.ConversationStore;
import com.lannofen.life.util.WeChatShare;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MatchableChatActivity extends ChatActivity {

    /**
     * Countdown length in seconds, so 720 starts at 12 minutes. onCreate and onNewIntent replace it
     * only with a positive extra.
     */
    private int defaultTime = 720;
    /**
     * Visible only for temporary conversations. Its visibility also blocks back navigation, and
     * its tag holds the id of the conversation whose countdown is running.
     */
    protected TextView timerText;
    /**
     * Created lazily by SendHeartTask and reused by later tasks, which is why the task can reach
     * it directly.
     */
    Animation heartAnimation;
    protected ImageView shareButton;
    protected View firstTipsView;
    protected View secondTipsView;
    /**
     * Holds the most recent heart request; a share click replaces it and onDestroy cancels it if
     * it is unfinished.
     */
    private SendHeartTask heartTask;
    /**
     * Bitmaps decoded for timeline shares, kept so that onDestroy can recycle them.
     */
    private List<Bitmap> shareBitmaps = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // As in onNewIntent, a positive time from the intent replaces the default countdown.
        if (getIntent() != null && getIntent().getIntExtra("intent_conversation_time", 0) > 0) {
            defaultTime = getIntent().getIntExtra("intent_conversation_time", 0);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews(View root) {
        super.initViews(root);
        timerText = (TextView) root.findViewById(R.id.timer);
        shareButton = (ImageView) root.findViewById(R.id.share);
        shareButton.setOnClickListener(this);
    }

    @Override
    protected void bindConversation(AVIMConversation conv) {
        super.bindConversation(conv);
        if (conv != null) {
            View backView = findViewById(R.id.back);
            if (ChatHelper.isTemporary(conversation)) {
                Log.d("Chat", "temp conversation");
                backView.setVisibility(View.GONE);
                shareButton.setVisibility(View.VISIBLE);
                timerText.setVisibility(View.VISIBLE);
                // The tag stops a second countdown chain from starting when the same conversation
                // is bound again; a different id resets the colour and restarts from defaultTime.
                if (!conv.getConversationId().equals(timerText.getTag())) {
                    timerText.setTag(conv.getConversationId());
                    timerText.setTextColor(getResources().getColor(R.color.chat_text_color));
                    // 1234 is the countdown message; arg1 holds the seconds left
                    Message msg = handler.obtainMessage(1234, defaultTime, 0);
                    handler.sendMessage(msg);
                }
                // Tips keep appearing on each temporary conversation until the user taps the done
                // button of the second tip.
                if (!isTipShown()) {
                    showFirstTip();
                }
            } else {
                Log.d("Chat", "friend conversation");
                shareButton.setVisibility(View.GONE);
                timerText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Reads a per-user flag keyed by uin in the chat_tips preferences; it defaults to false and is
     * set true by the chat_tips_done click.
     */
    protected boolean isTipShown() {
        SharedPreferences shared = getSharedPreferences("chat_tips", Context.MODE_PRIVATE);
        return shared.getBoolean(currentUser.getUin(), false);
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg != null) {
            if (msg.what == 1234) {
                int secondsLeft = msg.arg1;
                // Counts down through zero: with 720 the first message shows 12 minutes 0 seconds,
                // the text turns red at 30, 0 is still displayed, and the message carrying -1
                // finishes the activity.
                if (secondsLeft > -1) {
                    Message nextMsg = handler.obtainMessage(1234, secondsLeft - 1, 0);
                    handler.sendMessageDelayed(nextMsg, 1000);
                    // Example: 125 seconds gives minutes 2 and seconds 5, passed after a leading 0
                    // as the three format arguments.
                    int minutes = secondsLeft / 60;
                    int seconds = secondsLeft % 60;
                    String format = getString(R.string.chat_timer);
                    String timer = "";
                    // A formatting failure is only logged; the finally block still runs and sets
                    // the empty string.
                    try {
                        timer = String.format(Locale.SIMPLIFIED_CHINESE, format, 0, minutes, seconds);
                    } catch (Exception e) {
                        Log.e("Chat", e.getMessage());
                    } finally {
                        // The colour changes only at exactly 30 seconds and is set back only when
                        // a new conversation is bound.
                        if (secondsLeft == 30) {
                            timerText.setTextColor(getResources().getColor(R.color.chat_timer_red));
                        }
                        timerText.setText(timer);
                    }
                    return true;
                } else {
                    finish();
                    return true;
                }
            } else {
                // Messages other than the countdown are handled by ChatActivity.
                return super.handleMessage(msg);
            }
        }
        return false;
    }

    /**
     * Centres the first tip under the timer at five sevenths of its width. For a 700 px timer the
     * side margin is 100 and the tip is 500 wide, and its top sits a third of the timer height
     * above the timer's bottom, so the two overlap. When the timer is hidden, the view is inflated
     * but never added.
     */
    protected void showFirstTip() {
        removeTips();
        FrameLayout container = (FrameLayout) findViewById(R.id.content_layout);
        firstTipsView = LayoutInflater.from(this).inflate(R.layout.view_chat_tips1, container, false);
        // The next button leads to showSecondTip through this activity's onClick.
        firstTipsView.findViewById(R.id.chat_tips_next).setOnClickListener(this);
        if (timerText.getVisibility() == View.VISIBLE) {
            int width = timerText.getWidth();
            int leftMargin = width / 7;
            int topMargin = timerText.getBottom() - timerText.getHeight() / 3;
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width - leftMargin * 2,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(leftMargin, topMargin, 0, 0);
            container.addView(firstTipsView, params);
        }
    }

    protected void showSecondTip() {
        removeTips();
        FrameLayout container = (FrameLayout) findViewById(R.id.content_layout);
        secondTipsView = LayoutInflater.from(this).inflate(R.layout.view_chat_tips2, container, false);
        secondTipsView.findViewById(R.id.chat_tips_done).setOnClickListener(this);
        // Lines the tip's right edge up with a point a third of the way into the share button. On
        // a 1080 px screen the tip is 1080 - 154 = 926 wide; with the button at left 960 and width
        // 120, the left margin is 960 + 40 - 926 = 74.
        if (shareButton.getVisibility() == View.VISIBLE) {
            int screenWidth = getResources().getDisplayMetrics().widthPixels;
            int tipsWidth = screenWidth - screenWidth / 7;
            int width = shareButton.getWidth();
            int leftMargin = shareButton.getLeft() + width / 3 - tipsWidth;
            int topMargin = shareButton.getBottom() - 5;
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(tipsWidth,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(leftMargin, topMargin, 0, 0);
            container.addView(secondTipsView, params);
        }
    }

    /**
     * Called before each tip is shown, so the first tip is taken away when the second one appears.
     */
    protected void removeTips() {
        FrameLayout container = (FrameLayout) findViewById(R.id.content_layout);
        if (firstTipsView != null) {
            container.removeView(firstTipsView);
        }
        if (secondTipsView != null) {
            container.removeView(secondTipsView);
        }
    }

    @Override
    public void onBackPressed() {
        // While a countdown runs, the back key only shows a toast; the screen closes when the
        // countdown ends.
        if (timerText.getVisibility() == View.VISIBLE) {
            Toast.makeText(this, R.string.chat_match_exit_tips, Toast.LENGTH_SHORT).show();
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.share:
                // A task that is still running is cancelled and replaced, so only the newest
                // request reaches onPostExecute; the cancelled one ends in onCancelled.
                if (heartTask == null || heartTask.getStatus() == AsyncTask.Status.FINISHED) {
                    heartTask = new SendHeartTask(this);
                    heartTask.execute();
                } else {
                    heartTask.cancel(true);
                    heartTask = new SendHeartTask(this);
                    heartTask.execute();
                }
                break;
            case R.id.popup_timeline_image:
            case R.id.popup_timeline_text:
                Resources res = getResources();
                Bitmap bitmap = BitmapFactory.decodeResource(res, R.drawable.icon_share_default);
                // The bitmap is recycled only in onDestroy, not after the share call.
                shareBitmaps.add(bitmap);
                WeChatShare.shareToTimeline(this, res.getString(R.string.wechat_share_title),
                        res.getString(R.string.wechat_share_desc), bitmap,
                        "http://a.app.qq.com/o/simple.jsp?pkgname=com.lannofen.life");
                // HeartPopup forwards these ids here and does not dismiss itself for them, so the
                // popup is closed after sharing; panel is the popup that SendHeartTask created.
                panel.dismiss();
                break;
            case R.id.chat_tips_next:
                showSecondTip();
                break;
            case R.id.chat_tips_done:
                removeTips();
                // Marks this user's tips as seen, so bindConversation skips them from then on.
                SharedPreferences shared = getSharedPreferences("chat_tips", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = shared.edit();
                editor.putBoolean(currentUser.getUin(), true);
                editor.apply();
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Pending countdown messages are removed, so none of them reaches handleMessage or calls
        // finish after destruction.
        if (handler != null) {
            handler.removeMessages(1234);
        }
        if (heartTask != null && heartTask.getStatus() != AsyncTask.Status.FINISHED) {
            heartTask.cancel(true);
        }
        for (Bitmap b : shareBitmaps) {
            if (b != null && !b.isRecycled()) {
                b.recycle();
            }
        }
        // A temporary conversation's stored entry is removed when the screen goes away.
        if (conversation != null && ChatHelper.isTemporary(conversation)) {
            ConversationStore.removeConversation(this, conversation.getConversationId());
        }
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // A new intent replaces the conversation only if none is bound or the bound one is a
        // different, non-temporary conversation. A running match, or the same id, keeps the
        // current screen and ignores the intent.
        String convId = intent.getStringExtra("intent_conversation_id");
        boolean reload;
        if (conversation == null) {
            reload = true;
            Log.d("Chat", "No old conversation.");
        } else if (conversation.getConversationId().equals(convId)) {
            reload = false;
            Log.d("Chat", "Same conversation. " + convId);
        } else if (ChatHelper.isTemporary(conversation)) {
            reload = false;
            Log.d("Chat", "Old conversation is matching conversation.");
        } else {
            reload = true;
            Log.d("Chat", "Conversation changed. " + conversation.getConversationId() + " -> " + convId);
        }
        if (reload) {
            // The fallback is defaultTime, so a missing extra keeps the current value, and only a
            // positive value replaces it.
            int seconds = intent.getIntExtra("intent_conversation_time", defaultTime);
            if (seconds > 0) {
                defaultTime = seconds;
            }
            super.onNewIntent(intent);
        }
    }
}
