/*
 * An ImageView that, when removable and holding a drawable, paints a gray delete badge in its
 * top-right corner during onDraw and stores the badge rectangle in bounds. onTouchEvent hit-tests
 * touches against that rectangle. A press inside it is swallowed, a release inside it calls the
 * OnDeleteClickListener, and other touches go to normal ImageView handling. Until the first draw,
 * bounds is empty and nothing hits.
 */
package com.lannofen.life.common.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.lannofen.life.R;

public class DeletableImageView extends ImageView {
	
	/**
	 * Badge hit area in view coordinates; emptied whenever no badge is drawn, so contains() then
	 * returns false.
	 */
	protected Rect bounds = new Rect();
	protected boolean removable = true;
	
	private OnDeleteClickListener clickToRemoveListener = null;

	public DeletableImageView(Context context) {
		super(context);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		if (!removable || getDrawable() == null) {
			bounds.set(0, 0, 0, 0);
			return;
		}
		
		int textSize = getResources().getDimensionPixelSize(R.dimen.text_size_normal);
		Paint paint = new Paint();
		int color = Color.rgb(0x79, 0x7e, 0x87);
		paint.setColor(color);
		// The badge scales with the normal text size: 14 px text gives a box 70 px wide and 42 px
		// tall at the right edge.
		int width = textSize * 5;
		int x = this.getMeasuredWidth() - width;
		int y = 0;
		int h = textSize * 3;
		canvas.drawRect(x, y, x + width, y + h, paint);
		
		bounds.set(x, y, x + width, y + h);
		
		paint.setColor(Color.rgb(0xcc, 0xcc, 0xcc));
		paint.setTextSize(textSize);
		paint.setAntiAlias(true);
		
		Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();
		int fontHeight = (fontMetrics.descent - fontMetrics.ascent);
		String text = "\u3128 删除";
		float txtWidth = paint.measureText(text);
		// Centers the label horizontally and places the baseline so the ascent-to-descent box sits
		// vertically centered in the badge.
		canvas.drawText(text, x + (width - (int)txtWidth) / 2, y + h - (h - fontHeight) / 2 - fontMetrics.descent, paint);
		canvas.save();
	}
	
	@Override
    public boolean onTouchEvent(MotionEvent event) {
		boolean consume = true;
		
		int action = event.getAction();
		
		int x = (int)event.getX();
		int y = (int)event.getY();
		
		// A release inside the badge calls onDeleteClick. A press inside the badge is consumed
		// without reaching super.
		if (action == MotionEvent.ACTION_UP && bounds.contains(x, y)) {
    		if (clickToRemoveListener != null) {
    			clickToRemoveListener.onDeleteClick(this);
    		}
    	} else if (action == MotionEvent.ACTION_DOWN) {
    		if (bounds.contains(x, y)) {
    			return consume;
    		}
    	}
		
		// A release inside the badge reaches this line too, after the callback has run.
		consume = super.onTouchEvent(event);
		
		return consume;
    }
	
	public void setClickToRemoveListener(OnDeleteClickListener listener) {
		this.clickToRemoveListener = listener;
	}
	
	public void setRemovable(boolean removable) {
		this.removable = removable;
	}
}
