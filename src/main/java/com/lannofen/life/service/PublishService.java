/*
 * Publishes a news post for the logged-in account in the app's current area, on the IntentService
 * worker thread. Local images from the intent are uploaded in parallel, at most three at a time,
 * while the handler polls the futures every 50 ms; network URLs are kept as they are. Uploaded
 * paths replace the local ones, empty entries are dropped, and everything is posted as a form.
 * Progress goes out as local "publish_progress" broadcasts: rising values while working, 100 on
 * success, -1 on any failure.
 */
package com.lannofen.life.service;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.webkit.URLUtil;

import com.lannofen.life.App;
import com.lannofen.life.me.model.Profile;
import com.lannofen.life.me.model.UploadImageResult;
import com.lannofen.life.self.model.NewsItem;
import com.lannofen.life.util.HttpClient2;
import com.lannofen.life.util.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class PublishService extends IntentService {
    public PublishService() {
        super("PublishService");
    }

    /**
     * Listeners read "current_progress"; -1 means the publish failed and stopped.
     */
    protected void reportProgress(int progress) {
        Intent intent = new Intent("publish_progress");
        intent.putExtra("current_progress", progress);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
		// An account must be logged in, because its uin and token are read later without a null
		// check.
		Profile account = App.getInstance().getAccount();
		String[] tags = intent.getStringArrayExtra("intent_tags");
		ArrayList<String> imageUrls = intent.getStringArrayListExtra("intent_images");
		String title = intent.getStringExtra("intent_title");
		String content = intent.getStringExtra("intent_content");
        String display_type = intent.getStringExtra("display_type");
		String areaId = App.getInstance().areaId;

        reportProgress(1);

		if (imageUrls != null && imageUrls.size() > 0) {
			List<Future<UploadImageResult>> futures = new ArrayList<Future<UploadImageResult>>();
			int maxcount = imageUrls.size();

			ExecutorService execService = Executors.newFixedThreadPool(3);
			for (String item : imageUrls) {
                // network images are kept as they are, only local ones get uploaded
                if (URLUtil.isNetworkUrl(item)) {
                    // A null placeholder keeps futures index-aligned with imageUrls, so the
                    // write-back loop below can replace entries by position.
                    futures.add(null);
                    continue;
                }

				Future<UploadImageResult> future = execService
						.submit(new ImageUploadTask(this, item));
				futures.add(future);
			}
			// No new tasks are accepted; uploads already submitted still run, and the pool's
			// threads end afterwards.
			execService.shutdown();

			boolean all_done = false;

			while (!all_done) {
				all_done = true;
				// Rebuilt from zero on every pass, so it reflects how many uploads are finished.
				// With 3 local images each adds 70 / 3 = 23, giving 23, 46, 69; network entries
				// count in maxcount but never add.
				int progress = 0;

				for (Future<UploadImageResult> future : futures) {
					// wait for the upload task to finish.
                    if (future != null) {
                        if (future.isCancelled() || future.isDone()) {
                            // done.
                        } else {
                            all_done = false;
                            Log.d("PublishService", "not finished.");
                            continue;
                        }

                        UploadImageResult result = null;
                        try {
                            // Does not block, since the future is already done; an exception
                            // leaves result null.
                            result = future.get();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (result == null || !result.isSuccess()) {
                            // A single failed upload aborts the whole publish before anything is
                            // posted.
                            reportProgress(-1);
                            return ;
                        }

                        // update progress
                        progress += 70 / maxcount;
                    }
				}

				// Stays silent until at least one upload has finished.
				if (progress > 0) {
					reportProgress(progress);
				}
				
				if (!all_done) {
					try {
						Thread.sleep(50);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			// Every future is done by now, so get returns at once; each successful upload swaps
			// the local path for the server's full path at the same index.
			for (int i = 0; i < maxcount; i++) {
                Future<UploadImageResult> future = futures.get(i);
                if (future == null) {
                    continue;
                }

                try {
                    UploadImageResult result = future.get();
                    if (result == null || !result.isSuccess()) {
                        continue;
                    }
                    imageUrls.set(i, result.getFullPath());
                } catch (Exception e) {
                    e.printStackTrace();
                }
			}

			reportProgress(80);
		} else {
			// no image
			reportProgress(30);
		}

        // Drops null or empty entries so the joined list has no blank items.
        ArrayList<String> imgs = new ArrayList<String>();
        if (imageUrls != null) {
            for (String _imageUrl : imageUrls) {
                if (StringUtils.isNotEmpty(_imageUrl)) {
                    imgs.add(_imageUrl);
                }
            }
        }

		// publish to server
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("uin", account.getUin()));
		params.add(new BasicNameValuePair("token", account.getToken()));
		// Tags and images are sent as comma-joined strings; title and content fall back to empty
		// strings.
		params.add(new BasicNameValuePair("tags", StringUtils.join(tags, ",")));
		params.add(new BasicNameValuePair("imgs", StringUtils.join(imgs, ",")));
		params.add(new BasicNameValuePair("title", StringUtils.defaultString(title, "")));
		params.add(new BasicNameValuePair("content", StringUtils.defaultString(content, "")));
        params.add(new BasicNameValuePair("display_type", display_type));

        reportProgress(90);
		String url = "https://api.cityapp.example/api/area/" + areaId + "/news";

		// Success is judged from the parsed response's flag, not from the HTTP call itself.
		JSONObject result = HttpClient2.postFormForJson(this, url, params);
        NewsItem newsItem = new NewsItem();
        newsItem.parseFrom(result);
		if (newsItem != null && newsItem.isSuccess()) {
            reportProgress(100);
        } else {
            reportProgress(-1);
        }
    }
}
