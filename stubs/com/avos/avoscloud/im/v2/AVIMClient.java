// Stand-in for the LeanCloud chat SDK's AVIMClient: a client (by id) of the in-process chat service; answers on the main thread.
package com.avos.avoscloud.im.v2;

import com.avos.avoscloud.im.v2.callback.AVIMClientCallback;
import com.avos.avoscloud.im.v2.callback.AVIMClientStatusCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCreatedCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AVIMClient {

    public enum AVIMClientStatus {
        AVIMClientStatusNone(110), AVIMClientStatusOpened(111), AVIMClientStatusPaused(120);

        private final int code;

        AVIMClientStatus(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    private static final Map<String, AVIMClient> clients = new HashMap<String, AVIMClient>();
    private static AVIMClientEventHandler eventHandler;
    private static volatile boolean messageQueryCacheEnabled = true;

    private final String clientId;
    private final Map<String, AVIMConversation> conversations = new HashMap<String, AVIMConversation>();
    volatile AVIMClientStatus status = AVIMClientStatus.AVIMClientStatusNone;

    private AVIMClient(String clientId) {
        this.clientId = clientId;
    }

    /** One client per id in the process. */
    public static AVIMClient getInstance(String clientId) {
        synchronized (clients) {
            AVIMClient c = clients.get(clientId);
            if (c == null) {
                c = new AVIMClient(clientId);
                clients.put(clientId, c);
            }
            return c;
        }
    }

    public static void setClientEventHandler(AVIMClientEventHandler handler) {
        eventHandler = handler;
    }

    static AVIMClientEventHandler getClientEventHandler() {
        return eventHandler;
    }

    /** While enabled, a client that is not open still gets answers to queries (from the cache, here: the service). */
    public static void setMessageQueryCacheEnable(boolean enable) {
        messageQueryCacheEnabled = enable;
    }

    static List<AVIMClient> allClients() {
        synchronized (clients) {
            return new ArrayList<AVIMClient>(clients.values());
        }
    }

    /** The client of this id when it is open, else null. */
    static AVIMClient openClient(String clientId) {
        synchronized (clients) {
            AVIMClient c = clients.get(clientId);
            return c != null && c.isOpen() ? c : null;
        }
    }

    static void clearClients() {
        synchronized (clients) {
            for (AVIMClient c : clients.values()) c.status = AVIMClientStatus.AVIMClientStatusNone;
            clients.clear();
        }
    }

    /** Hands a message to the handlers on the main thread. */
    void deliver(final AVIMMessage message) {
        ChatService.post(new Runnable() {
            @Override
            public void run() {
                AVIMMessageManager.dispatch(message, getConversation(message.getConversationId()), AVIMClient.this);
            }
        });
    }

    /** Delivers what came for this client while it was not open (offline messages). */
    void flushPending() {
        for (AVIMMessage m : ChatService.takeOffline(clientId)) deliver(m);
    }

    public String getClientId() {
        return clientId;
    }

    boolean isOpen() {
        return status == AVIMClientStatus.AVIMClientStatusOpened;
    }

    boolean canQuery() {
        return isOpen() || messageQueryCacheEnabled;
    }

    /** Fails while the service is offline (ChatService.setOnline(false)); on success the messages that came meanwhile follow. */
    public void open(final AVIMClientCallback callback) {
        final AVIMException e = ChatService.isOnline() ? null : new AVIMException("network unavailable");
        synchronized (ChatService.class) {
            if (e == null) status = AVIMClientStatus.AVIMClientStatusOpened;
        }
        if (e == null) flushPending();
        ChatService.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) callback.done(AVIMClient.this, e);
            }
        });
    }

    public void close(final AVIMClientCallback callback) {
        status = AVIMClientStatus.AVIMClientStatusNone;
        ChatService.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) callback.done(AVIMClient.this, null);
            }
        });
    }

    public void getClientStatus(final AVIMClientStatusCallback callback) {
        final AVIMClientStatus s = status;
        ChatService.post(new Runnable() {
            @Override
            public void run() {
                callback.done(s);
            }
        });
    }

    /** Never null; the conversation need not exist in the service (it then has no members and no attributes). */
    public AVIMConversation getConversation(String conversationId) {
        synchronized (conversations) {
            AVIMConversation c = conversations.get(conversationId);
            if (c == null) {
                c = new AVIMConversation(this, conversationId);
                conversations.put(conversationId, c);
            }
            return c;
        }
    }

    public AVIMConversationQuery getQuery() {
        return new AVIMConversationQuery(this);
    }

    /**
     * This client is added to the members when missing. With isUnique, a conversation with the same
     * members is reused as it is. isTransient is kept for nothing.
     */
    public void createConversation(List<String> members, String name, Map<String, Object> attributes,
                                   boolean isTransient, boolean isUnique,
                                   final AVIMConversationCreatedCallback callback) {
        AVIMException error = null;
        String id = null;
        if (!isOpen()) {
            error = new AVIMException("client not open");
        } else {
            List<String> all = new ArrayList<String>(members);
            if (!all.contains(clientId)) all.add(clientId);
            if (isUnique) id = ChatService.findConversation(all);
            if (id == null) id = ChatService.createConversation(all, name, attributes);
        }
        final AVIMException e = error;
        final AVIMConversation conversation = id != null ? getConversation(id) : null;
        ChatService.post(new Runnable() {
            @Override
            public void run() {
                callback.done(conversation, e);
            }
        });
    }
}
