/*
 * Drives the home tab. onCreateView builds the list and registers a progress receiver, then
 * loadFromCache shows the cached home JSON and starts a PageLoadTask. The adapter reads the
 * articles field, which applyHeaderState points at cachedArticles normally or emptyArticles while
 * the header is expanded. HomeScrollListener asks for more when the footer is reached, and publish
 * progress arrives as broadcasts that become HomeHandler messages. Running tasks are cancelled in
 * onDestroy and the receiver is unregistered in onDestroyView.
 */
package com.lannofen.life.home;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lannofen.life.App;
import com.lannofen.life.MainActivity;
import com.lannofen.life.R;
import com.lannofen.life.base.BaseFragment;
import com.lannofen.life.common.ui.HomeHeaderView;
import com.lannofen.life.common.ui.TopToolBar;
import com.lannofen.life.home.model.Article;
import com.lannofen.life.home.model.HomeData;
import com.lannofen.life.me.model.Profile;
import com.lannofen.life.util.HomeCache;
import com.lannofen.life.util.SettingInfo;
import com.lannofen.life.util.SettingsStore;
import com.lannofen.life.util.StringUtils;
import com.lannofen.life.util.TaskUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends BaseFragment {

	/**
	 * Handler() binds to the looper of the thread that constructs the fragment;
	 * HomeProgressReceiver posts its messages here.
	 */
	Handler handler = new HomeHandler(this);

	private TopToolBar topBar;
	private TextView titleView;
	private RecyclerView recyclerView;
	LinearLayoutManager layoutManager;
	ProgressBar progressBar = null;
	LinearLayout progressContainer;
	/**
	 * Written by HomeProgressReceiver and read by HomeHandler when the message runs.
	 */
	int progress = 0;
	/**
	 * The list the adapter reads. Index 0 is the headline. It is reassigned to other lists, not
	 * copied.
	 */
	List<Article> articles = new ArrayList<Article>();
	List<Article> cachedArticles = new ArrayList<Article>();
	List<Article> emptyArticles = new ArrayList<Article>();
	HomeHeaderView header;
	private LinearLayout headerContainer;
	LinearLayout footer;
	/**
	 * Updated by HomeScrollListener on every scroll.
	 */
	int lastVisiblePosition = 0;
	/**
	 * Reset to 1 on a cache load and after a publish reaches 100.
	 */
	int page = 1;
	boolean loading = false;
	int screenWidth;
	SendBarrageTask pendingTask;
	private AsyncTask<String, Integer, HomeData> loadTask;
	HomeAdapter adapter;
	private HomeProgressReceiver progressReceiver;

	public void setHeaderContainer(LinearLayout headerContainer) {
		this.headerContainer = headerContainer;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden && topBar != null) {
			showAddButton();
		}
	}

	public void applyHeaderState(boolean expanded, int headerHeight) {
		// The space left below the top bar. For example, headerHeight 1200 with a 150px top bar
		// gives 1050.
		int actualHeight = headerHeight - topBar.getHeight();
		int standardHeight = getResources().getDimensionPixelSize(
				R.dimen.home_header_height);
		if (header != null && header.getLayoutParams() != null) {
			ViewGroup.LayoutParams params = header.getLayoutParams();
			// A standard height of 600 leaves a gap of 450, which is not below 400, so the header
			// uses 600. Smaller gaps, including negative ones, use the actual height.
			if (actualHeight - standardHeight < 400) {
				params.height = actualHeight;
			} else {
				params.height = standardHeight;
			}
			header.setLayoutParams(params);
		}
		if (expanded) {
			headerContainer.setVisibility(View.GONE);
			// While expanded the list shows emptyArticles with load-more disabled, and its first
			// element, if any, is marked hot for the adapter.
			articles = emptyArticles;
			setScrollListenerEnabled(false);
			if (articles.size() > 0) {
				articles.get(0).hot = true;

				Log.i("homeheader", "homeheader input:" + articles.get(0).hot);
			}
		} else {
			headerContainer.setVisibility(View.VISIBLE);

			if (header != null) {
				header.hideInputBox();
			}
			setScrollListenerEnabled(true);
			// Restores the cached list and clears hot, which shows the footer again and hides the
			// input box.
			articles = cachedArticles;
			if (articles.size() > 0) {
				articles.get(0).hot = false;
				Log.i("homeheader", "homeheader input:" + articles.get(0).hot);
			}
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onResume() {
		super.onResume();
		showAddButton();
	}

	public void setScrollListenerEnabled(boolean isEnabled) {
		if (isEnabled) {
			// A null listener stops load-more while the header is expanded; enabling creates a
			// fresh listener each time.
			recyclerView.setOnScrollListener(new HomeScrollListener(this));
		} else {
			recyclerView.setOnScrollListener(null);
		}
	}

	void loadArticles() {
		// A load still running is cancelled first, so only the latest load continues.
		if (loadTask != null
				&& loadTask.getStatus() != AsyncTask.Status.FINISHED) {
			loadTask.cancel(true);
		}
		loadTask = new PageLoadTask(this).execute();
	}

	void showTipsOnFirstLaunch() {
		SettingInfo info = SettingsStore.loadSettings(activity);
		// The tips appear only on first launch while the activity is not finishing; the host must
		// be MainActivity.
		if (info.firstLaunch && !activity.isFinishing()) {
			((MainActivity) this.activity).showTipsPopup();
		}
		// Saved as false either way, so a launch that skipped the tips because the activity was
		// finishing never shows them later.
		info.firstLaunch = false;
		SettingsStore.saveSettings(activity, info);
	}

	private void initViews(View view) {
		// Used by HomeAdapter to decide whether a title needs two lines.
		this.screenWidth = TaskUtils.getScreenWidth(getActivity()
				.getWindowManager());
		this.topBar = (TopToolBar) view.findViewById(R.id.topbar);
		this.titleView = (TextView) view
				.findViewById(R.id.top_bar_title);
		this.titleView.setText(App.getInstance().areaName + "青橙社区");
		this.progressBar = (ProgressBar) view.findViewById(R.id.progress);
		this.progressContainer = (LinearLayout) view
				.findViewById(R.id.progressLL);
		adapter = new HomeAdapter(this);

		this.recyclerView = (RecyclerView) view
				.findViewById(R.id.recyclerView);
		this.layoutManager = new LinearLayoutManager(
				getActivity());
		this.recyclerView.setLayoutManager(this.layoutManager);
		this.recyclerView.setAdapter(this.adapter);
		this.setScrollListenerEnabled(true);
		// Progress from "publish_progress" broadcasts is passed to the UI through handler; the
		// receiver lives as long as the view.
		progressReceiver = new HomeProgressReceiver(this);
		android.support.v4.content.LocalBroadcastManager.getInstance(activity).registerReceiver(
				progressReceiver,
				new IntentFilter("publish_progress"));

	}

	public void loadFromCache() {
		titleView.setText(App.getInstance().areaName + "青橙社区");

		String jsonCache = HomeCache.getHomeJson(activity);
		Log.i("cache", "jsonCache read:" + jsonCache);
		// Clearing and notifying first removes the old rows even when the cache is empty.
		cachedArticles.clear();
		adapter.notifyDataSetChanged();
		page = 1;
		if (!StringUtils.isEmpty(jsonCache)) {
			HomeData data = new HomeData();
			try {
				data.setJson(new JSONObject(jsonCache));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			data.parse();
			// The headline is added first so it lands at index 0, the header slot.
			cachedArticles.add(data.headline);
			cachedArticles.addAll(data.articles);
			articles = cachedArticles;
			adapter.notifyDataSetChanged();
		}
		// A network load always follows, whether or not the cache had data.
		loadArticles();
	}

	protected void showAddButton() {
		ImageView addButton = (ImageView) this.topBar
				.findViewById(R.id.add);
		Profile profile = App.getInstance().getAccount();
		// Shown only while not yet visible, so the click listener is attached once. It needs a
		// non-null profile with non-empty tags and is never hidden again here.
		if (addButton.getVisibility() != View.VISIBLE && profile != null
				&& StringUtils.isNotEmpty(profile.getTags())) {
			addButton.setVisibility(View.VISIBLE);
			addButton.setOnClickListener(new PublishClickListener(this));
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The super call sets activity, which initViews and loadFromCache use.
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.home, container, false);
		this.initViews(view);
		loadFromCache();

		return view;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {

		default:
			// Request 123 with RESULT_OK is consumed here; every other result goes to the super
			// implementation.
			if (requestCode == 123 && resultCode == Activity.RESULT_OK) {
			} else {
				super.onActivityResult(requestCode, resultCode, data);
			}
			break;
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		android.support.v4.content.LocalBroadcastManager.getInstance(activity).unregisterReceiver(progressReceiver);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Stops both page loading and a pending send if either is still running.
		if (loadTask != null
				&& loadTask.getStatus() != AsyncTask.Status.FINISHED) {
			loadTask.cancel(true);
		}
		if (pendingTask != null
				&& pendingTask.getStatus() != AsyncTask.Status.FINISHED) {
			pendingTask.cancel(true);
		}
	}

}
