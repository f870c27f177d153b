/*
 * Receives the result of client.open. On success it logs how many attempts it took, resets the
 * retry counters that IMConnection.open throttles on and marks the connection as connected. The
 * listener hears every result, and a status check via ClientStatusCallback then corrects the flag
 * if needed.
 */
package com.lannofen.life.chat;

import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.callback.AVIMClientCallback;
import com.lannofen.life.util.EventLogger;

class ConnectCallback extends AVIMClientCallback {
    final IMConnection connection;
    ConnectCallback(IMConnection c){
        connection = c;
    }
    @Override
    public void done(AVIMClient avimClient, AVIMException e) {
        if(e == null){
            EventLogger.logEvent("im_conn", "" + connection.retryCount);
            connection.retryCount = 0;
            connection.lastOpenTime = 0;

            IMConnection.connected = true;
            AVIMClient.setMessageQueryCacheEnable(false);
        }
        if(connection.listener != null) connection.listener.onOpenResult(connection, e);
        connection.client.getClientStatus(new ClientStatusCallback(this));
    }

}
