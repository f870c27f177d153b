/*
 * Posts message 2 to the fragment's handler on each timer tick, reaching the fragment through the
 * scheduling MatchFetchTask, so the countdown step runs on the handler's thread.
 */
package com.lannofen.life.love;

import android.os.Message;

import java.util.TimerTask;

class CountdownTask extends TimerTask {
    final MatchFetchTask task;

    CountdownTask(MatchFetchTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        Message message = new Message();
        message.what = 2;
        task.fragment.handler.sendMessage(message);
    }
}
