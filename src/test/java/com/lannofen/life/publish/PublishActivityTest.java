/*
 * Drives the publish composer under Robolectric against the HTTP test backend. Each test signs a
 * certified user into one area and builds PublishActivity with an intent_type extra. Images go in
 * through the picker-result path. Once sent, the test runs the PublishService the activity queued
 * and reads the stored post back through the news list. pickImage, runService and myNews are the
 * shared steps; runService must follow a send, since it takes the oldest queued service start and
 * asserts it is PublishService. Other tests cover the preview round trip through parcelled
 * intents, clipboard link summaries, the quit prompt and the empty-send toast.
 */
package com.lannofen.life.publish;

import static com.lannofen.life.testing.Device.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Parcel;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.lannofen.life.App;
import com.lannofen.life.R;
import com.lannofen.life.common.ui.ImageChooser;
import com.lannofen.life.service.PublishService;
import com.lannofen.life.testing.Backend;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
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
import org.robolectric.shadows.ShadowToast;

/** Compose and publish (P1-P5): images, preview, link summary, quit prompt, empty send. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PublishActivityTest {
	/**
	 * Every sign-up, area setting and news query here uses this area id, so myNews reads back the
	 * posts these tests create.
	 */
	static final String AREA = Backend.AREA_TIANHE;
	/**
	 * The signed-in author as {uin, token}; index 0 is also sent as author_id by myNews.
	 */
	String[] me;

	/**
	 * The backend starts once per JVM and is not reset between tests, so titles carry
	 * System.nanoTime() to stay unique and findable as the newest post.
	 */
	@Before
	public void setUp() {
		Backend.start();
		me = Backend.signIn(Backend.certifiedUser("publish-me", "小丽", "女", AREA), null);
		App.getInstance().areaId = AREA;
		App.getInstance().areaName = "天河区";
	}

	/**
	 * setup() runs create, start, postCreate, resume and visible, so views are laid out and
	 * clickable when this returns.
	 */
	static ActivityController<PublishActivity> compose(int type) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), PublishActivity.class).putExtra("intent_type", type);
		return Robolectric.buildActivity(PublishActivity.class, i).setup();
	}

	/** Taps the chooser's add button and hands a real PNG file back as the picker's result. */
	static void pickImage(ActivityController<PublishActivity> pc) throws Exception {
		PublishActivity p = pc.get();
		ViewGroup chooser = (ViewGroup) p.findViewById(R.id.image_chooser);
		// The add button is the chooser's last child; with two images picked there are three
		// children, as p1 checks.
		chooser.getChildAt(chooser.getChildCount() - 1).performClick();
		// Consumes the picker request, so later getNextStartedActivityForResult calls see only
		// newer requests.
		Intent pick = shadowOf(p).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		// The result is delivered between pause and resume, as when returning from a picker on a
		// device.
		pc.pause();
		shadowOf(p).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png())));
		pc.resume();
	}

	/**
	 * Writes an 80x60 RGB PNG whose top 30 rows and bottom 30 rows have different colours; the
	 * nanoTime suffix gives each call its own cache file.
	 */
	static File png() throws Exception {
		java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(80, 60,
				java.awt.image.BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < 60; y++) {
			for (int x = 0; x < 80; x++) {
				img.setRGB(x, y, y < 30 ? 0x3366CC : 0xFFCC00);
			}
		}
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pick" + System.nanoTime() + ".png");
		javax.imageio.ImageIO.write(img, "png", f);
		return f;
	}

	/** Runs the service the activity started, as the system would, and records its progress. */
	static List<Integer> runService() {
		final List<Integer> progress = new ArrayList<>();
		// Registered before the service starts, so the first broadcast (1 in p1) is caught. Each
		// call adds a new receiver and list; earlier receivers stay registered, but their lists
		// are no longer read.
		LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// A broadcast without the extra is recorded as 0.
				progress.add(intent.getIntExtra("current_progress", 0));
			}
		}, new IntentFilter("publish_progress"));
		// Takes the oldest service start still queued on the application shadow, which is the one
		// the send or a direct startService queued.
		Intent si = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(PublishService.class.getName(), si.getComponent().getClassName());
		// Robolectric does not run started services on its own, so the service is built from the
		// captured intent and given onStartCommand with startId 1.
		Robolectric.buildService(PublishService.class, si).create().startCommand(0, 1);
		// Polls every 20 ms for up to 20 s until 100 (done) or -1 (failed) arrives; callers assert
		// which one ended the list.
		waitFor("publish done", 20000, 20, () -> progress.contains(100) || progress.contains(-1));
		return progress;
	}

	/**
	 * Page 1, size 2, of the author's posts of one display type in AREA; the tests read index 0 as
	 * the post just published.
	 */
	static JSONArray myNews(String[] user, String displayType) {
		return Backend.get(user, "http://api.town-news.example/api/area/" + AREA
				+ "/news?page_no=1&page_size=2&display_type=" + displayType + "&author_id=" + user[0])
				.optJSONObject("data").optJSONArray("news");
	}

	/**
	 * The send button's clickability reflects whether the composer holds enough to post.
	 */
	static boolean sendEnabled(PublishActivity p) {
		return p.findViewById(R.id.next).isClickable();
	}

	@Test
	public void p1_albumWithTwoImagesIsUploadedAndPosted() throws Exception {
		ActivityController<PublishActivity> pc = compose(124);
		PublishActivity p = pc.get();
		// With neither text nor image, send is disabled; the first picked image alone enables it.
		assertFalse(sendEnabled(p));
		pickImage(pc);
		assertTrue(sendEnabled(p));
		pickImage(pc);
		ImageChooser chooser = (ImageChooser) p.findViewById(R.id.image_chooser);
		assertEquals(2, chooser.getSelection().size());
		assertEquals(3, chooser.getChildCount());

		String title = "相册" + System.nanoTime();
		((EditText) p.findViewById(R.id.publish_text)).setText(title);
		// Sending finishes the composer immediately; the upload runs later in the service.
		p.findViewById(R.id.next).performClick();
		assertTrue(p.isFinishing());
		List<Integer> progress = runService();
		assertEquals(Integer.valueOf(1), progress.get(0));
		assertEquals(Integer.valueOf(100), progress.get(progress.size() - 1));

		// Display type 6 is the album list, matching the types Backend.publish documents.
		JSONObject article = myNews(me, "6").getJSONObject(0).getJSONObject("article");
		assertEquals(title, article.getString("title"));
		JSONArray imgs = article.getJSONArray("imgs");
		assertEquals(2, imgs.length());
		// Downloads the served image URL to inspect the bytes the service uploaded.
		byte[] served = fetch(imgs.getString(0));
		assertEquals((byte) 0xFF, served[0]);
		assertEquals((byte) 0xD8, served[1]); // a JPEG, as the app uploads it

		// a post that names no image list is sent too, its text as typed
		RuntimeEnvironment.getApplication().startService(new Intent(RuntimeEnvironment.getApplication(),
				PublishService.class).putExtra("intent_title", "文字 & 1+1=2").putExtra("display_type", "6"));
		// This start did not come from the activity, so runService picks up the startService just
		// queued, which carries only a title and display_type.
		progress = runService();
		assertEquals(Integer.valueOf(100), progress.get(progress.size() - 1));
		assertEquals("文字 & 1+1=2", myNews(me, "6").getJSONObject(0).getJSONObject("article").getString("title"));
		// signed-in calls went over https only
		assertEquals("[]", Backend.plainCredentials());
	}

	/**
	 * Reads until read returns 0 or -1 and returns every byte read.
	 */
	static byte[] fetch(String url) throws Exception {
		InputStream in = new URL(url).openStream();
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) {
			bo.write(buf, 0, n);
		}
		in.close();
		return bo.toByteArray();
	}

	/** Intents cross processes as parcels: the preview gets its own copy of the list. */
	static Intent parcelled(Intent i) {
		Parcel parcel = Parcel.obtain();
		i.writeToParcel(parcel, 0);
		// Rewinds to position 0 after writing; otherwise createFromParcel would read from the end.
		parcel.setDataPosition(0);
		Intent copy = Intent.CREATOR.createFromParcel(parcel);
		parcel.recycle();
		return copy;
	}

	@Test
	public void p2_previewPagesAndDeletes() throws Exception {
		ActivityController<PublishActivity> pc = compose(124);
		PublishActivity p = pc.get();
		pickImage(pc);
		pickImage(pc);
		ImageChooser chooser = (ImageChooser) p.findViewById(R.id.image_chooser);
		// Keeps the second image's path, so that after the first is deleted the survivor can be
		// identified.
		String second = chooser.getSelection().get(1);
		// Tapping thumbnail 0 opens the preview for result, with intent_index set to the tapped
		// position.
		chooser.getChildAt(0).performClick();
		Intent pi = shadowOf(p).getNextStartedActivityForResult().intent;
		assertEquals(0, pi.getIntExtra("intent_index", -1));

		// The preview is built from a parcelled copy, so its deletions cannot touch the composer's
		// list object.
		PreviewActivity v = Robolectric.buildActivity(PreviewActivity.class, parcelled(pi)).setup().get();
		ViewPager pager = (ViewPager) v.findViewById(R.id.images);
		assertEquals(2, pager.getAdapter().getCount());
		// Paging to 1 and back to 0 leaves the first image current, so delete removes it and one
		// page remains.
		pager.setCurrentItem(1);
		pager.setCurrentItem(0);
		v.findViewById(R.id.delete).performClick();
		assertEquals(1, pager.getAdapter().getCount());
		v.findViewById(R.id.back).performClick();
		assertTrue(v.isFinishing());

		pc.pause();
		// The preview's result is parcelled as well; the composer rebuilds its selection from it:
		// the second image plus the add button.
		shadowOf(p).receiveResult(pi, shadowOf(v).getResultCode(), parcelled(shadowOf(v).getResultIntent()));
		pc.resume();
		assertEquals(1, chooser.getSelection().size());
		assertEquals(second, chooser.getSelection().get(0));
		assertEquals(2, chooser.getChildCount());
	}

	/**
	 * Starts at child 1, so child 0 is never returned; null means no TextView was found.
	 */
	static TextView summaryTitle(WebpageSummaryView s) {
		for (int i = 1; i < s.getChildCount(); i++) {
			if (s.getChildAt(i) instanceof TextView) {
				return (TextView) s.getChildAt(i);
			}
		}
		return null;
	}

	/**
	 * Renders the view into a 480x200 offscreen bitmap, then reads progress_tips; an empty string
	 * is the idle state checked after clearing the link.
	 */
	static String tips(WebpageSummaryView s) {
		s.draw(new Canvas(Bitmap.createBitmap(480, 200, Bitmap.Config.ARGB_8888)));
		return ((TextView) s.findViewById(R.id.progress_tips)).getText().toString();
	}

	@Test
	public void p3_reprintLinkFromClipboardWithSummary() throws Exception {
		String[] other = Backend.certifiedUser("publish-other", "阿明", "男", AREA);
		String title = "街坊新闻" + System.nanoTime();
		// Another user's post in AREA supplies both the page link and the title the summary should
		// show.
		String id = Backend.publish(other, AREA, "6", title, "", "");
		String link = "http://api.news.example/html/town/news.html?n=" + id;
		ClipboardManager cm = (ClipboardManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CLIPBOARD_SERVICE);
		// The clipboard is set before compose, and the test asserts that link_input already holds
		// the link when setup returns.
		cm.setPrimaryClip(ClipData.newPlainText("link", link));

		ActivityController<PublishActivity> pc = compose(125);
		PublishActivity p = pc.get();
		assertEquals(link, ((EditText) p.findViewById(R.id.link_input)).getText().toString());
		WebpageSummaryView s = (WebpageSummaryView) p.findViewById(R.id.summary);
		// summaryLoaded turns true once the page summary arrives; only then is the title child
		// filled.
		waitFor("summary", 20000, 20, () -> p.summaryLoaded);
		assertEquals(title, summaryTitle(s).getText().toString());
		assertFalse(sendEnabled(p)); // a link alone is not enough

		String words = "转一篇" + System.nanoTime();
		((EditText) p.findViewById(R.id.publish_text)).setText(words);
		p.findViewById(R.id.next).performClick();
		assertTrue(p.isFinishing());
		runService();
		// The reprint is stored as display type 5: the typed words as title, the link as url, the
		// fetched page title as brief.
		JSONObject article = myNews(me, "5").getJSONObject(0).getJSONObject("article");
		assertEquals(words, article.getString("title"));
		assertEquals(link, article.getString("url"));
		assertEquals(title, article.getString("brief"));
	}

	@Test
	public void p3_unfetchableLinkShowsFailureAndRetriesOnTap() {
		ActivityController<PublishActivity> pc = compose(125);
		PublishActivity p = pc.get();
		WebpageSummaryView s = (WebpageSummaryView) p.findViewById(R.id.summary);
		((EditText) p.findViewById(R.id.link_input)).setText("http://nothing.invalid/page.html");
		String fail = p.getString(R.string.summary_fail);
		waitFor("failure", 20000, 20, () -> fail.equals(tips(s)));
		assertEquals(View.VISIBLE, p.findViewById(R.id.link_delete).getVisibility());

		// Tapping the failed summary retries: the tips show the working text at once, then the
		// failure text again.
		s.performClick();
		assertEquals(p.getString(R.string.summary_working), tips(s));
		waitFor("failure again", 20000, 20, () -> fail.equals(tips(s)));
		assertFalse(p.summaryLoaded);

		// clearing the link returns the summary to idle
		p.findViewById(R.id.link_delete).performClick();
		assertEquals("", tips(s));
	}

	@Test
	public void p4_backWithUnsentTextAsksFirst() {
		// With unsent text, both the back view and onBackPressed open the quit dialog; cancel
		// keeps the screen, confirm finishes it.
		ActivityController<PublishActivity> pc = compose(123);
		PublishActivity p = pc.get();
		((EditText) p.findViewById(R.id.publish_text)).setText("还没写完");
		p.findViewById(R.id.back_text).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		assertEquals(p.getString(R.string.confirm_quit_publish), ((TextView) d.findViewById(R.id.msg)).getText().toString());
		d.findViewById(R.id.cancel).performClick();
		assertFalse(p.isFinishing());

		p.onBackPressed();
		Dialog d2 = ShadowDialog.getLatestDialog();
		d2.findViewById(R.id.confirm).performClick();
		assertTrue(p.isFinishing());
		// Confirming the quit queues no PublishService start, so getNextStartedService returns
		// null.
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
	}

	@Test
	public void p5_sendingNothingToasts() {
		ActivityController<PublishActivity> pc = compose(123);
		PublishActivity p = pc.get();
		assertFalse(sendEnabled(p));
		// performClick calls the listener even though the button is not clickable, so the
		// activity's own empty check shows the toast.
		p.findViewById(R.id.next).performClick();
		assertEquals(p.getString(R.string.publish_empty_not_allowed), ShadowToast.getTextOfLatestToast());
		assertFalse(p.isFinishing());
		// nothing to lose: back leaves at once
		p.onBackPressed();
		assertTrue(p.isFinishing());
	}
}
