/*
 * Reacts to connectivity broadcasts. When the network is available and the shared flag says
 * disconnected, it reopens the chat's connection as a manual attempt, which skips the throttle on
 * automatic retries.
 */
package com.lannofen.life.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lannofen.life.util.DeviceUtils;

class ConnectivityReceiver extends BroadcastReceiver {
    final ChatActivity chat;
    ConnectivityReceiver(ChatActivity activity){
        chat = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean available = DeviceUtils.isNetworkAvailable(context);
        if(available && !chat.connection.isConnected()){
            chat.connection.open(true);
        }
    }
}
