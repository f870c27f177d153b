/*
 * Lists the articles the user has read in an expandable list, with the loading animation as the
 * list's empty view until entries arrive. onCreate starts a single LoadReadListTask, and onDestroy
 * cancels it if it is unfinished. Tapping an entry that is an Article opens its source link
 * through LinkRouter.
 */
package com.lannofen.life.me;

import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannofen.life.R;
import com.lannofen.life.base.BaseActivity;
import com.lannofen.life.me.model.Article;
import com.lannofen.life.util.LinkRouter;

public class MyReadActivity extends BaseActivity 
	implements ExpandableListView.OnChildClickListener {

	private LoadReadListTask loadTask;
	
	ExpandableListView readList;
	ReadListAdapter adapter;
	View emptyView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_read);
		
		((TextView)findViewById(R.id.top_bar_title)).setText(R.string.my_item_read);
		View backView = findViewById(R.id.back);
		backView.setVisibility(View.VISIBLE);
		backView.setOnClickListener(new ReadBackClickListener(this));
		
		emptyView = findViewById(R.id.empty);
		ImageView loadingView = (ImageView)findViewById(R.id.loading);
		readList = (ExpandableListView)findViewById(R.id.read_list);
		readList.setOnChildClickListener(this);
		// The loading view stands in as the empty view, so it shows for as long as the adapter has
		// no groups.
		readList.setEmptyView(loadingView);
		adapter = new ReadListAdapter(this);
		readList.setAdapter(adapter);
		((AnimationDrawable)loadingView.getDrawable()).start();
		
		loadTask = new LoadReadListTask(this);
		loadTask.execute();
	}
	
	@Override
	protected void onDestroy() {
		// The reference is cleared after cancelling so the task is not kept once the screen is
		// destroyed.
		if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
			loadTask.cancel(true);
			loadTask = null;
		}
		super.onDestroy();
	}
	
	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		boolean result = false;
		// A child that is not an Article returns false, leaving the click to the list's default
		// handling.
		Object obj = adapter.getChild(groupPosition, childPosition);
		if (obj != null && (obj instanceof Article)) {
			Article article = (Article)obj;
			LinkRouter.openLink(this, article.getSource());
			result = true;
		}
		return result;
	}
}
