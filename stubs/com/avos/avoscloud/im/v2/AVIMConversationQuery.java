// Stand-in for the LeanCloud chat SDK's AVIMConversationQuery: finds conversations of the in-process chat service by id or by members.
package com.avos.avoscloud.im.v2;

import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.im.v2.callback.AVIMConversationQueryCallback;

import java.util.ArrayList;
import java.util.List;

public class AVIMConversationQuery {
    private final AVIMClient client;
    private String objectId;
    private List<String> members;

    AVIMConversationQuery(AVIMClient client) {
        this.client = client;
    }

    /** Every answer comes from the service itself; the policy is kept for nothing. */
    public void setQueryPolicy(AVQuery.CachePolicy policy) {
    }

    /** Only "objectId" (the conversation id) is a known key. */
    public AVIMConversationQuery whereEqualTo(String key, Object value) {
        if ("objectId".equals(key)) objectId = value == null ? null : value.toString();
        return this;
    }

    public AVIMConversationQuery containsMembers(List<String> memberIds) {
        members = memberIds;
        return this;
    }

    /** Matching conversations, the most recently active first. */
    public void findInBackground(final AVIMConversationQueryCallback callback) {
        final AVIMException e = client.canQuery() ? null : new AVIMException("client not open");
        final List<AVIMConversation> result = new ArrayList<AVIMConversation>();
        if (e == null) {
            for (String id : ChatService.query(objectId, members)) {
                result.add(client.getConversation(id));
            }
        }
        ChatService.post(new Runnable() {
            @Override
            public void run() {
                callback.done(e == null ? result : null, e);
            }
        });
    }
}
