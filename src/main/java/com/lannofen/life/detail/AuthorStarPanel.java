/*
 * Builds the content view of a dialog that introduces an article's author. The header is filled
 * from the article at once, while the author's totals and one other recent article arrive later.
 * getView inflates the layout, binds what is known, and starts a LoadStarTask for the author uin
 * unless recent articles are already held. The task writes articleCount, viewCount, recentArticles
 * and loading back into this panel and then calls refreshViews, which rebinds everything from
 * those fields. cancelLoad stops a pending task.
 */
package com.lannofen.life.detail;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.orhanobut.dialogplus.ViewHolder;
import com.lannofen.life.R;
import com.lannofen.life.common.ui.ImageLoaders;
import com.lannofen.life.home.model.Article;
import com.lannofen.life.me.model.Gender;
import com.lannofen.life.util.StringUtils;
import com.lannofen.life.util.TaskUtils;

import java.util.ArrayList;
import java.util.List;

public class AuthorStarPanel extends ViewHolder {
	protected Context context = null;
	protected Article article = null;
	
	/**
	 * Totals and the recent article list are filled by LoadStarTask. recentArticles stays null
	 * until a successful load, and getView uses that to decide whether to start a request.
	 */
	int articleCount = 0;
	int viewCount = 0;
	/**
	 * Starts true so the first refreshViews runs the spinner; the task clears it when it finishes
	 * or is cancelled.
	 */
	boolean loading = true;
	List<Article> recentArticles = null;
	
	/**
	 * Only one load task is kept; getView cancels the previous one before starting another.
	 */
	private LoadStarTask loadTask = null;
	
	public AuthorStarPanel(Context context, Article article) {
		super(R.layout.dialog_news_author_star);
		
		this.context = context;
		this.article = article;
	}
	
	/**
	 * Views are bound before the task starts, so the spinner is already running while the request
	 * is in flight. If getView runs again after a successful load, the stored list is reused and
	 * no request is made.
	 */
	@Override
	public View getView(LayoutInflater inflater, ViewGroup container) {
		View dialogContentView = super.getView(inflater, container);
		
		refreshViews();
		
		if (recentArticles == null && article != null) {
			TaskUtils.cancelTask(loadTask);
			loadTask = new LoadStarTask(this);
			loadTask.execute(article.authorUin);
		}
		
		return dialogContentView;
	}
	
	/**
	 * Fills the author header from the article and does nothing for a null article. An empty tag
	 * is hidden with INVISIBLE, so it keeps its space, while an empty level or location uses GONE
	 * and collapses.
	 */
	protected void bindAuthor(Article article, View view) {
		if (article != null) {
			ImageView avatarView = (ImageView) view.findViewById(R.id.author_avatar);
			avatarView.setOnClickListener(new AuthorClickListener(this, article));
            ImageLoaders.displayImage(article.avatar, avatarView);
			
            TextView tagView = (TextView) view.findViewById(R.id.author_tag);
            if (StringUtils.isNotEmpty(article.authorTag)) {
            	tagView.setVisibility(View.VISIBLE);
            	tagView.setText(article.authorTag);
            }
            else {
            	tagView.setVisibility(View.INVISIBLE);
            }
            
            // The more button is hidden in this dialog whenever an article is bound.
            view.findViewById(R.id.more).setVisibility(View.INVISIBLE);
            ((TextView) view.findViewById(R.id.name)).setText(article.authorName);
            Gender.showGenderIcon((ImageView) view.findViewById(R.id.gender), article.gender);
            
            TextView levelView = (TextView) view.findViewById(R.id.level_name);
            if (StringUtils.isNotEmpty(article.level)) {
            	levelView.setVisibility(View.VISIBLE);
            	levelView.setText(article.level);
            }
            else {
            	levelView.setVisibility(View.GONE);
            }
            
            TextView locationView = (TextView) view.findViewById(R.id.location);
            if (StringUtils.isNotEmpty(article.location)) {
            	locationView.setVisibility(View.VISIBLE);
            	locationView.setText(article.location);
            }
            else {
            	locationView.setVisibility(View.GONE);
            }
            
            ((TextView) view.findViewById(R.id.announce)).setText(article.source);
		}
	}
	
