/*
 * Persists chat conversations in SharedPreferences: each conversation ID has its own file holding
 * the peer's profile, and a shared index file maps conversation IDs to unread counts.
 * getConversationIds reads the index, and getConversation rebuilds a ChatRecord from the profile
 * file plus the indexed count. Changing a count, clearing the index or removing a conversation
 * calls DefaultMessageHandler.notifyUnreadCount. A separate file holds a single system notice,
 * whose unread count is also kept in the index under that file's name.
 */
package com.lannofen.life.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.lannofen.life.DefaultMessageHandler;
import com.lannofen.life.me.model.Gender;
import com.lannofen.life.me.model.Profile;
import com.lannofen.life.msg.model.ChatRecord;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ConversationStore {

	/*
	 * KEY:会话ID, VALUE:未读数
	 */
	private static final String CONVS = "local_conversations";

	/**
	 * Nothing is written when the ID, the profile or its uin is empty. Gender is saved as a
	 * Chinese label, "女" for female and "男" for anything else, and getConversation converts it
	 * back through Gender.fromString.
	 */
	public static void saveUserInfo(Context context, String convId,
			Profile user) {
		if (TextUtils.isEmpty(convId) || user == null
				|| TextUtils.isEmpty(user.getUin())) {
			return;
		}
		SharedPreferences prefs = context.getSharedPreferences(convId,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("uin", user.getUin());
		editor.putString("name", user.getName());
		String gender = Gender.FEMALE.equals(user.getGender()) ? "女" : "男";
		editor.putString("gender", gender);
		editor.putString("avatar", user.getAvatarUrl());
		editor.commit();
	}

	/**
	 * An entry is only created for a positive count, while an existing entry is updated even to 0,
	 * so a read conversation stays in the index. Example: a new ID with count 0 writes nothing,
	 * yet listeners are still notified.
	 */
	public static void setUnreadCount(Context context, String convId, int count) {
		if (TextUtils.isEmpty(convId))
			return;
		SharedPreferences prefs = context.getSharedPreferences(CONVS,
				Context.MODE_PRIVATE);

		if (count > 0 || prefs.contains(convId)) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt(convId, count);
			editor.commit();
		}

		DefaultMessageHandler.notifyUnreadCount();
	}

	public static int getUnreadCount(Context context, String convId) {
		if (!TextUtils.isEmpty(convId)) {
			SharedPreferences prefs = context.getSharedPreferences(CONVS,
					Context.MODE_PRIVATE);
			return prefs.getInt(convId, 0);
		}
		return 0;
	}

	/**
	 * Returns null unless a non-empty uin is stored for this ID, so a conversation cleared by
	 * removeConversation reads back as null. A missing gender defaults to the male label.
	 */
	public static ChatRecord getConversation(Context context, String convId) {
		ChatRecord conv = null;
		if (!TextUtils.isEmpty(convId)) {
			SharedPreferences prefs = context.getSharedPreferences(convId,
					Context.MODE_PRIVATE);
			String uin = prefs.getString("uin", "");
			if (!TextUtils.isEmpty(uin)) {
				Profile user = new Profile();
				user.setUin(uin);
				user.setName(prefs.getString("name", ""));
				String gender = prefs.getString("gender", "男");
				user.setGender(Gender.fromString(gender));
				user.setAvatarUrl(prefs.getString("avatar", ""));
				
				conv = new ChatRecord(convId);
				conv.setProfile(user);
				int count = getUnreadCount(context, convId);
				conv.setUnreadCount(count);
			}
		}
		return conv;
	}

	/**
	 * Only IDs with an index entry appear, which requires a positive count to have been set once;
	 * order follows the map's key set.
	 */
	public static List<String> getConversationIds(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(CONVS,
				Context.MODE_PRIVATE);
		Map<String, ?> all = prefs.getAll();
		List<String> ids = new ArrayList<String>();
		if (all != null) {
			for (String id : all.keySet()) {
				ids.add(id);
			}
		}
		return ids;
	}

	/**
	 * Empties only the index, so profile files stay behind; apply writes asynchronously, unlike
	 * the commit calls elsewhere.
	 */
	public static void clearConversations(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(CONVS,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.clear();
		editor.apply();
		DefaultMessageHandler.notifyUnreadCount();
	}

	public static void removeConversation(Context context, String convId) {
		if (!TextUtils.isEmpty(convId)) {
			SharedPreferences prefs = context.getSharedPreferences(convId,
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			editor.clear();
			editor.commit();
			
			prefs = context.getSharedPreferences(CONVS, Context.MODE_PRIVATE);
			editor = prefs.edit();
			editor.remove(convId);
			editor.commit();

			DefaultMessageHandler.notifyUnreadCount();
		}
	}

	/**
	 * Name of the system notice file, also used as its key in the index.
	 */
	private static final String CONV_SYS = "conv_sys";

	public static void saveSystemConversation(Context context, String text,
			long time) {
		SharedPreferences prefs = context.getSharedPreferences(CONV_SYS,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("text", text);
		editor.putLong("time", time);
		editor.commit();
	}

	public static ChatRecord getSystemConversation(Context context) {
		ChatRecord conv = null;
		SharedPreferences prefs = context.getSharedPreferences(CONV_SYS,
				Context.MODE_PRIVATE);
		String text = prefs.getString("text", "");
		long time = prefs.getLong("time", 0);
		// A stored time above 0 marks that a notice exists; with time 0 the method returns null.
		// The profile shown for the notice is fixed.
		if (time > 0) {
			conv = new ChatRecord(CONV_SYS);
			Profile user = new Profile();
			user.setUin("123");
			user.setName("系统通知");
			user.setAvatarUrl("http://app.example/img/avatar.png");
			user.setGender(Gender.FEMALE);
			conv.setProfile(user);
			conv.setLastMessage(text);
			conv.setTimestamp(time);
			int count = getUnreadCount(context, CONV_SYS);
			conv.setUnreadCount(count);
		}

		return conv;
	}
}
