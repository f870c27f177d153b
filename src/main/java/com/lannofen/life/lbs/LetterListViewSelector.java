/*
 * A vertical A–Z bar that reports the letter under the finger. Touches map the y position to one
 * of 26 equal bands; the listener is called only when the band changes, and the selected letter is
 * drawn highlighted. While touched, a translucent rounded background is drawn.
 */
package com.lannofen.life.lbs;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

public class LetterListViewSelector extends View {
	String[] letters = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K",
			"L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X",
			"Y", "Z" };
	/**
	 * -1 means that no letter is highlighted.
	 */
	int selectedIndex = -1;
	Paint paint = new Paint();
	boolean touching = false;
	LetterChangeListener listener;

	public LetterListViewSelector(Context context) {
		super(context);
	}

	public LetterListViewSelector(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LetterListViewSelector(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		final int action = event.getAction();
		final float y = event.getY();
		final int oldSelectedIndex = selectedIndex;
		final LetterChangeListener listener = this.listener;
		// The band is y / height * 26, truncated: with height 520 and y 130 the index is 6, which
		// is "G". An index outside 0..25 is ignored.
		final int selectedIndex = (int) (y / this.getHeight() * letters.length);

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			touching = true;
			// The listener only fires on a change of band, so holding a finger on one letter does
			// not repeat the callback.
			if (oldSelectedIndex != selectedIndex && listener != null) {
				if (selectedIndex >= 0 && selectedIndex < letters.length) {
					listener.onText(letters[selectedIndex]);
					this.selectedIndex = selectedIndex;
					invalidate();
				}
			}
			break;

		case MotionEvent.ACTION_MOVE:
			if (oldSelectedIndex != selectedIndex && listener != null) {
				if (selectedIndex >= 0 && selectedIndex < letters.length) {
					listener.onText(letters[selectedIndex]);
					this.selectedIndex = selectedIndex;
					invalidate();
				}
			}
			break;

		// Lifting the finger clears the highlight. Returning true consumes every event, so the
		// view gets the full gesture.
		case MotionEvent.ACTION_UP:
			touching = false;
			this.selectedIndex = -1;
			invalidate();
			break;
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		final int alphabetHeight = this.getHeight();
		final int alphabetWidth = this.getWidth();

		if (touching) {
			paint.setColor(Color.parseColor("#40000000"));

			Rect bg = new Rect(0, 0, alphabetWidth, alphabetHeight);
			RectF bgf = new RectF(bg);
			canvas.drawRoundRect(bgf, 10, 10, paint);
			// This calls invalidate from inside onDraw, so the view keeps redrawing for as long as
			// touching is true.
			invalidate();
		}

		// Integer division gives each letter a band: a height of 520 gives 20 px. Each letter's
		// baseline is at the bottom of its band.
		final int unitHeight = alphabetHeight / letters.length;

		for (int i = 0; i < letters.length; i++) {
			paint.setColor(Color.parseColor("#666666"));
			paint.setTypeface(Typeface.DEFAULT);
			paint.setAntiAlias(true);
			// 12 sp is converted to pixels so the letters scale with the user's font setting.
			int textSize = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_SP, 12, getContext()
							.getResources().getDisplayMetrics());
			paint.setTextSize(textSize);
			if (i == selectedIndex) {
				paint.setColor(Color.parseColor("#FF5050"));
				paint.setFakeBoldText(true);
			}
			float xPos = alphabetWidth / 2 - paint.measureText(letters[i]) / 2;
			canvas.drawText(letters[i], xPos, unitHeight * i + unitHeight,
					paint);
			// The paint is reset so the highlight colour and bold style do not carry over to the
			// next letter.
			paint.reset();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	public void setOnTouchingLetterChangedListener(LetterChangeListener listener) {
		this.listener = listener;
	}

}
