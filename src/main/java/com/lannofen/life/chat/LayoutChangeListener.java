package com.lannofen.life.chat;

import android.view.View;

/**
 * When the chat layout shrinks (the keyboard opens), the list is scrolled to its newest message.
 */
class LayoutChangeListener implements View.OnLayoutChangeListener {
    final ChatActivity chat;

    LayoutChangeListener(ChatActivity activity) {
        chat = activity;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if (oldBottom > 0 && bottom < oldBottom) {
            chat.scrollToBottom();
        }
    }
}
