package com.lannofen.life.msg;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.AVIMMessage;
import com.avos.avoscloud.im.v2.AVIMMessageManager;
import com.avos.avoscloud.im.v2.messages.AVIMTextMessage;
import com.lannofen.life.App;
import com.lannofen.life.R;
import com.lannofen.life.base.BaseFragment;
import com.lannofen.life.chat.ChatHelper;
import com.lannofen.life.chat.ConnectionListener;
import com.lannofen.life.chat.ConversationsCallback;
import com.lannofen.life.chat.IMConnection;
import com.lannofen.life.chat.MatchableChatActivity;
import com.lannofen.life.chat.MessagesCallback;
import com.lannofen.life.common.ui.ScrollToRefreshListView;
import com.lannofen.life.me.model.Profile;
import com.lannofen.life.msg.model.ChatRecord;
import com.lannofen.life.util.ConversationStore;
import com.lannofen.life.util.EventLogger;
import com.lannofen.life.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Conversation list. It shows the system conversation plus friend conversations, each with its
 * latest message. Retries are driven by handler codes: 222 reopens the connection, 223 follows a
 * failed conversation query, 224 follows a failed last-message fetch.
 */
public class MsgFragment extends BaseFragment implements Handler.Callback, AdapterView.OnItemClickListener, ConversationsCallback, MessagesCallback, ConnectionListener {

    private ScrollToRefreshListView listView;
    private View emptyView;
    private Handler handler;
    ConversationAdapter adapter;

    // 当前连接的用户
    private Profile profile;
    /**
     * Package-visible so ConnectivityReceiver can reopen it.
     */
    IMConnection imConnection;
    // 帮助IMConnection重连的
    private BroadcastReceiver connectivityReceiver = null;
    // 通过收到消息刷新
    private IncomingMessageHandler incomingHandler;
    // 尚未取到lastMessage的会话id,取到后移除掉.
    private List<String> loadingConversationIds = new ArrayList<String>();

    public MsgFragment() {
        statsTag = "MsgFragment";
    }

    // 建立连接
    protected void connect() {
        // With no uin there is nothing to connect; connect() returns before registering anything.
        profile = App.getInstance().getAccount();
        if (StringUtils.isEmpty(profile.getUin())) {
            return;
        }

        // A connection is replaced only when it is missing or disconnected, so a live one is
        // reused across resumes.
        if (imConnection == null || !imConnection.isConnected()) {
            // The replaced connection reports to nobody, so no late callback comes twice.
            if (imConnection != null) imConnection.setListener(null);
            imConnection = new IMConnection(profile.getUin());
            imConnection.setListener(this);
        }
        // Registered once per visible period and removed again in onPause or when hidden, so
        // incoming messages are not handled twice.
        if (incomingHandler == null) {
            incomingHandler = new IncomingMessageHandler(this);
            AVIMMessageManager.registerMessageHandler(AVIMMessage.class, incomingHandler);
        }

        // 先读本地会话
        if (loadingConversationIds.size() == 0)
            loadLocalConversations();

        if (imConnection == null) {
            Log.d(statsTag, "onResume connection is null, create one");
            imConnection = new IMConnection(profile.getUin());
        }
        Log.d(statsTag, "onResume connected ? " + imConnection.isConnected());
        // When already connected, the remote conversation query starts at once through
        // onOpenResult with no error.
        if (!imConnection.isConnected()) {
            imConnection.open(true);
        } else {
            Log.d(statsTag, "onResume connected. manually call callback");
            // 直接拿会话,不连接
            onOpenResult(imConnection, null);
        }

    }

    /**
     * Safe to call repeatedly; it does nothing when no handler is registered.
     */
    protected void unregisterIncomingHandler() {
        if (incomingHandler != null) {
            AVIMMessageManager.unregisterMessageHandler(AVIMMessage.class,
                    incomingHandler);
            incomingHandler = null;
        }
    }

    /**
     * Fills the list from stored conversation ids before the server answers. A stored "conv_sys"
     * id is routed to loadSystemConversation by handleConversation.
     */
    protected void loadLocalConversations() {
        Log.d(statsTag, "read local conversations.");
        List<String> ids = ConversationStore.getConversationIds(activity);
        AVIMClient client = imConnection.getClient();
        boolean containSys = false;
        for (String conversationId : ids) {
            Log.d(statsTag, "found local conversation " + conversationId);
            if (!containSys)
                containSys = "conv_sys".equals(conversationId);
            handleConversation(client.getConversation(conversationId));
        }
        // 本地没有系统会话时单独加载
        if (!containSys)
            loadSystemConversation();
    }

