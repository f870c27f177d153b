/*
 * Runs a chat screen between the signed-in account and one other user. initFromIntent resets the
 * screen for each intent and creates the IMConnection that later intents reuse. When the intent
 * carries a conversation id, the conversation is bound at once; otherwise onOpenResult creates one
 * with the target profile after the connection opens. bindConversation then works out the peer,
 * updates the top bar and starts the first message load. Incoming messages arrive through
 * ChatMessageHandler while the screen is started, and outgoing ones are shown at once and then
 * confirmed in onItemResult. Failed opens and lost connections schedule handler message 1235 one
 * second later, but only while the activity is not stopped.
 */
package com.lannofen.life.chat;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.AVIMMessage;
import com.avos.avoscloud.im.v2.AVIMMessageHandler;
import com.avos.avoscloud.im.v2.AVIMMessageManager;
import com.avos.avoscloud.im.v2.messages.AVIMTextMessage;
import com.lannofen.life.App;
import com.lannofen.life.R;
import com.lannofen.life.base.StoppedTrackingActivity;
import com.lannofen.life.common.ui.ImageLoaders;
import com.lannofen.life.me.model.Gender;
import com.lannofen.life.me.model.Profile;
import com.lannofen.life.msg.model.ChatRecord;
import com.lannofen.life.util.ConversationStore;
import com.lannofen.life.util.EventLogger;
import com.lannofen.life.util.StringUtils;
import com.lannofen.life.util.TaskUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class ChatActivity extends StoppedTrackingActivity implements Handler.Callback, SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener, TextView.OnEditorActionListener, ConversationsCallback, MessagesCallback, ItemCallback, ConnectionListener {

    /**
     * Reloaded from the app account on every initFromIntent; the screen finishes when its uin is
     * empty, so later code can read the uin without a check.
     */
    protected Profile currentUser = null;
    /**
     * The other party, taken in turn from the intent, the conversation's member profiles, the
     * local ConversationStore record or a ProfileTask result.
     */
    protected Profile targetUser = null;
    /**
     * Null until bindConversation runs; sending, retrying and history queries all do nothing while
     * it is null.
     */
    protected AVIMConversation conversation;

    protected MessageAdapter adapter;
    protected HeartPopup panel;
    protected SwipeRefreshLayout refreshLayout;
    protected EditText input;
    protected RecyclerView.LayoutManager layoutManager;

    private BroadcastReceiver networkReceiver;
    private AVIMMessageHandler messageHandler;
    private ProfileTask profileTask;
    /**
     * Created once with the current uin by initFromIntent or onResume, then reused across new
     * intents; this activity is its only listener here.
     */
    IMConnection connection;
    /**
     * Built with this activity as its callback, so the delayed 1235 reconnect message is delivered
     * to handleMessage.
     */
    protected Handler handler = new Handler(this);

    /**
     * Read from the intent. When true, onStop and onDestroy leave the connection open.
     */
    protected boolean keepAlive = false;

    protected void initViews(View root){
        View sendBar = root.findViewById(R.id.send_message);
        input = (EditText)sendBar.findViewById(R.id.input);
        input.setHint(R.string.chat_hint);
        input.setOnEditorActionListener(this);
        TextView send = (TextView)sendBar.findViewById(R.id.send);
        send.setOnClickListener(this);

        RecyclerView recyclerView = (RecyclerView)findViewById(R.id.chat_list);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new MessageAdapter(this);
        recyclerView.setAdapter(adapter);
        adapter.setClickListener(this);

        refreshLayout = (SwipeRefreshLayout)root.findViewById(R.id.refresh_layout);
        // Pull-to-refresh starts off and is only turned back on in onMessagesLoaded, so a second
        // history query cannot begin before the previous one returns.
        refreshLayout.setEnabled(false);
        refreshLayout.setOnRefreshListener(this);
        // A tap on the refresh layout reaches onClick's last branch, which only hides the
        // keyboard.
        refreshLayout.setOnClickListener(this);
        refreshLayout.addOnLayoutChangeListener(new LayoutChangeListener(this));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);

        Intent intent = getIntent();
        // With no intent the activity finishes before the receiver or views exist; the null checks
        // in onDestroy allow for this path.
        if(intent == null) {
            finish();
        } else {
            View root = findViewById(R.id.content_layout);
            initViews(root);

            // Lets a returning network reopen the connection without waiting for the retry timer.
            networkReceiver = new ConnectivityReceiver(this);
            IntentFilter filter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            registerReceiver(networkReceiver, filter);

            // Must run after initViews because it clears and fills the adapter.
            initFromIntent(intent);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        initFromIntent(intent);
    }

    @Override
    protected void onDestroy() {
        if(handler != null){
            // Drops any pending reconnect so it cannot call open after the screen is gone.
            handler.removeMessages(1235);
        }
        if(profileTask != null) TaskUtils.cancelTask(profileTask);
        if(networkReceiver != null){
            unregisterReceiver(networkReceiver);
        }

        if(!keepAlive && connection != null && connection.isConnected()) connection.close();

        super.onDestroy();
    }

    @Override
    public boolean handleMessage(Message msg) {
        boolean handled = false;
        if(msg != null && msg.what == 1235){
            handler.removeMessages(1235);
            if(connection != null){
                connection.open(false);
                handled = true;
            }
        }

        return handled;
    }

    /**
     * Chooses one of three paths. With a conversation id, the client's conversation object is
     * bound right away. With only a target profile, the list is cleared and onOpenResult creates
     * the conversation once the client opens. With neither, the screen finishes.
     */
    protected void initFromIntent(Intent intent){
        currentUser = App.getInstance().getAccount();
        keepAlive = intent.getBooleanExtra("intent_keep_alive", false);
        if(StringUtils.isEmpty(currentUser.getUin())){
            finish();
        } else {
            // A new intent names its own chat: nothing of the previous one is kept.
            conversation = null;
            targetUser = null;
            // Both extras are read fresh, so an intent without a target profile leaves targetUser
            // null, even if the previous chat had one.
            String conversationId = intent.getStringExtra("intent_conversation_id");
            Serializable o = intent.getSerializableExtra("intent_target_user");
            if(o != null && o instanceof Profile){
                targetUser = (Profile) o;
            }

            Log.d("Chat", "init [" +conversationId + ", " + targetUser +"]");
            if(TextUtils.isEmpty(conversationId)){
                if(targetUser != null){
                    adapter.clearItems();
                    if(connection == null) {
                        connection = new IMConnection(currentUser.getUin());
                        connection.setListener(this);
                    }
                } else {
                    finish();
                }
            } else {
                adapter.clearItems();
                if(connection == null) {
                    connection = new IMConnection(currentUser.getUin());
                    connection.setListener(this);
                }

                AVIMClient client = connection.getClient();
                // getConversation is given only the id here; bindConversation fills in the peer
                // from whatever member data the object holds.
                AVIMConversation con = client.getConversation(conversationId);
                bindConversation(con);
            }
        }
    }

    @Override
    public void onRefresh() {
        refreshLayout.setEnabled(false);
        AVIMMessage first = adapter.getFirstMessage();
        if(first != null){
            Log.d("Chat", "fetch history messages");
        } else {
            Log.d("Chat", "fetch latest messages");
        }

        if(conversation != null){
            ChatHelper.queryMessages(conversation, first, this);
        }
    }

    @Override
    public void onItemResult(ChatItem message, AVIMException e) {
        Log.d("Chat", "sendTextMessage done!! " + message);
        boolean failed = (e != null);
        if(failed) {
            logError("Exception when sending message. " + e.getMessage());
            e.printStackTrace();
        }

        if(!message.isFailed()){
            scrollToBottom();
        }

        // Redraws only when the stored flag and the outcome differ: a new message (not failed)
        // that gets an exception becomes failed; a failed message that gets none is cleared;
        // matching states are left alone.
        if(message.isFailed() ^ failed){
            message.setFailed(failed);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Does nothing for null, so a failed lookup keeps the current binding. The peer is the first
     * member whose id is not in the excluded list. Member profiles are tried first; if there are
     * none, the locally stored record is used, but only when the target is still unknown.
     */
    protected void bindConversation(AVIMConversation con) {
        if(con != null){
            this.conversation = con;
            // Ids never taken as the peer: the empty id, the user's own uin and "123".
            List<String> blackList = new ArrayList<>();
            blackList.add("");
            blackList.add(currentUser.getUin());
            blackList.add("123");

            List<Profile> members = ChatHelper.getMembers(con);
            if(members != null && members.size() > 0){
                for(Profile m : members){
                    int index = blackList.indexOf(m.getUin());
                    if(index < 0){
                        // 找到了对方
                        targetUser = m;
                        Log.d("Chat", "getFriend from remote. " + (targetUser == null ? "Null" : targetUser));
                        // Stores the peer under this conversation id, which the local fallback
                        // below reads back when member profiles are missing.
                        ConversationStore.saveUserInfo(this, con.getConversationId(), targetUser);
                        // Applies the peer's profile to the messages already listed from the other
                        // side.
                        adapter.updateItemInfo(ChatItem.TYPE_OTHER, targetUser);
                        break;
                    }
                }
            } else {
                if(targetUser == null) {
                    ChatRecord record = ConversationStore.getConversation(this, con.getConversationId());
                    if(record != null) {
                        targetUser = record.getProfile();
                    }
                    Log.d("Chat", "getFriend from local. " + (targetUser == null ? "Null" : targetUser));
                }
            }
            updateTopBar();

            // When there is still no peer or no avatar, the raw member id list is searched the
            // same way, and a ProfileTask is started for that id after any earlier one is
            // cancelled.
            if(targetUser == null || StringUtils.isEmpty(targetUser.getAvatarUrl())){
                List<String> memberIds = con.getMembers();
                String peerUserId = null;
                if(memberIds != null){
                    for(String m : memberIds){
                        int index = blackList.indexOf(m);
                        if(index < 0){
                            // 找到了对方
                            peerUserId = m;
                            break;
                        }
                    }
                }
                if(StringUtils.isNotEmpty(peerUserId)){
                    TaskUtils.cancelTask(profileTask);
                    profileTask = new ProfileTask(this);
                    profileTask.execute(peerUserId);
                }
            }

            // Only an empty list triggers a load, so binding the same chat again after a reconnect
            // does not add duplicate messages.
            if(adapter.getItemCount() == 0){
                onRefresh();
            }
        }
    }

    @Override
    public void onConversationsLoaded(List<AVIMConversation> list, AVIMException e) {
        AVIMConversation conversation = null;
        if (e != null) {
            if(connection.isConnected()){
                EventLogger.logEvent("im_conn", "connected@C, but fail getConv. " + e.getMessage());
                connection.open(true);
            }
            logError("Fail to query latest conversation. " + e.getMessage());
            e.printStackTrace();
        } else {
            if (list == null || list.size() == 0) {
                logError("No conversation found.");
            } else {
                conversation = list.get(0);
                Log.d("Chat", "Success get freshest conversation. " + conversation.getConversationId());
            }
        }
        bindConversation(conversation);
    }

    @Override
    public void onMessagesLoaded(AVIMConversation conv, List<AVIMMessage> list, AVIMException e) {
        Log.d("Chat", "fetch message done!!!");
        // The spinner stops and refresh is re-enabled even on error, so the user can pull again to
        // retry.
        refreshLayout.setRefreshing(false);
        refreshLayout.setEnabled(true);
        Log.d("Chat", "stop refreshing, now is Refreshing?" + refreshLayout.isRefreshing());

        if(e != null){
            logError("Exception on fetch history messages. " + e.getMessage());
            e.printStackTrace();
        } else{
            Log.d("Chat", "fetch message success!!! " + (list == null ? "0" :list.size()) + " messages found!!!");

            if(list != null && list.size() > 0){
                List<ChatItem> messages = new ArrayList<ChatItem>();
                for(AVIMMessage msg : list){
                    Log.d("Chat", "new message " + (msg == null ? "Null" : msg.getContent()));
                    // toChatMessage returns null only for a null message, so such entries are
                    // dropped.
                    ChatItem m = toChatMessage(msg);
                    if(m != null) messages.add(m);
                }

                // Measured before the add so that only the first load jumps to the newest message;
                // later history pages leave the scroll position alone.
                boolean firstTime = (adapter.getItemCount() == 0);
                adapter.addItems(messages);

                if(firstTime) scrollToBottom();
            }
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;
        if (actionId == EditorInfo.IME_ACTION_SEND
                || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)){
            handled = true;
            String input_txt = input.getText().toString();
            if(StringUtils.isNotEmpty(input_txt) && conversation != null){
                input.setText("");
                // The message is listed before the network send; onItemResult later marks it
                // failed if the send errors.
                ChatItem msg = new ChatItem(currentUser.getUin(), currentUser.getName(), currentUser.getAvatarUrl(), input_txt, System.currentTimeMillis());
                adapter.addItem(msg);
                ChatHelper.sendMessage(conversation, msg, this);
            }
        }

        return handled;
    }

    @Override
    public void onClick(View view){
        int id = view.getId();
        if(id == R.id.back){
            onBackPressed();
        } else if (id == R.id.send){
            String input_txt = input.getText().toString();
            input.setText("");
            if(conversation != null && StringUtils.isNotEmpty(input_txt)){
                ChatItem msg = new ChatItem(currentUser.getUin(), currentUser.getName(), currentUser.getAvatarUrl(), input_txt, System.currentTimeMillis());
                adapter.addItem(msg);
                ChatHelper.sendMessage(conversation, msg, this);
            }
        } else if(id == R.id.msg_fail){
            Object tag = view.getTag();
            if (conversation != null && tag != null && tag instanceof ChatItem){
                ChatHelper.sendMessage(conversation, (ChatItem)tag, this);
            }
        } else if(id == R.id.avatar || id == R.id.top_bar_avatar || id == R.id.top_bar_title){
            TaskUtils.hideKeyboard(this);
            Object tag = view.getTag();
            // Tags equal to "123" or "122" open no popup.
            if(tag != null && !"123".equals(tag) && !"122".equals(tag)){
                new ProfilePopup(this, tag.toString()).show();
            }
        } else {
            TaskUtils.hideKeyboard(this);
        }
    }

    /**
     * Builds a list item with a sender name and avatar. Messages from "123" become "_sys_" items
     * in which each "gender" in the text is replaced by a pronoun that follows the target's
     * gender, male if the target is unknown. The user's own messages use their profile, and the
     * peer's use targetUser when known. Otherwise the item uses the message's "username" attribute
     * and no avatar.
     */
    protected ChatItem toChatMessage(AVIMMessage msg){
        ChatItem item = null;
        if(msg != null){
            String from = msg.getFrom();
            String msgText = null;
            String fromName = null;
            if(msg instanceof AVIMTextMessage){
                AVIMTextMessage txtMsg = (AVIMTextMessage)msg;
                msgText = txtMsg.getText();
                Object obj = txtMsg.getAttrs().get("username");
                // Text messages without a "username" attribute get an empty name rather than null.
                fromName = obj != null ? obj.toString() : "";
            } else {
                msgText = msg.getContent();
                fromName = "";
            }

            long ts = msg.getTimestamp();
            if("123".equals(from)){
                if(!TextUtils.isEmpty(msgText)){
                    Gender g =  targetUser != null ? targetUser.getGender() : Gender.MALE;
                    msgText = msgText.replaceAll("gender", Gender.FEMALE.equals(g) ? "她" : "他");
                }
                item = new ChatItem(from, "_sys_", "", msgText, ts);
            } else if(currentUser.getUin().equals(from)){
                item = new ChatItem(from, currentUser.getName(), currentUser.getAvatarUrl(), msgText, ts);
            } else if(targetUser != null){
                item = new ChatItem(from, targetUser.getName(), targetUser.getAvatarUrl(), msgText, ts);
            } else {
                item = new ChatItem(from, fromName, "", msgText, ts);
            }

            // Keeps the original message on the item; onRefresh reads the first item's message as
            // the history anchor.
            if(item != null) item.setMessage(msg);
        } else {
            logError("Found Null Message. ");
        }

        return item;
    }

    /**
     * Does nothing until the peer is known. The avatar and title tags are set to the peer's uin,
     * so tapping them opens that profile through onClick.
     */
    protected void updateTopBar() {
        if(targetUser != null){
            ImageView avatar = (ImageView) findViewById(R.id.top_bar_avatar);
            TextView title = (TextView) findViewById(R.id.top_bar_title);
            ImageView gender = (ImageView) findViewById(R.id.gender);

            avatar.setVisibility(View.VISIBLE);
            ImageLoaders.displayImageWithCache(targetUser.getAvatarUrl(), avatar, false);
            avatar.setTag(targetUser.getUin());
            avatar.setOnClickListener(this);

            title.setText(targetUser.getName());
            title.setTag(targetUser.getUin());
            title.setOnClickListener(this);

            Gender g = targetUser.getGender();
            if(Gender.MALE == g){
                gender.setVisibility(View.VISIBLE);
                gender.setImageResource(R.drawable.boy);
            } else if(Gender.FEMALE == g){
                gender.setVisibility(View.VISIBLE);
                gender.setImageResource(R.drawable.girl);
            } else {
                // INVISIBLE rather than GONE, so the gender icon's space is kept and the title
                // does not shift.
                gender.setVisibility(View.INVISIBLE);
            }

            View back = findViewById(R.id.back);
            back.setVisibility(View.VISIBLE);
            back.setOnClickListener(this);

            if(adapter != null) {
                // Also updates the avatar on listed messages from the other side, which matters
                // once ProfileTask supplies a missing avatar.
                adapter.updateItemAvatar(ChatItem.TYPE_OTHER, targetUser.getAvatarUrl());
            }
        }
    }

    protected void scrollToBottom() {
        if(adapter != null){
            int itemCount = adapter.getItemCount();
            // Scrolls only when there are items, since position itemCount - 1 would be -1 for an
            // empty list.
            if(itemCount > 0) layoutManager.scrollToPosition(itemCount - 1);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(conversation != null){
            // 清空未阅读消息数
            ConversationStore.setUnreadCount(this, conversation.getConversationId(), 0);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        NotificationManager nm = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        // Clears the notification with this fixed id while the chat is on screen.
        nm.cancel(20160124);

        // The null check keeps the handler from being registered twice; onStop clears it so the
        // next resume registers it again.
        if(messageHandler == null){
            messageHandler = new ChatMessageHandler(this);
            AVIMMessageManager.registerMessageHandler(AVIMMessage.class, messageHandler);
        }

        if(connection == null){
            connection = new IMConnection(currentUser.getUin());
            connection.setListener(this);
        }
        Log.d("Chat", "onResume. connected ? " + connection.isConnected());
        if(!connection.isConnected()){
            connection.open(true);
        } else {
            // Already connected: calling onOpenResult directly runs the same conversation lookup
            // or creation that a fresh open would.
            if(targetUser != null) {
                onOpenResult(connection, null);
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        if(messageHandler != null){
            // Once it is unregistered, incoming messages no longer reach this screen's list.
            AVIMMessageManager.unregisterMessageHandler(AVIMMessage.class, messageHandler);
            messageHandler = null;
        }

        // With keep-alive set, the connection stays open for the screen that opened this chat.
        // onResume reopens.
        if(!keepAlive && connection.isConnected()) connection.close();
    }

    @Override
    public void onOpenResult(IMConnection connection, Exception e) {
        if(e != null){
            logError("Fail to open client. " + e.getMessage());
            e.printStackTrace();
            Toast.makeText(this, R.string.no_network, Toast.LENGTH_SHORT).show();
            // Only a started activity retries. A stopped one reopens in onResume.
            if(!isStopped()){
                handler.removeMessages(1235);
                handler.sendEmptyMessageDelayed(1235, 1000L);
            }
        } else {
            if(conversation != null){
                Log.d("Chat", "Success open client. " + conversation.getConversationId());
                ChatHelper.findConversationById(connection.getClient(), conversation.getConversationId(), this);
            } else if(targetUser != null){
                Log.d("Chat", "Success open client for " + targetUser.getUin());
                List<Profile> members = new ArrayList<>();
                members.add(currentUser);
                members.add(targetUser);

                ChatHelper.createConversation(connection.getClient(), members, false, this);
            } else {
                Log.d("Chat", "Success open client. " +"but conversation is null, no targetUin as well.");
            }
        }
    }

    @Override
    public void onConnectionLost(IMConnection connection) {
        boolean retry = !isStopped();
        Log.d("Chat", "connection lost. retry ? " + retry);
        if(retry){
            handler.removeMessages(1235);
            handler.sendEmptyMessageDelayed(1235, 1000L);
        }
    }

    /**
     * Appends conversation id, own uin and target uin, with "-" for each one missing; for example
     * "No conversation found." becomes "No conversation found. [-, u1, u2]" before no conversation
     * is bound.
     */
    protected void logError(String str) {
        StringBuilder logText = new StringBuilder(str);
        String id = conversation != null ? conversation.getConversationId() : "-";
        String currentUin = currentUser != null ? currentUser.getUin() : "-";
        String targetUin = (targetUser != null) ? targetUser.getUin() : "-";
        logText.append(" ").append(Arrays.asList(new String[]{ id, currentUin, targetUin }).toString());
        Log.e("Chat", logText.toString());
    }

}
