// Stand-in for the support library's RecyclerView (with Adapter, ViewHolder, LayoutManager, OnScrollListener), built on a ListView.
package android.support.v7.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows are shown by a ListView filling this FrameLayout, unlike the real RecyclerView, which is a
 * ViewGroup laying out its own children through its LayoutManager; ListView scroll events are
 * passed on to the scroll listeners.
 */
public class RecyclerView extends FrameLayout {
	public static final int NO_POSITION = -1;
	public static final int SCROLL_STATE_IDLE = 0;
	public static final int SCROLL_STATE_DRAGGING = 1;
	public static final int SCROLL_STATE_SETTLING = 2;

	private final ListView listView;
	private final List<OnScrollListener> scrollListeners = new ArrayList<OnScrollListener>();
	private OnScrollListener legacyScrollListener;
	private Adapter adapter;
	private LayoutManager layoutManager;
	private int scrollState = SCROLL_STATE_IDLE;
	private int lastFirst = -1;
	private int lastTop;

	public RecyclerView(Context context) {
		this(context, null);
	}

	public RecyclerView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RecyclerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		listView = new ListView(context);
		listView.setDivider(null);
		listView.setDividerHeight(0);
		listView.setSelector(new android.graphics.drawable.ColorDrawable(0));
		listView.setCacheColorHint(0);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int state) {
				setScrollState(state);
			}

			@Override
			public void onScroll(AbsListView view, int first, int visibleCount, int totalCount) {
				int top = view.getChildCount() > 0 ? view.getChildAt(0).getTop() : 0;
				int dy = 0;
				if (lastFirst == first) {
					dy = lastTop - top;
				} else if (lastFirst >= 0) {
					// When the first visible row changes, dy is only 1 or -1 for the direction,
					// not the pixel distance the real RecyclerView reports; for example, the first
					// row going from 3 to 5 gives dy 1.
					dy = first > lastFirst ? 1 : -1;
				}
				lastFirst = first;
				lastTop = top;
				dispatchOnScrolled(0, dy);
			}
		});
		super.addView(listView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** The list that shows the items (for tests and the layout manager). */
	public ListView getListView() {
		return listView;
	}

	public void setAdapter(Adapter adapter) {
		this.adapter = adapter;
		listView.setAdapter(adapter == null ? null : adapter.listAdapter());
	}

	public Adapter getAdapter() {
		return adapter;
	}

	public void setLayoutManager(LayoutManager layout) {
		if (layoutManager != null) {
			layoutManager.recyclerView = null;
		}
		layoutManager = layout;
		if (layout != null) {
			layout.recyclerView = this;
			if (layout.pendingPosition != NO_POSITION) {
				scrollToPosition(layout.pendingPosition);
				layout.pendingPosition = NO_POSITION;
			}
		}
	}

	public LayoutManager getLayoutManager() {
		return layoutManager;
	}

	@Deprecated
	public void setOnScrollListener(OnScrollListener listener) {
		legacyScrollListener = listener;
	}

	public void addOnScrollListener(OnScrollListener listener) {
		scrollListeners.add(listener);
	}

	public void removeOnScrollListener(OnScrollListener listener) {
		scrollListeners.remove(listener);
	}

	public void clearOnScrollListeners() {
		scrollListeners.clear();
	}

	public int getScrollState() {
		return scrollState;
	}

	/** Before the list is attached (e.g. data that came during onCreate), the scroll is done again once it is. */
	public void scrollToPosition(final int position) {
		listView.setSelection(position);
		if (!listView.isAttachedToWindow()) {
			listView.post(new Runnable() {
				@Override
				public void run() {
					listView.setSelection(position);
				}
			});
		}
	}

	/** Scrolls to the position and reports the scroll as a settle followed by idle, as a fling would. */
	public void smoothScrollToPosition(final int position) {
		// This jumps at once instead of animating as the real smooth scroll does; a posted task
		// then sends onScrolled(0, 0) and IDLE.
		setScrollState(SCROLL_STATE_SETTLING);
		listView.setSelection(position);
		post(new Runnable() {
			@Override
			public void run() {
				dispatchOnScrolled(0, 0);
				setScrollState(SCROLL_STATE_IDLE);
			}
		});
	}

	@Override
	public boolean canScrollVertically(int direction) {
		return listView.canScrollVertically(direction);
	}

	void setScrollState(int state) {
		if (state == scrollState) {
			return;
		}
		scrollState = state;
		if (legacyScrollListener != null) {
			legacyScrollListener.onScrollStateChanged(this, state);
		}
		for (OnScrollListener l : new ArrayList<OnScrollListener>(scrollListeners)) {
			l.onScrollStateChanged(this, state);
		}
	}

	void dispatchOnScrolled(int dx, int dy) {
		if (legacyScrollListener != null) {
			legacyScrollListener.onScrolled(this, dx, dy);
		}
		for (OnScrollListener l : new ArrayList<OnScrollListener>(scrollListeners)) {
			l.onScrolled(this, dx, dy);
		}
	}

	public abstract static class OnScrollListener {
		public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
		}

		public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
		}
	}

	public abstract static class ViewHolder {
		public final View itemView;
		int position = NO_POSITION;
		int itemViewType;

		public ViewHolder(View itemView) {
			if (itemView == null) {
				throw new IllegalArgumentException("itemView may not be null");
			}
			this.itemView = itemView;
		}

		@Deprecated
		public final int getPosition() {
			return position;
		}

		/**
		 * All three getters share one position here; in the real class they can differ while
		 * updates are pending, and getAdapterPosition can give NO_POSITION.
		 */
		public final int getAdapterPosition() {
			return position;
		}

		public final int getLayoutPosition() {
			return position;
		}

		public final int getItemViewType() {
			return itemViewType;
		}
	}

	public abstract static class Adapter<VH extends ViewHolder> {
		private final Bridge bridge = new Bridge();

		public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

		public abstract void onBindViewHolder(VH holder, int position);

		public abstract int getItemCount();

		public int getItemViewType(int position) {
			return 0;
		}

		public long getItemId(int position) {
			return NO_POSITION;
		}

		public final void notifyDataSetChanged() {
			bridge.notifyDataSetChanged();
		}

		/**
		 * Every notifyItem call here rebinds the whole list, unlike the real adapter, which
		 * updates only the named items and can animate them.
		 */
		public final void notifyItemChanged(int position) {
			bridge.notifyDataSetChanged();
		}

		public final void notifyItemInserted(int position) {
			bridge.notifyDataSetChanged();
		}

		public final void notifyItemRemoved(int position) {
			bridge.notifyDataSetChanged();
		}

		public final void notifyItemRangeChanged(int start, int count) {
			bridge.notifyDataSetChanged();
		}

		public final void notifyItemRangeInserted(int start, int count) {
			bridge.notifyDataSetChanged();
		}

		public final void notifyItemRangeRemoved(int start, int count) {
			bridge.notifyDataSetChanged();
		}

		BaseAdapter listAdapter() {
			return bridge;
		}

		/** Shows the adapter's items in the ListView; a row view is reused only for the same view type. */
		private final class Bridge extends BaseAdapter {
			private final java.util.WeakHashMap<View, ViewHolder> holders = new java.util.WeakHashMap<View, ViewHolder>();

			@Override
			public int getCount() {
				return getItemCount();
			}

			@Override
			public Object getItem(int position) {
				return null;
			}

			@Override
			public long getItemId(int position) {
				return Adapter.this.getItemId(position);
			}

			@SuppressWarnings("unchecked")
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				int type = Adapter.this.getItemViewType(position);
				VH holder = null;
				if (convertView != null && holders.get(convertView) != null) {
					ViewHolder old = holders.get(convertView);
					if (old.itemViewType == type) {
						holder = (VH) old;
					}
				}
				if (holder == null) {
					holder = onCreateViewHolder(parent, type);
					holder.itemViewType = type;
					holders.put(holder.itemView, holder);
				}
				holder.position = position;
				onBindViewHolder(holder, position);
				return holder.itemView;
			}
		}
	}

	public abstract static class LayoutManager {
		RecyclerView recyclerView;
		int pendingPosition = NO_POSITION;

		public void scrollToPosition(int position) {
			if (recyclerView != null) {
				recyclerView.scrollToPosition(position);
			} else {
				pendingPosition = position;
			}
		}

		public int getItemCount() {
			return recyclerView == null || recyclerView.adapter == null ? 0 : recyclerView.adapter.getItemCount();
		}

		public int getChildCount() {
			return recyclerView == null ? 0 : recyclerView.listView.getChildCount();
		}
	}
}
