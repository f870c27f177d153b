/*
 * Base for the article body sections of the detail screen. It holds the activity, the article and
 * a cached share bitmap, and leaves author binding, content binding and the share URL to
 * subclasses. It supplies defaults for the title, share image, back handling and activity results.
 */
package com.lannofen.life.detail;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewStub;
import android.widget.LinearLayout;

import com.lannofen.life.R;
import com.lannofen.life.home.model.Article;

public abstract class NewsDetailSection {

	// 消息类型
	private int type = 1;
	
	// 数据包
	protected Article news = null;
	
	protected Activity activity = null;
	
	// 被分享图
	protected Bitmap shareImage = null;

	public NewsDetailSection(Activity activity, int type, Article news) {
		this.activity = activity;
		this.type = type;
		this.news = news;
	}
	
	public String getTitle() {
		return (news != null ? news.title : "");
	}

	/**
	 * 返回分享所用的链接，由子类实现
	 */
	public abstract String getShareUrl();

	public String getShareTitle() {
		return (news != null ? news.title : "");
	}
	
	// 分享用的图片，默认使用内置图
	public Bitmap getShareImage() {
		// Decoded from the default icon only when no subclass filled the cache; later calls return
		// the same bitmap until release.
		if (shareImage == null) {
			shareImage = BitmapFactory.decodeResource(activity.getResources(), R.drawable.icon_share_default);
		}

		return shareImage;
	}
	
	public abstract void bindAuthor(View authorView);

	public abstract void bindContent(View contentView);
	public boolean canGoBack() {
		return false;
	}
	
	/**
	 * 释放与该对象相关的一些控件和资源
	 */
	public void release() {
		if (shareImage != null && !shareImage.isRecycled()) {
			shareImage.recycle();
			// Nulled after recycling so that a later getShareImage decodes a fresh bitmap instead
			// of returning a recycled one.
			shareImage = null;
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
	}
	
	/**
	 * 若传入的是ViewStub，则以指定布局展开并返回展开后的视图
	 */
	protected View inflateLayout(View stub, int layoutResource) {
		// A ViewStub is replaced by the given layout at full width and wrapped height, and the
		// inflated view is returned; any other view is returned unchanged.
		if (stub != null && stub instanceof ViewStub) {
			ViewStub view = (ViewStub) stub;
			
			view.setLayoutResource(layoutResource);
			view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			stub = view.inflate();
		}
		
		return stub;
	}
}
