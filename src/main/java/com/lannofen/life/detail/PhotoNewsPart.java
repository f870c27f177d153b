/*
 * Detail section for a photo news item. It renders the title with every non-empty image, an author
 * header with avatar, gender, level, location and publish time, and supplies share data. Tapping
 * the avatar opens the author's profile.
 */
package com.lannofen.life.detail;

import android.app.Activity;
import android.graphics.Bitmap;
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

import java.util.List;

/**
 * 
 * 自拍新闻内容的界面
 * 
 */
public class PhotoNewsPart extends NewsDetailSection implements
		View.OnClickListener {

	public PhotoNewsPart(Activity activity, Article model) {
		super(activity, 2, model);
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
			// Without a ViewGroup root or an image list, only the title is filled.
			if (attachments != null && content instanceof ViewGroup) {
				ViewGroup contentLayout = (ViewGroup) content;
				// Each non-empty URL becomes one ImageView appended in list order with 25 pixels
				// of bottom padding; empty entries are skipped.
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
		// Returns the signed-in account's name rather than anything from the article.
		Profile account = App.getInstance().getAccount();
		return account.getName();
	}

	@Override
	public void bindAuthor(View parent) {
		// Unlike the topic variant, the avatar here is R.id.avatar inside view_news_author, so
		// onClick checks that id.
		View layout = inflateLayout(parent,
				R.layout.view_news_author);
		if (layout != null) {
			ImageView avatar = (ImageView) layout
					.findViewById(R.id.avatar);
			avatar.setOnClickListener(this);
			ImageLoaders.displayImage(news.avatar,
					avatar);
			TextView author = (TextView) layout.findViewById(R.id.name);
			author.setText(news.authorName);
			Gender.showGenderIcon(
					(ImageView) layout.findViewById(R.id.gender), news.gender);
			TextView level = (TextView) layout
					.findViewById(R.id.level_name);
			level.setVisibility(View.VISIBLE);
			level.setText(news.level);
			TextView location = (TextView) layout
					.findViewById(R.id.location);
			location.setVisibility(View.VISIBLE);
			location.setText(news.location);
			TextView date = (TextView) layout.findViewById(R.id.news_time);
			date.setText(news.publishTime);
		}
	}

	@Override
	public Bitmap getShareImage() {
		// Loads the first image synchronously at 120x120 into shareImage once; a null load is
		// retried on a later call.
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
		if (news != null) {
			// Same link form as the other photo section, plus an extra tag parameter; with no news
			// the URL is empty.
			return "http://api.example/html/town/selfDetail.html?n="
					+ news.id + "&a="
					+ App.getInstance().areaId + "&tag=自拍";
		}
		return "";
	}

	@Override
	public void onClick(View view) {
		// Only avatar clicks are handled, and only once news is set.
		if (view.getId() == R.id.avatar) {
			if (news != null) {
				LinkRouter.openProfile(activity, news.authorUin);
			}
		}
	}
}
