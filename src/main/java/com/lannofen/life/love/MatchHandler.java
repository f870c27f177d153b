/*
 * Handles the matching screen's timer events on the handler's thread. Message 3 from
 * RefreshTimerTask starts a new poll, and message 2 from CountdownTask advances the countdown.
 * Each countdown tick first reads and clears fragment.match.convId and acts on fail, unknown or a
 * real conversation id. It then updates the heart views from timeRemain and normally decrements it
 * by one.
 */
package com.lannofen.life.love;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.lannofen.life.App;
import com.lannofen.life.MainActivity;
import com.lannofen.life.chat.MatchableChatActivity;
import com.lannofen.life.me.model.Profile;
import com.lannofen.life.util.StringUtils;

class MatchHandler extends Handler {

    final LoveFragment fragment;

    MatchHandler(LoveFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 2:
                Log.i("heart", "remainTime=" + fragment.match.timeRemain);
                String convId = fragment.match.convId;
                // Clearing convId right after reading it makes each server verdict act only once;
                // later ticks see an empty id until the next poll replaces match.
                fragment.match.convId = "";

                // fail reruns the whole refresh, and unknown asks the activity to show a meet
                // popup for the match member. Any other non-empty id except matching opens the
                // chat for that conversation and stops both timers.
                if ("fail".equals(convId)) {
                    fragment.reload();
                    fragment.countdownFinished = false;
                } else if ("unknown".equals(convId)) {
                    ((MainActivity) fragment.activity).showMeetPopup(fragment.match.member);
                    fragment.countdownFinished = false;
                } else if (!"matching".equals(convId) && !StringUtils.isEmpty(convId)) {
                    Intent i = new Intent(fragment.activity, MatchableChatActivity.class);
                    i.putExtra("intent_conversation_id", convId);
                    i.putExtra("intent_conversation_time", fragment.match.duration);
                    fragment.startActivity(i);
                    fragment.countdownTimer.cancel();
                    fragment.refreshTimer.cancel();
                    fragment.countdownFinished = false;
                }

                // Once finished, ticks only keep the waiting view and keep lowering timeRemain,
                // which goes below zero.
                if (fragment.countdownFinished) {
                    fragment.loveHeartBeat.showWaiting();
                    --fragment.match.timeRemain;
                    return;
                }

                // With timeRemain 13, the ticks show 13 and 12 on the heart, 11 runs the login and
                // certification check, 10 down to 2 switch to the heartbeat view, and at 1 the
                // countdown is marked finished.
                if (fragment.match.timeRemain > 11) {
                    fragment.loveHeartBeat.setVisibility(View.GONE);
                    fragment.loveHeart.setRemainTime(fragment.match.timeRemain);
                } else if (fragment.match.timeRemain == 11) {
                    // Without a WeChat login the tick returns before the decrement, so timeRemain
                    // stays 11 and the check repeats on the next tick.
                    if (!fragment.activity.ensureWeChatLogin()) {
                        return;
                    }
                    Profile profile = App.getInstance().getAccount();
                    if(profile.needsCertification()) {
                        fragment.openProfile();
                    }
                    fragment.loveHeart.setRemainTime(fragment.match.timeRemain);
                } else if (fragment.match.timeRemain > 1) {
                    // The last seconds hide the heart, shoot photo, grid and hint, and hand the
                    // count to the heartbeat view.
                    fragment.shootLayout.setVisibility(View.GONE);
                    fragment.loveHeart.setVisibility(View.GONE);
                    fragment.mainLayout.setVisibility(View.INVISIBLE);
                    fragment.hintTitle.setVisibility(View.INVISIBLE);
                    fragment.loveHeartBeat.setVisibility(View.VISIBLE);
                    fragment.loveHeartBeat.setRemainTime(fragment.match.timeRemain);

                } else {
                    fragment.countdownFinished = true;
                    fragment.loveHeartBeat.showWaiting();
                }
                --fragment.match.timeRemain;
                break;
            case 3:
                fragment.fetchMatch();
                break;
        }
    }
}