    /**
     * Shows the stored system conversation, if any. It never fetches from the server.
     */
    protected void loadSystemConversation() {
        ChatRecord sysConv = ConversationStore.getSystemConversation(activity);
        if (sysConv != null)
            adapter.updateConversation(sysConv);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View mainView = inflater.inflate(R.layout.activity_msg, container,
                false);
        ((TextView) mainView.findViewById(R.id.top_bar_title))
                .setText(R.string.msg);

        ImageView loadingImage = (ImageView) mainView.findViewById(R.id.loading);
        emptyView = mainView.findViewById(R.id.empty);
        handler = new Handler(this);

        listView = (ScrollToRefreshListView) mainView.findViewById(R.id.msg_list);
        adapter = new ConversationAdapter(this);
        // The loading image is the empty view until every pending fetch finishes; then it is
        // swapped for emptyView.
        listView.setAdapter(adapter);
        // 设置显示等待的
        listView.setEmptyView(loadingImage);
        listView.setOnItemClickListener(this);

        AnimationDrawable anim = (AnimationDrawable) loadingImage.getDrawable();
        anim.start();

        // 注册网络广播
        connectivityReceiver = new ConnectivityReceiver(this);
        // The receiver is registered on the activity and unregistered in onDestroy.
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        filter.addCategory("android.intent.category.DEFAULT");
        getActivity().registerReceiver(connectivityReceiver, filter);

        return mainView;
    }

    @Override
    public void onMessagesLoaded(AVIMConversation conv,
                                 List<AVIMMessage> messages, AVIMException e) {
        String convId = conv.getConversationId();
        // The id is removed before the error check so a failed fetch still lets the empty-view
        // check below settle.
        loadingConversationIds.remove(convId);

        // 报错
        if (e != null) {
            logError("Fail when getLastMessage. " + convId);
            // 一秒后重连
            handler.sendEmptyMessageDelayed(224,
                    1000);
        }
        // 不是临时的才处理
        else if (!ChatHelper.isTemporary(conv)) {

            // 处理lastMessage
            if (messages != null && messages.size() > 0) {
                // The first message is taken as the latest one.
                AVIMMessage lastMessage = messages.get(0);
                Log.d(statsTag, "Success getLastMessage. " + convId + ", "
                        + (lastMessage == null ? "Null" : lastMessage.getContent()));

                ChatRecord localConversation = ConversationStore
                        .getConversation(activity, convId);
                Log.d(statsTag, "localConversation " + convId + " : "
                        + localConversation);
                // Only conversations already in ConversationStore are updated; a remote-only
                // conversation with a message is not added here.
                if (localConversation != null) {
                    // Text messages show their text; other types show their raw content.
                    if (lastMessage instanceof AVIMTextMessage) {
                        localConversation
                                .setLastMessage(((AVIMTextMessage) lastMessage).getText());
                    } else {
                        localConversation.setLastMessage(lastMessage.getContent());
                    }
                    localConversation.setTimestamp(lastMessage.getTimestamp());
                    adapter.updateConversation(localConversation);
                }
            } else {
                Log.d(statsTag, "No lastMessage. " + convId);
            }
        }

        // Switches from the spinner to the empty view only when no fetch is pending and no row
        // exists.
        if (loadingConversationIds.size() == 0 && adapter.getCount() == 0)
            listView.setEmptyView(emptyView);
    }

    @Override
    public void onConnectionLost(IMConnection imConnection) {
        Log.d(statsTag, "connection lost. retry ? " + (imConnection != null && !imConnection.isConnected()));
        if (imConnection != null) {
            // 发送消息,要重连
            handler.removeMessages(222);
            // Removing first leaves at most one reconnect pending, however many losses are
            // reported within the second.
            handler.sendEmptyMessageDelayed(222, 1000);
        }
    }

    @Override
    public void onOpenResult(IMConnection imConnection, Exception e) {
        if (e != null) {
            logError("Fail to open client. " + e.getMessage());
            // 发送消息,要重连
            handler.removeMessages(222);
            // Same single pending reconnect as in onConnectionLost.
            handler.sendEmptyMessageDelayed(222, 1000);
        }
        // 连接了直接获取
        else {
            Log.d(statsTag, "connection opened. now get user's conversation.");
            ChatHelper.findConversationsByMember(imConnection.getClient(), profile.getUin(), this);
        }
    }

    /**
     * Appends the current uin, or "Null" when no profile is loaded yet.
     */
    protected void logError(String msg) {
        Log.e(statsTag, (msg == null ? "" : msg) + ", " + (profile == null ? "Null" : profile.getUin()));
    }

    @Override
    public void onConversationsLoaded(List<AVIMConversation> conversations,
                                      AVIMException e) {
        if (e != null) {
            logError("Fail to query remote conversations, " + e.getMessage());
            // Not deduplicated here; handleMessage clears other queued 223 messages when one
            // fires.
            handler.sendEmptyMessageDelayed(223,
                    1000);
        }
        // 遍历
        else if (conversations != null && conversations.size() != 0) {
            for (AVIMConversation conversation : conversations) {
                handleConversation(conversation);
            }
        }

        if (loadingConversationIds.size() == 0 && adapter.getCount() == 0)
            listView.setEmptyView(emptyView);
    }

