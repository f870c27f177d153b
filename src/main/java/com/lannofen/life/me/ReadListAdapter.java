/*
 * Backs an expandable list of read articles grouped under string keys supplied by the caller.
 * setGroups replaces both the ordered key list and the key-to-articles map. Group positions index
 * into the key list, and child positions index into that key's article list. Child rows keep a
 * view holder as the row's tag, and group rows are plain TextViews showing the key.
 */
package com.lannofen.life.me;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannofen.life.R;
import com.lannofen.life.common.ui.ImageLoaders;
import com.lannofen.life.me.model.Article;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ReadListAdapter extends BaseExpandableListAdapter {

    private Context context;
    
    /**
     * Group order is the iteration order of the map passed to setGroups; for a HashMap this is not
     * sorted by key.
     */
    private List<String> groups = new ArrayList<String>();
    
    private Map<String, List<Article>> childrenMap = new HashMap<String, List<Article>>();
    
    public ReadListAdapter(Context context) {
        this.context = context;
    }

    public void setGroups(Map<String, List<Article>> articlesByDate) {
        // A null map clears the list instead of failing.
        if (articlesByDate == null) {
            articlesByDate = new HashMap<String, List<Article>>();
        }
        
        groups = new ArrayList<String>();
        Iterator<String> iterator = articlesByDate.keySet().iterator();
        while (iterator.hasNext()) {
            groups.add(iterator.next());
        }
        
        // The caller's map is stored as is, so groups and childrenMap stay consistent only while
        // the caller leaves that map unchanged.
        childrenMap = articlesByDate;
        notifyDataSetChanged();
    }
    
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        String key = groups.get(groupPosition);
        List<Article> articles = childrenMap.get(key);
        return articles.get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The id hashes the group key with the child index appended, for example key "a" and child
        // 3 hash the string "a3".
        String key = groups.get(groupPosition) + childPosition;
        return key.hashCode();
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
            boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.view_my_read_child, parent,
                    false);
            ReadItemHolder holder = new ReadItemHolder();
            holder.thumbnail = (ImageView) convertView
                    .findViewById(R.id.thumbnail_image);
            holder.title = (TextView) convertView.findViewById(R.id.title);

            convertView.setBackgroundResource(R.drawable.selector_list_item);

            convertView.setTag(holder);
        }

        // Rows without a ReadItemHolder tag are returned without being bound.
        Object tag = convertView.getTag();
        if (tag != null && tag instanceof ReadItemHolder) {
            ReadItemHolder holder = (ReadItemHolder) tag;
            Article child = (Article) getChild(groupPosition, childPosition);
            // The article's brief is used as the thumbnail image address; an empty brief shows the
            // default avatar image through a null address.
            if (!TextUtils.isEmpty(child.getBrief())) {
                ImageLoaders.displayImage(child.getBrief(), holder.thumbnail);
            } else {
                ImageLoader.getInstance().displayImage(null, holder.thumbnail, ImageLoaders.defaultAvatarOptions);
            }
            holder.title.setText(child.getContent());
        }

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        String key = groups.get(groupPosition);
        List<Article> children = childrenMap.get(key);
        // A key with no article list reports zero children instead of failing.
        return children == null ? 0 : children.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
            View convertView, ViewGroup parent) {
        TextView title;

        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            title = (TextView) inflater.inflate(R.layout.view_my_read_group,
                    parent, false);

            convertView = title;
        } else {
            title = (TextView) convertView;
        }

        title.setText(groups.get(groupPosition));
        return title;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

}
