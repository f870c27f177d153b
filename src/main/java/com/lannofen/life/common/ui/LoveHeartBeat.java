/*
 * A stack of six heart images around a countdown number, inflated into this view, with two modes.
 * setRemainTime shows the number and plays one staggered beat across the hearts. showWaiting hides
 * the number and runs a frame animation on heartLine beside a waiting label. Four of the hearts
 * are sized once in initViews from the screen width. The context passed in must be an Activity,
 * since its window manager supplies that width.
 */
package com.lannofen.life.common.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lannofen.life.R;

/**
 * 计数跳动的心
 */
public class LoveHeartBeat extends RelativeLayout {

	private ImageView heartLine;
	private TextView heartWaiting;
	private RelativeLayout container;
	/**
	 * Screen width, read once in initViews; the heart sizes are derived from it.
	 */
	private int screenWidth = 0;
	private ImageView heart;
	private ImageView heart1;
	private ImageView heart2;
	private ImageView heart3;
	private ImageView heart4;
	private ImageView heart5;
	private TextView countdownText;
	/**
	 * Never started; the beats use fresh animations built in startBeatAnimations.
	 */
	private ScaleAnimation beatAnimation = new ScaleAnimation(1.0f, 1.1f,
			1.0f, 1.1f, Animation.RELATIVE_TO_SELF, 0.5f,
			Animation.RELATIVE_TO_SELF, 0.5f);

	public LoveHeartBeat(Context context) {
		super(context);
		initViews(context);
	}

	public LoveHeartBeat(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	public LoveHeartBeat(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews(context);
	}

	private void initViews(Context context) {
		screenWidth = com.lannofen.life.util.TaskUtils.getScreenWidth(((Activity) context)
				.getWindowManager());
		// Inflating with this as root attaches the layout and returns this, so container and the
		// view are the same object.
		container = (RelativeLayout) LayoutInflater.from(context).inflate(
				R.layout.love_heart_beat, this);
		heartLine = (ImageView)findViewById(R.id.heartLine);
		heartWaiting = (TextView)findViewById(R.id.heartWaiting);
		heart = (ImageView) container.findViewById(R.id.heart);
		heart1 = (ImageView) container.findViewById(R.id.heart1);
		heart2 = (ImageView) container.findViewById(R.id.heart2);
		heart3 = (ImageView) container.findViewById(R.id.heart3);
		heart4 = (ImageView) container.findViewById(R.id.heart4);
		heart5 = (ImageView) container.findViewById(R.id.heart5);
		countdownText = (TextView) container.findViewById(R.id.countdown);
		// The font asset must be present; Typeface.createFromAsset throws if it cannot be read.
		Typeface typeface = Typeface.createFromAsset(getContext().getAssets(),
				"fonts/DINCond-Light-lite.ttf");
		countdownText.setTypeface(typeface);
		ImageLoaders
				.displayImageFaded("drawable://2130837641", heart);
		ImageLoaders.displayImageFaded("drawable://2130837642",
				heart1);
		ImageLoaders.displayImageFaded("drawable://2130837643",
				heart2);
		ImageLoaders.displayImageFaded("drawable://2130837644",
				heart3);
		ImageLoaders.displayImageFaded("drawable://2130837645",
				heart4);
		ImageLoaders.displayImageFaded("drawable://2130837646",
				heart5);
		// heart is 1/2.2 of the screen width, heart1 and heart2 add 0.2 and 0.37 of it, and heart3
		// spans it; each height is its width times a fixed ratio. At width 1080 this yields
		// 490x457, 706x675, 890x869 and 1080x1051, while heart4 and heart5 keep their layout
		// sizes.
		float heart_ws = screenWidth / 2.2f;
		ViewGroup.LayoutParams _hparams = heart.getLayoutParams();
		_hparams.width = (int) heart_ws;
		_hparams.height = (int) (heart_ws * 0.931f);
		float _heart1_ws = heart_ws + 2.0f * screenWidth / 10.0f;
		ViewGroup.LayoutParams _h1params = heart1.getLayoutParams();
		_h1params.width = (int) _heart1_ws;
		_h1params.height = (int) (_heart1_ws * 0.956f);
		float _heart2_ws = heart_ws + 3.7f * screenWidth / 10.0f;
		ViewGroup.LayoutParams _h2params = heart2.getLayoutParams();
		_h2params.width = (int) _heart2_ws;
		_h2params.height = (int) (_heart2_ws * 0.976f);
		float _heart3_ws = screenWidth;
		ViewGroup.LayoutParams _h3params = heart3.getLayoutParams();
		_h3params.width = (int) _heart3_ws;
		_h3params.height = (int) (_heart3_ws * 0.974f);
	}

	private void startBeatAnimations() {
		// Each animation grows a heart to 110% about its centre over 333 ms and reverses once, so
		// one beat lasts 666 ms after its offset.
		ScaleAnimation animation1 = new ScaleAnimation(1.0f, 1.1f, 1.0f, 1.1f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		animation1.setDuration(333);
		animation1.setRepeatMode(Animation.REVERSE);
		animation1.setRepeatCount(1);
		animation1.setInterpolator(new LinearInterpolator());
		// heart and heart1 share one animation object and beat together with no offset.
		heart1.startAnimation(animation1);
		heart.startAnimation(animation1);
		ScaleAnimation animation2 = new ScaleAnimation(1.0f, 1.1f, 1.0f, 1.1f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		animation2.setDuration(333);
		animation2.setRepeatMode(Animation.REVERSE);
		animation2.setRepeatCount(1);
		// Offsets of 100, 150, 200 and 250 ms for heart2 to heart5 make the beat ripple outward.
		animation2.setStartOffset(100);
		animation2.setInterpolator(new LinearInterpolator());
		heart2.startAnimation(animation2);
		ScaleAnimation animation3 = new ScaleAnimation(1.0f, 1.1f, 1.0f, 1.1f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		animation3.setDuration(333);
		animation3.setRepeatMode(Animation.REVERSE);
		animation3.setRepeatCount(1);
		animation3.setStartOffset(150);
		animation3.setInterpolator(new LinearInterpolator());
		heart3.startAnimation(animation3);
		ScaleAnimation animation4 = new ScaleAnimation(1.0f, 1.1f, 1.0f, 1.1f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		animation4.setDuration(333);
		animation4.setRepeatMode(Animation.REVERSE);
		animation4.setRepeatCount(1);
		animation4.setStartOffset(200);
		animation4.setInterpolator(new LinearInterpolator());
		heart4.startAnimation(animation4);
		ScaleAnimation animation5 = new ScaleAnimation(1.0f, 1.1f, 1.0f, 1.1f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		animation5.setDuration(333);
		animation5.setRepeatMode(Animation.REVERSE);
		animation5.setRepeatCount(1);
		animation5.setStartOffset(250);
		animation5.setInterpolator(new LinearInterpolator());
		heart5.startAnimation(animation5);
	}
	
	public void showWaiting(){
		beatAnimation.cancel();
		countdownText.setVisibility(GONE);
		heartLine.setVisibility(VISIBLE);
		((AnimationDrawable)heartLine.getDrawable()).start();
		heartWaiting.setVisibility(VISIBLE);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public void setRemainTime(long remainSeconds) {
		countdownText.setText("" + remainSeconds);
		// New animation objects are built on each call, so each call plays one beat;
		// setRemainTime(5) shows "5" and beats once.
		startBeatAnimations();
		countdownText.setVisibility(VISIBLE);
		heartLine.setVisibility(GONE);
		heartWaiting.setVisibility(GONE);
	}
}
