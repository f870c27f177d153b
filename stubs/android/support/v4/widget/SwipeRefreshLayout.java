// Stand-in for the support library's SwipeRefreshLayout: pulling its child down past a threshold starts a refresh, shown by a spinner.
package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public class SwipeRefreshLayout extends FrameLayout {
	public interface OnRefreshListener {
		void onRefresh();
	}

	private final ProgressBar spinner;
	private final int touchSlop;
	private final int triggerDistance;
	private OnRefreshListener listener;
	private boolean refreshing;
	private float downY;
	private boolean dragging;

	public SwipeRefreshLayout(Context context) {
		this(context, null);
	}

	public SwipeRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		triggerDistance = (int) (64 * context.getResources().getDisplayMetrics().density);
		// The spinner appears only once a refresh starts and stays at the top, whereas the support
		// library's circle slides down with the pull.
		spinner = new ProgressBar(context);
		spinner.setIndeterminate(true);
		spinner.setVisibility(View.GONE);
		int size = (int) (40 * context.getResources().getDisplayMetrics().density);
		LayoutParams lp = new LayoutParams(size, size, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		lp.topMargin = size / 4;
		addView(spinner, lp);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.listener = listener;
	}

	public boolean isRefreshing() {
		return refreshing;
	}

	/** Shows or hides the spinner; does not call the listener (as the real one). */
	public void setRefreshing(boolean refreshing) {
		this.refreshing = refreshing;
		spinner.setVisibility(refreshing ? View.VISIBLE : View.GONE);
		spinner.bringToFront();
	}

	private View target() {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child != spinner) {
				return child;
			}
		}
		return null;
	}

	private boolean canChildScrollUp() {
		View target = target();
		return target != null && target.canScrollVertically(-1);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!isEnabled() || refreshing || canChildScrollUp()) {
			return false;
		}
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downY = ev.getY();
				dragging = false;
				break;
			case MotionEvent.ACTION_MOVE:
				if (ev.getY() - downY > touchSlop) {
					dragging = true;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				dragging = false;
				break;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!isEnabled() || refreshing) {
			return false;
		}
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downY = ev.getY();
				return true;
			case MotionEvent.ACTION_MOVE:
				return true;
			case MotionEvent.ACTION_UP:
				// The raw finger travel is compared with 64 dp; the support library scales the
				// travel by half first, so it needs a longer pull.
				boolean pulled = ev.getY() - downY > triggerDistance;
				dragging = false;
				if (pulled) {
					setRefreshing(true);
					if (listener != null) {
						listener.onRefresh();
					}
				}
				return true;
			case MotionEvent.ACTION_CANCEL:
				dragging = false;
				return true;
		}
		return false;
	}
}
