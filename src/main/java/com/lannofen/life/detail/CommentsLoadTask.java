/*
 * Fetches one page of comments for a news item and keeps the activity's shared loadMoreState
 * paging in step. The page requested is the stored page index plus one. Only a successful reply
 * advances the index and recomputes hasNextPage. The response, or null on cancellation or a
 * missing id, always reaches activity.onCommentsLoaded.
 */
package com.lannofen.life.detail;

import android.os.AsyncTask;
import android.widget.Toast;

import com.lannofen.life.R;
import com.lannofen.life.common.ui.comment.Comment;
import com.lannofen.life.detail.response.CommentsResponse;
import com.lannofen.life.util.DeviceUtils;
import com.lannofen.life.util.HttpClient2;

import java.util.List;

import org.json.JSONObject;

/**
 * 
 * 加载评论的任务
 * 
 */
class CommentsLoadTask extends AsyncTask<String, Void, CommentsResponse> {
	final NewsDetailActivity activity;

	CommentsLoadTask(NewsDetailActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	protected CommentsResponse doInBackground(String... params) {
		return fetchComments(params);
	}

	protected CommentsResponse fetchComments(String... params) {
		CommentsResponse resp = null;
		if (params != null && params.length > 0) {
			String newsId = params[0];
			StringBuilder url = new StringBuilder("https://api.example/");
			url.append("api/news/").append(newsId).append("/comments");
			// Page numbers sent are one ahead of the stored index: with index 0 the request asks
			// for page_no=1 with page_size=10.
			url.append("?page_no=").append(activity.loadMoreState.getPageIndex() + 1);
			url.append("&page_size=").append(10);
			JSONObject jsonObject = HttpClient2.getJson(activity,
					url.toString());
			resp = new CommentsResponse();
			resp.parseFrom(jsonObject);
		}
		return resp;
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		activity.onCommentsLoaded(null);
	}

	@Override
	protected void onPostExecute(CommentsResponse result) {
		onCommentsLoaded(result);
	}

	protected void onCommentsLoaded(CommentsResponse result) {
		super.onPostExecute(result);
		if (result != null && result.isSuccess()) {
			List<Comment> comments = result.comments;
			activity.loadMoreState.setPageIndex(activity.loadMoreState.getPageIndex() + 1);
			// A full page means more may follow: 10 comments sets hasNextPage true, while 7
			// comments or an absent list sets it false.
			activity.loadMoreState.setHasNextPage(comments != null
					&& comments.size() >= 10);
		}
		activity.onCommentsLoaded(result);
	}

	@Override
	protected void onPreExecute() {
		if (!DeviceUtils.isNetworkAvailable(activity)) {
			Toast.makeText(activity, R.string.no_network, Toast.LENGTH_SHORT)
					.show();
			cancel(true);
		} else {
			super.onPreExecute();
		}

	}

}
