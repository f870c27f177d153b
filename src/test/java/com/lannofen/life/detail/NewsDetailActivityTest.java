/*
 * Runs NewsDetailActivity under Robolectric with native graphics against the in-process Backend:
 * the author user publishes posts and comments, the signed-in reader opens them. open() launches
 * the screen for an article id and waits until the article's scroll view is visible and the
 * comment adapter exists, so later assertions see a loaded page. comment() and comments() write
 * and read the article's comments on the server directly, which lets tests set up threads and
 * check what the screen sent. next() pops the next started activity intent and fails when there is
 * none. Several tests end by checking Backend.plainCredentials() is "[]".
 */
package com.lannofen.life.detail;

import static com.lannofen.life.testing.Device.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lannofen.life.App;
import com.lannofen.life.R;
import com.lannofen.life.common.ui.CommentItemView;
import com.lannofen.life.common.ui.comment.Comment;
import com.lannofen.life.common.ui.comment.CommentAuthor;
import com.lannofen.life.me.ShowProfileActivity;
import com.lannofen.life.me.model.Gender;
import com.lannofen.life.testing.Backend;
import com.lannofen.life.web.WebkitActivity;
import com.lannofen.life.wxapi.WXEntryActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Article screen (D1-D9): a post made by one user, read by another. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NewsDetailActivityTest {
	static final String AREA = Backend.AREA_CHAOYANG;
	/**
	 * Image URL attached to every image post the tests publish.
	 */
	static final String IMG = "http://res.example/chat/none/a.jpg";
	/**
	 * authorPanel replaces author with a fresh user before publishing.
	 */
	String[] author;
	String[] reader;

	@Before
	public void setUp() {
		Backend.start();
		author = Backend.certifiedUser("detail-author", "老王", "男", AREA);
		reader = Backend.certifiedUser("detail-reader", "小丽", "女", AREA);
		// The reader is signed in by default; commentsAndReplies signs out and back in.
		Backend.signIn(reader, "小丽");
		App.getInstance().areaId = AREA;
	}

	static NewsDetailActivity open(String id) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsDetailActivity.class);
		intent.putExtra("article_id", id).putExtra("intent_title", "文章");
		NewsDetailActivity a = Robolectric.buildActivity(NewsDetailActivity.class, intent).setup().get();
		waitFor("article shown", 20000, 20, () -> a.scrollView.getVisibility() == View.VISIBLE);
		waitFor("comments loaded", 20000, 20, () -> a.commentAdapter != null);
		return a;
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static CommentItemView row(NewsDetailActivity a, int i) {
		ListView list = (ListView) a.findViewById(R.id.news_comments_list);
		// i is zero-based and counts only laid-out rows, so this waits until row i exists.
		waitFor("comment row " + i, 20000, 20, () -> list.getChildCount() > i);
		return (CommentItemView) list.getChildAt(i);
	}

	String album(String title) {
		// Publishes an image post with no link by author in AREA and returns its id.
		return Backend.publish(author, AREA, "6", title, "", IMG);
	}

	/**
	 * Every call here passes "0" as parentId, making a top-level comment.
	 */
	void comment(String[] user, String id, String parentId, String content) {
		Backend.post(user, "http://api.example/api/news/" + id + "/comments", "parent_id", parentId,
				"content", content, "timestamp", "" + System.currentTimeMillis());
	}

	JSONArray comments(String id) {
		// First page of ten comments as the server lists them, read as the reader.
		return Backend.get(reader, "http://api.example/api/news/" + id + "/comments?page_no=1&page_size=10")
				.optJSONObject("data").optJSONArray("comments");
	}

	static Intent next(NewsDetailActivity a) {
		// Each call consumes one started intent, so successive calls return successive activities.
		Intent i = shadowOf(a).getNextStartedActivity();
		assertNotNull(i);
		return i;
	}

	/** D1: the album post shows its section, author block and counters, and its read is counted. */
	@Test
	public void opensArticle() {
		String id = album("周末去爬山");
		NewsDetailActivity a = open(id);
		assertEquals("周末去爬山", text(a, R.id.news_title));
		assertEquals("老王", text(a, R.id.name));
		// Opening counts one read both on screen and in the server's view count.
		assertEquals("1次阅读", text(a, R.id.news_read_text));
		assertEquals("0", text(a, R.id.news_share_text));
		assertEquals(1, Backend.post(id).optInt("view"));
	}

	/** D1: a selfie shows its publish time; a failed load (no network) retries when tapped. */
	@Test
	public void failedLoadRetriesOnTap() {
		String id = Backend.publish(author, AREA, "4", "自拍", "", IMG);
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// With no network the first load fails and the loading view is tagged TRUE.
		shadowOf(cm).setActiveNetworkInfo(null);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsDetailActivity.class);
		NewsDetailActivity a = Robolectric.buildActivity(NewsDetailActivity.class,
				intent.putExtra("article_id", id)).setup().get();
		View loading = a.findViewById(R.id.loading);
		waitFor("load failed", 20000, 20, () -> Boolean.TRUE.equals(loading.getTag()));
		// Restoring the network before tapping lets the retry succeed.
		shadowOf(cm).setActiveNetworkInfo(network);
		loading.performClick();
		waitFor("article shown", 20000, 20, () -> a.scrollView.getVisibility() == View.VISIBLE);
		assertTrue(text(a, R.id.news_time).length() > 0);
	}

	/** D2: like and unlike the article; the likes strip follows the server. */
	@Test
	public void likesAndUnlikes() {
		String id = album("早餐");
		NewsDetailActivity a = open(id);
		View likes = a.findViewById(R.id.likes_layout);
		// The likes strip stays hidden while the article has no likes.
		assertEquals(View.GONE, likes.getVisibility());
		a.findViewById(R.id.news_like_icon).performClick();
		waitFor("liked", 20000, 20, () -> likes.getVisibility() == View.VISIBLE);
		assertEquals("1人点赞", text(a, R.id.like_text));
		assertEquals(1, Backend.likes(id));
		a.findViewById(R.id.news_like_icon).performClick();
		// Unliking empties the strip again and resets the counter to "0".
		waitFor("unliked", 20000, 20, () -> likes.getVisibility() == View.GONE);
		assertEquals(0, Backend.likes(id));
		assertEquals("0", text(a, R.id.news_like_text));
		// signed-in calls went over https only
		assertEquals("[]", Backend.plainCredentials());
	}

	/** D3: an empty list shows the tip; a long list loads its next page at the bottom. */
	@Test
	public void commentsPageOnScroll() {
		NewsDetailActivity empty = open(album("空"));
		// An article without comments shows the empty tip.
		assertEquals(View.VISIBLE, empty.findViewById(R.id.news_comments_empty).getVisibility());

		String id = album("热帖");
		// 12 comments with a page size of 10: the first page holds 10, the bottom scroll loads the
		// last 2.
		for (int i = 0; i < 12; i++) {
			comment(author, id, "0", "评论" + i);
		}
		NewsDetailActivity a = open(id);
		assertEquals(10, a.commentAdapter.getCount());
		assertEquals(View.GONE, a.findViewById(R.id.news_comments_empty).getVisibility());
		// Scrolling to the bottom only moves once the content is taller than the scroll view.
		waitFor("laid out", 20000, 20, () -> a.scrollView.getChildAt(0).getMeasuredHeight() > a.scrollView.getHeight());
		a.scrollView.scrollTo(0, a.scrollView.getChildAt(0).getMeasuredHeight());
		waitFor("page 2", 20000, 20, () -> a.commentAdapter.getCount() == 12);
	}

	/** D4: commenting needs a login; a comment and a reply appear at once and reach the server. */
	@Test
	public void commentsAndReplies() {
		String id = album("聊聊");
		comment(author, id, "0", "沙发");
		// Signs out, so commenting must send the guest to sign in through WXEntryActivity.
		Backend.signIn(null, null);
		NewsDetailActivity guest = open(id);
		guest.findViewById(R.id.news_comment_text).performClick();
		assertEquals(WXEntryActivity.class.getName(), next(guest).getComponent().getClassName());

		Backend.signIn(reader, "小丽");
		NewsDetailActivity a = open(id);
		a.findViewById(R.id.news_comment_text).performClick();
		EditText input = (EditText) a.findViewById(R.id.input);
		input.setText("不错");
		a.findViewById(R.id.send).performClick();
		// 2 = the author's 沙发 plus the new comment, matched by the server's count.
		waitFor("comment posted", 20000, 20, () -> a.commentAdapter.getCount() == 2);
		assertEquals(2, Backend.post(id).optInt("comment_count"));

		// The new comment takes row 0, pushing the author's comment to row 1.
		CommentItemView authorRow = row(a, 1);
		assertEquals("老王", text(authorRow, R.id.name));
		authorRow.performClick();
		// Tapping a row makes it the reply target, shown in the input hint.
		assertEquals("回复 老王", input.getHint().toString());
		input.setText("同意");
		a.findViewById(R.id.send).performClick();
		waitFor("reply posted", 20000, 20, () -> a.commentAdapter.getCount() == 3);
		// The reply's row sits directly under its parent, and the server lists it in that root's
		// child array.
		assertEquals("同意", text(row(a, 2), R.id.comment_text));
		JSONObject root = comments(id).optJSONObject(1);
		assertEquals("同意", root.optJSONArray("child").optJSONObject(0).optString("content"));
		// signed-in calls went over https only
		assertEquals("[]", Backend.plainCredentials());
	}

	/** D5: liking a comment counts at once and on the server. */
	@Test
	public void likesComment() {
		String id = album("点赞评论");
		comment(author, id, "0", "来点赞");
		NewsDetailActivity a = open(id);
		row(a, 0).findViewById(R.id.comment_like_count_icon).performClick();
		// The like count shows before the server has stored the like.
		waitFor("count shown", 20000, 20, () -> "1".equals(text(row(a, 0), R.id.comment_like_count)));
		waitFor("like stored", 20000, 20, () -> comments(id).optJSONObject(0).optInt("likes") == 1);
	}

	/** D6: the author panel shows counts and the other article (which opens); apply opens enrolment. */
	@Test
	public void authorPanel() {
		// A fresh author, so the panel lists only the two posts published below.
		author = Backend.certifiedUser("detail-star", "达人", "女", AREA);
		String other = album("另一篇");
		String id = album("这一篇");
		NewsDetailActivity a = open(id);
		a.findViewById(R.id.more).performClick();
		View panel = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		waitFor("panel loaded", 20000, 20, () -> panel.findViewById(R.id.star_articles).getVisibility() == View.VISIBLE);
		View article = panel.findViewById(R.id.article_1);
		assertEquals("另一篇", text(article, R.id.news_title));
		// With a single other article, the second slot stays hidden.
		assertEquals(View.GONE, panel.findViewById(R.id.article_2).getVisibility());
		View count = panel.findViewById(R.id.star_numbers_article);
		assertTrue(text(count, R.id.star_numbers_value).endsWith("篇"));
		article.performClick();
		// Tapping the panel's article opens the screen again with that article's id.
		assertEquals(other, next(a).getStringExtra("article_id"));
		panel.findViewById(R.id.apply).performClick();
		Intent apply = next(a);
		assertEquals(WebkitActivity.class.getName(), apply.getComponent().getClassName());
		assertTrue(apply.getStringExtra("url").contains("starEnroll"));
	}

	/** D7: sharing to the timeline from the top bar reports the share. */
	@Test
	public void sharesToTimeline() {
		String id = album("分享我");
		NewsDetailActivity a = open(id);
		a.findViewById(R.id.share).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.share_to_timeline).performClick();
		// The server's share count rises to 1 once the timeline share is reported.
		waitFor("share counted", 20000, 20, () -> Backend.post(id).optInt("shares") == 1);
		// signed-in calls went over https only
		assertEquals("[]", Backend.plainCredentials());
	}

	/** D8: the author's avatar and a commenter's name open their profiles. */
	@Test
	public void opensProfiles() {
		String id = album("看看我");
		comment(reader, id, "0", "路过");
		NewsDetailActivity a = open(id);
		a.findViewById(R.id.author_avatar).performClick();
		Intent profile = next(a);
		assertEquals(ShowProfileActivity.class.getName(), profile.getComponent().getClassName());
		// Profiles are opened by uin: the author's from the avatar, the commenter's from the row.
		assertEquals(author[0], profile.getStringExtra("intent_uin"));
		row(a, 0).findViewById(R.id.user_layout).performClick();
		assertEquals(reader[0], next(a).getStringExtra("intent_uin"));
	}

	/** D9: a link post offers its original link, which opens the browser. */
	@Test
	public void opensOriginalLink() {
		// The link points at another published post, built from its returned id.
		String link = "http://api.news.example/html/town/news.html?n=" + album("原文");
		String id = Backend.publish(author, AREA, "5", "转载", link, "");
		NewsDetailActivity a = open(id);
		View original = a.findViewById(R.id.original_link);
		assertEquals(View.VISIBLE, original.getVisibility());
		original.performClick();
		Intent browser = next(a);
		assertEquals(WebkitActivity.class.getName(), browser.getComponent().getClassName());
		// The link is handed to the web screen unchanged.
		assertEquals(link, browser.getStringExtra("url"));
	}

	/** A reused reply row drops its old reply target; rows show names, not avatar urls. */
	@Test
	public void reusedRowClearsReplyTarget() {
		CommentAuthor who = new CommentAuthor("1", "http://res.example/a.png", "老王", Gender.MALE);
		Comment root = Comment.createRoot("r", who, 0, "楼主", false, 0);
		Comment toSomeone = Comment.createReply("c1", who, 0, "回复", root);
		// Only this reply has a target; the plain one below has none.
		toSomeone.setReplyTo("小丽");
		Comment plain = Comment.createReply("c2", who, 0, "再回复", root);
		CommentItemView row = new CommentItemView(RuntimeEnvironment.getApplication());
		row.setComment(toSomeone);
		assertEquals("回复 小丽", text(row, R.id.target_user));
		row.setComment(plain);
		// Reusing the row for a reply without a target must clear the previous target text.
		assertEquals("", text(row, R.id.target_user));
		assertEquals("老王", text(row, R.id.name));
	}
}
