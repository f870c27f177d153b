/*
 * Full-screen pager over a list of image URLs passed in the "intent_images" extra, opening at
 * "intent_index". When "intent_can_delete" is set, the delete button is shown and removes the
 * current page through the adapter. On back, the remaining list is returned as the result so the
 * caller can drop deleted images. With no images the screen finishes at once.
 */
package com.lannofen.life.publish;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.lannofen.life.R;
import com.lannofen.life.base.BaseActivity;

import java.util.ArrayList;

public class PreviewActivity extends BaseActivity implements View.OnClickListener {
    protected TextView titleView;
    protected ViewPager imagePager;
    protected PreviewPagerAdapter adapter;

    @Override
    public void onBackPressed() {
        // The adapter stays null when onCreate finished early for lack of images, and that case
        // reports RESULT_CANCELED.
        if (adapter != null) {
            ArrayList<String> images = adapter.getImages();
            Intent intent = new Intent();
            // Uses the same "intent_images" key PublishActivity reads for its preview request.
            intent.putStringArrayListExtra("intent_images", images);
            setResult(Activity.RESULT_OK, intent);
        } else {
            setResult(Activity.RESULT_CANCELED);
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back) {
            onBackPressed();
        } else if (id == R.id.delete) {
            // Removes whichever page the pager is showing at the moment of the click.
            adapter.removeImage(imagePager.getCurrentItem());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);
        findViewById(R.id.back).setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.top_bar_title);
        View deleteView = findViewById(R.id.delete);
        deleteView.setOnClickListener(this);
        imagePager = (ViewPager) findViewById(R.id.images);
        int selectedIndex = 0;
        ArrayList<String> currentImages = null;
        Intent intent = getIntent();
        if (intent != null) {
            currentImages = intent.getStringArrayListExtra("intent_images");
            // INVISIBLE rather than GONE keeps the button's space in the layout.
            deleteView.setVisibility(intent.getBooleanExtra("intent_can_delete", false) ? View.VISIBLE : View.INVISIBLE);
            selectedIndex = intent.getIntExtra("intent_index", 0);
        }
        Log.d("PreviewActivity", "onCreate " + currentImages);
        Log.d("PreviewActivity", "selectedIndex " + selectedIndex);
        // Nothing to show, so the screen closes before any adapter is set.
        if (currentImages == null || currentImages.size() == 0) {
            finish();
            return;
        }
        adapter = new PreviewPagerAdapter(this, currentImages);
        imagePager.setAdapter(adapter);
        // An index outside the list is ignored and the pager stays on the first page. Example: 3
        // images with index 5 opens image 0.
        if (selectedIndex < adapter.getCount() && selectedIndex > -1) {
            imagePager.setCurrentItem(selectedIndex);
        }
    }
}
