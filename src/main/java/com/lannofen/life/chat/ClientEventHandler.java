/*
 * Turns client-wide pause and resume events into updates of the static IMConnection.connected flag
 * and the message query cache setting. It then tells the bound connection's listener that the
 * connection was lost or opened. Offline events are ignored.
 */
package com.lannofen.life.chat;

import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMClientEventHandler;

class ClientEventHandler extends AVIMClientEventHandler {
    final IMConnection connection;
    ClientEventHandler(IMConnection c){
        connection = c;
    }
    @Override
    public void onClientOffline(AVIMClient avimClient, int i) {
    }

    @Override
    public void onConnectionPaused(AVIMClient avimClient) {
        IMConnection.connected = false;
        // The query cache is turned on while paused and off again on resume, matching what
        // IMConnection.close and ConnectCallback do.
        AVIMClient.setMessageQueryCacheEnable(true);
        if(connection.listener != null){
            connection.listener.onConnectionLost(connection);
        }
    }

    @Override
    public void onConnectionResume(AVIMClient avimClient) {
        IMConnection.connected = true;
        AVIMClient.setMessageQueryCacheEnable(false);
        if(connection.listener != null){
            connection.listener.onOpenResult(connection, null);
        }
    }
}
