/*
 * A list row that shows one comment, either a top-level comment or an indented reply. It inflates
 * its layout once and refills its views on each setComment call, so the row can be reused. onClick
 * routes taps by view id: the like icon and count go to onLikeClick, the author block opens the
 * author's profile through LinkRouter, and any other tap goes to onCommentClick. onDraw paints a
 * one-pixel top border above top-level comments.
 */
package com.lannofen.life.common.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lannofen.life.R;
import com.lannofen.life.common.ui.comment.Comment;
import com.lannofen.life.common.ui.comment.CommentAuthor;
import com.lannofen.life.me.model.Gender;
import com.lannofen.life.util.LinkRouter;
import com.lannofen.life.util.TaskUtils;

public class CommentItemView extends RelativeLayout implements View.OnClickListener {

	private ImageView avatarView;
	private TextView nameView;
	private ImageView genderView;
	private TextView locationView;
	private TextView targetUserView;
	private TextView levelView;
	private TextView timeView;
	private TextView contentView;
	private TextView likeCountView;
	private ImageView likeIconView;
	private ImageView commentIconView;
	/**
	 * Comment currently shown; null until setComment runs, and clicks before then pass null to the
	 * listener.
	 */
	private Comment comment;
	private CommentItemListener listener;
	
	/**
	 * Pixel dimensions read from resources in initView; the initial values hold only until then.
	 */
	private int padding = 0;
	private int childIndent = 0;
	private int borderWidth = 2;
	/**
	 * Integer half of borderWidth, so a 1-pixel border gives 0.
	 */
	private int halfBorderWidth = 1;
	
	
	
	public CommentItemView(Context context) {
		super(context);
		
		initView(context);
	}
	
	
	protected void initView(Context context) {
		// Attaches the layout's children directly to this RelativeLayout, so the findViewById
		// calls below search it.
		LayoutInflater.from(context).inflate(R.layout.view_comment_item, this, true);
		this.setBackgroundResource(R.drawable.selector_list_item);
		this.setDuplicateParentStateEnabled(false);
		
		Resources res = getResources();
		padding = res.getDimensionPixelSize(R.dimen.comment_padding);
		childIndent = res.getDimensionPixelSize(R.dimen.comment_child_indent);
		borderWidth = res.getDimensionPixelSize(R.dimen.dp_1);
		halfBorderWidth = borderWidth / 2;
		
		// Uniform padding at first; setComment later replaces the left and top values per comment
		// kind.
		this.setPadding(padding, padding, padding, padding);
		View userLayout = findViewById(R.id.user_layout);
		this.avatarView = (ImageView)userLayout.findViewById(R.id.avatar);
		this.nameView = (TextView)userLayout.findViewById(R.id.name);
		this.genderView = (ImageView)userLayout.findViewById(R.id.gender);
		this.locationView = (TextView)userLayout.findViewById(R.id.location);
		this.levelView = (TextView)userLayout.findViewById(R.id.level_name);
		this.targetUserView = (TextView)findViewById(R.id.target_user);
		this.timeView = (TextView)findViewById(R.id.comment_time);
		this.contentView = (TextView)findViewById(R.id.comment_text);
		this.likeCountView = (TextView)findViewById(R.id.comment_like_count);
		this.likeIconView = (ImageView)findViewById(R.id.comment_like_count_icon);
		this.commentIconView = (ImageView)findViewById(R.id.comment_comment_icon);
		
		
		// All four views share this one handler, and onClick tells them apart by view id.
		userLayout.setOnClickListener(this);
		this.likeIconView.setOnClickListener(this);
		this.likeCountView.setOnClickListener(this);
		this.setOnClickListener(this);
	}
	
	
	
	/**
	 * Null or empty URLs are skipped, so a reused row keeps the avatar bitmap it showed before.
	 */
	public void loadAvatar(String imgUrl, ImageView avatarView) {
		if (!TextUtils.isEmpty(imgUrl)) {
			ImageLoaders.displayImage(imgUrl, avatarView);
		}
	}
	
	
	
