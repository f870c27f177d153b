/*
 * Delivers messages loaded for a conversation, passing the conversation, the message list and an
 * AVIMException together.
 */
package com.lannofen.life.chat;

import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.AVIMMessage;

import java.util.List;

public interface MessagesCallback {
    public void onMessagesLoaded(AVIMConversation conversation, List<AVIMMessage> messages, AVIMException e);
}
