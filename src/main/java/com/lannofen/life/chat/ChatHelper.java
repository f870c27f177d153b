/*
 * Static helpers wrap the avoscloud instant-messaging client: they build conversation and message
 * requests and attach a small callback adapter that forwards the library's result to the app's
 * ConversationsCallback, MessagesCallback or ItemCallback. Member profiles travel inside the
 * conversation's "members" attribute as a JSON array; createConversation writes it and getMembers
 * reads it back. The "temp" attribute is also written at creation and read by isTemporary. Each
 * method that takes a callback returns without calling it when its client, conversation or key
 * argument is null or empty.
 */
package com.lannofen.life.chat;

import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMConversationQuery;
import com.avos.avoscloud.im.v2.AVIMMessage;
import com.avos.avoscloud.im.v2.messages.AVIMTextMessage;
import com.lannofen.life.me.model.Gender;
import com.lannofen.life.me.model.Profile;
import com.lannofen.life.util.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChatHelper {
    /**
     * Turns one member JSON object, in the shape createConversation writes, into a Profile. The
     * uin is read as an Integer and joined to an empty string, so a missing key gives the text
     * "null".
     */
    private static Profile toUserInfo(JSONObject json) {
        Profile m = new Profile();
        m.setUin("" + json.getInteger("uin"));
        m.setName(json.getString("nickname"));
        m.setGender(Gender.fromString(json.getString("gender")));
        m.setAvatarUrl(json.getString("avatar"));
        return m;
    }

    /**
     * Returns the stored member profiles in array order. A null conversation, or a "members"
     * attribute that is absent or not a JSONArray, yields an empty list, never null.
     */
    public static List<Profile> getMembers(AVIMConversation conversation) {
        JSONArray members = null;
        if (conversation != null) {
            Object users = conversation.getAttribute("members");
            if (users != null && users instanceof JSONArray)
                members = (JSONArray) users;
        }

        List<Profile> profiles = new ArrayList<Profile>();
        if (members != null) {
            for (int i = 0, c = members.size(); i < c; i++)
                profiles.add(toUserInfo(members.getJSONObject(i)));
        }
        return profiles;
    }

    public static void findConversationById(
            AVIMClient client, String conversationId,
            ConversationsCallback conversationsCallback) {
        if (client != null && StringUtils.isNotEmpty(conversationId)) {
            AVIMConversationQuery query = client.getQuery();
            // Network first, falling back to cached results when the network request fails.
            query.setQueryPolicy(AVQuery.CachePolicy.NETWORK_ELSE_CACHE);
            query.whereEqualTo("objectId", conversationId);
            query.findInBackground(new ConversationsQueryCallback(conversationsCallback));
        }
    }

    /**
     * 创建对话
     *
     * @param members 成员数据
     * @param isTemporary true：获取临时对话, false：获取普通对话
     */
    public static void createConversation(AVIMClient client, List<Profile> members,
                                          boolean isTemporary, ConversationsCallback conversationCallback) {

        // An empty or null member list creates nothing.
        if (client != null && members != null && members.size() > 0) {
            List<String> ids = new ArrayList<String>();
            JSONArray array = new JSONArray();
            // Each member adds its uin to the id list the client receives and a JSON copy of its
            // profile to the "members" attribute.
            for (Profile m : members) {
                Log.d("Chat", m.toString());
                ids.add(m.getUin());
                JSONObject item = new JSONObject();
                item.put("uin", m.getUin());
                // FEMALE is written as "女"; every other value, null included, is written as "男".
                item.put("gender", m.getGender() == Gender.FEMALE ? "女" : "男");
                item.put("avatar", m.getAvatarUrl());
                item.put("nickname", m.getName());
                array.add(item);
            }

            Map<String, Object> attr = new HashMap<String, Object>();
            // Stored so isTemporary can read the flag back from the conversation; the same flag is
            // also passed to the client call.
            attr.put("temp", isTemporary);
            attr.put("members", array);

            client.createConversation(ids, "android", attr, isTemporary, true,
                    new ConversationCreatedCallback(conversationCallback));
        }
    }

    public static void queryMessages(AVIMConversation conversation, AVIMMessage msg,
                                     MessagesCallback callback) {
        if (conversation != null) {
            // Without an anchor message the library's default query runs; with one, at most 20
            // messages are fetched relative to that message's id and timestamp, for paging through
            // history.
            if (msg == null) {
                conversation.queryMessages(new MessagesQueryCallback(callback, conversation));
            } else {
                conversation.queryMessages(msg.getMessageId(), msg.getTimestamp(), 20,
                        new MessagesPageCallback(callback, conversation));
            }
        }
    }

    public static void fetchLastMessage(AVIMConversation conversation, MessagesCallback callback) {
        if (conversation != null) {
            // The single result reaches the callback as a list of zero or one messages.
            conversation.getLastMessage(new LastMessageCallback(callback, conversation));
        }
    }

    public static void sendMessage(AVIMConversation conversation, ChatItem item,
                                   ItemCallback callback) {
        // An empty text sends nothing and leaves the callback uncalled.
        if (conversation != null && item != null && StringUtils.isNotEmpty(item.getText())) {
            AVIMTextMessage msg = new AVIMTextMessage();
            msg.setText(item.getText());

            Map<String, Object> attr = new HashMap<String, Object>();
            // The item's title travels with the text in the message attributes under "username".
            attr.put("username", item.getTitle());
            msg.setAttrs(attr);
            conversation.sendMessage(msg, new SendMessageCallback(callback, item));
        }
    }

    /**
     * 查询指定成员相关对话
     */
    public static void findConversationsByMember(
            AVIMClient client, String memberId,
            ConversationsCallback callback) {
        if (client != null && StringUtils.isNotEmpty(memberId)) {
            AVIMConversationQuery query = client.getQuery();
            query.setQueryPolicy(AVQuery.CachePolicy.NETWORK_ELSE_CACHE);
            // Matches conversations whose member list includes this one id.
            query.containsMembers(Arrays.asList(memberId));
            query.findInBackground(new MemberConversationsQueryCallback(callback));
        }
    }

    public static boolean isTemporary(AVIMConversation conversation) {
        boolean temporary = false;
        if (conversation != null) {
            Object value = conversation.getAttribute("temp");
            // Only a stored Boolean true counts; a missing attribute or the string "true" gives
            // false.
            temporary = Boolean.TRUE.equals(value);
        }
        return temporary;
    }

}
