/*
 * Builds a decorative scene: four heart images sized from the screen width, a countdown text and,
 * in a frame container, five avatars that fade in with speech bubbles. initViews reads the screen
 * size through the hosting Activity, lays out the hearts and starts both timers, so a LoveHeart
 * runs as soon as it is constructed. startSequence clears the container, draws five distinct
 * indices and places avatars and bubbles at five fixed slots with staggered fade-ins.
 * playHeartAnimation pulses the three larger hearts, and setRemainTime writes a seconds count as
 * hh:mm:ss.
 */
package com.lannofen.life.common.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lannofen.life.R;
import com.lannofen.life.util.TaskUtils;

import java.util.Random;
import java.util.Timer;

/**
 * Hearts sized from the screen width, five random avatars with speech bubbles, and a countdown
 * text. Two timers drive the avatar sequence and the heart pulse.
 */
public class LoveHeart extends RelativeLayout{
	private RelativeLayout contentLayout;
	FrameLayout avatarContainer;
	private ImageView heartView1, heartView2, heartView3, heartView4;
	private TextView countdownText;
	
	/**
	 * Read once at construction; every heart size, avatar size and slot margin is derived from
	 * these.
	 */
	private int screenWidth = 0, screenHeight = 0;
	
	/**
	 * Twenty-one entries, but startSequence draws only indices 0 to 19; a bubble uses the same
	 * index as its avatar's image.
	 */
	private String[] bubbles = new String[]{"晚上好","我就住街尾","期待缘分","新年要脱光",
			 "都是同乡啊","hi","有人吗","爱上8点","大家好","嘿嘿嘿",
			 "我要","求遇见","小柚呢","好紧张","闪亮登场",
			 "贵在真实","心太软","我28","我是老师","帅哥！","美女！"};
	private Timer heartTimer = new Timer();
	private Timer timer = new Timer();
	
	public LoveHeart(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews(context);
	}
	public LoveHeart(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}
	public LoveHeart(Context context) {
		super(context);
		initViews(context);
	}

	/**
	 * Treats the value as whole seconds, cast to int: 3725 gives 01:02:05, and hours above 99
	 * print with more digits.
	 */
	private String formatTime(long remainTime) {
		int sec =(int) remainTime;
		int hour = sec / 3600;
		int minute = (sec % 3600) / 60;
		int second = (sec % 3600) % 60 % 60;
		String hourStr = hour + "";
		String minuteStr = minute + "";
		String secondStr = second + "";
		if (hour < 10) {
			hourStr = "0" + hour;
		}
		if (minute < 10) {
			minuteStr = "0" + minute;
		}
		if (second < 10) {
			secondStr = "0" + second;
		}
		return hourStr +":"+ minuteStr +":"+ secondStr;
	}

	/**
	 * n picks one of the five avatar slots. Each bubble's margin is the matching avatar's margin
	 * plus the avatar width screenWidth/7, so the bubble sits beside its avatar. Slots 4 and 5 are
	 * right-aligned and use the reversed bubble, and any other n keeps the default top-left
	 * position.
	 */
	private void addBubble(final int n, final int offset, String text){
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		final TextView bubble = new TextView(getContext());
		switch(n){
		case 1:
			bubble.setBackgroundResource(R.drawable.bubble);
			// With screenWidth 1080: 360 + 154 = 514, just past the slot-1 avatar, which starts at
			// 360 and is 154 wide.
			params.leftMargin = screenWidth/3 + screenWidth/7;
			params.topMargin = screenWidth/3;
			break;
			
		case 2:
			bubble.setBackgroundResource(R.drawable.bubble);
			params.leftMargin = screenWidth/10 + screenWidth/7;
			params.topMargin = screenWidth/2;
			break;
		case 3:
			bubble.setBackgroundResource(R.drawable.bubble);
			params.leftMargin = screenWidth/4 + screenWidth/7;
			params.topMargin = screenHeight/2 + screenHeight/20;
			break;
		case 4:
			bubble.setBackgroundResource(R.drawable.bubble_reverse);
			params.gravity = Gravity.RIGHT;
			params.rightMargin = screenWidth/10 + screenWidth/7;
			params.topMargin = screenHeight/2;
			break;
		case 5:
			bubble.setBackgroundResource(R.drawable.bubble_reverse);
			params.gravity = Gravity.RIGHT;
			params.rightMargin = screenWidth/8 + screenWidth/7;
			params.topMargin = screenHeight/3 - screenHeight/20;
			break;
		}
		AlphaAnimation animation = new AlphaAnimation(0f,1f);
		animation.setDuration(1000);
		animation.setStartOffset(offset);
		bubble.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
		bubble.setText(text);
		bubble.setGravity(Gravity.CENTER_VERTICAL);
		bubble.startAnimation(animation);
		avatarContainer.addView(bubble, params);
		animation.setAnimationListener(new FadeOutListener(this, bubble));
	}

