package com.lannofen.life.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;

/**
 * A ListView that pages: scrolled to its last row while the page info says a next page exists, it
 * shows a loading footer and calls OnPageLoadListener.onPageLoaded(getLatestPageInfo()). The loader
 * then calls finishLoading() and setPageState(pageIndex, hasNextPage).
 */
public class ScrollToRefreshListView extends ListView implements AbsListView.OnScrollListener {
	private final PageInfo pageInfo = new PageInfo();
	private OnPageLoadListener pageLoadListener = null;
	private LoadingView loadingView = null;
	private boolean loading = false;

	public ScrollToRefreshListView(Context context) {
		super(context);
		initView(context);
	}

	public ScrollToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public ScrollToRefreshListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	protected void initView(Context context) {
		LinearLayout footer = new LinearLayout(context);
		loadingView = new LoadingView(context);
		loadingView.setVisibility(View.GONE);
		footer.addView(loadingView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		addFooterView(footer, null, false);
		setOnScrollListener(this);
	}

	public void setOnRefreshListener(OnPageLoadListener listener) {
		this.pageLoadListener = listener;
	}

	public PageInfo getLatestPageInfo() {
		return pageInfo;
	}

	public void setPageState(int pageIndex, boolean hasNextPage) {
		pageInfo.setPageIndex(pageIndex);
		pageInfo.setHasNextPage(hasNextPage);
	}

	public void finishLoading() {
		loading = false;
		loadingView.setVisibility(View.GONE);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		int rows = totalItemCount - getHeaderViewsCount() - getFooterViewsCount();
		boolean atEnd = firstVisibleItem + visibleItemCount >= totalItemCount - getFooterViewsCount();
		if (rows > 0 && atEnd && !loading && pageInfo.isHasNextPage() && pageLoadListener != null) {
			loading = true;
			loadingView.setVisibility(View.VISIBLE);
			pageLoadListener.onPageLoaded(pageInfo);
		}
	}
}
