/*
 * Handles a tap on a city row. It shows the tapped area's name, makes it the only selected item
 * and stores its id and name on the activity for LocateClickListener.
 */
package com.lannofen.life.lbs;

import android.content.ContentValues;
import android.view.View;
import android.widget.AdapterView;

import com.lannofen.life.R;

class CityItemClickListener implements AdapterView.OnItemClickListener {
	final LbsActivity activity;

	CityItemClickListener(LbsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int index,
			long id) {
		ContentValues item = (ContentValues) adapter.getItemAtPosition(index);
		// A manual pick counts as located, which lets the confirm button proceed even when
		// automatic matching found nothing.
		activity.located = true;
		activity.locationName.setText(item.getAsString("name"));

		// Every item is cleared first, so only one row keeps the check mark after refresh.
		for (int i = 0; i < activity.items.size(); i++) {
			ContentValues it = activity.items.get(i);
			it.put("selected", false);
		}

		item.put("selected", true);
		activity.selectedId = item.getAsString("id");
		activity.selectedName = item.getAsString("name");
		activity.listView.refresh();
		view.findViewById(R.id.selected).setVisibility(View.VISIBLE);
	}
}
