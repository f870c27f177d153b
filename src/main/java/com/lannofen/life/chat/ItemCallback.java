/*
 * Delivers one ChatItem result together with an AVIMException argument.
 */
package com.lannofen.life.chat;

import com.avos.avoscloud.im.v2.AVIMException;

public interface ItemCallback {
    public void onItemResult(ChatItem item, AVIMException e);
}
