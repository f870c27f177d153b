// Stand-in for the LeanCloud chat SDK's AVIMMessageHandler: receives delivered messages on the main thread.
package com.avos.avoscloud.im.v2;

public abstract class AVIMMessageHandler {
    public void onMessage(AVIMMessage message, AVIMConversation conversation, AVIMClient client) {
    }

    public void onMessageReceipt(AVIMMessage message, AVIMConversation conversation, AVIMClient client) {
    }
}
