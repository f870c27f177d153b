package com.lannofen.life.me;

import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannofen.life.R;
import com.lannofen.life.base.BaseActivity;
import com.lannofen.life.common.ui.OnPageLoadListener;
import com.lannofen.life.common.ui.PageInfo;
import com.lannofen.life.common.ui.ScrollToRefreshListView;
import com.lannofen.life.me.model.RankEntry;

/**
 * 积分排行: a header with my rank, points and gap, and the ranked users page by page (RankTask).
 */
public class RankActivity extends BaseActivity implements OnPageLoadListener {

	ScrollToRefreshListView listView;
	RankAdapter adapter;
	View emptyView;

	/** My own entry, set by RankTask; RankAdapter marks its row. */
	RankEntry user;
	/** Points gained today. */
	int credits;
	/** Points still needed to pass the user ranked above. */
	int pointsGap;
	boolean rankUp;
	/** How many users are ranked in the area. */
	int totalRanked;

	private View headerView;
	private View loadingView;
	private RankTask loadTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rank);

		((TextView) findViewById(R.id.top_bar_title)).setText(R.string.my_item_rank);
		View backView = findViewById(R.id.back);
		backView.setVisibility(View.VISIBLE);
		backView.setOnClickListener(new RankBackListener(this));

		headerView = findViewById(R.id.rank_header);
		emptyView = findViewById(R.id.empty);
		loadingView = findViewById(R.id.loading);

		listView = (ScrollToRefreshListView) findViewById(R.id.rank_list);
		adapter = new RankAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(this);
		((AnimationDrawable) ((ImageView) loadingView).getDrawable()).start();

		onPageLoaded(listView.getLatestPageInfo());
	}

	/**
	 * Loads the page after the one in pageInfo; an unfinished load is cancelled first.
	 */
	@Override
	public void onPageLoaded(PageInfo pageInfo) {
		if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
			loadTask.cancel(true);
		}
		loadTask = new RankTask(this);
		loadTask.execute(pageInfo.getPageIndex() + 1);
	}

	void refreshHeader() {
		// a page has come: the first-load animation goes
		loadingView.setVisibility(View.GONE);
		if (user == null) {
			headerView.setVisibility(View.GONE);
			return;
		}
		headerView.setVisibility(View.VISIBLE);
		((TextView) headerView.findViewById(R.id.rank_number)).setText(
				user.getRank() > 0 ? user.getRank() + "" : "-");
		((TextView) headerView.findViewById(R.id.credit)).setText(
				user.getPoints() + getString(R.string.credit));
		((TextView) headerView.findViewById(R.id.rank_increase)).setText(
				(rankUp ? "↑ " : "") + "今日+" + credits + getString(R.string.credit));
		((TextView) headerView.findViewById(R.id.rank_gap)).setText(
				user.getRank() > 1 ? "距上一名还差" + pointsGap + getString(R.string.credit) : "");
		((TextView) headerView.findViewById(R.id.rank_text)).setText(
				"共" + totalRanked + "人参与排名");
	}

	@Override
	protected void onDestroy() {
		if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
			loadTask.cancel(true);
		}
		super.onDestroy();
	}
}
