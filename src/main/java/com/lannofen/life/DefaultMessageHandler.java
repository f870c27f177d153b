package com.lannofen.life;

import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMMessage;
import com.avos.avoscloud.im.v2.AVIMMessageHandler;
import com.lannofen.life.chat.ChatHelper;
import com.lannofen.life.util.ConversationStore;

/**
 * 默认消息处理：不在聊天界面时收到的消息计入未读，并通知未读数的监听者
 */
public class DefaultMessageHandler extends AVIMMessageHandler {

	public interface UnreadListener {
		void onUnreadCountChanged(int total);
	}

	private static UnreadListener unreadListener;

	public static void setUnreadListener(UnreadListener listener) {
		unreadListener = listener;
	}

	/**
	 * 所有会话（含系统通知）的未读总数交给监听者
	 */
	public static void notifyUnreadCount() {
		App app = App.getInstance();
		if (unreadListener != null && app != null) {
			int total = 0;
			for (String id : ConversationStore.getConversationIds(app)) {
				total += ConversationStore.getUnreadCount(app, id);
			}
			unreadListener.onUnreadCountChanged(total);
		}
	}

	@Override
	public void onMessage(AVIMMessage message, AVIMConversation conversation, AVIMClient client) {
		if (message != null && conversation != null && !ChatHelper.isTemporary(conversation)) {
			String convId = message.getConversationId();
			App app = App.getInstance();
			ConversationStore.setUnreadCount(app, convId, ConversationStore.getUnreadCount(app, convId) + 1);
		}
	}

	@Override
	public void onMessageReceipt(AVIMMessage message, AVIMConversation conversation, AVIMClient client) {
	}
}
