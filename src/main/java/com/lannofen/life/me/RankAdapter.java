/*
 * Supplies the rows of the ranking list from a growing list of RankEntry values, which RankTask
 * appends page by page through addItems. getView recycles row views and caches their children in a
 * RankItemHolder kept in the view's tag. It fills every field on each call, so recycled rows keep
 * no stale values. The row whose entry equals the activity's own entry gets a highlighted
 * background.
 */
package com.lannofen.life.me;

import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannofen.life.R;
import com.lannofen.life.common.ui.ImageLoaders;
import com.lannofen.life.me.model.Gender;
import com.lannofen.life.me.model.RankEntry;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

class RankAdapter extends BaseAdapter {

    private List<RankEntry> items = new ArrayList<RankEntry>();
    final RankActivity activity;

    RankAdapter(RankActivity activity) {
        this.activity = activity;
    }

    /**
     * This appends without clearing, so each page adds to the rows earlier pages loaded, then
     * redraws the list.
     */
    public void addItems(List<RankEntry> items) {
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        int count = getCount();
        // The index wraps by the item count: with 5 items, position 7 returns the item at 2, and
        // an empty list returns null.
        return (count > 0) ? items.get(i % count) : null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Child views are looked up only when a row is first inflated; recycled rows reuse the
        // holder from the tag.
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(activity);
            view = inflater.inflate(R.layout.view_rank_item, viewGroup, false);
            RankItemHolder holder = new RankItemHolder();
            holder.rankNumber = (TextView) view.findViewById(R.id.rank_number);
            holder.avatar = (ImageView) view.findViewById(R.id.avatar);
            holder.name = (TextView) view.findViewById(R.id.name);
            holder.gender = (ImageView) view.findViewById(R.id.gender);
            holder.location = (TextView) view.findViewById(R.id.location);
            holder.levelName = (TextView) view.findViewById(R.id.level_name);
            holder.credit = (TextView) view.findViewById(R.id.credit);
            view.setTag(holder);

            Resources res = activity.getResources();
            // init theme black
            holder.name.setTextColor(res.getColor(R.color.black));
        }

        RankEntry user = (RankEntry) getItem(i);
        // The background is set on every call in both branches, since a recycled row may still
        // carry the highlight from another entry.
        if (user.equals(activity.user)) {
            view.setBackgroundResource(R.color.bg_list_item_pressed);
        } else {
            view.setBackgroundResource(R.drawable.selector_list_item);
        }

        Object tag = view.getTag();
        if (tag != null && tag instanceof RankItemHolder) {
            RankItemHolder holder = (RankItemHolder) tag;
            holder.rankNumber.setText(user.getRank() + "");
            if (!TextUtils.isEmpty(user.getAvatarUrl())) {
                activity.loadImage(user.getAvatarUrl(), holder.avatar);
            } else {
                // Loading a null URL with the default avatar options clears any avatar left on a
                // recycled row.
                ImageLoader.getInstance().displayImage(null, holder.avatar, ImageLoaders.defaultAvatarOptions);
            }
            holder.name.setText(user.getName());
            
            Gender.showGenderIcon(holder.gender, user.getGender());

            if (!TextUtils.isEmpty(user.getAddress())) {
                holder.location.setText(user.getAddress());
                holder.location.setVisibility(View.VISIBLE);
            } else {
                holder.location.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(user.getTitle())) {
                holder.levelName.setText(user.getTitle());
                holder.levelName.setVisibility(View.VISIBLE);
            } else {
                holder.levelName.setVisibility(View.GONE);
            }

            String credit = "";
            // Example: 120 points shows 120 followed by the credit string, while zero or fewer
            // leaves the label empty.
            if (user.getPoints() > 0) {
                credit = user.getPoints() + activity.getString(R.string.credit);
            }
            holder.credit.setText(credit);
        }
        return view;
    }
}
