/*
 * Grid picker that shows chosen image URIs as square cells, five per row, with the add button
 * always as the last child. selectedImages and the child views share indices: addImage inserts a
 * view just before the add button, removeImage removes the same index, and onClick maps a clicked
 * child back to its URI by position. onMeasure reads the padding and computes cell size and row
 * count, and onLayout places the cells and loads each image.
 */
package com.lannofen.life.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lannofen.life.R;

import java.util.ArrayList;

public class ImageChooser extends FrameLayout implements View.OnClickListener {
	private ArrayList<String> selectedImages = new ArrayList<String>();
	/**
	 * Cap on stored URIs and on laid-out cells; children at index maxCount or above are collapsed
	 * to zero size.
	 */
	private int maxCount = 10;
	private int paddingLeftPx = 0, paddingTopPx = 0;
	
	protected ImageView addButton = null;
	protected OnImageClickListener imageClickListener = null;

	public ImageChooser(Context context) {
		super(context);
		initAddButton(context);
	}
	public ImageChooser(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAddButton(context);
	}
	public ImageChooser(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initAddButton(context);
	}
	
	/**
	 * Five cells share the width with six gaps, each as wide as the left padding: vw 1080 and
	 * padding 30 give (1080-180)/5 = 180.
	 */
	protected int computeItemSize(int vw){
		// width(lxlxlxlxlxl) = p+s+p+s+p+s+p+s+p+s+p
		return vw>0? (vw-paddingLeftPx*6)/5 : 0;
	}
	
	protected void initAddButton(Context context) {
		if(addButton==null){
			addButton = new ImageView(context);
			addButton.setLayoutParams(new FrameLayout.LayoutParams(1, 1));  // 0 width or height is ignored
			addButton.setBackgroundResource(R.color.bg_choose_image);
			addButton.setImageResource(R.drawable.icon_choose_image);
			addButton.setScaleType(ImageView.ScaleType.CENTER_CROP);
			addView(addButton);
			addButton.setOnClickListener(this);
		}
	}
	
	public void addImage(String uri) {
		// Refuses a URI when the list is full or when it is already present, so each URI appears
		// once.
		if (selectedImages.size() >= maxCount || selectedImages.indexOf(uri)>=0){
			Log.e("ImageChooser", "reached maxCount " + maxCount);
			return;  // full or already added
		}
		ImageView iv = new ImageView(getContext());
		iv.setLayoutParams(new FrameLayout.LayoutParams(1, 1));  // 0 width or height is ignored
		iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
		selectedImages.add(uri);
		addView(iv, getChildCount()-1);
		iv.setOnClickListener(this);
	}
	public void removeImage(String uri) {
		int idx = selectedImages.indexOf(uri);
		if(idx>-1){
			selectedImages.remove(idx);
			removeViewAt(idx);
		}
	}

	protected int getRealRowCount() {
		// Rows needed for all children including the add button, capped at the rows maxCount
		// allows: ten images plus the button give 3, capped to 2 when maxCount is 10.
		int maxRowCount = (maxCount-1)/5 + 1;
		return Math.min((getChildCount()-1)/5+1, maxRowCount);
	}
	public ArrayList<String> getSelection(){
		return selectedImages;
	}
	
	@Override
	public void onClick(View v) {
		if(imageClickListener!=null){
			int childCount = getChildCount();
			for(int i=0; i<childCount; i++){
				if(getChildAt(i)==v){
					if(v==addButton){
						imageClickListener.onImageClick(true, (ImageView)v, null);
					}else{
						imageClickListener.onImageClick(false, (ImageView)v, selectedImages.get(i));
					}
					break;
				}
			}
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int vw = r-l, vh = b-t;
		if(vw>0 && vh>0){
			int childCount = getChildCount();
			int viewSize = computeItemSize(vw);
			int x=0, y=0;
			View v;
			for(int i=0; i<childCount; i++){
				v = getChildAt(i);
				if(i<maxCount){
					if(i%5==0){ // new line
						x = paddingLeftPx;
						// Row r starts after r+1 top gaps and r cells: with padding 30 and size
						// 180, i=5 gives y=240.
						y = paddingTopPx*(i/5+1) + i/5*viewSize;
					}else{
						x += viewSize+paddingLeftPx;
					}
					if(v==addButton){
						int padding = (viewSize)/4;
						addButton.setPadding(padding, padding, padding, padding);
					}
					v.layout(x, y, x+viewSize, y+viewSize);
					
					if(v!=addButton && i<selectedImages.size()){
						String uri = selectedImages.get(i);
						ImageLoaders.displayImage(uri, (ImageView)v);
					}
				}else{
					v.layout(0, 0, 0, 0);  // hide out of boundary view
				}
			}
		}else{
			super.onLayout(changed, l, t, r, b);
		}
	}
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		paddingLeftPx = getPaddingLeft();
        paddingTopPx = getPaddingTop();
		int width = MeasureSpec.getSize(widthMeasureSpec);
		if(width>0 && maxCount>0){
			int viewSize = computeItemSize(width);
			int row = getRealRowCount();
			// One gap above each row plus one below the last: two rows of 180 with padding 30 give
			// 450.
			int height = row*viewSize+(row+1)*paddingTopPx;
			setMeasuredDimension(width, height);
		}else{
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
	
	public void setImageCount(int count) {
		if(this.maxCount!=count){
			this.maxCount = count;
			requestLayout();
		}
	}
	public void setOnImageClickListener(OnImageClickListener listener) {
		this.imageClickListener = listener;
	}
}
