/*
 * One lane of barrage items inside a BarrageView, kept in the order they were added. Items are
 * shown one after another: an item that has moved its own width starts the next, or the last one
 * asks the view for another comment through showNextComment. When the last item's animation really
 * finishes, the track reports onTrackFinished. The duration is the time an item takes to cross the
 * view's width.
 */
package com.lannofen.life.common.ui;

import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class BarrageTrack {

	final BarrageView barrageView;
	/**
	 * 当前轨道的评论项目
	 */
	List<BarrageItem> items;
	final int index;
	final int duration;
	
	BarrageTrack(BarrageView barrageView, int index, int duration) {
		this.barrageView = barrageView;
		this.items = new ArrayList<BarrageItem>();
		this.index = index;
		this.duration = duration;
		Log.d("BarrageView", toString()+", init");
	}

	protected void addItem(BarrageComment comment) {
		Log.d("BarrageView", toString()+" onReceivedNewElement " + comment);
		if (comment != null) {
			BarrageItem item = new BarrageItem(barrageView, this, comment);
			barrageView.addView(item, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
			items.add(item);
		}
	}

	protected void clearItems() {
		pauseItems();
		items.clear();
	}

	protected void startNext() {
		if (items.size() == 0) {
			barrageView.showNextComment(this);
		} else {
			boolean resume = false;
			int itemIndex = -1;
			// Starts items from the first and goes on only while the item just started has already
			// moved its full width; with A at offset 300, width 200 and B at offset 50, width 150,
			// A and B start and the loop stops.
			do {
				itemIndex++;
				if (itemIndex < items.size()) {
					BarrageItem item = items.get(itemIndex);
					item.start();
					resume = item.getLeftOffset() >= item.getMeasuredWidth();
				} else {
					resume = false;
				}
			} while (resume);
		}
	}

	protected void layoutItems(int left, int top, int right, int bottom) {
		// Every item gets the same left edge, the lane's right edge, so each begins just out of
		// view and is measured at its natural width.
		int offset = right;
		for (BarrageItem item : items) {
			item.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			item.layout(offset, top, item.getMeasuredWidth() + offset, bottom);
		}
	}

	protected void pauseItems() {
		for (BarrageItem item : items) {
			item.pause();
		}
	}

	protected void resetItems() {
		Log.d("BarrageView", this+" reset");
		for (BarrageItem item : items) {
			item.reset();
		}
	}

	protected void onItemFinished(BarrageItem item) {
		// An item not in the list gives index -1, which counts as last only when the list is
		// empty.
		boolean isLastItem = items.indexOf(item) + 1 >= items.size();
		if (isLastItem && item.isFinished()) {
			barrageView.onTrackFinished(this);
		}
	}

	protected void onItemFullDisplayed(BarrageItem item) {
		Log.d("BarrageView", item + " full displayed.");
		int itemIndex = items.indexOf(item) + 1;
		if (itemIndex >= items.size()) {
			barrageView.showNextComment(this);
		} else {
			// itemIndex is 0 only for an item not in the list, which then starts nothing.
			if (itemIndex > 0) {
				items.get(itemIndex).start();
			}
		}
	}

	protected boolean isAllFinished() {
		boolean allFinished = true;
		for (BarrageItem item : items) {
			if (!item.isFinished()) {
				allFinished = false;
				break;
			}
		}
		Log.d("BarrageView", this+" isAllAnimationEnd "+allFinished);
		return allFinished;
	}

	@Override
	public String toString() {
		return "track[" + index + ", " + duration + "]";
	}
}
