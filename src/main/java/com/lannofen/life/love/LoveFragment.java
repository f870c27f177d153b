/*
 * Drives the area matching screen. refresh runs on every resume and each time the fragment is
 * unhidden. It labels the screen with the area name, starts AreaDetailTask, and for a logged-in
 * account always shows the heart view first, which restarts refreshTimer, then overlays the avatar
 * grid when certification is still needed. RefreshTimerTask posts message 3 every five seconds,
 * and MatchHandler answers by calling fetchMatch; the MatchFetchTask it starts stores the reply in
 * match and reschedules countdownTimer, whose ticks MatchHandler uses to read match and
 * countdownFinished. Hiding, pausing or destroying the fragment cancels the timers and the heart's
 * own timers.
 */
package com.lannofen.life.love;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.joooonho.SelectableRoundedImageView;
import com.lannofen.life.App;
import com.lannofen.life.R;
import com.lannofen.life.base.BaseFragment;
import com.lannofen.life.common.ui.CustomAvatar;
import com.lannofen.life.common.ui.LoveHeart;
import com.lannofen.life.common.ui.LoveHeartBeat;
import com.lannofen.life.common.ui.RoundImageView;
import com.lannofen.life.lbs.area.AreaInfo;
import com.lannofen.life.conversation.ConversationInfoResult;
import com.lannofen.life.me.MyProfileActivity;
import com.lannofen.life.me.model.Profile;
import com.lannofen.life.me.model.ProfileResult;
import com.lannofen.life.util.StringUtils;

import java.util.Timer;

/**
 * Shows the matching countdown for the current area and polls the server for a match.
 */
public class LoveFragment extends BaseFragment {

    private TextView joinButton;
    /**
     * Shows the match image from MatchFetchTask, or the default shoot drawable when the reply has
     * no image URL.
     */
    SelectableRoundedImageView shootImage;
    /**
     * Holds the eight avatar tiles iv1 to iv8, filled by showAvatarGrid and labelled by
     * AreaDetailTask.
     */
    LinearLayout mainLayout;
    private LinearLayout titleLayout;
    TextView hintTitle;
    private TextView alreadyAuthText;
    LinearLayout shootLayout;
    LoveHeart loveHeart;
    LoveHeartBeat loveHeartBeat;

    /**
     * Kept so fetchMatch can cancel an unfinished poll before it starts the next one, and
     * onDestroy can cancel the last one.
     */
    private AsyncTask<String, Integer, ConversationInfoResult> matchTask;
    private AsyncTask<String, Integer, ProfileResult> profileTask;
    private AsyncTask<String, Integer, AreaInfo> areaTask;
    /**
     * This timer drives the one-second CountdownTask ticks (message 2).
     * MatchFetchTask.applyMatch replaces it after each successful fetch.
     */
    Timer countdownTimer = new Timer();
    /**
     * Drives the five-second RefreshTimerTask poll (message 3); showHeartView replaces it with a
     * new Timer.
     */
    Timer refreshTimer = new Timer();
    /**
     * Latest successful match reply. It starts empty and is replaced by MatchFetchTask.applyMatch,
     * while MatchHandler clears its convId after each read so one reply triggers its action at
     * most once.
     */
    ConversationInfoResult match = new ConversationInfoResult();
    /**
     * Set by MatchHandler once timeRemain reaches 1 or less, after which ticks only show the
     * waiting state; reset when the conversation id is fail, unknown or a real id.
     */
    boolean countdownFinished = false;

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container, final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        final View view = inflater.inflate(R.layout.love, container, false);

        joinButton = (TextView) view.findViewById(R.id.joinBtn);
        shootImage = (SelectableRoundedImageView) view.findViewById(R.id.shootImg);
        mainLayout = (LinearLayout) view.findViewById(R.id.mainLL);

        titleLayout= (LinearLayout) view.findViewById(R.id.mainTitle);
        hintTitle = (TextView) view.findViewById(R.id.hintTitle);
        alreadyAuthText = (TextView) view.findViewById(R.id.alreayAuth);
        shootLayout = (LinearLayout) view.findViewById(R.id.shoot);
        loveHeart = (LoveHeart) view.findViewById(R.id.loveHeart);
        loveHeartBeat = (LoveHeartBeat) view.findViewById(R.id.loveHeartBeat);

        joinButton.setOnClickListener(new JoinClickListener(this));

        shootLayout.setOnClickListener(new SelfPhotoClickListener(this));

