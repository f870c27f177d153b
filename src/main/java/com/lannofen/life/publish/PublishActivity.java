/*
 * Composes a post in one of three modes taken from "intent_type": a single tagged image (123), up
 * to nine images (124) or a shared link with a page summary (125). Edits to the text, changes to
 * the image set and summary progress all call canPublish, which recolors the send button and turns
 * its clicks on or off. New images come from the system picker (request 134), and the
 * PreviewActivity result (request 135) is reconciled against the chooser's selection. Send packs
 * title, content, tags, images and a display type into an intent for PublishService and finishes.
 * Views for the other modes are never looked up, so in link mode imageChooser is null, and
 * otherwise linkInput, linkDelete and summaryView are.
 */
package com.lannofen.life.publish;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.ViewHolder;
import com.lannofen.life.R;
import com.lannofen.life.base.BaseActivity;
import com.lannofen.life.common.ui.OnImageClickListener;
import com.lannofen.life.common.ui.ImageChooser;
import com.lannofen.life.service.PublishService;
import com.lannofen.life.util.StringUtils;
import com.lannofen.life.util.TaskUtils;

import java.util.ArrayList;
import java.util.List;

public class PublishActivity extends BaseActivity implements TextWatcher, View.OnClickListener,
        OnImageClickListener, ProgressCallback  {
    // 123: selfie, 124: album, 125: link
    protected int publishType = 124;
    protected int lastVisibleHeight = 0;
    protected EditText contentInput = null;
    protected ImageChooser imageChooser = null;
    protected EditText linkInput = null;
    protected View linkDelete = null;
    protected WebpageSummaryView summaryView = null;
    /**
     * Becomes true only when the most recent progress report equals 100.
     */
    protected boolean summaryLoaded = false;

    @Override
    public void onProgress(int percent) {
        // WebpageSummaryView.setProgress calls this on every update, including repeated values, so
        // the send button is refreshed each time.
        summaryLoaded = percent == 100;
        updateNextButton(canPublish());
    }

    @Override
    public void onImageClick(boolean isAddButton, ImageView iv, String url) {
        if (isAddButton) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("image/*");
            // The picked image comes back in onActivityResult under request code 134.
            startActivityForResult(intent, 134);
        } else {
            ArrayList<String> selectedImages = imageChooser.getSelection();
            // The preview gets the whole selection plus the tapped position. Example: selection
            // [a, b, c] and a tap on b opens the preview at index 1; a URL not in the selection
            // opens nothing.
            int idx = selectedImages.indexOf(url);
            if (idx > -1) {
                Intent intent = new Intent(this, PreviewActivity.class);
                intent.putExtra("intent_can_delete", true);
                intent.putStringArrayListExtra("intent_images", selectedImages);
                intent.putExtra("intent_index", idx);
                startActivityForResult(intent, 135);
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        String input = s.toString();
        // The clear-link button appears only while the link field has text.
        if (s != null ? StringUtils.isNotEmpty(input) : false) {
            linkDelete.setVisibility(View.VISIBLE);
        } else {
            linkDelete.setVisibility(View.INVISIBLE);
        }
        updateNextButton(canPublish());
    }

    /**
     * Looks up the send view on every call; disabled means gray text and no clicks.
     */
    protected void updateNextButton(boolean hasContent) {
        TextView nextView = (TextView) findViewById(R.id.next);
        Resources resources = getResources();
        if (hasContent) {
            nextView.setTextColor(resources.getColor(R.color.black));
            nextView.setClickable(true);
        } else {
            nextView.setTextColor(resources.getColor(R.color.weak_gray));
            nextView.setClickable(false);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Non-empty post text always allows publishing. Otherwise the image modes need at least one
     * selected image, while link mode never looks at imageChooser, which is null there. Example:
     * link mode with empty text and a typed link returns false.
     */
    protected boolean canPublish() {
        String input = contentInput.getText().toString();
        boolean ret = StringUtils.isNotEmpty(input);
        if (!ret && (125 != publishType)) {
            if (imageChooser.getSelection().size() > 0) {
                ret = true;
            }
        }
        return ret;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        updateNextButton(canPublish());
        // A cancelled result for either request code falls through to the super call below.
        if (requestCode == 134 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                Uri uri = data.getData();
                imageChooser.addImage(uri.toString());
            }
        } else if (requestCode == 135 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                List<String> selectedImages = imageChooser.getSelection();
                // A missing list from the preview is treated as every image having been deleted.
                List<String> retainedImages = data.getStringArrayListExtra("intent_images");
                if (retainedImages == null) {
                    retainedImages = new ArrayList<>();
                }
                // drop the images that were deleted in the preview
                List<String> removedImages = new ArrayList<>();
                // Collects the URLs the preview no longer returns, then removes them in a separate
                // pass. Example: selection [a, b, c] and retained [a, c] remove b.
                for (String url : selectedImages) {
                    int idx = retainedImages.indexOf(url);
                    if (idx < 0) {
                        removedImages.add(url);
                    }
                }
                for (String url : removedImages) {
                    imageChooser.removeImage(url);
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // A confirmation prompt appears when there is publishable content, or in link mode when
        // the link field has any text; otherwise back leaves directly.
        if (canPublish()) {
            DialogPlus dialog = DialogPlus.newDialog(this)
                    .setContentHolder(new ViewHolder(R.layout.dialog_content_msg))
                    .setFooter(R.layout.dialog_footer_confirm)
                    .setGravity(Gravity.BOTTOM)
                    .setOnClickListener(new QuitConfirmListener(this))
                    .create();
            TextView dialogMsgView = (TextView) dialog.getHolderView().findViewById(R.id.msg);
            dialogMsgView.setText(R.string.confirm_quit_publish);
            dialog.show();
        } else if (publishType == 125 && linkInput.getText().length() > 0) {
            DialogPlus dialog = DialogPlus.newDialog(this)
                    .setContentHolder(new ViewHolder(R.layout.dialog_content_msg))
                    .setFooter(R.layout.dialog_footer_confirm)
                    .setGravity(Gravity.BOTTOM)
                    .setOnClickListener(new QuitConfirmListener(this))
                    .create();
            TextView dialogMsgView = (TextView) dialog.getHolderView().findViewById(R.id.msg);
            dialogMsgView.setText(R.string.confirm_quit_publish);
            dialog.show();
        } else {
            super.onBackPressed();
        }
    }

    // leaves without publishing, once the quit prompt is confirmed
    void quit() {
        // Calls finish directly rather than onBackPressed, so the quit prompt is not shown again.
        finish();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.next) {
            // The post text is always sent as the title; content holds the link in link mode and
            // stays empty in the image modes.
            String title = contentInput.getText().toString();
            if (!canPublish()) {
                Toast.makeText(this, R.string.publish_empty_not_allowed, Toast.LENGTH_SHORT).show();
            } else {
                String content = "";
                String[] tags = new String[0];
                int displayType;
                ArrayList<String> imageUrls = new ArrayList<>();
                // Mode to display type: 125 gives 5, 123 gives 4 plus one fixed tag, and any other
                // mode gives 6.
                if (publishType == 125) {
                    content = linkInput.getText().toString();
                    displayType = 5;
                } else if (publishType == 123) {
                    tags = new String[]{"自拍"};
                    imageUrls = imageChooser.getSelection();
                    displayType = 4;
                } else {
                    imageUrls = imageChooser.getSelection();
                    displayType = 6;
                }
                Intent intent = new Intent(this, PublishService.class);
                intent.putExtra("intent_title", title);
                intent.putExtra("intent_content", content);
                intent.putExtra("intent_tags", tags);
                intent.putStringArrayListExtra("intent_images", imageUrls);
                // The display type travels as a string, e.g. "6".
                intent.putExtra("display_type", "" + displayType);
                startService(intent);
                // A result is set only when this screen was started for a result.
                if (getCallingActivity() != null) {
                    setResult(Activity.RESULT_OK);
                }
                finish();
            }
        } else if (id == R.id.link_delete) {
            linkInput.setText("");
            // A null URL resets the summary view to its idle, empty state.
            summaryView.setUrl(null);
            updateNextButton(canPublish());
        } else {
            // Other registered clicks, such as the content area in link mode, only hide the
            // keyboard.
            TaskUtils.hideKeyboard(this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish);
        View backView = findViewById(R.id.back_text);
        backView.setVisibility(View.VISIBLE);
        backView.setOnClickListener(new PublishBackClickListener(this));
        TextView titleView = (TextView) findViewById(R.id.top_bar_title);
        titleView.setText("");
        View nextView = findViewById(R.id.next);
        ((TextView) nextView).setText(R.string.send);
        nextView.setVisibility(View.VISIBLE);
        nextView.setOnClickListener(this);
        contentInput = (EditText) findViewById(R.id.publish_text);
        contentInput.addTextChangedListener(new ContentWatcher(this));
        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra keeps the default mode 124.
            publishType = intent.getIntExtra("intent_type", 124);
        }
        if (publishType == 125) {
            summaryView = (WebpageSummaryView) findViewById(R.id.summary);
            summaryView.setVisibility(View.VISIBLE);
            summaryView.setProgressListener(this);
            View linkView = findViewById(R.id.reprint_layout);
            linkView.setVisibility(View.VISIBLE);
            linkInput = (EditText) linkView.findViewById(R.id.link_input);
            // Registers the activity's own TextWatcher methods on the link field.
            linkInput.addTextChangedListener(this);
            linkDelete = linkView.findViewById(R.id.link_delete);
            linkDelete.setOnClickListener(this);
            View rootView = linkView.getRootView();
            View contentView = (View) linkView.getParent();
            contentView.setOnClickListener(this);
            ViewTreeObserver observer = rootView.getViewTreeObserver();
            observer.addOnGlobalLayoutListener(new PublishLayoutListener(this, rootView));
        } else {
            imageChooser = (ImageChooser) findViewById(R.id.image_chooser);
            imageChooser.setVisibility(View.VISIBLE);
            imageChooser.setOnImageClickListener(this);
            if (publishType == 123) {
                // The single-image mode allows one image and the album mode nine.
                imageChooser.setImageCount(1);
            } else {
                imageChooser.setImageCount(9);
            }
        }
    }

    @Override
    protected void onDestroy() {
        if (summaryView != null) {
            // Stops any summary fetch still running when the screen is destroyed.
            summaryView.cancelFetch();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // prefill an empty link input from the clipboard
        if (linkInput != null && linkInput.getText().length() == 0) {
            // Only runs while the link field is empty, so a link the user already has is never
            // overwritten.
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clipData = clipboard.getPrimaryClip();
            if (clipData != null) {
                // The first clip item that has text wins; setting it also starts a summary fetch
                // for that text.
                for (int idx = 0, len = clipData.getItemCount(); idx < len; idx++) {
                    ClipData.Item item = clipData.getItemAt(idx);
                    CharSequence text = item.getText();
                    if (text != null) {
                        linkInput.setText(text);
                        summaryView.setUrl(text.toString());
                        break;
                    }
                }
            }
        }
        // Refreshes the send button on every resume, whichever mode is active.
        updateNextButton(canPublish());
        super.onResume();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // a paste into the empty link input
        if (start == 0 && before == 0 && count > 10) {
            String input = linkInput.getText().toString();
            if (StringUtils.isNotEmpty(input)) {
                summaryView.setUrl(input);
            }
        }
    }
}
