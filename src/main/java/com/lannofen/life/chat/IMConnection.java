/*
 * Wraps the IM client for one user id. The connected flag is static and shared by every instance,
 * so one close or status change affects them all. The client event handler is installed once per
 * process and bound to the first instance created. open takes manual attempts or throttled
 * automatic ones, and ConnectCallback resets the counters on success.
 */
package com.lannofen.life.chat;

import android.util.Log;

import com.avos.avoscloud.im.v2.AVIMClient;
import com.lannofen.life.util.EventLogger;

public class IMConnection {
    /**
     * Written by IMConnection, ConnectCallback, ClientStatusCallback and ClientEventHandler;
     * isConnected only reads it.
     */
    static boolean connected = false;
    private static ClientEventHandler eventHandler = null;
    AVIMClient client = null;
    ConnectionListener listener = null;
    protected long lastOpenTime = 0;
    protected int retryCount = 0;

    public IMConnection(String userId){
        client = AVIMClient.getInstance(userId);
        // Double-checked under the class lock so that only one handler is ever set, even when
        // several connections are built.
        if(eventHandler == null){
            synchronized (IMConnection.class){
                if(eventHandler == null){
                    eventHandler = new ClientEventHandler(this);
                    AVIMClient.setClientEventHandler(eventHandler);
                }
            }
        }
    }

    public AVIMClient getClient(){ return client; }

    public void setListener(ConnectionListener l){
        listener = l;
    }

    /**
     * When already connected it reports success at once. Otherwise a manual call or the first
     * attempt restarts the 45-second window. After more than 20 automatic attempts, at most one is
     * allowed per window. For example, at retryCount 22 and 46 s elapsed, the window restarts and
     * the attempt goes ahead; the next automatic call 1 s later is refused and reported as lost.
     */
    public void open(boolean manual){
        if(!connected) {
            if(manual || retryCount == 0){
                lastOpenTime = System.currentTimeMillis();
            }
            if(!manual){
                long ellapsed = System.currentTimeMillis() - lastOpenTime;
                if(retryCount > 20 && ellapsed < 45000) {
                    Log.d("im_conn", "too busy. " + retryCount + " " + ellapsed / 1000);
                    // Reporting a lost connection lets ChatActivity schedule another automatic try
                    // one second later, so the throttle delays attempts rather than stopping them.
                    if(listener != null) listener.onConnectionLost(this);
                    return;
                }
                if(ellapsed > 45000) {
                    EventLogger.logEvent("im_conn", "try " + retryCount + " times in " + ellapsed + "ms" );
                    lastOpenTime = System.currentTimeMillis();
                }
            }

            // Counts manual attempts too; only a successful open or close sets it back to 0.
            retryCount++;
            client.open(new ConnectCallback(this));
        } else {
            if(listener != null) listener.onOpenResult(this, null);
        }
    }

    public boolean isConnected(){ return connected; }

    public void close(){
        try{
            // Logs when the flag already says closed, but still resets state and closes the
            // client; any exception from the close is swallowed.
            if(!connected) {
                EventLogger.logEvent("im_conn", "not open onDestroy");
            }
            retryCount = 0;
            connected = false;
            AVIMClient.setMessageQueryCacheEnable(true);
            client.close(null);
        } catch (Exception e){
            // ignore close exception.
        }
    }
}
