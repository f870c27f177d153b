/*
 * Posts message 3 to the fragment's handler on each timer tick, which makes MatchHandler start a
 * new match poll.
 */
package com.lannofen.life.love;

import android.os.Message;

import java.util.TimerTask;

class RefreshTimerTask extends TimerTask {

    final LoveFragment fragment;

    RefreshTimerTask(LoveFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        Message message = new Message();
        message.what = 3;
        fragment.handler.sendMessage(message);
    }
}
