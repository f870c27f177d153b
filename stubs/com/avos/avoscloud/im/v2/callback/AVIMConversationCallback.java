// Stand-in for the LeanCloud chat SDK's AVIMConversationCallback: the answer to AVIMConversation.sendMessage.
package com.avos.avoscloud.im.v2.callback;

import com.avos.avoscloud.im.v2.AVIMException;

public abstract class AVIMConversationCallback {
    public abstract void done(AVIMException e);
}
