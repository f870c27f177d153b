/*
 * Reacts to a letter from the side selector by scrolling the list to that section and showing the
 * letter in the hint label for 1.5 seconds.
 */
package com.lannofen.life.lbs;

import android.view.View;

class LetterSelectListener implements LetterChangeListener {
	final LbsListView view;

	LetterSelectListener(LbsListView view) {
		this.view = view;
	}

	@Override
	public void onText(String value) {
		// A letter with no section in the current list is ignored, so nothing scrolls.
		if (view.sectionIndex.get(value) != null) {
			int position = view.sectionIndex.get(value).intValue();

			view.listView.setSelection(position);
			view.hintView.setText(view.sectionTitles[position]);
			view.hintView.setVisibility(View.VISIBLE);
			// The pending hide is removed first, so quick moves keep restarting the 1500 ms timer
			// instead of hiding the hint early.
			view.handler.removeCallbacks(view.hideHintTask);
			view.handler.postDelayed(view.hideHintTask, 1500);
		}
	}
}
