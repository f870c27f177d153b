// Stand-in for the LeanCloud chat service itself: the in-process store of conversations and messages that the clients use and the backend stand-in calls.
package com.avos.avoscloud.im.v2;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.avos.avoscloud.im.v2.messages.AVIMTextMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Server side of the chat stand-in. Synchronous and thread-safe. A stored message is delivered, on
 * the main thread, to every member client open in this process except its sender (through
 * AVIMMessageManager's handlers); a member not open (closed, paused, not yet created) gets it when
 * its client next opens or resumes.
 * Message times are milliseconds and strictly rise within a conversation.
 */
public final class ChatService {

    private static final class Conversation {
        final String id;
        final String name;
        final List<String> members;
        final JSONObject attributes;
        final List<Message> messages = new ArrayList<Message>();
        final long createdAt;

        Conversation(String id, String name, List<String> members, JSONObject attributes, long createdAt) {
            this.id = id;
            this.name = name;
            this.members = members;
            this.attributes = attributes;
            this.createdAt = createdAt;
        }

        long lastActive() {
            return messages.isEmpty() ? createdAt : messages.get(messages.size() - 1).timestamp;
        }
    }

    private static final class Message {
        String id;
        String from;
        String text;
        String attrs;
        long timestamp;
    }

    private static final Map<String, Conversation> conversations = new LinkedHashMap<String, Conversation>();
    private static final Map<String, List<AVIMMessage>> offline = new LinkedHashMap<String, List<AVIMMessage>>();
    private static volatile boolean online = true;
    /** The newest stamp given: messages are stamped in the order they arrive, across conversations. */
    private static long lastTimestamp;
    private static Handler mainHandler;

    private ChatService() {
    }

    /** Creates a conversation and answers its id. Attributes are kept as JSON would carry them. */
    public static synchronized String createConversation(List<String> members, String name,
                                                         Map<String, Object> attributes) {
        String id = UUID.randomUUID().toString().replace("-", "").substring(0, 24);
        JSONObject attrs = attributes == null ? new JSONObject() : JSON.parseObject(JSON.toJSONString(attributes));
        conversations.put(id, new Conversation(id, name, new ArrayList<String>(members), attrs,
                System.currentTimeMillis()));
        return id;
    }

    /** Stores a text from any sender (e.g. "123", the system) and delivers it. Unknown id: IllegalArgumentException. */
    public static void sendText(String conversationId, String fromClientId, String text) {
        AVIMTextMessage msg = new AVIMTextMessage();
        msg.setText(text);
        if (!store(conversationId, fromClientId, msg)) {
            throw new IllegalArgumentException("no conversation " + conversationId);
        }
    }

    /** Unknown id: IllegalArgumentException. */
    public static synchronized void setAttribute(String conversationId, String key, Object value) {
        Conversation c = conversations.get(conversationId);
        if (c == null) throw new IllegalArgumentException("no conversation " + conversationId);
        c.attributes.put(key, JSON.parse(JSON.toJSONString(value)));
    }

    /** The newest conversation whose members are exactly these (in any order), or null. */
    public static synchronized String findConversation(List<String> members) {
        String found = null;
        HashSet<String> wanted = new HashSet<String>(members);
        for (Conversation c : conversations.values()) {
            if (new HashSet<String>(c.members).equals(wanted)) found = c.id;
        }
        return found;
    }

    // ---- test hooks ----

    /**
     * Test hook: false drops the connection (open clients pause and their AVIMClientEventHandler
     * gets onConnectionPaused; opening and sending fail); true brings it back (paused clients resume,
     * onConnectionResume, then the messages they missed).
     */
    public static void setOnline(boolean on) {
        online = on;
        for (final AVIMClient client : AVIMClient.allClients()) {
            final boolean fire;
            synchronized (ChatService.class) {
                if (!on && client.status == AVIMClient.AVIMClientStatus.AVIMClientStatusOpened) {
                    client.status = AVIMClient.AVIMClientStatus.AVIMClientStatusPaused;
                    fire = true;
                } else if (on && client.status == AVIMClient.AVIMClientStatus.AVIMClientStatusPaused) {
                    client.status = AVIMClient.AVIMClientStatus.AVIMClientStatusOpened;
                    fire = true;
                } else {
                    fire = false;
                }
            }
            if (fire) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        AVIMClientEventHandler h = AVIMClient.getClientEventHandler();
                        if (h == null) return;
                        if (on) {
                            h.onConnectionResume(client);
                        } else {
                            h.onConnectionPaused(client);
                        }
                    }
                });
                if (on) client.flushPending();
            }
        }
    }

    /**
     * Test hook: forgets every client, as a new process would have none, and goes online. The
     * conversations, their messages and what waits for delivery stay (they are the server's).
     */
    public static synchronized void reset() {
        AVIMClient.clearClients();
        online = true;
    }

    /** Test hook: the texts of a conversation, oldest first. */
    public static synchronized List<String> getTexts(String conversationId) {
        List<String> texts = new ArrayList<String>();
        Conversation c = conversations.get(conversationId);
        if (c != null) {
            for (Message m : c.messages) texts.add(m.text);
        }
        return texts;
    }

    // ---- used by the clients ----

    static boolean isOnline() {
        return online;
    }

    static synchronized void post(Runnable r) {
        if (mainHandler == null || mainHandler.getLooper() != Looper.getMainLooper()) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        mainHandler.post(r);
    }

    static synchronized List<String> members(String conversationId) {
        Conversation c = conversations.get(conversationId);
        return c == null ? new ArrayList<String>() : new ArrayList<String>(c.members);
    }

    static synchronized Object attribute(String conversationId, String key) {
        Conversation c = conversations.get(conversationId);
        if (c == null) return null;
        // a copy, so callers cannot change the store
        return JSON.parseObject(c.attributes.toJSONString()).get(key);
    }

    /** Ids matching the id (when given) and containing the members (when given), most recently active first. */
    static synchronized List<String> query(String objectId, List<String> memberIds) {
        List<Conversation> found = new ArrayList<Conversation>();
        for (Conversation c : conversations.values()) {
            if (objectId != null && !objectId.equals(c.id)) continue;
            if (memberIds != null && !c.members.containsAll(memberIds)) continue;
            found.add(c);
        }
        Collections.sort(found, new java.util.Comparator<Conversation>() {
            @Override
            public int compare(Conversation a, Conversation b) {
                return Long.compare(b.lastActive(), a.lastActive());
            }
        });
        List<String> ids = new ArrayList<String>();
        for (Conversation c : found) ids.add(c.id);
        return ids;
    }

    /** Up to limit messages older than the given time, oldest first. */
    static synchronized List<AVIMMessage> messagesBefore(String conversationId, long timestamp, int limit) {
        List<AVIMMessage> list = new ArrayList<AVIMMessage>();
        Conversation c = conversations.get(conversationId);
        if (c != null) {
            int end = 0;
            while (end < c.messages.size() && c.messages.get(end).timestamp < timestamp) end++;
            for (int i = Math.max(0, end - limit); i < end; i++) {
                list.add(toMessage(c.id, c.messages.get(i)));
            }
        }
        return list;
    }

    /** Stores the message (filling its id, sender, conversation and time) and delivers it; false when the conversation is unknown. */
    static boolean store(String conversationId, String from, AVIMMessage message) {
        Message m = new Message();
        List<String> recipients;
        synchronized (ChatService.class) {
            Conversation c = conversations.get(conversationId);
            if (c == null) return false;
            m.id = UUID.randomUUID().toString().replace("-", "").substring(0, 24);
            m.from = from;
            if (message instanceof AVIMTextMessage) {
                m.text = ((AVIMTextMessage) message).getText();
                m.attrs = JSON.toJSONString(((AVIMTextMessage) message).getAttrs());
            } else {
                m.text = message.getContent();
            }
            long now = System.currentTimeMillis();
            m.timestamp = lastTimestamp = now > lastTimestamp ? now : lastTimestamp + 1;
            c.messages.add(m);
            recipients = new ArrayList<String>(c.members);
        }
        message.conversationId = conversationId;
        message.from = from;
        message.messageId = m.id;
        message.timestamp = m.timestamp;

        for (String member : recipients) {
            if (member.equals(from)) continue;
            AVIMClient client;
            synchronized (ChatService.class) {
                client = AVIMClient.openClient(member);
                if (client == null) {
                    List<AVIMMessage> queue = offline.get(member);
                    if (queue == null) offline.put(member, queue = new ArrayList<AVIMMessage>());
                    queue.add(toMessage(conversationId, m));
                }
            }
            if (client != null) client.deliver(toMessage(conversationId, m));
        }
        return true;
    }

    static synchronized List<AVIMMessage> takeOffline(String clientId) {
        List<AVIMMessage> queue = offline.remove(clientId);
        return queue == null ? new ArrayList<AVIMMessage>() : queue;
    }

    private static AVIMMessage toMessage(String conversationId, Message m) {
        AVIMTextMessage msg = new AVIMTextMessage();
        msg.setText(m.text);
        if (m.attrs != null) msg.setAttrs(JSON.parseObject(m.attrs));
        AVIMMessage base = msg;
        base.conversationId = conversationId;
        base.from = m.from;
        base.messageId = m.id;
        base.timestamp = m.timestamp;
        return msg;
    }
}
