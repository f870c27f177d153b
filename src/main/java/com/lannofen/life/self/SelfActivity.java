/*
 * Shows the feed titled 自拍 in a RecyclerView and lets the user like, comment on, share and publish
 * posts. Helper classes in this package keep a reference to the activity and read or write its
 * package-private fields directly. FeedScrollListener sets lastVisiblePosition, ProgressReceiver
 * sets uploadProgress for ProgressHandler, and showInput stores the target article on inputField
 * for SendClickListener. The feed reloads from page 1 on each resume, after a successful publish
 * and when an upload reaches 100; loadFeed cancels any unfinished load before starting another.
 */
package com.lannofen.life.self;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.lannofen.life.App;
import com.lannofen.life.R;
import com.lannofen.life.base.BaseActivity;
import com.lannofen.life.common.ui.SelfHeaderView;
import com.lannofen.life.common.ui.TopToolBar;
import com.lannofen.life.home.model.Article;
import com.lannofen.life.self.model.NewsList;
import com.lannofen.life.util.TaskUtils;
import com.lannofen.life.util.WeChatShare;

import java.util.ArrayList;
import java.util.List;

public class SelfActivity extends BaseActivity {

    /**
     * 列表适配器
     */
    SelfAdapter feedAdapter;

    /**
     * 头部视图
     */
    SelfHeaderView headerView;

    /**
     * 底部加载更多布局
     */
    LinearLayout loadingLayout;

    View inputLayout;

    EditText inputField;

    LinearLayout progressLayout;

    android.support.v7.widget.LinearLayoutManager layoutManager;

    /**
     * Page to load next; it is reset to 1, together with clearing items, before every full reload.
     */
    int pageIndex = 1;

    private TopToolBar toolBar;
    private RecyclerView recyclerView;

    /**
     * Current feed load; each loadFeed call replaces it, and onDestroy cancels it if it has not
     * finished.
     */
    private AsyncTask<String, Integer, NewsList> loadTask;

    /**
     * Share thumbnail decoded by the share callbacks; recycled in onDestroy.
     */
    private Bitmap shareBitmap;

    /**
     * Feed articles, indexed by the positions passed to showInput and toggleLike.
     */
    List<Article> items = new ArrayList<Article>();

    /**
     * Last visible adapter position, written by FeedScrollListener on every scroll.
     */
    int lastVisiblePosition = 0;

    /**
     * Request code that AddClickListener uses to start PublishActivity; onActivityResult does not
     * check it.
     */
    int publishRequestCode = 1;

    ProgressBar progressBar = null;

    /**
     * Latest percentage from ProgressReceiver, read by ProgressHandler when it shows the bar.
     */
    int uploadProgress = 0;

