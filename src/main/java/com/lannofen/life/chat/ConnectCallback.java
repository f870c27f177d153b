package com.lannofen.life.chat;

import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.callback.AVIMClientCallback;
import com.lannofen.life.util.EventLogger;

class ConnectCallback extends AVIMClientCallback {
    final IMConnection client;
    ConnectCallback(IMConnection c){
        client = c;
    }
    @Override
    public void done(AVIMClient avimClient, AVIMException e) {
        // Success clears the retry counters and disables query caching while online. close and a
        // paused connection turn caching back on.
        if(e == null){
            EventLogger.logEvent("im_conn", "" + client.retryCount);
            client.retryCount = 0;
            client.lastOpenTime = 0;

            IMConnection.connected = true;
            AVIMClient.setMessageQueryCacheEnable(false);
        }
        if(client.listener != null) client.listener.onOpenResult(client, e);
        // Checked after every attempt, so the shared flag is corrected if it disagrees with the
        // client.
        client.client.getClientStatus(new ClientStatusCallback(this));
    }

}