	/**
	 * Rebuilds the whole view from the panel fields, so both getView and the task can call it.
	 * While loading, it only makes sure the frame animation runs. After loading, it stops the
	 * animation and shows the stats and articles only if at least one recent article remains.
	 */
	protected void refreshViews() {
		View view = this.getInflatedView();
		
		// Apply
		view.findViewById(R.id.apply).setOnClickListener(new ApplyClickListener(this));
		
		if (view != null) {
			// Author
			bindAuthor(article, view);
			
			// Loading animation
			ImageView loadingView = (ImageView) view.findViewById(R.id.loading);
			AnimationDrawable loadingAnim = (AnimationDrawable) loadingView.getDrawable();
			if (loading) {
				if (!loadingAnim.isRunning()) {
					loadingAnim.start();
				}
			}
			else {
				if (loadingAnim.isRunning()) {
					loadingAnim.stop();
				}
				
				// With nothing loaded the spinner keeps its space. When articles exist it is
				// collapsed just below.
				loadingView.setVisibility(View.INVISIBLE);
				
				if (recentArticles != null && recentArticles.size() > 0) {
					loadingView.setVisibility(View.GONE);
					
					view.findViewById(R.id.star_articles).setVisibility(View.VISIBLE);
					View starNumbersView = view.findViewById(R.id.star_numbers);
					TextView numTextView, labelTextView;
					// The number row appears when either count is positive. For example, 0
					// articles and 15 views still shows it, reading "0篇" and "15".
					if (viewCount > 0 || articleCount > 0) {
						starNumbersView.setVisibility(View.VISIBLE);
						
						View articleCountView = starNumbersView.findViewById(R.id.star_numbers_article);
						numTextView = (TextView) articleCountView.findViewById(R.id.star_numbers_value);
						numTextView.setText(articleCount + "篇");
						labelTextView = (TextView) articleCountView.findViewById(R.id.star_numbers_label);
						labelTextView.setText("文章总数");
						
						View viewCountView = starNumbersView.findViewById(R.id.star_numbers_viewed);
						numTextView = (TextView) viewCountView.findViewById(R.id.star_numbers_value);
						numTextView.setText(viewCount + "");
						labelTextView = (TextView) viewCountView.findViewById(R.id.star_numbers_label);
						labelTextView.setText("总浏览量");
					}
					else {
						starNumbersView.setVisibility(View.GONE);
					}
					
					if (recentArticles.size() > 0) {
						View articleView = view.findViewById(R.id.article_1);
						bindArticle(recentArticles.get(0), articleView);
					}
					
					// The second slot is hidden when only one article is available, and that is
					// always the case after LoadStarTask trims the list to one.
					View articleView = view.findViewById(R.id.article_2);
					if (recentArticles.size() > 1) {
						bindArticle(recentArticles.get(1), articleView);
					}
					else {
						articleView.setVisibility(View.GONE);
					}
				}
			}
		}
	}
	
	/**
	 * Binds one article row, and a null article hides the row. The row, the title and each visible
	 * image share one listener, so tapping any of them opens the same article.
	 */
	protected void bindArticle(Article article, View view) {
		if (view != null) {
			if (article == null) {
				view.setVisibility(View.GONE);
			}
			else {
				ArticleClickListener articleClickListener = new ArticleClickListener(this, article);
				view.setTag(article.id);
				view.setVisibility(View.VISIBLE);
				view.setOnClickListener(articleClickListener);
				
				TextView titleView = (TextView) view.findViewById(R.id.news_title);
				titleView.setText(article.title);
				titleView.setOnClickListener(articleClickListener);
				
				TextView tagView = (TextView) view.findViewById(R.id.news_tag);
				if (StringUtils.isNotEmpty(article.tag)) {
                	tagView.setVisibility(View.VISIBLE);
                	tagView.setText(article.tag);
                }
                else {
                	tagView.setVisibility(View.GONE);
                }
				
				// There are up to three thumbnails, and slot i shows only when the article has at
				// least i+1 image URLs. For example, two images show slots 0 and 1 and leave slot
				// 2 INVISIBLE; URLs after the third are ignored.
				ImageView[] imageViews = new ImageView[] { 
						(ImageView) view.findViewById(R.id.image_1), 
						(ImageView) view.findViewById(R.id.image_2), 
						(ImageView) view.findViewById(R.id.image_3),
				};
				List<String> imgs = article.imgs;
				// A null image list is treated as empty, which hides all three slots.
				if (imgs == null) {
					imgs = new ArrayList<String>();
				}
				for (int i = 0; i < 3; i++) {
					if (i+1 > imgs.size()) {
						imageViews[i].setVisibility(View.INVISIBLE);
					}
					else {
						imageViews[i].setVisibility(View.VISIBLE);
						imageViews[i].setOnClickListener(articleClickListener);
						ImageLoaders.displayImage(imgs.get(i), imageViews[i]);
					}
				}
			}
		}
	}
	
	/**
	 * If the task had not finished, cancelling leads to onCancelled, which clears loading and
	 * refreshes the views.
	 */
	public void cancelLoad() {
		TaskUtils.cancelTask(loadTask);
	}
	
}