    /**
     * Created during construction, so its messages are handled on the thread that built the
     * activity.
     */
    Handler progressHandler = new ProgressHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.self);
        initViews();
    }

    @Override
    protected void onResume() {
        // Resetting here means returning to the screen always reloads the first page from scratch.
        pageIndex = 1;
        items.clear();
        loadFeed();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
            loadTask.cancel(true);
        }
        // Pending like and comment requests are cancelled, and the receiver registered in
        // initViews is unregistered.
        TaskUtils.cancelTask(commentTask);
        TaskUtils.cancelTask(likeTask);
        android.support.v4.content.LocalBroadcastManager.getInstance(this).unregisterReceiver(progressReceiver);
        loadTask = null;
        if (shareBitmap != null && !shareBitmap.isRecycled()) {
            shareBitmap.recycle();
        }
        super.onDestroy();
    }

    /**
     * 加载数据
     */
    final void loadFeed() {
        // An unfinished earlier load is cancelled first; the new task is kept so that later calls
        // and onDestroy can cancel it.
        if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
            loadTask.cancel(true);
        }
        loadTask = new LoadNewsTask(this).execute();
    }

    /**
     * 评论点击响应事件
     */
    final void showInput(int position) {
        // Clears old text and later tags the field with the article, which SendClickListener reads
        // back when sending.
        inputField.setText("");
        Article article = items.get(position);
        inputLayout.setVisibility(View.VISIBLE);
        inputField.requestFocus();
        TaskUtils.showKeyboard(this);
        inputField.setTag(article);
    }

    /**
     * 点赞异步
     */
    protected LikeTask likeTask = null;

    /**
     * 点赞按钮点击事件响应
     */
    void toggleLike(int position) {
        Article item = items.get(position);
        TaskUtils.hideKeyboard(this);
        // Any earlier like request still running is cancelled; the new one is built with
        // showProgress true.
        TaskUtils.cancelTask(likeTask);
        likeTask = new LikeTask(this, true);
        // sticky holds the liked state. It is flipped and likeCount adjusted before the request,
        // so the row updates at once: liking a post with 5 likes shows 6.
        item.sticky = !item.sticky;
        if (item.sticky) {
            item.likeCount++;
        } else {
            item.likeCount--;
        }
        // The parent id is always "0" here; the flag is sent as "true" or "false", which LikeTask
        // maps to add or remove.
        likeTask.execute(item.id, "0", Boolean.toString(item.sticky), item.likeId);
        feedAdapter.refreshItem(position);
    }

    final void onShareClicked(int position) {
        // The position is not used.
        showShareDialog();
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        progressLayout = (LinearLayout) findViewById(R.id.progressLL);
        toolBar = (TopToolBar) findViewById(R.id.topbar);
        toolBar.setTitle("");
        toolBar.findViewById(R.id.back).setVisibility(View.VISIBLE);
        toolBar.findViewById(R.id.back).setOnClickListener(new SelfBackClickListener(this));
        toolBar.setTitle("自拍");
        progressBar = (ProgressBar) findViewById(R.id.progress);
        inputLayout = findViewById(R.id.input_layout);
        inputLayout.setBackgroundColor(Color.rgb(248, 239, 250));
        inputLayout.setVisibility(View.GONE);
        inputField = (EditText) inputLayout.findViewById(R.id.input);
        inputField.setHint("");
        inputLayout.findViewById(R.id.send).setOnClickListener(new SendClickListener(this));
        ImageView writeImg = (ImageView) toolBar.findViewById(R.id.add);
        writeImg.setVisibility(View.VISIBLE);
        ImageView shareImg = (ImageView) toolBar.findViewById(R.id.share);
        shareImg.setVisibility(View.VISIBLE);
        shareImg.setOnClickListener(new ShareClickListener(this));

        writeImg.setOnClickListener(new AddClickListener(this));
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        layoutManager = new android.support.v7.widget.LinearLayoutManager(
                this);
        recyclerView.setLayoutManager(layoutManager);
        feedAdapter = new SelfAdapter(this);
        recyclerView.setAdapter(feedAdapter);
        recyclerView.setOnScrollListener(new FeedScrollListener(this));
        progressReceiver = new ProgressReceiver(this);
        // Listens for local publish_progress broadcasts; unregistered in onDestroy.
        android.support.v4.content.LocalBroadcastManager.getInstance(this).registerReceiver(progressReceiver,
                new IntentFilter("publish_progress"));
    }

    /**
     * 评论异步
     */
    protected CommentTask commentTask = null;
    private ProgressReceiver progressReceiver;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only resultCode is checked: any RESULT_OK return resets paging, clears the items and the
        // adapter, then reloads.
        switch (resultCode) {
            case Activity.RESULT_OK:
                pageIndex = 1;
                items.clear();
                feedAdapter.reset();
                loadFeed();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onTimelineShareReady() {
        // The decoded bitmap is kept in shareBitmap so onDestroy can recycle it.
        shareBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_share_default);
        // The share link carries the app's current area id and the 自拍 tag; the title and text use
        // the area name.
        String shareUrl = "http://api.service.example/html/town/selfList.html?" + "&a=" + App.getInstance()
                .areaId + "&tag=自拍";
        boolean success = WeChatShare.shareToTimeline(this, App.getInstance()
                .areaName + "自拍", App.getInstance()
                .areaName + "人发布了自拍文章，赶快来看看", shareBitmap, shareUrl);
        // A false return from the share call shows a share-failed toast.
        if (!success) {
            Toast.makeText(this, "分享失败", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onFriendShareReady() {
        shareBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_share_default);
        String shareUrl = "http://api.service.example/html/town/selfList.html?" + "&a=" + App.getInstance()
                .areaId + "&tag=自拍";
        boolean success = WeChatShare.shareToChat(this, App.getInstance()
                .areaName + "自拍", App.getInstance().areaName + "人发布了自拍文章，赶快来看看", shareBitmap, shareUrl);
        if (!success) {
            Toast.makeText(this, "分享失败", Toast.LENGTH_LONG).show();
        }
    }
}
