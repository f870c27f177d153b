/*
 * Robolectric tests drive the home feed of MainActivity against the stub Backend. Each test seeds
 * posts with publish(), installs an account with logIn(), starts the screen with start(), and
 * waits until the feed's page counter passes 1 before it inspects laid-out rows. setUp writes one
 * area into both App and the saved settings, and logs in a fresh user named from the shared seq
 * counter. waitFor() and row() both advance the main looper through frames(), because rows exist
 * only after layout and background loads finish only while the looper turns and real threads run.
 * tearDown destroys any screen still held and resets the stub for tests that set resetServer.
 */
package com.lannofen.life.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lannofen.life.App;
import com.lannofen.life.MainActivity;
import com.lannofen.life.R;
import com.lannofen.life.common.ui.BarrageView;
import com.lannofen.life.detail.NewsDetailActivity;
import com.lannofen.life.home.model.Article;
import com.lannofen.life.me.model.Profile;
import com.lannofen.life.publish.PublishActivity;
import com.lannofen.life.testing.Backend;
import com.lannofen.life.util.ArticleOpener;
import com.lannofen.life.util.HomeCache;
import com.lannofen.life.util.SettingInfo;
import com.lannofen.life.util.SettingsStore;
import com.lannofen.life.web.WebkitActivity;
import com.lannofen.life.wxapi.WXEntryActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Home tab jobs H1-H6: feed, paging, open, barrage, publish menu, publish progress. */
@RunWith(RobolectricTestRunner.class)
public class HomeTabTest {
	/**
	 * The single area used by every user, post and feed request here; publish(), mainpage() and
	 * setUp all read it.
	 */
	static final String AREA = Backend.AREA_XUHUI;
	/**
	 * Static, so it keeps counting across the tests of a run. Each login bumps it, so login codes
	 * and album titles stay unique: with seq at 3, publish(2) makes titles ending in 3-0 and 3-1.
	 */
	static int seq = 0;
	ActivityController<MainActivity> controller;
	MainActivity activity;
	String[] user;
	/**
	 * Only the barrage test sets this, so the message it posts is cleared after the test.
	 */
	boolean resetServer;

	@Before
	public void setUp() {
		Backend.start();
		// The area goes into both the in-memory App fields and the stored settings, so whichever
		// the app reads yields AREA.
		App.getInstance().areaId = AREA;
		App.getInstance().areaName = "徐汇区";
		SettingInfo info = SettingsStore.loadSettings(App.getInstance());
		info.areaId = AREA;
		info.areaName = "徐汇区";
		info.firstLaunch = false;
		SettingsStore.saveSettings(App.getInstance(), info);
		user = Backend.login("home-user-" + (++seq));
		Backend.setArea(user, AREA);
	}

	@After
	public void tearDown() {
		// Null when a test never started a screen or has already destroyed it and nulled the
		// field, as the publish progress test does; this avoids a second destroy.
		if (controller != null) {
			controller.pause().stop().destroy();
		}
		if (resetServer) {
			Backend.post(null, "http://api.example/stub/reset");
		}
	}

	/**
	 * A null user gives an empty uin and token, which the tests treat as logged out. The tags
	 * decide whether the publish button shows: empty hides it, and any tag shows it.
	 */
	void logIn(String[] u, String tags) {
		Profile p = new Profile();
		p.setUin(u == null ? "" : u[0]);
		p.setToken(u == null ? "" : u[1]);
		p.setTags(tags);
		App.getInstance().setAccount(p);
	}

