/*
 * Supplies a two-entry list of gender labels, read from string resources when the adapter is
 * built, each shown in a TextView that is inflated from a single-item layout or reused from a
 * recycled view.
 */
package com.lannofen.life.me;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lannofen.life.R;

class GenderAdapter extends BaseAdapter {

    final MyProfileActivity activity;
    String[] genders = new String[2];

    GenderAdapter(MyProfileActivity activity) {
        this.activity = activity;
        genders[0] = activity.getString(R.string.male);
        genders[1] = activity.getString(R.string.female);
    }

    @Override
    public int getCount() {
        return genders.length;
    }

    @Override
    public Object getItem(int position) {
        // The modulo keeps any non-negative position within the two labels, for example position 3
        // maps to index 1.
        return genders[position % getCount()];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) convertView;
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(activity);
            view = (TextView) inflater.inflate(
                    R.layout.view_gender_item, parent, false);
        }
        view.setText(getItem(position).toString());
        return view;
    }

}
