/*
 * Checks the client status reported after an open against the static connected flag and corrects
 * the flag only when the two disagree. Only the opened status counts as online, and a null status
 * counts as offline. For example, a flag of false with an opened status sets the flag to true,
 * logs "false > true" and reports a successful open to the listener. Matching states do nothing.
 */
package com.lannofen.life.chat;

import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.callback.AVIMClientStatusCallback;
import com.lannofen.life.util.EventLogger;

class ClientStatusCallback extends AVIMClientStatusCallback {
    final ConnectCallback connectCallback;
    ClientStatusCallback(ConnectCallback connectCallback){
        this.connectCallback = connectCallback;
    }

    @Override
    public void done(AVIMClient.AVIMClientStatus status) {
        boolean online = status != null && status.getCode() == AVIMClient.AVIMClientStatus.AVIMClientStatusOpened.getCode();
        if(online && !IMConnection.connected){
            EventLogger.logEvent("im_status_revise", IMConnection.connected + " > " + online);
            IMConnection.connected = true;
            if(connectCallback.connection.listener != null) {
                connectCallback.connection.listener.onOpenResult(connectCallback.connection, null);
            }
        } else if(!online && IMConnection.connected){
            EventLogger.logEvent("im_status_revise", IMConnection.connected + " > " + online);
            IMConnection.connected = false;
            if(connectCallback.connection.listener != null) {
                connectCallback.connection.listener.onConnectionLost(connectCallback.connection);
            }
        }
    }
}
