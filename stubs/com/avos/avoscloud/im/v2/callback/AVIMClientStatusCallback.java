// Stand-in for the LeanCloud chat SDK's AVIMClientStatusCallback: the answer to AVIMClient.getClientStatus.
package com.avos.avoscloud.im.v2.callback;

import com.avos.avoscloud.im.v2.AVIMClient;

public abstract class AVIMClientStatusCallback {
    public abstract void done(AVIMClient.AVIMClientStatus status);
}
