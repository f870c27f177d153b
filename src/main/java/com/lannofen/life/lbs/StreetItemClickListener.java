/*
 * Handles a tap on a street row by making it the only selected item and storing its name for
 * StreetConfirmListener.
 */
package com.lannofen.life.lbs;

import android.content.ContentValues;
import android.view.View;
import android.widget.AdapterView;

import com.lannofen.life.R;

class StreetItemClickListener implements AdapterView.OnItemClickListener {
	final LbsActivity activity;

	StreetItemClickListener(LbsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int index,
			long id) {
		ContentValues item = (ContentValues) adapter.getItemAtPosition(index);

		// All items are cleared first so that only one check mark remains.
		for (int i = 0; i < activity.items.size(); i++) {
			ContentValues it = activity.items.get(i);
			it.put("selected", false);
		}

		item.put("selected", true);
		// Only the name is stored here; selectedId is left unchanged.
		activity.selectedName = item.getAsString("name");
		activity.listView.refresh();
		view.findViewById(R.id.selected).setVisibility(View.VISIBLE);
	}
}
