/*
 * Drives the article detail screen. onCreate reads the article id, finishing when it is absent,
 * and wires the top bar, input box, scroll view and counters. onResume calls loadNews until a
 * section exists, and afterwards only reloads likes and comments. Each load or action runs as a
 * task that first cancels the previous task of its kind. The loaded article picks a
 * NewsDetailSection that renders the author and body and receives back presses, activity results,
 * share requests and release. View tags carry state between methods: the loading view's retry
 * flag, the like icon's like id and the input field's reply target.
 */
package com.lannofen.life.detail;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lannofen.life.App;
import com.lannofen.life.R;
import com.lannofen.life.base.ApiResponse;
import com.lannofen.life.base.BaseActivity;
import com.lannofen.life.common.ui.BottomScrollView;
import com.lannofen.life.common.ui.CommentAdapter;
import com.lannofen.life.common.ui.CommentItemView;
import com.lannofen.life.common.ui.CommentListener;
import com.lannofen.life.common.ui.PageInfo;
import com.lannofen.life.common.ui.comment.Comment;
import com.lannofen.life.common.ui.comment.CommentAuthor;
import com.lannofen.life.detail.response.ArticleResponse;
import com.lannofen.life.detail.response.CommentsResponse;
import com.lannofen.life.detail.response.CommentPostResponse;
import com.lannofen.life.detail.response.LikeInfo;
import com.lannofen.life.detail.response.LikesResponse;
import com.lannofen.life.home.model.Article;
import com.lannofen.life.me.model.Profile;
import com.lannofen.life.util.StringUtils;
import com.lannofen.life.util.TaskUtils;
import com.lannofen.life.util.WeChatShare;

import java.util.List;

/**
 * 文章详情
 */
public class NewsDetailActivity extends BaseActivity implements View.OnClickListener, CommentListener {
	protected static String TAG = "NewsDetailActivity";
	
	// 文章的标识码（由前一个页面传过来）
	protected String articleId = null;
	
	// 公共父类，用于管理正文部分
	private NewsDetailSection section = null;

	// 界面内各功能元素
	private TextView topBarTitle;
	/**
	 * Its tag is set to Boolean.TRUE after a failed load; onClick retries only then, and loadNews
	 * clears it.
	 */
	private ImageView loadingView;
	BottomScrollView scrollView;
	private View likesLayout;
	private View numbersLayout;
	private View commentsLayout;
	private View commentsLoading;
	/**
	 * Its tag holds the current user's like id while the article is liked and null otherwise;
	 * toggleLike reads it to pick the direction.
	 */
	private ImageView likeIcon;
	private View inputLayout;
	/**
	 * Its tag holds the Comment being replied to, or null for a top-level comment; sendComment and
	 * onCommentPosted both read it.
	 */
	private EditText inputField;
	
	// 对于评论，我们采用分页加载数据处理的方式
	protected CommentAdapter commentAdapter = null;
	/**
	 * loadComments stops once this reports no further page.
	 */
	protected PageInfo loadMoreState = new PageInfo();
	
	int lastVisibleHeight = 0;

	// 远程查询任务
	protected NewsLoadTask detailTask = null;
	protected LikesLoadTask likesTask = null;
	protected CommentsLoadTask commentsTask = null;
	protected LikeToggleTask toggleLikeTask = null;
	protected CommentPostTask sendTask = null;
	protected ShareTask shareTask = null;

	/**
	 * 添加标题栏的按钮操作
	 */
	protected void initTopBar(View rootView) {
		View button = rootView.findViewById(R.id.back);
		button.setVisibility(View.VISIBLE);
		button.setOnClickListener(new BackClickListener(this));

		topBarTitle = (TextView) rootView.findViewById(R.id.top_bar_title);

		button = rootView.findViewById(R.id.share);
		button.setVisibility(View.VISIBLE);
		button.setOnClickListener(new ShareClickListener(this));
	}

	
	/**
	 * 主文章的数据包加载后
	 */
	protected void onPageLoaded(ApiResponse event) {
		// 拉取赞
		this.loadLikes();
	}

	
	/**
	 * 评论与点赞前需要登录
	 */
	protected boolean canInteract() {
		return ensureWeChatLogin();
	}

	/**
	 * 点赞或取消赞后，重新拉取赞
	 */
	protected void onArticleLikeToggled(ApiResponse event) {
		if (event != null && event.isSuccess()) {
			loadLikes();
		}
	}