        return view;
    }

    /**
     * MatchHandler calls this when the server answers fail, which reruns the full refresh.
     */
    final void reload() {
        refresh();
    }

    final void fetchMatch() {

        // Cancelling an unfinished poll stops two replies from racing to overwrite match and
        // reschedule countdownTimer.
        if (matchTask != null && matchTask.getStatus() != AsyncTask.Status.FINISHED) {
            matchTask.cancel(true);
        }
        matchTask = null;
        // match/heart_beat?uin=xxx&token=xxx&area_id=xxx (POST)

        Profile profile = App.getInstance().getAccount();
        // With both uin and token set, the account gets the heart_beat form POST; otherwise the
        // time_remain path with a query string is used. MatchFetchTask looks for that '?' to
        // choose GET over POST.
        String api = !StringUtils.isEmpty(profile.getUin()) && !StringUtils.isEmpty(profile.getToken()) ?
                "api/match/heart_beat" : "api/match/time_remain?area_id=" + App.getInstance().areaId;
        matchTask = new MatchFetchTask(this).execute(api);

    }

    final void openProfile() {
        // Started from the activity: MainActivity.onActivityResult takes the certification result
        // (188), which a framework fragment's own request would keep from it.
        activity.startActivityForResult(new Intent(activity, MyProfileActivity.class),
                0);
    }

    /**
     * Loads the bundled sample avatars in a fixed order with a fixed boy or girl background per
     * tile, then hides the shoot photo, hearts and title that refresh has just shown.
     * refreshTimer, started by the preceding showHeartView, keeps polling.
     */
    private void showAvatarGrid() {
        joinButton.setVisibility(View.VISIBLE);
        mainLayout.setVisibility(View.VISIBLE);

        CustomAvatar customAvatar1 = (CustomAvatar)mainLayout.findViewById(R.id.iv1);
        CustomAvatar customAvatar2 = (CustomAvatar)mainLayout.findViewById(R.id.iv2);
        CustomAvatar customAvatar3 = (CustomAvatar)mainLayout.findViewById(R.id.iv3);
        CustomAvatar customAvatar4 = (CustomAvatar)mainLayout.findViewById(R.id.iv4);
        CustomAvatar customAvatar5 = (CustomAvatar)mainLayout.findViewById(R.id.iv5);
        CustomAvatar customAvatar6 = (CustomAvatar)mainLayout.findViewById(R.id.iv6);
        CustomAvatar customAvatar7 = (CustomAvatar)mainLayout.findViewById(R.id.iv7);
        CustomAvatar customAvatar8 = (CustomAvatar)mainLayout.findViewById(R.id.iv8);
        activity.loadImage("assets://avatar/1.png", (RoundImageView) customAvatar1.findViewById(R.id.riv));
        activity.loadImage("assets://avatar/2.png", (RoundImageView) customAvatar2.findViewById(R.id.riv));
        activity.loadImage("assets://avatar/3.png", (RoundImageView) customAvatar3.findViewById(R.id.riv));
        activity.loadImage("assets://avatar/4.png", (RoundImageView) customAvatar4.findViewById(R.id.riv));
        activity.loadImage("assets://avatar/5.png", (RoundImageView) customAvatar5.findViewById(R.id.riv));
        activity.loadImage("assets://avatar/6.png", (RoundImageView) customAvatar6.findViewById(R.id.riv));
        activity.loadImage("assets://avatar/7.png", (RoundImageView) customAvatar7.findViewById(R.id.riv));
        activity.loadImage("assets://avatar/8.png", (RoundImageView) customAvatar8.findViewById(R.id.riv));

        LinearLayout avatar1SexyLL = (LinearLayout)customAvatar1.findViewById(R.id.sexyLL);
        LinearLayout avatar2SexyLL = (LinearLayout)customAvatar2.findViewById(R.id.sexyLL);
        LinearLayout avatar3SexyLL = (LinearLayout)customAvatar3.findViewById(R.id.sexyLL);
        LinearLayout avatar4SexyLL = (LinearLayout)customAvatar4.findViewById(R.id.sexyLL);
        LinearLayout avatar5SexyLL = (LinearLayout)customAvatar5.findViewById(R.id.sexyLL);
        LinearLayout avatar6SexyLL = (LinearLayout)customAvatar6.findViewById(R.id.sexyLL);
        LinearLayout avatar7SexyLL = (LinearLayout)customAvatar7.findViewById(R.id.sexyLL);
        LinearLayout avatar8SexyLL = (LinearLayout)customAvatar8.findViewById(R.id.sexyLL);

        avatar1SexyLL.setBackgroundResource(R.drawable.bg_boy);
        avatar2SexyLL.setBackgroundResource(R.drawable.bg_boy);
        avatar3SexyLL.setBackgroundResource(R.drawable.bg_girl);
        avatar4SexyLL.setBackgroundResource(R.drawable.bg_girl);
        avatar5SexyLL.setBackgroundResource(R.drawable.bg_boy);
        avatar6SexyLL.setBackgroundResource(R.drawable.bg_girl);
        avatar7SexyLL.setBackgroundResource(R.drawable.bg_boy);
        avatar8SexyLL.setBackgroundResource(R.drawable.bg_girl);

        shootLayout.setVisibility(View.GONE);
        loveHeart.setVisibility(View.GONE);
        loveHeartBeat.setVisibility(View.GONE);
        titleLayout.setVisibility(View.GONE);

    }

    /**
     * Hides the join button and grid, shows the shoot photo, heart and title, and restarts the
     * heart's own timers.
     */
    private void showHeartView() {
        Log.i("alreayAuth", "alreayAuth");
        joinButton.setVisibility(View.GONE);
        mainLayout.setVisibility(View.GONE);
        shootLayout.setVisibility(View.VISIBLE);
        loveHeart.setVisibility(View.VISIBLE);
        loveHeartBeat.setVisibility(View.GONE);
        titleLayout.setVisibility(View.VISIBLE);
        loveHeart.setVisibility(View.VISIBLE);
        loveHeart.restartTimers();
        loveHeartBeat.setVisibility(View.GONE);
        // A cancelled Timer rejects new tasks, so a new one is created each time; the first poll
        // runs at once (delay 0) and then every 5000 ms.
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = new Timer();
            refreshTimer.schedule(new RefreshTimerTask(this),0,5000);
        }

    }

    /**
     * Runs on every onResume and on unhide, so it must stay repeatable: each call starts a new
     * AreaDetailTask and, when logged in, a new refreshTimer.
     */
    public void refresh() {
        Log.i("alreayAuth", "init");
        hintTitle.setText("只要报名就能偶遇"+App.getInstance().areaName+"有缘人");
        alreadyAuthText.setText("178个"+App.getInstance().areaName+"优质帅哥美女已认证");
        areaTask = new AreaDetailTask(this).execute();
        Profile profile = App.getInstance().getAccount();
        // Without both uin and token, no timer is started here and ensureLoggedIn takes over.
        if (StringUtils.isEmpty(profile.getUin()) || StringUtils.isEmpty(profile.getToken())) {
            ensureLoggedIn();
        } else {
            Log.i("auth", "" + profile.needsCertification());
            // The heart view runs first in every logged-in case, so the refresh poll is running
            // even when the avatar grid then replaces the visible views.
            showHeartView();
            if (profile.needsCertification()) {
                showAvatarGrid();
            }else{
                showHeartView();
            }

        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {

        Log.i("love", "" + hidden);
        super.onHiddenChanged(hidden);
        if (!hidden) {
            refresh();
        } else {
            if (this.loveHeart != null) {
                loveHeart.cancelTimers();
            }
            // countdownTimer is cancelled but not replaced here; the next successful
            // MatchFetchTask replaces it.
            countdownTimer.cancel();
            refreshTimer.cancel();
            Log.i("destory","onHiddenChanged");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    @Override
    public void onPause() {
        // Stopping the timers keeps them from posting handler messages while paused, and
        // onResume's refresh restarts the poll.
        super.onPause();
        if (this.loveHeart != null) {
            loveHeart.cancelTimers();
        }
        countdownTimer.cancel();
        refreshTimer.cancel();
    }

    @Override
    public void onDestroy() {
        if (matchTask != null && matchTask.getStatus() != AsyncTask.Status.FINISHED) {
            matchTask.cancel(true);
        }

        if (profileTask != null && profileTask.getStatus() != AsyncTask.Status.FINISHED) {
            profileTask.cancel(true);
        }
        // Cancelled whatever its status, since cancelling an AsyncTask that has already finished
        // has no effect.
        if (areaTask != null ){
            areaTask.cancel(true);
        }

        if(countdownTimer != null) {
            countdownTimer.cancel();
        }
        if (refreshTimer != null) {
            refreshTimer.cancel();
        }


        if(loveHeart != null){
            loveHeart.cancelTimers();
        }

        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }


    /**
     * Built with the fragment, so its no-argument Handler binds to the looper of the thread that
     * creates the fragment, normally the main thread; both timer tasks post here, which keeps view
     * updates off the timer threads.
     */
    Handler handler = new MatchHandler(this);


}
