// Stand-in for the support library's ViewPager: shows one page at a time (current and neighbours kept), pages by swipe or setCurrentItem.
package android.support.v4.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class ViewPager extends ViewGroup {
	public interface OnPageChangeListener {
		void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

		void onPageSelected(int position);

		void onPageScrollStateChanged(int state);
	}

	private static final class ItemInfo {
		Object object;
		int position;
	}

	private final List<ItemInfo> items = new ArrayList<ItemInfo>();
	private final List<OnPageChangeListener> pageListeners = new ArrayList<OnPageChangeListener>();
	private final int touchSlop;
	private PagerAdapter adapter;
	private int currentItem;
	private float downX;
	private float downY;
	private boolean swiping;
	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			dataSetChanged();
		}
	};

	public ViewPager(Context context) {
		this(context, null);
	}

	public ViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setAdapter(PagerAdapter newAdapter) {
		if (adapter != null) {
			adapter.unregisterDataSetObserver(observer);
			for (ItemInfo ii : new ArrayList<ItemInfo>(items)) {
				adapter.destroyItem(this, ii.position, ii.object);
			}
			items.clear();
		}
		adapter = newAdapter;
		currentItem = 0;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
			populate();
		}
	}

	public PagerAdapter getAdapter() {
		return adapter;
	}

	public void addOnPageChangeListener(OnPageChangeListener listener) {
		pageListeners.add(listener);
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int item) {
		setCurrentItem(item, true);
	}

	/**
	 * smoothScroll is ignored and the page changes at once, whereas the support library animates
	 * when it is true.
	 */
	public void setCurrentItem(int item, boolean smoothScroll) {
		if (adapter == null || adapter.getCount() == 0) {
			return;
		}
		item = Math.max(0, Math.min(item, adapter.getCount() - 1));
		boolean changed = item != currentItem;
		currentItem = item;
		populate();
		if (changed) {
			// Only onPageSelected is ever called; onPageScrolled and onPageScrollStateChanged
			// never fire here, unlike the support library.
			for (OnPageChangeListener l : new ArrayList<OnPageChangeListener>(pageListeners)) {
				l.onPageSelected(item);
			}
		}
	}

	/** Keeps pages current-1 .. current+1 instantiated and lays them side by side. */
	private void populate() {
		int count = adapter.getCount();
		for (int i = items.size() - 1; i >= 0; i--) {
			ItemInfo ii = items.get(i);
			if (ii.position < currentItem - 1 || ii.position > currentItem + 1 || ii.position >= count) {
				items.remove(i);
				adapter.destroyItem(this, ii.position, ii.object);
			}
		}
		for (int pos = Math.max(0, currentItem - 1); pos <= Math.min(count - 1, currentItem + 1); pos++) {
			if (infoForPosition(pos) == null) {
				ItemInfo ii = new ItemInfo();
				ii.position = pos;
				ii.object = adapter.instantiateItem(this, pos);
				items.add(ii);
			}
		}
		requestLayout();
		invalidate();
	}

	private void dataSetChanged() {
		for (int i = items.size() - 1; i >= 0; i--) {
			ItemInfo ii = items.get(i);
			int newPos = adapter.getItemPosition(ii.object);
			if (newPos == PagerAdapter.POSITION_UNCHANGED) {
				continue;
			}
			if (newPos == PagerAdapter.POSITION_NONE) {
				items.remove(i);
				adapter.destroyItem(this, ii.position, ii.object);
			} else {
				ii.position = newPos;
			}
		}
		int count = adapter.getCount();
		currentItem = count == 0 ? 0 : Math.max(0, Math.min(currentItem, count - 1));
		populate();
	}

	private ItemInfo infoForPosition(int position) {
		for (ItemInfo ii : items) {
			if (ii.position == position) {
				return ii;
			}
		}
		return null;
	}

	private ItemInfo infoForChild(View child) {
		for (ItemInfo ii : items) {
			if (adapter.isViewFromObject(child, ii.object)) {
				return ii;
			}
		}
		return null;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(0, widthMeasureSpec);
		int height = getDefaultSize(0, heightMeasureSpec);
		setMeasuredDimension(width, height);
		int childWidth = MeasureSpec.makeMeasureSpec(width - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
		int childHeight = MeasureSpec.makeMeasureSpec(height - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(childWidth, childHeight);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			ItemInfo ii = adapter == null ? null : infoForChild(child);
			int offset = ii == null ? 0 : (ii.position - currentItem) * width;
			child.layout(getPaddingLeft() + offset, getPaddingTop(), getPaddingLeft() + offset + child.getMeasuredWidth(),
					getPaddingTop() + child.getMeasuredHeight());
			// Pages other than the current one are made INVISIBLE; the support library leaves them
			// visible and brings the current page into view by scrolling.
			child.setVisibility(ii != null && ii.position == currentItem ? View.VISIBLE : View.INVISIBLE);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downX = ev.getX();
				downY = ev.getY();
				swiping = false;
				break;
			case MotionEvent.ACTION_MOVE:
				float dx = ev.getX() - downX;
				if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
					swiping = true;
				}
				break;
			default:
				break;
		}
		return swiping;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downX = ev.getX();
				downY = ev.getY();
				return true;
			case MotionEvent.ACTION_UP:
				float dx = ev.getX() - downX;
				swiping = false;
				// Pages don't follow the finger and fling speed is not used. On release, a move
				// wider than a fifth of the width turns one page, for example more than 216 px on
				// a 1080 px pager. The support library drags pages live and also uses velocity.
				if (Math.abs(dx) > Math.max(touchSlop, getWidth() / 5)) {
					setCurrentItem(currentItem + (dx < 0 ? 1 : -1));
				}
				return true;
			default:
				return true;
		}
	}
}