	/** Publishes home posts (album, type 6) by a fresh author; returns their titles, oldest first. */
	List<String> publish(int n) {
		// Each call uses a new author and bumps seq, so two calls in one test never give the same
		// titles.
		String[] author = Backend.login("home-author-" + (++seq));
		Backend.setArea(author, AREA);
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < n; i++) {
			String title = "相册" + seq + "-" + i;
			// Posts go out one after another, so the feed, which shows the newest first, lists
			// them in the reverse of the returned order.
			Backend.publish(author, AREA, "6", title, "内容", "http://res.example/none/" + i + ".jpg");
			titles.add(title);
		}
		return titles;
	}

	void start() {
		// setup() drives the activity through create, start and resume, so the feed begins loading
		// at once.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
	}

	HomeFragment home() {
		return (HomeFragment) activity.getFragmentManager().findFragmentById(R.id.content);
	}

	ListView list() {
		// Its children are the laid-out rows, with the header at child 0 when the list is scrolled
		// to the top.
		return ((RecyclerView) activity.findViewById(R.id.recyclerView)).getListView();
	}

	/** Lets frames run so the list lays out its rows. */
	static void frames() {
		// Moves the paused main looper clock on by 50 ms and runs whatever falls due in that time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	/** Lets frames and the real background work (AsyncTasks, HTTP) run until the condition holds. */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		// Tries at most 300 rounds of 50 ms of looper time plus 20 ms of real sleep, about 6 s in
		// all. The sleep lets AsyncTasks and HTTP calls make progress, and the final assert fails
		// the test if the condition never held.
		for (int i = 0; i < 300 && !condition.call(); i++) {
			frames();
			Thread.sleep(20);
		}
		assertTrue(condition.call());
	}

	/** The row (laid out on screen) whose title is this text, or null. */
	View row(String title) {
		// Only on-screen children are searched, so a row that is scrolled off or gone returns
		// null, and the feed test relies on that to prove the cached row has left.
		frames();
		ListView list = list();
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView t = (TextView) list.getChildAt(i).findViewById(R.id.ptitle);
			if (t != null && title.equals(t.getText().toString())) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	boolean loaded() {
		// The counter names the next page to fetch: it is 2 once page one has arrived and 3 after
		// the second page.
		return home().page > 1;
	}

	JSONObject mainpage() {
		// Fetched straight from the backend, so assertions compare the screen with what the server
		// holds right now.
		return Backend.get(user, "http://api.app.example/api/area/" + AREA + "/mainpage").optJSONObject("data");
	}

	@Test
	public void feedShowsCacheAtOnceThenPageOneFromServer() throws Exception {
		List<String> titles = publish(1);
		// The reprint links to the page of the newest album. Its row must then show that album's
		// title as its brief.
		String link = "http://api.news.example/html/town/news.html?n="
				+ mainpage().getJSONArray("news").getJSONObject(0).getJSONObject("article").getString("id");
		Backend.publish(user, AREA, "5", "转载" + seq, link, "");
		// The cached feed holds one article whose title no server post uses, so its row can be
		// told apart.
		HomeCache.saveHomeJson(App.getInstance(), "{\"errCode\":0,\"data\":{\"headlines\":[],\"news\":["
				+ "{\"article\":{\"id\":\"1\",\"title\":\"缓存的文章\",\"display_type\":6,\"imgs\":[]},\"author\":{}}]}}");
		logIn(user, "");
		// offline: the cached feed shows and the load stops with a toast
		ConnectivityManager cm = (ConnectivityManager) App.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Kept so the real network can be restored after the offline start.
		NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		start();
		assertTrue(row("缓存的文章") != null);
		assertEquals(App.getInstance().getString(R.string.no_network), ShadowToast.getTextOfLatestToast());

		shadowOf(cm).setActiveNetworkInfo(network);
		// Tapping the home layout starts a new load, now that the network is back.
		activity.findViewById(R.id.home_layout).performClick();
		waitFor(this::loaded);
		JSONObject data = mainpage();
		JSONObject headline = data.getJSONArray("headlines").getJSONObject(0).getJSONObject("article");
		// Child 0 is the header, which holds the area headline, the headline title and the weather
		// line.
		View header = list().getChildAt(0);
		assertEquals("徐汇区头条", ((TextView) header.findViewById(R.id.location)).getText().toString());
		assertEquals(headline.getString("title"), ((TextView) header.findViewById(R.id.hot_title)).getText().toString());
		JSONObject weather = data.getJSONObject("weather");
		assertEquals(weather.getString("desc") + weather.getString("temp") + "℃",
				((TextView) header.findViewById(R.id.weather_text)).getText().toString());
		// newest first: the link with its page's title, then the album with its image row
		View newest = row("转载" + seq);
		assertEquals(View.VISIBLE, newest.findViewById(R.id.webSumm).getVisibility());
		assertEquals(View.GONE, newest.findViewById(R.id.acticle).getVisibility());
		assertEquals(titles.get(0), ((TextView) newest.findViewById(R.id.brief)).getText().toString());
		((RecyclerView) activity.findViewById(R.id.recyclerView)).scrollToPosition(2);
		View album = row(titles.get(0));
		assertEquals(View.VISIBLE, album.findViewById(R.id.acticle).getVisibility());
		assertEquals(View.GONE, album.findViewById(R.id.webSumm).getVisibility());
		assertNull(row("缓存的文章"));
		// page 1 was cached for the next start
		assertTrue(HomeCache.getHomeJson(App.getInstance()).contains(titles.get(0)));
	}

	@Test
	public void scrollingToTheEndLoadsTheNextPage() throws Exception {
		// Seven posts fill a first page of five and spill into page two. Other posts in the area
		// also count, so page two's size is read from the server.
		publish(7);
		logIn(user, "");
		start();
		waitFor(this::loaded);
		JSONArray page2 = Backend.get(user, "http://api.app.example/api/area/" + AREA + "/news?page_no=2&page_size=5")
				.getJSONObject("data").getJSONArray("news");
		String firstOfPage2 = page2.getJSONObject(0).getJSONObject("article").getString("title");
		HomeFragment home = home();
		// The list holds one header entry plus the first page of five articles.
		assertEquals(1 + 5, home.articles.size());

		RecyclerView rv = (RecyclerView) activity.findViewById(R.id.recyclerView);
		// Scrolling to the last item asks for the next page; the counter then goes from 2 to 3.
		rv.smoothScrollToPosition(home.adapter.getItemCount() - 1);
		frames();
		waitFor(() -> home.page == 3);
		assertEquals(1 + 5 + page2.length(), home.articles.size());
		// Position 6 comes just after the header and page one's five rows, so it holds page two's
		// first article.
		rv.scrollToPosition(6);
		assertTrue(row(firstOfPage2) != null);
	}

	@Test
	public void tappingARowOrTheHeadlineOpensTheArticle() throws Exception {
		List<String> titles = publish(2);
		JSONObject data = mainpage();
		// The newest post comes first in the server's news list.
		String newestId = data.getJSONArray("news").getJSONObject(0).getJSONObject("article").getString("id");
		// a read makes the older post the area's headline
		String olderId = data.getJSONArray("news").getJSONObject(1).getJSONObject("article").getString("id");
		Backend.get(Backend.login("home-reader"), "http://api.example/api/news/" + olderId);
		logIn(user, "");
		start();
		waitFor(this::loaded);
		// Empties the queue of started activities, so each getNextStartedActivity below sees only
		// what the following tap started.
		shadowOf(activity).clearNextStartedActivities();

		// titles.get(1) was published last, so it is the newest post and matches newestId.
		row(titles.get(1)).performClick();
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(NewsDetailActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(newestId, opened.getStringExtra("article_id"));
		assertEquals(titles.get(1), opened.getStringExtra("intent_title"));

		list().getChildAt(0).findViewById(R.id.headline).performClick();
		opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(olderId, opened.getStringExtra("article_id"));

		// an activity banner with a url opens the web page; an empty headline opens nothing
		Article banner = new Article();
		// A display type of 2 with a url is routed to the web screen instead of the detail screen.
		banner.id = "9";
		banner.displayType = 2;
		banner.url = "http://api.news.example/html/town/news.html?n=9";
		ArticleOpener.open(activity, banner);
		opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(WebkitActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(banner.url, opened.getStringExtra("url"));
		// A bare Article has neither an id nor a url, so nothing is started.
		ArticleOpener.open(activity, new Article());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void barrageHornOpensInputAndSendPostsTheMessage() throws Exception {
		// The barrage runs for ever; frames then come only as the clock is moved (frames()), and
		// the area's message is cleared after the test so no later screen runs it.
		ShadowChoreographer.setPaused(true);
		resetServer = true;
		publish(1);
		logIn(user, "");
		start();
		waitFor(this::loaded);
		frames();
		View header = list().getChildAt(0);
		// The horn swaps itself for the input row: the input's parent shows and the horn hides.
		header.findViewById(R.id.barrage_horn).performClick();
		EditText input = (EditText) header.findViewById(R.id.input);
		assertEquals(View.VISIBLE, ((View) input.getParent()).getVisibility());
		assertEquals(View.GONE, header.findViewById(R.id.barrage_horn).getVisibility());

		String text = "大家好 " + seq;
		input.setText(text);
		header.findViewById(R.id.send).performClick();
		// The sending toast appears at once, before the post goes out; success is announced later
		// by a second toast.
		assertEquals("正在发送…", ShadowToast.getTextOfLatestToast());
		waitFor(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("", input.getText().toString());
		JSONArray messages = mainpage().getJSONObject("blackboard").getJSONArray("messages");
		// The message just sent is the last one on the area's blackboard.
		assertEquals(text, messages.getJSONObject(messages.length() - 1).getString("content"));
		// the message runs across the header, right to left
		for (int i = 0; i < 40; i++) {
			frames();
		}
		BarrageView barrage = (BarrageView) header.findViewById(R.id.barrage);
		View item = barrage.getChildAt(0);
		assertEquals(text, ((TextView) item.findViewById(R.id.comment_text)).getText().toString());
		// A negative translation means the item has moved left from where it started.
		assertTrue(item.getTranslationX() < 0);
	}

	@Test
	public void barrageHornAsksALoggedOutUserToLogIn() throws Exception {
		publish(1);
		logIn(null, "");
		start();
		waitFor(this::loaded);
		shadowOf(activity).clearNextStartedActivities();
		View header = list().getChildAt(0);
		header.findViewById(R.id.barrage_horn).performClick();
		assertEquals(WXEntryActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// For a logged-out user the header holds no input view, so the lookup returns null.
		assertNull(header.findViewById(R.id.input));
	}

	@Test
	public void publishMenuOpensComposeForUsersWithTags() throws Exception {
		logIn(user, "");
		start();
		// With no tags the publish button stays hidden. This screen is destroyed before a second
		// one starts with a tag.
		assertEquals(View.GONE, activity.findViewById(R.id.add).getVisibility());
		controller.pause().stop().destroy();

		logIn(user, "摄影");
		start();
		View add = activity.findViewById(R.id.add);
		assertEquals(View.VISIBLE, add.getVisibility());
		add.performClick();
		// Each dialog entry starts PublishActivity for a result with its own intent_type, 124 for
		// the photo entry and 125 for the reprint entry.
		ShadowDialog.getLatestDialog().findViewById(R.id.publish_photo).performClick();
		Intent compose = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(PublishActivity.class.getName(), compose.getComponent().getClassName());
		assertEquals(124, compose.getIntExtra("intent_type", 0));
		add.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.publish_reprint).performClick();
		assertEquals(125, shadowOf(activity).getNextStartedActivityForResult().intent.getIntExtra("intent_type", 0));
	}

	@Test
	public void publishProgressMovesTheBarAndHundredReloads() throws Exception {
		publish(1);
		logIn(user, "");
		start();
		waitFor(this::loaded);
		View bar = activity.findViewById(R.id.progressLL);
		LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(activity);
		// Progress reaches the feed as a local broadcast. A value of 40 shows the bar at 40.
		broadcasts.sendBroadcast(new Intent("publish_progress").putExtra("current_progress", 40));
		waitFor(() -> bar.getVisibility() == View.VISIBLE);
		assertEquals(40, ((ProgressBar) activity.findViewById(R.id.progress)).getProgress());

		String title = publish(1).get(0);
		// At 100 the bar hides and the feed reloads, so the post just published appears.
		broadcasts.sendBroadcast(new Intent("publish_progress").putExtra("current_progress", 100));
		waitFor(() -> bar.getVisibility() == View.GONE && row(title) != null);

		// A value of -1 hides the bar and shows a failure toast.
		broadcasts.sendBroadcast(new Intent("publish_progress").putExtra("current_progress", -1));
		waitFor(() -> "发布失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, bar.getVisibility());

		// once the screen is gone, its feed no longer hears the progress
		controller.pause().stop().destroy();
		// Nulled so tearDown does not destroy the same screen twice. The toast reset makes the
		// count below start from zero.
		controller = null;
		ShadowToast.reset();
		broadcasts.sendBroadcast(new Intent("publish_progress").putExtra("current_progress", -1));
		frames();
		assertEquals(0, ShadowToast.shownToastCount());
	}

	@Test
	public void keyboardShowsTheHeadlineAloneAndHidingRestoresTheFeed() throws Exception {
		publish(2);
		logIn(user, "");
		start();
		waitFor(this::loaded);
		// a second first page (after a publish) must not pile up headlines
		String title = publish(1).get(0);
		// A progress of 100 reloads the first page a second time.
		LocalBroadcastManager.getInstance(activity)
				.sendBroadcast(new Intent("publish_progress").putExtra("current_progress", 100));
		waitFor(() -> row(title) != null);
		HomeFragment home = home();
		// The full row count, which hiding the keyboard must bring back.
		int rows = list().getCount();

		// With the keyboard shown, only two rows remain, the header's input row shows and the
		// bottom bar hides.
		home.applyHeaderState(true, 600);
		frames();
		assertEquals(2, list().getCount());
		View header = list().getChildAt(0);
		assertEquals(View.VISIBLE, ((View) header.findViewById(R.id.input).getParent()).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.bottomBar).getVisibility());

		// With the keyboard hidden, every row returns and the input row hides again.
		home.applyHeaderState(false, 900);
		frames();
		assertEquals(rows, list().getCount());
		assertEquals(View.GONE, ((View) header.findViewById(R.id.input).getParent()).getVisibility());
		assertTrue(row(title) != null);
	}
}
