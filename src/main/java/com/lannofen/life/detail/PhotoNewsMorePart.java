/*
 * Detail section for a photo news item. It shows the title and every non-empty image, builds an
 * author header with a tag and a more button, and supplies share data. Tapping the avatar opens
 * the author's profile. The more button shows an AuthorStarPanel in a top-anchored DialogPlus; the
 * panel is built once and then reused. The share image and URL are derived from the current news
 * model.
 */
package com.lannofen.life.detail;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannofen.life.App;
import com.lannofen.life.R;
import com.lannofen.life.common.ui.ImageLoaders;
import com.lannofen.life.home.model.Article;
import com.lannofen.life.me.model.Gender;
import com.lannofen.life.me.model.Profile;
import com.lannofen.life.util.LinkRouter;
import com.lannofen.life.util.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.orhanobut.dialogplus.DialogPlus;

import java.util.List;

/**
 * 专题自拍新闻内容页面
 */
public class PhotoNewsMorePart extends NewsDetailSection implements
		View.OnClickListener {
	/**
	 * Created on the first more click and kept, so later clicks reuse the same panel instance.
	 */
	protected AuthorStarPanel morePopup = null;

	public PhotoNewsMorePart(Activity activity, Article model) {
		super(activity, 3, model);
	}

	@Override
	public void bindContent(View parent) {
		View content = inflateLayout(parent,
				R.layout.view_news_content_photo);
		if (content != null) {
			TextView title = (TextView) content
					.findViewById(R.id.news_title);
			title.setText(news.title);
			List<String> attachments = news.imgs;
			// Images are appended only when the inflated content is a ViewGroup; otherwise only
			// the title is set.
			if (attachments != null && content instanceof ViewGroup) {
				ViewGroup contentLayout = (ViewGroup) content;
				// Each non-empty URL adds one ImageView in list order, with 25 pixels of bottom
				// padding; adjustViewBounds lets the view's size follow the image's aspect ratio.
				for (String attachment : attachments) {
					if (StringUtils.isNotEmpty(attachment)) {
						ImageView attachmentImg = new ImageView(
								content.getContext());
						attachmentImg.setScaleType(ImageView.ScaleType.FIT_XY);
						attachmentImg.setPadding(0, 0, 0, 25);
						attachmentImg.setAdjustViewBounds(true);
						contentLayout.addView(attachmentImg);
						ImageLoaders.displayImage(attachment, attachmentImg);
					}
				}
			}
		}
	}

	@Override
	public String getTitle() {
		// The title is the signed-in account's name, not the article's title.
		Profile account = App.getInstance().getAccount();
		return account.getName();
	}

	@Override
	public void bindAuthor(View parent) {
		View layout = inflateLayout(parent, R.layout.view_user_big);
		if (layout != null) {
			ImageView avatar = (ImageView) layout
					.findViewById(R.id.author_avatar);
			avatar.setOnClickListener(this);
			ImageLoaders.displayImage(news.avatar,
					avatar);
			TextView nameTag = (TextView) layout
					.findViewById(R.id.author_tag);
			// An empty tag hides the label with INVISIBLE, which keeps its space in the layout.
			if (StringUtils.isNotEmpty(news.authorTag)) {
				nameTag.setText(news.authorTag);
				nameTag.setVisibility(View.VISIBLE);
			} else {
				nameTag.setVisibility(View.INVISIBLE);
			}
			View right = layout.findViewById(R.id.more);
			right.setVisibility(View.VISIBLE);
			right.setOnClickListener(this);
			View userLayout = layout.findViewById(R.id.user_layout);
			// The avatar inside user_layout is hidden because author_avatar already shows the
			// author's picture.
			View author_avatar = userLayout
					.findViewById(R.id.avatar);
			author_avatar.setVisibility(View.GONE);
			TextView author = (TextView) userLayout.findViewById(R.id.name);
			author.setText(news.authorName);
			Gender.showGenderIcon(
					(ImageView) userLayout.findViewById(R.id.gender),
					news.gender);
			TextView level = (TextView) userLayout
					.findViewById(R.id.level_name);
			level.setVisibility(View.VISIBLE);
			level.setText(news.level);
			TextView location = (TextView) userLayout
					.findViewById(R.id.location);
			location.setVisibility(View.VISIBLE);
			location.setText(news.location);

		}
	}

	@Override
	public Bitmap getShareImage() {
		// The first image is loaded synchronously at 120x120 and kept in shareImage, blocking the
		// calling thread; if the load returns null it is tried again on the next call.
		if (shareImage == null && news != null) {
			List<String> attachments = news.imgs;
			if (attachments != null && attachments.size() > 0) {
				shareImage = ImageLoader.getInstance().loadImageSync(
						attachments.get(0), new ImageSize(120, 120));
			}
		}
		return super.getShareImage();
	}

	@Override
	public String getShareUrl() {
		// Builds the share link from the news id and the app's areaId; with no news it returns an
		// empty string.
		if (news != null) {
			return "http://api.example/html/town/selfDetail.html?n="
					+ news.id + "&a="
					+ App.getInstance().areaId;
		}
		return "";
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.author_avatar) {
			if (news != null) {
				LinkRouter.openProfile(activity, news.authorUin);
			}
		} else if (id == R.id.more) {
			if (news != null) {
				if (morePopup == null) {
					morePopup = new AuthorStarPanel(activity, news);
				}
				DialogPlus.newDialog(activity).setContentHolder(morePopup).setGravity(Gravity.TOP)
						.create().show();
			}
		}
	}
}
