package com.lannofen.life.msg;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lannofen.life.util.DeviceUtils;

/**
 * Reopens an existing but disconnected connection when the network comes back. It never creates
 * one.
 */
class ConnectivityReceiver extends BroadcastReceiver {

    final MsgFragment fragment;

    ConnectivityReceiver(MsgFragment msgFragment) {
        fragment = msgFragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (DeviceUtils.isNetworkAvailable(context)) {
            if (fragment.imConnection != null) {
                if (!fragment.imConnection.isConnected()) {
                    fragment.imConnection.open(true);
                }
            }
        }
    }
}
