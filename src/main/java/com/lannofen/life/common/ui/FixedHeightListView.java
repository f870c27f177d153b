/*
 * A ListView that measures every adapter row itself and takes the total of rows, dividers and
 * padding as its own exact height, so all rows fit without scrolling. Its width comes from the
 * screen width minus padding rather than from the parent.
 */
package com.lannofen.life.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

public class FixedHeightListView extends ListView {
	private int lastCount = 0;

	public FixedHeightListView(Context context) {
        super(context);
    }

	public FixedHeightListView(Context context, AttributeSet attrs){
        super(context, attrs);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        ListAdapter adapter = getAdapter();
        int count = getCount();
        // Existing children are measured again only when the count is unchanged since the last
        // pass; otherwise each row is built fresh by the adapter.
        boolean reuseChildView = lastCount==count;
        int dividerHeight = getDividerHeight();
        
        lastCount = count;
        int width = getResources().getDisplayMetrics().widthPixels - getPaddingLeft() - getPaddingRight();
        int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);

        int height = 0;
        for (int i = 0; i < count; i++) {
            View child = null;
            if(reuseChildView){
            	child = getChildAt(i);
            }
            if(child==null){
            	child = adapter.getView(i, null, this);
            }
            child.setLayoutParams(new  AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            child.measure(childWidthSpec, childHeightSpec);
            // One divider is added per row: three rows of 40 px with a 1 px divider and no padding
            // give 123.
            height += child.getMeasuredHeight()+dividerHeight;
        }
        height += getPaddingTop() + getPaddingBottom();
        // With no rows and no padding the height is 0, and normal ListView measuring is used.
        if(height>0){
        	setMeasuredDimension(width, height);
        	heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
	
	@Override
	public void requestLayout(){
		super.requestLayout();
	}
}
