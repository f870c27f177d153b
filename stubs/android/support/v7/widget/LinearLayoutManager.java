// Stand-in for the support library's LinearLayoutManager: a vertical list; reports visible positions of the RecyclerView stand-in.
package android.support.v7.widget;

import android.content.Context;

public class LinearLayoutManager extends RecyclerView.LayoutManager {
	public static final int HORIZONTAL = 0;
	public static final int VERTICAL = 1;

	private final int orientation;
	private final boolean reverseLayout;

	public LinearLayoutManager(Context context) {
		this(context, VERTICAL, false);
	}

	public LinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
		this.orientation = orientation;
		// reverseLayout is stored but nothing here reads it; the support library lays items out
		// from the end when it is set.
		this.reverseLayout = reverseLayout;
	}

	public int getOrientation() {
		return orientation;
	}

	public int findFirstVisibleItemPosition() {
		if (recyclerView == null || recyclerView.getListView().getChildCount() == 0) {
			return RecyclerView.NO_POSITION;
		}
		return recyclerView.getListView().getFirstVisiblePosition();
	}

	public int findLastVisibleItemPosition() {
		if (recyclerView == null || recyclerView.getListView().getChildCount() == 0) {
			return RecyclerView.NO_POSITION;
		}
		return recyclerView.getListView().getLastVisiblePosition();
	}
}