	private void initViews(Context context) {
		// Both casts need an Activity context; any other Context throws ClassCastException here.
		screenWidth = TaskUtils.getScreenWidth(((Activity) context).getWindowManager());
		screenHeight = TaskUtils.getScreenHeight(((Activity) context).getWindowManager());
		
		// inflate with a non-null root returns that root, so contentLayout is this view itself.
		contentLayout = (RelativeLayout)LayoutInflater.from(context)
				.inflate(R.layout.love_heart, this);
		avatarContainer = (FrameLayout)contentLayout.findViewById(R.id.avatarFL);
		heartView1 = (ImageView) contentLayout.findViewById(R.id.heart);
		heartView2 = (ImageView) contentLayout.findViewById(R.id.heart1);
		heartView3 = (ImageView) contentLayout.findViewById(R.id.heart2);
		heartView4 = (ImageView) contentLayout.findViewById(R.id.heart3);
		ImageLoaders.displayImageFaded("drawable://2130837641", heartView1);
		ImageLoaders.displayImageFaded("drawable://2130837642", heartView2);
		ImageLoaders.displayImageFaded("drawable://2130837643", heartView3);
		ImageLoaders.displayImageFaded("drawable://2130837644", heartView4);

		countdownText = (TextView) contentLayout.findViewById(R.id.countdown);
		Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/DINCond-Light-lite.ttf"); 
		countdownText.setTypeface(tf);
		ViewGroup.LayoutParams params1 = heartView1.getLayoutParams();
		float pixel1 = screenWidth / 2.2f;  // values: Hb:Hh=101:94(0.931)
		params1.width = (int) pixel1;
		params1.height = (int) (pixel1*0.931f);
		// Each further heart widens by a larger share of the screen width and keeps its own aspect
		// ratio: with screenWidth 1080 the four widths are 490, 609, 728 and 868.
		float pixel2 = (screenWidth / 2.2f) + ((screenWidth*1.1f) / 10);
		ViewGroup.LayoutParams params2 = heartView2.getLayoutParams();
		params2.width = (int) pixel2;
		params2.height = (int) (pixel2*0.956f);
		float pixel3 = (screenWidth / 2.2f) + ((screenWidth*2.2f) / 10); 
		ViewGroup.LayoutParams params3 = heartView3.getLayoutParams();
		params3.width = (int) pixel3;
		params3.height = (int) (pixel3*0.976f);
		float pixel4 = (screenWidth / 2.2f) + ((screenWidth*3.5f) / 10); 
		ViewGroup.LayoutParams params4 = heartView4.getLayoutParams();
		params4.width = (int) pixel4;
		params4.height = (int) (pixel4*0.974f);
		
		restartTimers();
	}

	/**
	 * Partial Fisher-Yates shuffle: the pool holds start..end, and each pick takes a random slot
	 * from the unused front part. pickCount must not exceed end-start+1, or nextInt receives a
	 * bound of zero or less and throws.
	 */
	public static int[] pickRandomIndices(int pickCount, int start, int end) {
		int count = end-start+1;
		int[] indics = new int[count];
		for(int i=0; i<count; i++){
			indics[i] = start+i;
		}
		count = pickCount;
        int[] result = new int[count];
        Random random = new Random();
        for (int i = 0; i < count; i++) {
            int idx = random.nextInt(indics.length - i);
            result[i] = indics[idx];
            // The last unused value moves into the taken slot, shrinking the pool by one, so no
            // value repeats.
            indics[idx] = indics[indics.length - 1 - i];
        }
        
        return result;
	}
	/**
	 * Adds a square avatar of side screenWidth/7 at slot nth, fading in over 500 ms after offset;
	 * any other nth leaves it at the top-left.
	 */
	private void addAvatar(int nth, int avatarIndex, int offset) {
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				(screenWidth / 7),
				(screenWidth / 7));
		switch(nth){
		case 1:
			params.leftMargin = screenWidth / 3;
			params.topMargin = screenWidth / 3;
			break;
		case 2:
			params.leftMargin = screenWidth/10;
			params.topMargin = screenWidth/2;
			break;
		case 3:
			params.leftMargin = screenWidth / 4;
			params.topMargin = screenHeight / 2 + screenHeight / 20;
			break;
		case 4:
			params.gravity = Gravity.RIGHT;
			params.rightMargin = screenWidth / 10;
			params.topMargin = screenHeight / 2;
			break;
		case 5:
			params.gravity = Gravity.RIGHT;
			params.rightMargin = screenWidth / 8;
			params.topMargin = screenHeight / 3 - screenHeight / 20;
			break;
		}
		
