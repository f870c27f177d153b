package com.lannofen.life.msg;

import android.content.Context;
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
import com.lannofen.life.msg.model.NotifyItem;
import com.lannofen.life.msg.model.NotifyType;
import com.lannofen.life.util.LinkRouter;
import com.lannofen.life.util.TaskUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * System message rows. The avatar area opens the sender's profile.
 */
public class SysMsgAdapter extends BaseAdapter implements View.OnClickListener {
    private Context context;
    private List<NotifyItem> messages = new ArrayList<NotifyItem>();

    public SysMsgAdapter(Context ctx) {
        context = ctx;
    }

    /**
     * Appends to the loaded pages. A null page adds nothing but still refreshes.
     */
    public void addMessages(List<NotifyItem> newMessages) {
        if (newMessages == null)
            newMessages = new ArrayList<NotifyItem>();

        messages.addAll(newMessages);
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.messages.size();
    }

    /**
     * Positions past the end wrap around, so 12 with 10 items gives item 2. With an empty list the
     * position is used unchanged.
     */
    @Override
    public Object getItem(int position) {
        int count = getCount();
        int realPosition = position;
        if (count > 0) {
            realPosition = position % count;
        }
        return this.messages.get(realPosition);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View contentView = convertView;
        if (contentView == null) {
            contentView = LayoutInflater.from(context).inflate(
                    R.layout.view_sys_msg_item, parent, false);

            SysMsgViewHolder holder = new SysMsgViewHolder();

            holder.userLayout = contentView.findViewById(R.id.user_layout);
            // The listener is set once per inflated row. The uin tag is rebound on every bind, so
            // a recycled row opens the current sender.
            holder.userLayout.setOnClickListener(this);

            holder.avatar = (ImageView) contentView.findViewById(R.id.avatar);
            holder.nameView = (TextView) contentView.findViewById(R.id.name);
            holder.descView = (TextView) contentView.findViewById(R.id.msg_desc);
            holder.genderIcon = (ImageView) contentView
                    .findViewById(R.id.gender);
            holder.timeView = (TextView) contentView.findViewById(R.id.msg_time);
            holder.textView = (TextView) contentView.findViewById(R.id.msg_text);
            holder.likeIcon = (ImageView) contentView
                    .findViewById(R.id.msg_like);

            holder.thumbnailImage = (ImageView) contentView
                    .findViewById(R.id.thumbnail_image);
            holder.thumbnailText = (TextView) contentView
                    .findViewById(R.id.thumbnail_text);

            contentView.setTag(holder);
        }

        Object tag = contentView.getTag();
        if (tag != null && tag instanceof SysMsgViewHolder) {
            SysMsgViewHolder holder = (SysMsgViewHolder) tag;
            NotifyItem msg = (NotifyItem) getItem(position);

            ImageLoaders.displayImage(msg.getAuthorAvatar(), holder.avatar);
            holder.userLayout.setTag(msg.getAuthorId());

            holder.nameView.setText(msg.getAuthorName());
            holder.descView
                    .setText(msg.getType() == NotifyType.LIKE ? R.string.msg_type_like
                            : R.string.msg_type_reply);
            holder.timeView.setText(TaskUtils.formatTime(msg.getTimestamp()));

            holder.textView.setText(msg.getContent());

            // The like icon and "like" text appear only for LIKE; every other type reads as a
            // reply.
            holder.likeIcon.setVisibility((msg.getType() == NotifyType.LIKE) ? View.VISIBLE
                    : View.GONE);
            Gender.showGenderIcon(holder.genderIcon, msg.getAuthorGender());
            // A thumbnail image takes precedence over thumbnail text. Every branch sets both views
            // because rows are recycled.
            if (!TextUtils.isEmpty(msg.getExtra())) {
                // 封面
                holder.thumbnailImage.setVisibility(View.VISIBLE);
                holder.thumbnailText.setVisibility(View.GONE);
                ImageLoaders.displayImage(msg.getExtra(), holder.thumbnailImage);
            } else if (!TextUtils.isEmpty(msg.getQuote())) {
                // 介绍
                holder.thumbnailImage.setVisibility(View.GONE);
                holder.thumbnailText.setVisibility(View.VISIBLE);
                holder.thumbnailText.setText(msg.getQuote());
            } else {
                // 都没有
                holder.thumbnailImage.setVisibility(View.GONE);
                holder.thumbnailText.setVisibility(View.GONE);
            }
        }
        return contentView;
    }

    /**
     * Acts only on a String tag, the uin set in getView.
     */
    @Override
    public void onClick(View view) {
        Object tag = view.getTag();
        if (tag != null && tag instanceof String) {
            String uin = (String) tag;
            LinkRouter.openProfile(context, uin);
        }
    }

}