	@Override
	public void onClick(View view) {
		// The icon and the count both count as a like tap; setComment shows them only for
		// top-level comments.
		if (view.getId() == R.id.comment_like_count_icon || view.getId() == R.id.comment_like_count) {
			// Like the comment
			if (this.listener != null) {
				this.listener.onLikeClick(this, comment);
			}
			
			return ;
		} else if (view.getId() == R.id.user_layout) {
			// Open the user profile
			CommentAuthor author = comment != null ? comment.getAuthor() : null;
			if (author != null) {
				LinkRouter.openProfile(this.getContext(), author.getId());
			}
			
			return ;
		}
		
		// Any other view, including the row itself, counts as a tap on the comment.
		if (this.listener != null) {
			this.listener.onCommentClick(this, comment);
		}
	}
	
	
	@Override
	protected void onDraw(Canvas canvas) {
		if (comment != null) {
			
			final boolean isParent = comment.isParentNode();
			final boolean hasDecendents = comment.hasReplies();
			final boolean isLastChild = comment.isLastChild();
			int height = getHeight();
			
			int x = (avatarView.getMeasuredWidth() / 2) + (avatarView.getLeft() + padding);
			int y = avatarView.getTop();
			
			Resources res = this.getResources();
			int solidColor = res.getColor(R.color.border_color);
			
			Paint paint = new Paint();
			paint.setColor(solidColor);
			
			if (isParent) {
				// Draw a solid line in the top
				canvas.drawRect(0, 0, getWidth(), 1, paint);
			}
		}
		
		super.onDraw(canvas);
	}
	
	
	/**
	 * Refills every view for the given comment; a null comment only clears the stored reference
	 * and leaves the old texts on screen.
	 */
	public void setComment(Comment comment) {
		this.comment = comment;
		if (comment != null) {
			// This flag chooses between the full top-level layout and the compact indented reply
			// layout in every step below.
			boolean isParent = comment.isParentNode();
			
			CommentAuthor author = comment.getAuthor();
			if (author != null) {
				loadAvatar(author.getAvatar(), avatarView);
				this.nameView.setText(author.getNickname());
				Gender gender = author.getGender();
				// An unknown or null gender hides the icon, so a reused row does not keep the last
				// one.
				if (Gender.MALE == gender) {
					// Male
					genderView.setVisibility(View.VISIBLE);
					genderView.setImageResource(R.drawable.boy);
				} else if (Gender.FEMALE == gender) {
					genderView.setVisibility(View.VISIBLE);
					genderView.setImageResource(R.drawable.girl);
				} else {
					genderView.setVisibility(View.GONE);
				}
				
				// City and intro appear only for top-level authors and only when non-empty.
				if (isParent) {
					this.locationView.setText(author.getCity());
					this.locationView.setVisibility(TextUtils.isEmpty(author.getCity()) ? View.GONE : View.VISIBLE);
					
					this.levelView.setText(author.getIntro());
					this.levelView.setVisibility(TextUtils.isEmpty(author.getIntro()) ? View.GONE : View.VISIBLE);
				} else {
					this.locationView.setVisibility(View.GONE);
					this.levelView.setVisibility(View.GONE);
				}
			}
			
			// Replies are shifted right by childIndent; for example, padding 12 px and indent 40
			// px give a left padding of 52 px.
			this.setPadding(isParent ? padding : padding + childIndent, padding, padding, padding);
			
			this.commentIconView.setVisibility(isParent ? View.VISIBLE : View.GONE);
			this.likeCountView.setVisibility(isParent ? View.VISIBLE : View.GONE);
			this.likeIconView.setVisibility(isParent ? View.VISIBLE : View.GONE);
			
			// A reused row keeps no old reply target.
			this.targetUserView.setText("");
			if (isParent) {
				boolean isLiked = comment.isLiked();
				likeIconView.setImageResource(isLiked ? R.drawable.icon_news_support_pressed : R.drawable.icon_news_support);
				Resources res = getResources();
				int activeColor = res.getColor(R.color.news_red);
				int inactiveColor = res.getColor(R.color.news_gray);
				likeCountView.setTextColor(isLiked ? activeColor : inactiveColor);
				// Appending "" turns the count into text, for example 7 becomes "7".
				likeCountView.setText(comment.getLikeCount() + "");
			} else {
				// Replies also drop their top padding, keeping the left indent set above.
				this.setPadding(getPaddingLeft(), 0, getPaddingRight(), getPaddingBottom());
				if (!TextUtils.isEmpty(comment.getReplyTo())) {
					// The target line is the comment_target string followed directly by the reply
					// name.
					this.targetUserView.setText(getContext().getString(R.string.comment_target) + comment.getReplyTo());
				}
			}
			
			this.timeView.setText(TaskUtils.formatTime(comment.getTimestamp()));
			this.contentView.setText(comment.getContent());
			
			// Requests a redraw so onDraw re-evaluates the top border for the new comment.
			invalidate();
		}
	}
	
	
	/**
	 * This overload takes a CommentItemListener, so the setOnClickListener(this) call in initView
	 * still resolves to View's own version.
	 */
	public void setOnClickListener(CommentItemListener listener) {
		this.listener = listener;
	}

}