    /**
     * Returns true only when a last-message fetch was started. Null, system and temporary
     * conversations return false.
     */
    protected boolean handleConversation(AVIMConversation conversation) {
        boolean started = false;
        if (conversation == null) {
            return false;
        }
        // 系统会话单独加载
        if ("conv_sys".equals(conversation.getConversationId())) {
            loadSystemConversation();
        } else {
            String convId = conversation.getConversationId();
            // 找到temp, 说明需要取出来remove掉.
            if (ChatHelper.isTemporary(conversation)) {
                Log.d(statsTag, "found temp conversation " + convId + ", remove it");
                ConversationStore.removeConversation(activity, convId);
                if (adapter.findConversation(convId) != null) {
                    adapter.removeConversation(convId);
                }
            }
            // 不是temp
            else {
                Log.d(statsTag, "found friend's conversation " + convId);
                Profile sender = null;
                List<Profile> members = ChatHelper.getMembers(conversation);
                // The sender is the first member whose uin differs from the current user's. It is
                // cached so later lookups can fall back to the store.
                String uin = profile.getUin();
                // 找到sender,并缓存到本地
                if (members != null && members.size() > 0) {
                    for (Profile member : members) {
                        if (!uin.equals(member.getUin())) {
                            sender = member;
                            break;
                        }
                    }
                    if (sender != null) {
                        ConversationStore.saveUserInfo(activity, convId, sender);
                    }
                }

                // 实在找不到了
                if (sender == null) {
                    // Fallback when the member list gives no other user: use the member saved with
                    // the stored record.
                    ChatRecord localConversation = ConversationStore
                            .getConversation(activity, convId);
                    if (localConversation != null) {
                        sender = localConversation.getProfile();
                    }
                    Log.d(statsTag, "get member from local. " + (sender == null ? "Null" : sender.toString()));
                }
                if (sender != null) {
                    // Each id is kept at most once even if fetches overlap. It is removed in
                    // onMessagesLoaded.
                    if (!loadingConversationIds.contains(convId))
                        loadingConversationIds.add(convId);
                    Log.d(statsTag, "start to getLastMessage " + convId);
                    ChatHelper.fetchLastMessage(conversation, this);
                    started = true;
                } else {
                    // A conversation with no known other member cannot be shown, so it is
                    // forgotten.
                    logError("Fail to find sender. remove conversation " + convId);
                    ConversationStore.removeConversation(activity, convId);
                }

            }
        }
        return started;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            connect();
        } else {
            unregisterIncomingHandler();
        }
    }

    /**
     * Each code clears its other queued copies before acting, so bursts of failures cause one
     * retry. Returning false lets Handler's own empty handleMessage run too.
     */
    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == 222) {
            handler.removeMessages(222);
            if (imConnection != null) {
                imConnection.open(false);
            }
        } else if (msg.what == 223) {
            // Reopens only a lost connection. If the connection is up, the failure is just logged
            // as an event.
            handler.removeMessages(223);
            if (imConnection != null) {
                // 连接没有了
                if (!imConnection.isConnected()) {
                    imConnection.open(true);
                } else {
                    EventLogger.logEvent("im_conn", "Connected. getList fail");
                }
            }
        } else if (msg.what == 224) {
            // Same rule as 223, for failed last-message fetches.
            handler.removeMessages(224);
            if (imConnection != null) {
                // 连接没有了
                if (!imConnection.isConnected()) {
                    imConnection.open(true);
                } else {
                    EventLogger.logEvent("im_conn", "Connected. getLastMsg fail");
                }
            }
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        connect();
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterIncomingHandler();
    }

    /**
     * Every queued retry (222, 223, 224) is removed from the handler here.
     */
    @Override
    public void onDestroy() {
        if (connectivityReceiver != null)
            getActivity().unregisterReceiver(connectivityReceiver);
        if (handler != null) {
            handler.removeMessages(222);
            handler.removeMessages(223);
            handler.removeMessages(224);
        }
        if (imConnection != null && imConnection.isConnected()) imConnection.close();
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        ChatRecord conv = (ChatRecord) adapter.getItem(position);
        if (conv != null) {
            // Unread is cleared in the store before either screen opens.
            ConversationStore.setUnreadCount(activity, conv.getConversationId(), 0);

            // 系统消息
            if ("123".equals(conv.getProfile().getUin())) {
                // Here the system entry is recognised by member uin "123", not by the "conv_sys"
                // id used elsewhere.
                startActivity(new Intent(activity, SysMsgActivity.class));
            }
            // 普通消息
            else {
                Intent intent = new Intent(activity,
                        MatchableChatActivity.class);
                intent.putExtra("intent_conversation_id", conv.getConversationId());
                intent.putExtra("intent_keep_alive", true);
                startActivity(intent);
            }
        }
    }

}
