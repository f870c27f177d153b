/*
 * Shows a text article inside the detail screen. bindContent fills the title, time and tag, then
 * loads either the article's external URL or its HTML body into a wrapped WebView. bindAuthor
 * fills the author block, whose avatar and "more" button route clicks back to onClick. The browser
 * and the lazily built author panel are kept as fields so that activity results, back navigation
 * and release can reach them later.
 */
package com.lannofen.life.detail;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.lannofen.life.App;
import com.lannofen.life.R;
import com.lannofen.life.common.ui.ImageLoaders;
import com.lannofen.life.home.model.Article;
import com.lannofen.life.me.model.Gender;
import com.lannofen.life.util.LinkRouter;
import com.lannofen.life.util.StringUtils;
import com.lannofen.life.web.WebkitActivity;
import com.lannofen.life.web.YZBrowser;
import com.orhanobut.dialogplus.DialogPlus;

import java.util.List;

public class NewsContentSection extends NewsDetailSection implements View.OnClickListener {
	
	protected YZBrowser browser = null;
	
	protected AuthorStarPanel moreMenu = null;

	public NewsContentSection(Activity activity, Article news) {
		super(activity, 1, news);
	}
	
	@Override
	public void bindContent(View contentStub) {
		View rootView = inflateLayout(contentStub, R.layout.view_news_content);
		// inflateLayout returns null only for a null stub, and then nothing is bound.
		if (rootView == null) {
			return;
		}
		
		// 初始化webview对象.
		WebView webView = (WebView) rootView.findViewById(R.id.webview);
		this.browser = new YZBrowser(this.activity, webView);
		
		TextView title = (TextView) rootView.findViewById(R.id.news_title);
		title.setText(news.title);
		TextView date = (TextView) rootView.findViewById(R.id.news_time);
		date.setText(news.publishTime);
		// 新闻标签
		TextView tag = (TextView) rootView.findViewById(R.id.news_tag);
		if (StringUtils.isNotEmpty(news.tag)) {
			tag.setVisibility(View.VISIBLE);
			tag.setText(news.tag);
		} else {
			tag.setVisibility(View.GONE);
		}
		
		// 外链类型直接加载原链接，其余加载正文内容
		if (news.displayType == 5) {
			// Only type 5 makes the original-link bar visible and clickable; other types render
			// news.content as UTF-8 HTML.
			this.browser.loadUrl(news.url);
			
			// 除了显示页面，提供一个按钮，允许用户进入原文
			View bottomArea = rootView.findViewById(R.id.original_link);
			bottomArea.setVisibility(View.VISIBLE);
			bottomArea.setOnClickListener(this);
		} else {
			this.browser.loadData("", news.content, "text/html", "utf-8", null);
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (this.browser != null) {
			browser.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void bindAuthor(View authorStub) {
		View authorView = inflateLayout(authorStub, R.layout.view_user_big);
		if (authorView == null) {
			return;
		}
		
		ImageView avatarView = (ImageView) authorView.findViewById(R.id.author_avatar);
		avatarView.setOnClickListener(this);
		ImageLoaders.displayImage(news.avatar, avatarView);
		
		// 作者标签
		TextView authorTagTextView = (TextView) authorView.findViewById(R.id.author_tag);
		
		if (StringUtils.isNotEmpty(news.authorTag)) {
			authorTagTextView.setText(news.authorTag);
			authorTagTextView.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE rather than GONE keeps the tag's space in the author layout, unlike the
			// news tag in bindContent, which collapses.
			authorTagTextView.setVisibility(View.INVISIBLE);
		}
		
		// 显示更多按钮
		View more = authorView.findViewById(R.id.more);
		more.setVisibility(View.VISIBLE);
		more.setOnClickListener(this);
		
		// 作者信息
		View userLayout = authorView.findViewById(R.id.user_layout);
		// 隐藏小头像
		userLayout.findViewById(R.id.avatar).setVisibility(View.GONE);
		
		((TextView) userLayout.findViewById(R.id.name)).setText(news.authorName);
		Gender.showGenderIcon((ImageView) userLayout.findViewById(R.id.gender), news.gender);
		
		TextView levelTextView = (TextView) userLayout.findViewById(R.id.level_name);
		levelTextView.setVisibility(View.VISIBLE);
		levelTextView.setText(news.level);
		
		TextView addressTextView = (TextView) userLayout.findViewById(R.id.location);
		addressTextView.setVisibility(View.VISIBLE);
		addressTextView.setText(news.location);
	}

	@Override
	public Bitmap getShareImage() {
		// 取第一张图片作为分享图
		if (shareImage == null && news != null) {
			// Fills the cached share image with the first article image, decoded synchronously at
			// 120 by 120 on the calling thread. The base method then decodes the default icon only
			// if this left it null, for instance when imgs is empty or the load yields null.
			List<String> array = news.imgs;
			if (array != null && array.size() > 0) {
				shareImage = ImageLoader.getInstance().loadImageSync(array.get(0), new ImageSize(120, 120));
			}
		}
		
		return super.getShareImage();
	}


	@Override
	public String getShareUrl() {
		// Type 5 shares news.url directly; other types share a page address built from news.id,
		// and a missing article yields an empty string.
		if (news != null) {
			// 外链类型，分享的也是原链接
			if (news.displayType == 5) {
				return news.url;
			} else {
				return "http://api.news.example/html/town/news.html?n=" + news.id;
			}
		} else {
			return "";
		}
	}
	
	// 资源释放
	@Override
	public void release() {
		// Destroys the browser and cancels the author panel's loading before the base class
		// recycles the share bitmap.
		if (this.browser != null) {
			browser.destroy();
		}
		
		if (moreMenu != null) {
			moreMenu.cancelLoad();
		}
		
		super.release();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.author_avatar && news != null) {
			LinkRouter.openProfile(this.activity, news.authorUin);
		} else if (id == R.id.more && news != null) {
			// The panel is built once per section and reused for every later tap on "more", each
			// time in a new dialog at the top.
			if (moreMenu == null) {
				moreMenu = new AuthorStarPanel(this.activity, news);
			}
			DialogPlus.newDialog(activity).setContentHolder(moreMenu).setGravity(Gravity.TOP).create().show();
		} else if (id == R.id.original_link && news != null) {
			// Opens the external page in WebkitActivity under the "url" extra; an empty URL is
			// ignored.
			if (StringUtils.isNotEmpty(news.url)) {
				Intent intent = new Intent(this.activity, WebkitActivity.class);
				intent.putExtra("url", news.url);
				this.activity.startActivity(intent);
			}
		}
	}

	@Override
	public boolean canGoBack() {
		// True when the browser handled the back press itself, which keeps the activity from
		// handling it.
		if (browser != null && browser.goBack())
			return true;

		return false;
	}
}