		AlphaAnimation animation = new AlphaAnimation(0f,1f);
		animation.setDuration(500);
		animation.setStartOffset(offset);
		final RoundImageView avatar = new RoundImageView(getContext());
		ImageLoaders.displayImage("assets://avatar/"+avatarIndex+".png", avatar);
		avatar.startAnimation(animation);
		avatarContainer.addView(avatar, params);
	}
	/**
	 * All avatars are visible by 1 s, the first bubble starts at 2 s and the rest follow every 3
	 * s, and a HeartRunnable is posted for 18 s. The no-argument Handler binds to the calling
	 * thread's Looper, so this must run on a thread that has one.
	 */
	final void startSequence() {
		clearAvatars();
		
		final int[] rs = pickRandomIndices(5, 0, 19);
		addAvatar(1, rs[0], 0);
		addAvatar(2, rs[1], 100);
		addAvatar(3, rs[2], 200);
		addAvatar(4, rs[3], 300);
		addAvatar(5, rs[4], 500);
		addBubble(1, 2000, bubbles[rs[0]]);
		addBubble(2, 5000, bubbles[rs[1]]);
		addBubble(3, 8000, bubbles[rs[2]]);
		addBubble(4, 11000, bubbles[rs[3]]);
		addBubble(5, 14000, bubbles[rs[4]]);

		new Handler().postDelayed(new HeartRunnable(this), 18000);
	}
	final void clearAvatars() {
		for(int i=0; i<avatarContainer.getChildCount(); i++){
			final View v = avatarContainer.getChildAt(i);
			if(v instanceof RoundImageView){
				avatarContainer.postDelayed(new RemoveViewRunnable(this, v), i*200);
			}else{
				avatarContainer.removeView(v);
			}
			avatarContainer.removeAllViews();
			
		}
	}
	/**
	 * Scales heartView2 to heartView4 up to 1.1 about their centres and back once, starting at 0,
	 * 133 and 233 ms in turn; heartView1 stays still.
	 */
	final void playHeartAnimation() {
		ScaleAnimation heartAnimation1 = new ScaleAnimation(1, 1.1f, 1,1.1f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		heartAnimation1.setDuration(333);
		heartAnimation1.setRepeatMode(Animation.REVERSE);
		heartAnimation1.setRepeatCount(1);
		heartAnimation1.setInterpolator(new LinearInterpolator());
		heartView2.startAnimation(heartAnimation1);
		ScaleAnimation heartAnimation2 = new ScaleAnimation(1, 1.1f, 1,
				1.1f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		heartAnimation2.setDuration(333);
		heartAnimation2.setRepeatMode(Animation.REVERSE);
		heartAnimation2.setRepeatCount(1);
		heartAnimation2.setStartOffset(133);
		heartAnimation2.setInterpolator(new LinearInterpolator());
		heartView3.startAnimation(heartAnimation2);
		ScaleAnimation heartAnimation3 = new ScaleAnimation(1, 1.1f, 1,
				1.1f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		heartAnimation3.setDuration(300);
		heartAnimation3.setRepeatMode(Animation.REVERSE);
		heartAnimation3.setRepeatCount(1);
		heartAnimation3.setStartOffset(233);
		heartAnimation3.setInterpolator(new LinearInterpolator());
		heartView4.startAnimation(heartAnimation3);
	}
	
	/**
	 * Field initialisers run before the constructor body, so this handler already exists when
	 * initViews starts the timers.
	 */
	Handler handler = new LoveHeartHandler(this);
	
	/**
	 * A cancelled Timer cannot be reused, so both are replaced. The heart task runs at 2 s and
	 * then every 20 s; the ring pulse task runs now and then every second.
	 */
	public void restartTimers() {
		if (heartTimer != null) {
			heartTimer.cancel();
		}
		heartTimer =  new Timer();
		heartTimer.schedule(new HeartFadeTask(this), 2000, 20000);
		
		if (timer != null) {
			timer.cancel();
		}
		timer =  new Timer();
		timer.schedule(new HeartPulseTask(this), 0, 1000);
	}
	
	/**
	 * cancel the avatar sequence and heart pulse timers
	 */
	public void cancelTimers() {
		// Cancelled timers are not replaced here, so only restartTimers resumes them; runnables
		// already posted through a Handler are not removed.
		if (heartTimer != null) {
			heartTimer.cancel();
		}
		if (timer != null) {
			timer.cancel();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	/**
	 * time is in seconds, as formatTime reads it.
	 */
	public void setRemainTime(long time){
		countdownText.setText(formatTime(time));
	}
}
