package com.lannofen.life.msg;

import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannofen.life.R;
import com.lannofen.life.base.BaseActivity;
import com.lannofen.life.common.ui.ScrollToRefreshListView;
import com.lannofen.life.common.ui.OnPageLoadListener;
import com.lannofen.life.common.ui.PageInfo;
import com.lannofen.life.msg.model.NotifyItem;
import com.lannofen.life.util.ConversationStore;
import com.lannofen.life.util.LinkRouter;

/**
 * Paged list of system messages. Rows open the message's link when it has one; the avatar area
 * opens the sender's profile.
 */
public class SysMsgActivity extends BaseActivity implements AdapterView.OnItemClickListener, OnPageLoadListener {
    private final int pageSize = 10;
    protected ScrollToRefreshListView listView = null;
    TextView emptyView = null;
    SysMsgAdapter adapter;
    private NotifyLoadTask loadTask = null;

    /**
     * Only one page load runs at a time: an unfinished task is cancelled before the next starts.
     * The task is given the next page index, one past the index in pageInfo.
     */
    @Override
    public void onPageLoaded(PageInfo pageInfo) {
        if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
            loadTask.cancel(true);
        }
        loadTask = new NotifyLoadTask(this);
        loadTask.execute(pageInfo.getPageIndex() + 1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg);

        ((TextView) findViewById(R.id.top_bar_title)).setText(R.string.msg);
        this.emptyView = (TextView) findViewById(R.id.empty);

        ImageView loadingView = (ImageView) findViewById(R.id.loading);

        listView = (ScrollToRefreshListView) findViewById(R.id.msg_list);
        adapter = new SysMsgAdapter(this);
        listView.setAdapter(adapter);
        // The loading image stands in for the list while it has no rows.
        listView.setEmptyView(loadingView);
        listView.setOnRefreshListener(this);
        listView.setOnItemClickListener(this);

        AnimationDrawable anim = (AnimationDrawable) loadingView.getDrawable();
        anim.start();

        // The first load starts from a fresh PageInfo; later pages come through the refresh
        // listener.
        onPageLoaded(new PageInfo());

    }

    /**
     * Leaving this screen counts every system message as read, so the "conv_sys" badge in the
     * conversation list is cleared.
     */
    @Override
    public void onDestroy() {
        // reset count as 0
        ConversationStore.setUnreadCount(this, "conv_sys", 0);
        // Cancelling here keeps a pending task from delivering results to a destroyed activity.
        if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
            loadTask.cancel(true);
            loadTask = null;
        }
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        NotifyItem msg = (NotifyItem) adapter.getItem(position);
        // Messages with no link do nothing when tapped.
        if (msg != null && !TextUtils.isEmpty(msg.getSource()))
            LinkRouter.openLink(this, msg.getSource());
    }
}
