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
            if(connectCallback.client.listener != null) {
                connectCallback.client.listener.onOpenResult(connectCallback.client, null);
            }
        } else if(!online && IMConnection.connected){
            EventLogger.logEvent("im_status_revise", IMConnection.connected + " > " + online);
            IMConnection.connected = false;
            if(connectCallback.client.listener != null) {
                connectCallback.client.listener.onConnectionLost(connectCallback.client);
            }
        }
    }
}
