/*
 * Exercises the selfie list screen under Robolectric against the HTTP test backend. setUp
 * certifies two users in one area and signs one in as the app's account; selfie publishes display
 * type 4 posts as the other user. open makes the window visible before resume, and tests then poll
 * row until a title appears. They tap row or screen controls and check both the views and what the
 * backend stored. The f6 tests chain SelfActivity, PublishActivity and PublishService by hand,
 * passing results and service intents between them. They also check that publish_progress
 * broadcasts reach the list only while it is alive.
 */
package com.lannofen.life.self;

import static com.lannofen.life.testing.Device.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.support.v7.widget.RecyclerView;

import com.lannofen.life.App;
import com.lannofen.life.R;
import com.lannofen.life.detail.NewsDetailActivity;
import com.lannofen.life.publish.PublishActivity;
import com.lannofen.life.service.PublishService;
import com.lannofen.life.testing.Backend;
import com.lannofen.life.wxapi.WXEntryActivity;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Selfie list (F1-F6): the list and its header, likes, comments, sharing, opening, publishing. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SelfActivityTest {
	/**
	 * All users and queries here share this area, so the list shows the posts selfie creates.
	 */
	static final String AREA = Backend.AREA_XUHUI;
	String[] me;
	String[] other;

	/**
	 * Both users are certified in AREA; only me is signed in, so likes and comments are made as me
	 * on other's posts.
	 */
	@Before
	public void setUp() {
		Backend.start();
		me = Backend.certifiedUser("self-me", "小美", "女", AREA);
		other = Backend.certifiedUser("self-other", "阿强", "男", AREA);
		Backend.signIn(me, "小美");
		App.getInstance().areaId = AREA;
		App.getInstance().areaName = "徐汇区";
	}

	/** The list row showing this title (null while not shown). */
	static View row(SelfActivity a, String title) {
		// Only rows currently attached as children are searched, so a row scrolled off screen
		// reads as null.
		ViewGroup list = ((RecyclerView) a.findViewById(R.id.recyclerView)).getListView();
		for (int i = 0; i < list.getChildCount(); i++) {
			// Children without a selfTitle view, such as the header row, give null and are
			// skipped.
			TextView t = (TextView) list.getChildAt(i).findViewById(R.id.selfTitle);
			if (t != null && title.equals(t.getText().toString())) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** On a device the window's first layout (which makes the header row) always precedes the
	 * list result; Robolectric idles between resume and visible, so the window is shown first. */
	ActivityController<SelfActivity> open() {
		// Unlike setup(), which runs resume before visible, this calls visible before resume.
		return Robolectric.buildActivity(SelfActivity.class).create().start().postCreate(null).visible().resume();
	}

	/**
	 * Publishes as other with display type 4 and a single image URL under res.example/chat;
	 * returns the new post id.
	 */
	String selfie(String title) {
		return Backend.publish(other, AREA, "4", title, "", "http://res.example/chat/none/x.jpg");
	}

	@Test
	public void f1_listShowsHeaderAndPagesOnScroll() {
		// Eleven fillers plus the newest make 12 posts, more than one page of 10, so scrolling has
		// a second page to load.
		for (int i = 0; i < 11; i++) {
			selfie("翻页" + i + "-" + System.nanoTime());
		}
		String newest = "最新自拍" + System.nanoTime();
		selfie(newest);
		SelfActivity a = open().get();
		waitFor("first page", 20000, 20, () -> row(a, newest) != null);
		assertEquals(11, a.items.size()); // header placeholder + 10
		// Same first-page query the screen makes; the header text is UV from history, then 人/,
		// then news_count, then 贴.
		JSONObject brief = Backend.get(me, "https://api.life.example/api/area/" + AREA
				+ "/news?page_no=1&with_comment=1&with_history=1&display_type=4&page_size=10")
				.optJSONObject("data");
		assertEquals(brief.optJSONObject("history").optInt("UV") + "人/"
				+ brief.optJSONObject("brief").optInt("news_count") + "贴",
				text(a.headerView, R.id.self_hot));
		assertTrue(((ViewGroup) a.headerView.findViewById(R.id.avatar_list)).getChildCount() > 0);
		assertEquals(View.VISIBLE, row(a, newest).findViewById(R.id.gender).getVisibility());
		assertEquals("阿强", text(row(a, newest), R.id.name));

		// drag to the end, then the fling settles there
		RecyclerView list = (RecyclerView) a.findViewById(R.id.recyclerView);
		// Jumps to the last item, lets the main looper run 100 ms, then smooth-scrolls there, so
		// the end-of-list handling requests the next page.
		list.scrollToPosition(a.feedAdapter.getItemCount() - 1);
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		list.smoothScrollToPosition(a.feedAdapter.getItemCount() - 1);
		waitFor("second page", 20000, 20, () -> a.items.size() > 11);
		// pageIndex starts at 1 (f2's reload sets it so), so two loaded pages leave it at 3.
		assertEquals(3, a.pageIndex);
	}

	@Test
	public void f2_likeAndUnlike() {
		String title = "点赞" + System.nanoTime();
		String id = selfie(title);
		SelfActivity a = open().get();
		waitFor("row", 20000, 20, () -> row(a, title) != null);
		row(a, title).findViewById(R.id.news_like_icon).performClick();
		// Idling runs the tap's UI update before the count is read; the server side is polled
		// separately because the request is asynchronous.
		ShadowLooper.idleMainLooper();
		assertEquals("1", text(row(a, title), R.id.news_like_text));
		waitFor("like stored", 20000, 20, () -> Backend.likes(id) == 1);

		// the like text does the same as the icon: a second tap takes it back
		row(a, title).findViewById(R.id.news_like_text).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("0", text(row(a, title), R.id.news_like_text));
		waitFor("like removed", 20000, 20, () -> Backend.likes(id) == 0);

		// reloaded, the list shows what the server holds for this user
		row(a, title).findViewById(R.id.news_like_icon).performClick();
		waitFor("liked again", 20000, 20, () -> Backend.likes(id) == 1);
		// A full reload: back to page 1 with an empty list before loadFeed, so the item comes
		// fresh from the server.
		a.pageIndex = 1;
		a.items.clear();
		a.loadFeed();
		waitFor("reload", 20000, 20, () -> a.items.size() > 1 && row(a, title) != null);
		// The reloaded item has sticky set and a non-empty likeId, taken from the server's data
		// for this user.
		assertTrue(findItem(a, id).sticky);
		assertFalse(findItem(a, id).likeId.isEmpty());
		// signed-in calls went over https only
		assertEquals("[]", Backend.plainCredentials());
	}

	static com.lannofen.life.home.model.Article findItem(SelfActivity a, String id) {
		for (com.lannofen.life.home.model.Article x : a.items) {
			if (id.equals(x.id)) {
				return x;
			}
		}
		return null;
	}

	@Test
	public void f3_commentShowsInRowAndReachesServer() {
		String title = "评论" + System.nanoTime();
		String id = selfie(title);
		SelfActivity a = open().get();
		waitFor("row", 20000, 20, () -> row(a, title) != null);
		// an empty send does nothing
		row(a, title).findViewById(R.id.news_comment_icon).performClick();
		// The comment icon opens the input bar, and it stays open after the empty send.
		assertEquals(View.VISIBLE, a.inputLayout.getVisibility());
		a.findViewById(R.id.send).performClick();
		assertEquals(View.VISIBLE, a.inputLayout.getVisibility());

		((EditText) a.findViewById(R.id.input)).setText("好看");
		a.findViewById(R.id.send).performClick();
		ShadowLooper.idleMainLooper();
		// A real send closes the input and adds the comment and count to the row at once, before
		// the server is polled.
		assertEquals(View.GONE, a.inputLayout.getVisibility());
		View r = row(a, title);
		assertEquals("1", text(r, R.id.news_comment_text));
		ViewGroup comments = (ViewGroup) r.findViewById(R.id.comments_layout);
		assertEquals(1, comments.getChildCount());
		assertEquals("好看", text(comments.getChildAt(0), R.id.content));
		waitFor("comment stored", 20000, 20, () -> Backend.post(id).optInt("comment_count") == 1);
		// signed-in calls went over https only
		assertEquals("[]", Backend.plainCredentials());
	}

	@Test
	public void f4_shareListToWeChat() {
		String title = "分享" + System.nanoTime();
		selfie(title);
		SelfActivity a = open().get();
		waitFor("row", 20000, 20, () -> row(a, title) != null);
		// The row's share icon and the screen's share button show the same dialog object: after
		// dismiss, the button makes d visible again.
		row(a, title).findViewById(R.id.news_share_icon).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		d.dismiss();
		a.findViewById(R.id.share).performClick();
		assertTrue(d.isShowing());
		d.findViewById(R.id.share_to_friends).performClick();
		ShadowLooper.idleMainLooper();
		// Sharing to friends starts WXEntryActivity.
		Intent wx = shadowOf(a).getNextStartedActivity();
		assertEquals(WXEntryActivity.class.getName(), wx.getComponent().getClassName());
	}

	@Test
	public void f5_tapOpensTheSelfie() {
		String title = "打开" + System.nanoTime();
		String id = selfie(title);
		SelfActivity a = open().get();
		waitFor("row", 20000, 20, () -> row(a, title) != null);
		// Tapping the row itself opens NewsDetailActivity with the post id and the title 自拍.
		row(a, title).performClick();
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(NewsDetailActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(id, i.getStringExtra("article_id"));
		assertEquals("自拍", i.getStringExtra("intent_title"));
	}

	@Test
	public void f6_publishSelfieReloadsListWithProgress() throws Exception {
		ActivityController<SelfActivity> sc = open();
		SelfActivity a = sc.get();
		// The add button starts PublishActivity for result with intent_type 123.
		a.findViewById(R.id.add).performClick();
		Intent pi = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(123, pi.getIntExtra("intent_type", 0));
		// The list is paused while the composer is in front, as on a device.
		sc.pause();

		ActivityController<PublishActivity> pc = Robolectric.buildActivity(PublishActivity.class, pi).setup();
		PublishActivity p = pc.get();
		// Marks the list as the composer's caller, as a real startActivityForResult would.
		shadowOf(p).setCallingActivity(a.getComponentName());
		ViewGroup chooser = (ViewGroup) p.findViewById(R.id.image_chooser);
		chooser.getChildAt(chooser.getChildCount() - 1).performClick();
		Intent pick = shadowOf(p).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		pc.pause();
		// Same picker flow as PublishActivityTest.pickImage, with a 64x48 image.
		shadowOf(p).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png("selfie"))));
		pc.resume();
		String title = "我的自拍" + System.nanoTime();
		((EditText) p.findViewById(R.id.publish_text)).setText(title);
		p.findViewById(R.id.next).performClick();
		assertTrue(p.isFinishing());
		// Sending returns RESULT_OK to the caller as well as finishing.
		assertEquals(Activity.RESULT_OK, shadowOf(p).getResultCode());

		// The OK result goes back to the list before it resumes; the service start queued by then
		// is run by hand.
		shadowOf(a).receiveResult(pi, Activity.RESULT_OK, null);
		sc.resume();
		Intent si = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(PublishService.class.getName(), si.getComponent().getClassName());
		Robolectric.buildService(PublishService.class, si).create().startCommand(0, 1);
		// The bar follows publish_progress broadcasts; after 100 the progress row is hidden and
		// the reloaded list shows the new selfie.
		ProgressBar bar = (ProgressBar) a.findViewById(R.id.progress);
		waitFor("progress 100", 20000, 20, () -> bar.getProgress() == 100);
		waitFor("new selfie listed", 20000, 20, () -> row(a, title) != null);
		assertEquals(View.GONE, a.findViewById(R.id.progressLL).getVisibility());
		// findViewById returns the first selfTitle in the list, so this checks the new selfie is
		// the top row.
		assertEquals(title, text(a.findViewById(R.id.recyclerView), R.id.selfTitle));
		assertEquals(View.VISIBLE, row(a, title).findViewById(R.id.selfImg).getVisibility());
		// The stored image is the URL of the uploaded file under res.example/chat.
		String img = findItemByTitle(a, title).imgs.get(0);
		assertTrue(img, img.startsWith("http://res.example/chat/"));
	}

	@Test
	public void f6_failedUploadHidesProgressAndToasts() throws Exception {
		ActivityController<SelfActivity> sc = open();
		SelfActivity a = sc.get();
		a.findViewById(R.id.add).performClick();
		Intent pi = shadowOf(a).getNextStartedActivityForResult().intent;
		ActivityController<PublishActivity> pc = Robolectric.buildActivity(PublishActivity.class, pi).setup();
		PublishActivity p = pc.get();
		ViewGroup chooser = (ViewGroup) p.findViewById(R.id.image_chooser);
		chooser.getChildAt(chooser.getChildCount() - 1).performClick();
		Intent pick = shadowOf(p).getNextStartedActivityForResult().intent;
		// A .png file that holds text instead of image data, so the upload fails.
		File notImage = new File(RuntimeEnvironment.getApplication().getCacheDir(), "note.png");
		java.nio.file.Files.write(notImage.toPath(), "不是图片".getBytes("UTF-8"));
		shadowOf(p).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(notImage)));
		p.findViewById(R.id.next).performClick();
		// The service runs from the send's queued start; the list must show the failure toast and
		// hide its progress row.
		Robolectric.buildService(PublishService.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().startCommand(0, 1);
		waitFor("failure toast", 20000, 20, () -> "发布失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, a.findViewById(R.id.progressLL).getVisibility());

		// once the screen is gone, it no longer hears the progress
		sc.pause().stop().destroy();
		// Clears recorded toasts, so the count below covers only the broadcast sent after destroy.
		ShadowToast.reset();
		LocalBroadcastManager.getInstance(a).sendBroadcast(new Intent("publish_progress").putExtra("current_progress", -1));
		// Idling lets any receiver still registered handle the -1 broadcast before the count is
		// checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, ShadowToast.shownToastCount());
	}

	/**
	 * Linear search of the loaded items by title; null if it is not loaded.
	 */
	static com.lannofen.life.home.model.Article findItemByTitle(SelfActivity a, String title) {
		for (com.lannofen.life.home.model.Article x : a.items) {
			if (title.equals(x.title)) {
				return x;
			}
		}
		return null;
	}

	/** A real PNG file, as a gallery would hand it over. */
	static File png(String name) throws Exception {
		// A 64x48 image whose left 32 and right 32 columns have different colours; name plus
		// nanoTime makes each file unique.
		java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(64, 48,
				java.awt.image.BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < 48; y++) {
			for (int x = 0; x < 64; x++) {
				img.setRGB(x, y, x < 32 ? 0xFF5A7E : 0x2DB84D);
			}
		}
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name + System.nanoTime() + ".png");
		javax.imageio.ImageIO.write(img, "png", f);
		return f;
	}
}
