// Stand-in for the LeanCloud chat SDK's AVIMException: the error handed to chat callbacks.
package com.avos.avoscloud.im.v2;

public class AVIMException extends Exception {
    public AVIMException(String message) {
        super(message);
    }
}
