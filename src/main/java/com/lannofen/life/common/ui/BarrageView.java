/*
 * Plays a list of comments across two tracks stacked in one frame. currentIndex marks the last
 * comment handed out. showNextComment advances it, gives that comment to the track and posts a
 * layout request. onLayout splits the inner height between the tracks and calls startNext on each.
 * When every track reports finished, all tracks are reset and restarted together. Attaching
 * resumes the tracks, detaching pauses them, and list changes request layout only while attached.
 */
package com.lannofen.life.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class BarrageView extends FrameLayout {
	protected BarrageTrack[] tracks = new BarrageTrack[2];
	protected List<BarrageComment> comments = new ArrayList<BarrageComment>();
	/**
	 * Index of the last comment given to a track, or -1 before any; later elements are still
	 * waiting to be shown.
	 */
	protected int currentIndex = -1;
	protected int viewWidth = 0;
	protected boolean attached = false;
	
	public BarrageView(Context context) {
		super(context);
		
		initTracks(context);
	}
	public BarrageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		initTracks(context);
	}
	
	/**
	 * Puts the comment right after the last shown one so it plays next; if nothing was shown yet,
	 * or the last element already was, it is appended instead. Returns the commentId of the
	 * element now before it, or 0 on an empty list: with five comments and currentIndex 2, it
	 * lands at index 3 and comments[2]'s id is returned.
	 */
	public long insertComment(BarrageComment cmt){
		BarrageComment ref = null;
		long topCommentId = 0;
		/* insert into internal buffer */
		if(currentIndex>-1 && currentIndex<comments.size()-1){
			ref = comments.get(currentIndex);  // the element to insert after
			comments.add(currentIndex+1, cmt);
		}else{  // insert to the end
			if(comments.size()>0){
				topCommentId = comments.get(comments.size()-1).commentId;
			}
			comments.add(cmt);
		}
		// refresh view
		requestLayoutIfAttached();
		if(ref != null){
			topCommentId = ref.commentId;
		}
		return topCommentId;
	}
	protected void requestLayoutIfAttached() {
		Log.d("BarrageView", "requestLayoutIfAttached");
		if(attached){
			requestLayout();
		}
	}
	
	protected void initTracks(Context context) {
		Log.d("BarrageView", "INIT BarrageView");
		// Durations are picked by track index modulo three, so the two tracks use 5000 and 6000.
		int[] animDurations = new int[]{5000, 6000, 4000};
		for(int i=0; i<tracks.length; i++){
			tracks[i] = new BarrageTrack(this, i, animDurations[i%animDurations.length]);
		}
	}
	
	protected void showNextComment(BarrageTrack track) {
		int nextIdx = currentIndex+1;
		// At the end of the list only a log is written, so currentIndex never passes size-1.
		if(nextIdx < comments.size()){
			currentIndex = nextIdx;
			track.addItem(comments.get(currentIndex));
			// The item is measured and started by the next layout pass; a request made inside
			// onLayout is dropped, so it is posted.
			post(new Runnable() {
				@Override
				public void run() {
					requestLayout();
				}
			});
		}else{
			Log.d("BarrageView", "no more newElements for " + track);
		}
	}
	
	/**
	 * Equal only when both lists are non-null, the same size and equal element by element, so a
	 * null list always counts as changed.
	 */
	protected boolean isSameComments(List<BarrageComment> currList, List<BarrageComment> newList) {
		if(currList!=null && newList!=null && currList.size()==newList.size()){
			for(int i=0, size=currList.size(); i<size; i++){
				BarrageComment cmt0 = currList.get(i);
				BarrageComment cmt1 = newList.get(i);
				if(!cmt0.equals(cmt1)){
					return false;
				}
			}
			return true;
		}
		return false;
	}
	
	protected void onTrackFinished(BarrageTrack track) {
		Log.d("BarrageView", "onTrackAnimationEnd " + track.index);
		for(BarrageTrack bt: tracks){
			if(!bt.isAllFinished()){
				return;  // wait next animation end
			}
		}
		for(BarrageTrack bt: tracks){
			bt.resetItems();  // reset all tracks
			bt.startNext();
		}
	}
	
	@Override
	protected void onAttachedToWindow () {
        super.onAttachedToWindow();
        attached = true;
        
        Log.d("BarrageView", "onAttachedToWindow");
    	// resume all tracks to show bullet barrage items
        for(BarrageTrack bt : tracks){
        	bt.startNext();
        }
	}
	
	@Override
	protected void onDetachedFromWindow () {
		Log.d("BarrageView", "onDetachedFromWindow");
        super.onDetachedFromWindow();
        attached = false;
        for(BarrageTrack bt : tracks){
        	bt.pauseItems();
        }
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        Log.d("BarrageView", "onLayout");
        
		int ptop = getPaddingTop(), pleft = getPaddingLeft();
        int vw = right-left-pleft-getPaddingRight();
        int vh = bottom-top-ptop-getPaddingBottom();
        viewWidth = vw;
        vw = vw>0? vw : 0;
        vh = vh>0? vh : 0;
        
        // resize tracks to evenly layout
        int vth = (int) (vh/2.0);
        for(int i=0; i<tracks.length; i++){
        	BarrageTrack bt = tracks[i];
        	int tty = ptop + vth*i;
			bt.layoutItems(pleft, tty, pleft+vw, tty+vth);
        }
        // auto-load first newElements
    	for(BarrageTrack bt : tracks){
    		bt.startNext();
    	}
	}
	
	public void setComments(List<BarrageComment> itemList){
		// An equal list leaves the running tracks alone; a different one clears the tracks, child
		// views and list, and resets currentIndex so playback restarts from the first comment.
		boolean changed = !isSameComments(comments, itemList);
		Log.d("BarrageView", "setComments changed?" + changed);
		if(changed){
			// stop all animations
			comments.clear();
			for(BarrageTrack bt : tracks){
				bt.clearItems();
			}
			removeAllViews();  // clear all existing views
			currentIndex = -1;
			if (itemList != null) comments.addAll(itemList);
			requestLayoutIfAttached();
		}
	}
}
