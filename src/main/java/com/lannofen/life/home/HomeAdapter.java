/*
 * Binds the home list. Position 0 is a header showing articles[0] (the headline), the last
 * position is a loading footer, and the positions between them are rows for articles[1..size-1].
 * The list is read from home.articles on every call, so HomeFragment can change what is shown by
 * reassigning that field and calling notifyDataSetChanged. The headline's hot flag decides both
 * whether the header shows its input box and whether the footer collapses.
 */
package com.lannofen.life.home;

import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lannofen.life.App;
import com.lannofen.life.R;
import com.lannofen.life.common.ui.HomeHeaderView;
import com.lannofen.life.home.model.Article;
import com.lannofen.life.me.model.Gender;
import com.lannofen.life.util.StringUtils;
import com.lannofen.life.util.TaskUtils;

class HomeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	final HomeFragment home;

	HomeAdapter(HomeFragment home) {
		this.home = home;
	}
	
	@Override
	public int getItemCount() {
		// One slot more than the list. With 4 articles the count is 5: position 0 is the header, 1
		// to 3 are rows and 4 is the footer. An empty list gives a count of 1, a lone header.
		return home.articles.size() + 1;
	}
	
	@Override
	public int getItemViewType(int position) {
		if (position == 0) {
			return 0;
		} else {
			// position+1 < count means this is not the last slot. With one article (count 2),
			// position 1 is already the footer, so no article rows appear.
			if ((position + 1) < this.getItemCount()) {
				return 1;
			} else {
				return 2;
			}
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder holder = null;

		// Only the three types returned by getItemViewType are handled.
		if (viewType == 1) {
			View view = LayoutInflater.from(this.home.getActivity()).inflate(
					R.layout.article_item, parent, false);
			holder = new ArticleViewHolder(this.home, view);
		} else if (viewType == 0) {
			// The header view is constructed in code rather than inflated.
			holder = new HeaderViewHolder(this.home, new HomeHeaderView(
					this.home.getActivity()));
		} else if (viewType == 2) {
			View view = LayoutInflater.from(this.home.getActivity()).inflate(
					R.layout.home_loader, parent, false);
			holder = new FooterViewHolder(this.home, view);
		}

		return holder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		if (holder instanceof ArticleViewHolder) {
			// position indexes articles directly because index 0, the headline, belongs to the
			// header.
			Article articlePo = home.articles.get(position);
			ArticleViewHolder viewHolder = (ArticleViewHolder) holder;

			String title = articlePo.title;
			Paint paint = new Paint();
			// 字体大小
			paint.setTextSize(TaskUtils.spToPx(this.home.activity, 16));
			float titleLength = paint.measureText(title);
			int fixedDp = 35 + 16;
			int fixedPx = TaskUtils.dpToPx(this.home.activity, fixedDp);

			Paint descPaint = new Paint();
			descPaint.setTextSize(TaskUtils.spToPx(this.home.activity, 10));
			float descLength = descPaint
					.measureText(articlePo.viewCount + articlePo.tag);
			// Estimated width of title and description on one line: the title at 16sp, a fixed
			// 51dp, and the view count plus tag at 10sp. For example, title 900px + fixed 150px +
			// description 60px = 1110px, which exceeds a 1080px screenWidth, so the title gets two
			// lines.
			float length = titleLength + fixedPx + descLength;

			// 一行放不下标题和描述时显示两行
			if (this.home.screenWidth < length) {

				viewHolder.titleView.setLines(2);

			} else {
				viewHolder.titleView.setLines(1);
			}
			viewHolder.titleView.setText(articlePo.title);
			viewHolder.numView.setText(articlePo.viewCount + "");
			viewHolder.tagView.setText(articlePo.tag);
			viewHolder.nameView.setText(articlePo.authorName);
			if (StringUtils.isEmpty(articlePo.avatar)) {
				// INVISIBLE keeps the avatar's space in the row.
				viewHolder.avatar.setVisibility(View.INVISIBLE);
			} else {
				viewHolder.avatar.setVisibility(View.VISIBLE);
				// The view tag holds the URL last loaded into this recycled view, so the same
				// avatar is not loaded again.
				if (!articlePo.avatar.equals(viewHolder.avatar.getTag())) {
					home.loadImage(articlePo.avatar, viewHolder.avatar);
					viewHolder.avatar.setTag(articlePo.avatar);
				}
			}

			viewHolder.levelView.setText(articlePo.level);
			viewHolder.districtView.setText(articlePo.location);

			if ((Gender.MALE == articlePo.gender)) {
				viewHolder.genderView.setVisibility(View.VISIBLE);
				viewHolder.genderView.setImageResource(R.drawable.boy);
			} else if (Gender.FEMALE == articlePo.gender) {
				viewHolder.genderView.setVisibility(View.VISIBLE);
				viewHolder.genderView.setImageResource(R.drawable.girl);
			} else {
				// Gender values other than MALE and FEMALE hide the icon entirely.
				viewHolder.genderView.setVisibility(View.GONE);
			}

			// All three images are hidden first so a recycled row does not keep old images. Each
			// is shown again below only when its URL is non-empty.
			viewHolder.image1.setVisibility(View.INVISIBLE);
			viewHolder.image2.setVisibility(View.INVISIBLE);
			viewHolder.image3.setVisibility(View.INVISIBLE);
			// Types 1 and 6 use the image row. imgs index 0 goes to image1, index 1 to image2, and
			// any later index to the image3 branch.
			if (articlePo.displayType == 1 || articlePo.displayType == 6) {
				viewHolder.articleLayout.setVisibility(View.VISIBLE);
				viewHolder.activityView.setVisibility(View.GONE);
				viewHolder.webSummaryView.setVisibility(View.GONE);
				for (int i = 0; i < articlePo.imgs.size(); i++) {
					if (i == 0) {
						if (!articlePo.imgs.get(0).equals(
								viewHolder.image1.getTag())) {
							home.loadImage(articlePo.imgs.get(0),
									viewHolder.image1);
							Log.i("loadNew", "articlePo i=" + i
									+ articlePo.title + articlePo.imgs.get(i));
							viewHolder.image1.setTag(articlePo.imgs.get(0));
						}
						if (StringUtils.isEmpty(articlePo.imgs.get(0))) {
							viewHolder.image1.setVisibility(View.INVISIBLE);
						} else {
							viewHolder.image1.setVisibility(View.VISIBLE);

						}
					} else if (i == 1) {
						if (!articlePo.imgs.get(1).equals(
								viewHolder.image2.getTag())) {
							home.loadImage(articlePo.imgs.get(1),
									viewHolder.image2);
							Log.i("loadNew", "articlePo i=" + i
									+ articlePo.title + articlePo.imgs.get(i));
							viewHolder.image2.setTag(articlePo.imgs.get(1));
						}
						if (StringUtils.isEmpty(articlePo.imgs.get(1))) {
							viewHolder.image2.setVisibility(View.INVISIBLE);
						} else {
							viewHolder.image2.setVisibility(View.VISIBLE);

						}

					} else {
						if (!articlePo.imgs.get(2).equals(
								viewHolder.image3.getTag())) {
							home.loadImage(articlePo.imgs.get(2),
									viewHolder.image3);
							Log.i("loadNew", "articlePo i=" + i
									+ articlePo.title + articlePo.imgs.get(i));

							viewHolder.image3.setTag(articlePo.imgs.get(2));
						}
						if (StringUtils.isEmpty(articlePo.imgs.get(2))) {
							viewHolder.image3.setVisibility(View.INVISIBLE);
						} else {
							viewHolder.image3.setVisibility(View.VISIBLE);

						}

					}
				}
			} else if (articlePo.displayType == 2) {
				viewHolder.articleLayout.setVisibility(View.GONE);
				viewHolder.webSummaryView.setVisibility(View.GONE);
				viewHolder.activityView.setVisibility(View.VISIBLE);
				// Type 2 shows only the first image as a banner. There is no tag check here, so it
				// is loaded again on every bind.
				if (articlePo.imgs.size() > 0) {
					home.loadImage(articlePo.imgs.get(0),
							viewHolder.activityView);
				}
			} else if (articlePo.displayType == 5) {
				viewHolder.articleLayout.setVisibility(View.GONE);
				viewHolder.activityView.setVisibility(View.GONE);
				// Type 5 shows a web summary: the first image plus the brief text.
				viewHolder.webSummaryView.setVisibility(View.VISIBLE);
				if (articlePo.imgs.size() > 0) {
					home.loadImage(articlePo.imgs.get(0), viewHolder.summaryImage);
				}
				viewHolder.briefView.setText(articlePo.brief);
			}

		} else if (holder instanceof HeaderViewHolder) {
			// The header is bound only when the list holds index 0; with an empty list it keeps
			// what it showed before.
			if (home.articles.size() > position) {
				Article articlePo = home.articles.get(position);
				HeaderViewHolder viewHolder = (HeaderViewHolder) holder;
				// Header text is the area name followed by the headline's view count and title.
				this.home.header.updateHeader(App.getInstance().areaName
						+ "头条", articlePo.viewCount, articlePo.title);
				this.home.header.setWeatherInfo(articlePo.weather.iconUrl,
						articlePo.weather.description + articlePo.weather.temperature + "℃");
				Log.i("homeheader", "homeheader" + articlePo.blackboard);
				this.home.header.setBarrageComments(articlePo.blackboard);
				// hot is set by HomeFragment.applyHeaderState: true while the header is expanded,
				// false when it collapses.
				if (articlePo.hot) {
					this.home.header.showInputBox();
				} else {
					this.home.header.hideInputBox();
				}

			}
		} else if (holder instanceof FooterViewHolder) {
			// A footer exists only when the list has at least one article, so index 0 is present.
			Article articlePo = home.articles.get(0);
			Log.i("homeheader", "footer bind:" + articlePo.hot);
			FooterViewHolder viewHolder = (FooterViewHolder) holder;
			// While the headline is hot the footer is hidden with zero height; otherwise it is
			// visible at 80dp.
			if (articlePo.hot) {
				home.footer.setVisibility(View.GONE);
				home.footer.getLayoutParams().height = 0;
			} else {
				home.footer.setVisibility(View.VISIBLE);
				home.footer.getLayoutParams().height = TaskUtils.dpToPx(
						this.home.activity, 80);
			}

		}
	}

}
