package com.lannofen.life;

import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMMessage;
import com.avos.avoscloud.im.v2.AVIMMessageHandler;
import com.avos.avoscloud.im.v2.messages.AVIMTextMessage;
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

	/**
	 * 系统通知：服务器以 "123" 的身份在 "123" 与用户的会话里发来的文字
	 */
	public static boolean isSystemNotice(AVIMMessage message, AVIMConversation conversation) {
		return message != null && conversation != null && "123".equals(message.getFrom())
				&& conversation.getMembers() != null && conversation.getMembers().contains("123");
	}

	@Override
	public void onMessage(AVIMMessage message, AVIMConversation conversation, AVIMClient client) {
		if (isSystemNotice(message, conversation)) {
			// 存为 "conv_sys" 系统通知会话，并计入它的未读数
			App app = App.getInstance();
			String text = message instanceof AVIMTextMessage ? ((AVIMTextMessage) message).getText() : message.getContent();
			ConversationStore.saveSystemConversation(app, text, message.getTimestamp());
			ConversationStore.setUnreadCount(app, "conv_sys", ConversationStore.getUnreadCount(app, "conv_sys") + 1);
			return;
		}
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