	@Override
	public void onCommentToggled(Comment comment) {
		if (!canInteract())
			return;

		if (comment != null) {
			// Shares the toggleLikeTask slot with toggleLike, so a comment like cancels a pending
			// article like and vice versa.
			TaskUtils.cancelTask(toggleLikeTask);
			toggleLikeTask = new LikeToggleTask(this, false);
			// Sends the article id, the comment id, the comment's current liked flag and its
			// like id. The false argument separates this from toggleLike, which passes true.
			toggleLikeTask.execute(new String[]{articleId, comment.getId(), Boolean.toString(comment.isLiked()), comment.getLikeId()});
		}
	}


	@Override
	public void onCommentClicked(CommentItemView itemView, Comment comment) {
		if (!canInteract())
			return;

		inputField.requestFocus();
		TaskUtils.showKeyboard(this);
		
		Profile account = App.getInstance().getAccount();
		// Only a comment by someone else becomes a reply target. Tapping one's own comment, or the
		// comment counter, which passes null, starts a top-level comment.
		boolean replyToComment = (comment != null && !comment.getAuthor().getId().equals(account.getUin()));
		// Clears any draft each time, so switching targets discards typed text.
		inputField.setText("");
		if (replyToComment) {
			inputField.setHint("回复 " + comment.getAuthor().getNickname());
			inputField.setTag(comment);
		} else {
			inputField.setHint("");
			inputField.setTag(null);
		}
	}

	
	/**
	 * 正文功能模块加载完毕
	 */
	protected void onArticleLoaded(ArticleResponse event) {
		// 停止动画
		AnimationDrawable anim = (AnimationDrawable) loadingView.getDrawable();
		anim.stop();
		
		// 加载失败
		if (event == null || !event.isSuccess()) {
			// On failure the loading view stays shown and is tagged so that a tap on it calls
			// loadNews again.
			loadingView.setTag(Boolean.TRUE);
			return;
		}
		
		// 加载成功，显示正文页面
		loadingView.setVisibility(View.GONE);
		scrollView.setVisibility(View.VISIBLE);

		Article art = event.article;
		
		// 正文加载成功后，拉取赞和评论
		loadLikes();
		// Comments, like the likes above, are requested before the section is built and even when
		// the article is null.
		loadComments();
		
		if (art != null) {
			// 按展示类型选择正文模块
			if (art.displayType == 4) {
				section = new PhotoNewsPart(this, art);
			} else if (art.displayType == 6) {
				section = new PhotoNewsMorePart(this, art); 
			} else {
				section = new NewsContentSection(this, art);
			}
		}

		if (section != null) {
			// The author is bound before the content, and both views go through the section's
			// inflateLayout.
			section.bindAuthor(findViewById(R.id.author_layout));
			section.bindContent(findViewById(R.id.content_layout));
			
			((TextView) numbersLayout.findViewById(R.id.news_like_text)).setText("" + art.likeCount);
			((TextView) numbersLayout.findViewById(R.id.news_comment_text)).setText("" + art.commentCount);
			// 转发数
			((TextView) numbersLayout.findViewById(R.id.news_share_text)).setText("" + art.shareCount);
			// 阅读
			((TextView) numbersLayout.findViewById(R.id.news_read_text)).setText(art.viewCount + "次阅读");
		}
	}
	
	
	/**
	 * 评论加载成功
	 */
	protected void onCommentsLoaded(CommentsResponse event) {
		// 无论成功与否，显示的ProgressBar需要停止显示
		if (commentsLoading != null)
			commentsLoading.setVisibility(View.INVISIBLE);

		// On failure the list keeps whatever it already showed and nothing is retried.
		if (event == null || !event.isSuccess()) {
			return;
		}

		// 显示评论板块
		ListView commentsList = (ListView) commentsLayout.findViewById(R.id.news_comments_list);
		commentsList.setVisibility(View.VISIBLE);

		List<Comment> comments = event.comments;
		// 首次加载？
		if (commentAdapter == null) {
			// The first page creates the adapter and registers this activity as its
			// CommentListener; later pages are appended to it.
			commentAdapter = new CommentAdapter(this);
			commentsList.setAdapter(commentAdapter);
			commentAdapter.setListener(this);
			commentAdapter.setComments(comments);
		} else {
			commentAdapter.addComments(comments);
		}

		// 发现没有评论
		View emptyTip = findViewById(R.id.news_comments_empty);
		// The empty tip is shown only here; onCommentPosted hides it.
		if (commentAdapter.getCount() == 0) {
			emptyTip.setVisibility(View.VISIBLE);
		}
	}

	
	/**
	 * 发布评论后的响应
	 */
	protected void onCommentPosted(CommentPostResponse event) {
		if (event != null && event.isSuccess()) {
			Comment newComment = null;
			String rootId = event.parentId;
			Profile account = App.getInstance().getAccount();
			// 是最顶层评论
			if ("0".equals(rootId)) {
				// A parentId of "0" means the new comment is top-level.
				newComment = Comment.createRoot(event.commentId, new CommentAuthor(account), System.currentTimeMillis(), event.content, false, 0);
			} else {
				// For a reply the target comes from the input field's tag, which must still hold
				// the comment chosen in onCommentClicked; without it no comment is added locally.
				Object tag = inputField.getTag();
				if (tag != null && tag instanceof Comment) {
					// A reply to a leaf is attached to that leaf's parent, matching the target id
					// that sendComment sent, so threads stay two levels deep.
					Comment replyTarget = (Comment) tag;
					
					// 当前评论已经是子评论
					if (replyTarget.isLeaf()) {
						// 直接加载父评论的列表中
						newComment = Comment.createReply(event.commentId, new CommentAuthor(account), System.currentTimeMillis(), event.content, replyTarget.getParent());
					} else {
						// 直接加载当前评论的列表中
						newComment = Comment.createReply(event.commentId, new CommentAuthor(account), System.currentTimeMillis(), event.content, replyTarget);
					}
				}
			}

			// When nothing was built, the input keeps its text and tag, though the empty tip is
			// still hidden below.
			if (newComment != null) {
				inputField.setText("");
				inputField.setTag(null);

				// Comments never loaded: the list starts with this one.
				if (commentAdapter == null) {
					commentAdapter = new CommentAdapter(this);
					ListView commentsList = (ListView) commentsLayout.findViewById(R.id.news_comments_list);
					commentsList.setVisibility(View.VISIBLE);
					commentsList.setAdapter(commentAdapter);
					commentAdapter.setListener(this);
				}
				commentAdapter.addComment(newComment);
			}
			
			// 将评论为空的提醒隐藏起来
			findViewById(R.id.news_comments_empty).setVisibility(View.GONE);
		}

		// Shown again whether or not the post succeeded, undoing the hiding done in sendComment.
		inputLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * 赞的部分数据接收
	 */
	protected void onLikesLoaded(LikesResponse event) {
		if (event == null || !event.isSuccess()) {
			return;
		}

		LikeInfo likes = event.likeInfo;
		// The icon, its tag and the counter colour all follow likes.liked, so they reflect the
		// server state after each successful toggle.
		if (likes != null) {
			// 检查用户是否已经点赞
			TextView likeText = (TextView) numbersLayout.findViewById(R.id.news_like_text);
			Resources resource = getResources();
			int grayColor = resource.getColor(R.color.news_gray);
			int redColor = resource.getColor(R.color.news_red);
			// 已经点赞
			if (likes.liked) {
				// 保存LIKE_ID，便于下次取消
				likeIcon.setTag(likes.likeId);
				likeIcon.setImageResource(R.drawable.icon_news_like_pressed);
				likeText.setTextColor(redColor);
			} else {
				likeIcon.setTag(null);
				likeIcon.setImageResource(R.drawable.icon_news_like);
				likeText.setTextColor(grayColor);
			}

			// The counter shows the number of liker avatars, replacing the article's likeCount set
			// in onArticleLoaded; a null list counts as 0 and hides the avatar row.
			int likeCount = likes.avatars == null ? 0 : likes.avatars.size();
			likeText.setText(likeCount + "");

			// 如果有赞，则加载头像列表
			if (likeCount > 0) {
				likesLayout.setVisibility(View.VISIBLE);
				
				((TextView) likesLayout.findViewById(R.id.like_text)).setText(likeCount + "人点赞");
				((AvatarRow) likesLayout.findViewById(R.id.like_list)).setAvatarList(likes.avatars);
			} else {
				likesLayout.setVisibility(View.GONE);
			}
		}
	}

	protected void onCommentLikeToggled(ApiResponse event) {
		
	}


	/**
	 * 绑定正文下方的功能块：
	 * 1. 各功能的数字显示及操作：赞，评论，分享，阅读数
	 * 2. 赞的人头像
	 * 3. 评论列表
	 */
	protected void initCounters(View parent) {
		numbersLayout = parent.findViewById(R.id.numbers_layout);
		likesLayout = parent.findViewById(R.id.likes_layout);
		commentsLayout = parent.findViewById(R.id.comments_layout);
		
		commentsLoading = commentsLayout.findViewById(R.id.news_comments_loading);

		// The icon and the text of each counter both go to this activity's onClick, so either one
		// triggers the same action.
		likeIcon = (ImageView) numbersLayout.findViewById(R.id.news_like_icon);
		likeIcon.setOnClickListener(this);
		numbersLayout.findViewById(R.id.news_like_text).setOnClickListener(this);
		numbersLayout.findViewById(R.id.news_comment_icon).setOnClickListener(this);
		numbersLayout.findViewById(R.id.news_comment_text).setOnClickListener(this);
		numbersLayout.findViewById(R.id.news_share_icon).setOnClickListener(this);
		numbersLayout.findViewById(R.id.news_share_text).setOnClickListener(this);
	}

	/**
	 * 拉取新闻详情, 入口处 
	 */
	protected void loadNews() {
		// Replaces any running detail request; the spinner restarts only while the loading view is
		// visible, that is, before the first success.
		TaskUtils.cancelTask(detailTask);
		detailTask = new NewsLoadTask(this);
		detailTask.execute(new String[]{articleId});

		if (loadingView.getVisibility() == View.VISIBLE) {
			loadingView.setTag(null);
			AnimationDrawable anim = (AnimationDrawable) loadingView.getDrawable();
			if (!anim.isRunning()) {
				anim.start();
			}
		}
	}

	protected void loadLikes() {
		// Runs after each successful like toggle and on each later resume, each time discarding a
		// request still running.
		TaskUtils.cancelTask(likesTask);
		likesTask = new LikesLoadTask(this);
		likesTask.execute(new String[]{articleId});
	}

	/**
	 * 加载新的一页
	 */
	protected void loadComments() {
		if (this.loadMoreState == null || !this.loadMoreState.isHasNextPage()) {
			return;
		}

		// The progress view doubles as an in-flight flag: while it is visible no new page request
		// starts, and onCommentsLoaded hides it on any outcome.
		if (commentsLoading.getVisibility() == View.VISIBLE)
			return;

		TaskUtils.cancelTask(commentsTask);
		commentsTask = new CommentsLoadTask(this);
		commentsTask.execute(new String[]{articleId});
		
		// 显示loadMore的进度条
		if (commentsLoading != null)
			commentsLoading.setVisibility(View.VISIBLE);
	}

	/**
	 * 发表评论. 检验
	 */
	public void sendComment() {
		String text = inputField.getText().toString();
		// Requires a loaded section and non-empty text; otherwise the click does nothing and the
		// input stays visible.
		if (section != null && StringUtils.isNotEmpty(text)) {
			Object tag = inputField.getTag();
			Comment parent = null;
			if (tag != null && tag instanceof Comment) {
				parent = (Comment) tag;
			}

			TaskUtils.hideKeyboard(this);
			inputLayout.setVisibility(View.GONE);

			TaskUtils.cancelTask(sendTask);
			sendTask = new CommentPostTask(this);

			// targetId is "0" for a top-level comment. A reply to child C of root R sends R's id,
			// and so does a reply to R itself.
			String targetId = "0";
			if (parent != null) {
				targetId = parent.isLeaf() ? parent.getParent().getId() : parent.getId();
			}
			sendTask.execute(new String[]{articleId, targetId, text});
		}
	}

	/**
	 * 点赞与取消赞的操作
	 */
	public void toggleLike() {
		TaskUtils.cancelTask(toggleLikeTask);
		toggleLikeTask = new LikeToggleTask(this, true);

		// The stored like id decides the direction. A tag "a1" means liked, so the task gets
		// "false" plus "a1"; a null tag sends "true" and an empty id, with "0" where
		// onCommentToggled passes a comment id.
		String likeId = (likeIcon.getTag() == null ? "" : likeIcon.getTag().toString());
		boolean liked = !TextUtils.isEmpty(likeId);
		toggleLikeTask.execute(new String[]{articleId, "0", Boolean.toString(!liked), likeId});
	}

	@Override
	protected boolean shouldShowShare() {
		// Sharing is offered only once an article section exists.
		return (section != null);
	}

	@Override
	protected void onTimelineShareReady() {
		if (section != null) {
			// Sends the section's title, share title, image and URL, then records the share with a
			// "timeline" task; onFriendShareReady does the same with "friends".
			WeChatShare.shareToTimeline(this, section.getTitle(), section.getShareTitle(), section.getShareImage(), section.getShareUrl());

			// 分享行为统计
			TaskUtils.cancelTask(shareTask);
			shareTask = new ShareTask(this);
			shareTask.execute(new String[]{"timeline"});
		}
	}

	@Override
	protected void onFriendShareReady() {
		if (section != null) {
			WeChatShare.shareToSession(this, section.getTitle(), section.getShareTitle(), section.getShareImage(), section.getShareUrl());

			// 分享行为统计
			TaskUtils.cancelTask(shareTask);
			shareTask = new ShareTask(this);
			shareTask.execute(new String[]{"friends"});
		}
	}

	// 转交给正文模块处理
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Forwarded to the section first, where NewsContentSection passes it on to its browser.
		if (section != null) {
			section.onActivityResult(requestCode, resultCode, data);
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// Default back handling runs only when there is no section or the section declined the
		// back press.
		if (section == null || !section.canGoBack()) {
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Taps on the loading view while a load is running are ignored, since the tag is TRUE only
		// after a failure.
		if (id == R.id.loading) {
			Object tag = v.getTag();
			if (Boolean.TRUE.equals(tag))
				loadNews();
		} else if (id == R.id.send) {
			this.sendComment();
		} else if (id == R.id.news_like_icon || id == R.id.news_like_text) {
			TaskUtils.hideKeyboard(this);
			this.toggleLike();
		} else if (id == R.id.news_comment_icon || id == R.id.news_comment_text) {
			// Passing nulls opens the input for a top-level comment.
			this.onCommentClicked(null, null);
		} else if (id == R.id.news_share_icon || id == R.id.news_share_text) {
			TaskUtils.hideKeyboard(this);
			this.showShareDialog();
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_news_detail);
		
		String title = "";
		
		// 提取Intent中的参数
		Intent intent = this.getIntent();
		if (intent != null) {
			articleId = intent.getStringExtra("article_id");
			title = intent.getStringExtra("intent_title");
		}
		
		// 参数不正确
		if (TextUtils.isEmpty(articleId)) {
			// Without an article id there is nothing to load, so the screen closes before any view
			// is wired.
			finish();
			return;
		}
		
		// 获取标题栏布局
		View rootView = findViewById(R.id.topbar);
		
		// 首先添加标题栏
		initTopBar(rootView);
		
		// initTopBar must run first because it assigns topBarTitle.
		topBarTitle.setText(title);

		loadingView = (ImageView) findViewById(R.id.loading);
		loadingView.setOnClickListener(this);

		// 输入框布局
		inputLayout = findViewById(R.id.input_layout);
		inputLayout.setBackgroundColor(Color.rgb(248, 239, 250));
		
		inputField = (EditText) inputLayout.findViewById(R.id.input);
		inputField.setHint("");
		// One listener object handles both focus changes and editor actions of the input.
		CommentInputListener inputFieldListener = new CommentInputListener(this);
		inputField.setOnFocusChangeListener(inputFieldListener);
		inputField.setOnEditorActionListener(inputFieldListener);

		inputLayout.findViewById(R.id.send).setOnClickListener(this);

		scrollView = (BottomScrollView) findViewById(R.id.scrollView);
		scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new KeyboardScrollListener(this));
		scrollView.setOnBorderListener(new ScrollBorderListener(this));
		
		// 对于头图下方的功能块，做一些赋值操作
		initCounters(scrollView);

	}

	@Override
	protected void onDestroy() {
		// 取消正在进行的请求
		TaskUtils.cancelTask(detailTask);
		TaskUtils.cancelTask(commentsTask);
		TaskUtils.cancelTask(likesTask);
		TaskUtils.cancelTask(sendTask);
		TaskUtils.cancelTask(toggleLikeTask);

		// Section resources are released after the requests are cancelled and before the base
		// teardown.
		if (section != null)
			section.release();

		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 将后台消息通知栏取消
		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Removes the notification posted under this fixed id.
		nm.cancel(20160123);
		
		// 第一阶段：拉取新闻详情
		if (section == null) {
			// loadNews runs on every resume until an article has produced a section, so returning
			// after a failure retries. After that, resumes only refresh likes and the next comment
			// page.
			this.loadNews();
		} else {
			loadLikes();
			loadComments();
		}
	}
}
