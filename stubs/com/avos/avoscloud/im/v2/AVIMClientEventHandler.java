// Stand-in for the LeanCloud chat SDK's AVIMClientEventHandler: told on the main thread when the connection pauses or resumes.
package com.avos.avoscloud.im.v2;

public abstract class AVIMClientEventHandler {
    public abstract void onConnectionPaused(AVIMClient client);

    public abstract void onConnectionResume(AVIMClient client);

    public abstract void onClientOffline(AVIMClient client, int code);
}
