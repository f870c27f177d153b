/*
 * Adapts activity.items into a RecyclerView with a header row, article rows and a trailing loader
 * row. Row counts and types are computed from items, whose index 0 is a placeholder for the
 * header, so item positions index items directly. onCreateViewHolder picks a holder for each type,
 * and onBindViewHolder fills only article rows; header and loader holders get no binding here.
 * refreshItem and reset only forward to the adapter's change notifications after the activity has
 * changed items.
 */
package com.lannofen.life.self;

import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lannofen.life.R;
import com.lannofen.life.common.ui.CommentListItem;
import com.lannofen.life.common.ui.SelfHeaderView;
import com.lannofen.life.common.ui.comment.Comment;
import com.lannofen.life.home.model.Article;
import com.lannofen.life.me.model.Gender;
import com.lannofen.life.util.StringUtils;

class SelfAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    final SelfActivity activity;

    SelfAdapter(SelfActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public int getItemCount()
    {
        // The extra row is the loader. The header needs no extra row because items already holds
        // its placeholder; for example, 11 items (the placeholder plus 10 articles) give 12 rows.
        return activity.items.size() + 1;
    }

    // 0: header, 1: news item, 2: loader at the end of the list
    @Override
    public int getItemViewType(int position)
    {
        // Example with getItemCount() == 12: position 0 gives 0, positions 1 to 10 give 1, and position 11
        // gives 2. Item rows use the position as the index into items directly.
        return position == 0 ? 0 : position + 1 < getItemCount() ? 1 : 2;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // The holder stays null for any view type other than 0, 1 or 2.
        RecyclerView.ViewHolder holder = null;
        if (viewType == 1)
        {
            holder = new NewsHolder(activity, LayoutInflater.from(activity).inflate(R.layout.self_item, parent, false));
        }
        else if (viewType == 2)
        {
            holder = new LoadingViewHolder(activity, LayoutInflater.from(activity).inflate(R.layout.home_loader, parent, false));
        }
        else if (viewType == 0)
        {
            // Creating this holder also sets activity.headerView, which LoadNewsTask writes to.
            holder = new SelfHeaderHolder(activity, new SelfHeaderView(activity));
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position)
    {
        if (viewHolder instanceof NewsHolder)
        {
            Article article = activity.items.get(position);
            NewsHolder holder = (NewsHolder) viewHolder;
            Log.i("selfPo.comments", "" + article.relatedItems.size());
            // only the first three comments are shown inline
            if (article.commentCount > 3)
            {
                // This replaces the article's own list with its first three comments at most, so
                // later binds of the same article see the trimmed list. Math.min covers a reply
                // that carried fewer than three comments.
                article.relatedItems = article.relatedItems.subList(0, Math.min(3, article.relatedItems.size()));
                holder.checkAllReply.setVisibility(View.VISIBLE);
            }
            else
            {
                holder.checkAllReply.setVisibility(View.GONE);
            }
            Resources resources = activity.getResources();
            int color = resources.getColor(R.color.news_gray);
            int likedColor = resources.getColor(R.color.news_red);
            // sticky holds the liked flag that NewsList reads from the news entry, so it chooses
            // between the red pressed icon and the gray one.
            if (article.sticky)
            {
                holder.likeIcon.setImageResource(R.drawable.icon_news_like_pressed);
                holder.likeText.setTextColor(likedColor);
            }
            else
            {
                holder.likeIcon.setImageResource(R.drawable.icon_news_like);
                holder.likeText.setTextColor(color);
            }
            // Each count is prefixed with an empty string so setText receives a CharSequence
            // rather than an int, which it would treat as a resource id.
            holder.likeText.setText("" + article.likeCount);
            holder.commentText.setText("" + article.commentCount);
            holder.shareText.setText("" + article.shareCount);
            if (Gender.MALE == article.gender)
            {
                holder.gender.setVisibility(View.VISIBLE);
                holder.gender.setImageResource(R.drawable.boy);
            }
            else if (Gender.FEMALE == article.gender)
            {
                holder.gender.setVisibility(View.VISIBLE);
                holder.gender.setImageResource(R.drawable.girl);
            }
            else
            {
                holder.gender.setVisibility(View.GONE);
            }
            if (article.imgs.size() > 0)
            {
                // Only the first image is shown; an empty first URL hides the image view, just as
                // an empty list does.
                if (StringUtils.isEmpty(article.imgs.get(0)))
                {
                    holder.image.setVisibility(View.GONE);
                }
                else
                {
                    holder.image.setVisibility(View.VISIBLE);
                    // The tag holds the URL last loaded into this recycled view, so rebinding with
                    // the same URL skips a reload.
                    if (!article.imgs.get(0).equals(holder.image.getTag()))
                    {
                        activity.loadImage(article.imgs.get(0), holder.image);
                        holder.image.setTag(article.imgs.get(0));
                    }
                }
            }
            else
            {
                holder.image.setVisibility(View.GONE);
            }
            holder.name.setText(article.authorName);
            if (StringUtils.isEmpty(article.level))
                holder.levelName.setVisibility(View.GONE);
            else
                holder.levelName.setVisibility(View.VISIBLE);
            holder.levelName.setText(article.level);
            if (StringUtils.isEmpty(article.location))
                holder.location.setVisibility(View.GONE);
            else
                holder.location.setVisibility(View.VISIBLE);
            holder.location.setText(article.location);
            holder.time.setText(article.publishTime);
            holder.title.setText(article.title);
            if (StringUtils.isEmpty(article.avatar))
            {
                // INVISIBLE rather than GONE keeps the avatar's space, so the row layout does not
                // shift when an article has no avatar.
                holder.avatar.setVisibility(View.INVISIBLE);
            }
            else
            {
                holder.avatar.setVisibility(View.VISIBLE);
                if (!article.avatar.equals(holder.avatar.getTag()))
                {
                    activity.loadImage(article.avatar, holder.avatar);
                    holder.avatar.setTag(article.avatar);
                }
            }
            // A recycled holder still holds the previous article's comment views, so they are
            // cleared before the current comments are added.
            holder.commentsLayout.removeAllViews();
            for (Comment comment : article.relatedItems)
            {
                CommentListItem commentListItem = new CommentListItem(activity);
                commentListItem.bindComment(comment.getUserName(), comment.getContent(), comment.getReplyTo());
                holder.commentsLayout.addView(commentListItem);
            }
        }
    }

    /**
     * Takes an adapter position, which is also the index into items.
     */
    void refreshItem(int position)
    {
        notifyItemChanged(position);
    }

    void reset()
    {
        notifyDataSetChanged();
    }
}
