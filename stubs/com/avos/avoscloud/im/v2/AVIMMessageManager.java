// Stand-in for the LeanCloud chat SDK's AVIMMessageManager: the registry of message handlers that deliveries go to.
package com.avos.avoscloud.im.v2;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A delivered message goes to every handler registered for a class the message is an instance of;
 * only when there is none does it go to the default handler.
 */
public class AVIMMessageManager {
    private static final Map<Class<? extends AVIMMessage>, List<AVIMMessageHandler>> handlers =
            new LinkedHashMap<Class<? extends AVIMMessage>, List<AVIMMessageHandler>>();
    private static AVIMMessageHandler defaultHandler;

    public static synchronized void registerMessageHandler(Class<? extends AVIMMessage> clazz,
                                                           AVIMMessageHandler handler) {
        List<AVIMMessageHandler> list = handlers.get(clazz);
        if (list == null) {
            list = new ArrayList<AVIMMessageHandler>();
            handlers.put(clazz, list);
        }
        if (handler != null && !list.contains(handler)) list.add(handler);
    }

    public static synchronized void unregisterMessageHandler(Class<? extends AVIMMessage> clazz,
                                                             AVIMMessageHandler handler) {
        List<AVIMMessageHandler> list = handlers.get(clazz);
        if (list != null) list.remove(handler);
    }

    public static synchronized void registerDefaultMessageHandler(AVIMMessageHandler handler) {
        defaultHandler = handler;
    }

    /** Called on the main thread by the chat service. */
    static void dispatch(AVIMMessage message, AVIMConversation conversation, AVIMClient client) {
        List<AVIMMessageHandler> targets = new ArrayList<AVIMMessageHandler>();
        AVIMMessageHandler fallback;
        synchronized (AVIMMessageManager.class) {
            for (Map.Entry<Class<? extends AVIMMessage>, List<AVIMMessageHandler>> e : handlers.entrySet()) {
                if (e.getKey().isInstance(message)) targets.addAll(e.getValue());
            }
            fallback = defaultHandler;
        }
        if (targets.isEmpty() && fallback != null) targets.add(fallback);
        for (AVIMMessageHandler h : targets) {
            h.onMessage(message, conversation, client);
        }
    }
}
