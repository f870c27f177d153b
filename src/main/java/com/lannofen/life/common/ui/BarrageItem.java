/*
 * A horizontal row showing one comment's avatar and text that scrolls leftwards over its
 * BarrageView. An ObjectAnimator drives "leftOffset" from 0 to item width plus view width, and
 * setLeftOffset turns that into a negative translationX. Crossing its own width triggers the
 * track's onItemFullDisplayed. Every animator end calls onItemFinished, and progress tells a pause
 * from a real finish. Pausing cancels the animator but keeps the fraction in progress so start can
 * resume.
 */
package com.lannofen.life.common.ui;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannofen.life.R;

public class BarrageItem extends LinearLayout implements Animator.AnimatorListener {

	final BarrageView barrageView;
	private BarrageTrack track;
	private BarrageComment comment;
	/**当前位置占总路程的比例*/
	private float progress = 0;
	/**
	 * Null until start finds both widths measured; reset clears it so the next start rebuilds it
	 * from fresh sizes.
	 */
	private ObjectAnimator animator;
	
	protected BarrageItem(BarrageView barrageView, BarrageTrack track, BarrageComment comment) {
		super(barrageView.getContext());
		this.barrageView = barrageView;
		this.track = track;
		this.comment = comment;
		setOrientation(LinearLayout.HORIZONTAL);
		LayoutInflater.from(getContext()).inflate(R.layout.view_barrage_comment, this, true);
		ImageView avatarView = (ImageView)findViewById(R.id.avatar);
		TextView textView = (TextView)findViewById(R.id.comment_text);
		textView.setText(comment.text);
		if (!TextUtils.isEmpty(comment.avatarUrl)) {
			ImageLoaders.displayImage(comment.avatarUrl, avatarView);
		}
	}

	/**
	 * 开始部分/全部的动画
	 */
	public void start() {
		if (animator == null) {
			int barrageWidth = barrageView.getMeasuredWidth();
			int width = getMeasuredWidth();
			// Before measurement either width is 0, so nothing starts and a later call tries
			// again.
			if (width > 0 && barrageWidth > 0) {
				// Integer math. Travel is item width plus view width, scaled so crossing the view
				// alone takes track.duration ms. For view 1000, item 200 and duration 3000, this gives
				// 3600 ms.
				long duration = (barrageWidth + width) * track.duration / barrageWidth;
				animator = ObjectAnimator.ofInt(this, "leftOffset", 0, width + barrageWidth);
				animator.setDuration(duration);
				animator.setStartDelay(400);
				animator.setInterpolator(new LinearInterpolator());
				animator.addListener(this);
				progress = 0;
				Log.d("BarrageView", this+" start.");
				animator.start();
			}
		} else if (!isFinished() && !animator.isRunning()){
			long duration = animator.getDuration();
			// The start delay is minus the share already played; at duration 3600 ms and progress
			// 0.25 it is -900.
			int startDelay = -(int) (duration * progress);
			animator.setStartDelay(startDelay);
			Log.d("BarrageView", this+" resumed.");
			animator.start();
		}
	}

	public void pause() {
		if (animator != null && !isFinished() && animator.isRunning()) {
			Log.d("BarrageView", this+" pauseAnimation.");
			animator.cancel();
		}
	}
	
	protected void reset() {
		progress = 0;
		animator = null;
		setTranslationX(0);
		Log.d("BarrageView", this+" resetAnimation");
	}
	
	public boolean isFinished() {
		return progress >= 1;
	}

	public int getLeftOffset() {
		return (int) Math.abs(getTranslationX());
	}
	
	@Override
	public void onAnimationCancel(Animator animator) {
		Log.d("BarrageView", animator+" cancelled. "+this);
		// Keeps the fraction reached so a later start can resume from it.
		progress = this.animator.getAnimatedFraction();
	}

	@Override
	public void onAnimationEnd(Animator animator) {
		// The Android animator calls this after onAnimationCancel too, so the track is told on
		// every pause; only a natural end leaves progress at 1.
		progress = this.animator.getAnimatedFraction();
		boolean isFinished = progress >= 1;
		Log.d("BarrageView", animator+ " ended. " + this + ", finished=" + isFinished+", "+progress);
		track.onItemFinished(this);
	}

	@Override
	public void onAnimationRepeat(Animator animator) {
	}

	@Override
	public void onAnimationStart(Animator animator) {
	}

	public void setLeftOffset(int offset) {
		int oldOffset = getLeftOffset();
		// Only forward moves apply, so the animator restarting from 0 on resume cannot pull the
		// item back to the right.
		if (offset > oldOffset) {
			setTranslationX(-offset);
			int width = getMeasuredWidth();
			// Fires once, on the frame that first takes the offset to the item's own width or past
			// it.
			if (oldOffset < width && offset >= width) {
				Log.d("BarrageView", this + " " + oldOffset + " " + width + " " + offset);
				track.onItemFullDisplayed(this);
			}
		}
	}

	@Override
	public String toString() {
		return comment + "@" + track;
	}
}
