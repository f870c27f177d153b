/*
 * Receives the result of loading a conversation list, together with an AVIMException argument.
 */
package com.lannofen.life.chat;

import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMException;

import java.util.List;

public interface ConversationsCallback {
    public void onConversationsLoaded(List<AVIMConversation> conversations, AVIMException e);
}
