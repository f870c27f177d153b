/*
 * Shows a full-screen popup that offers two share actions. The PopupWindow is inflated on the
 * first show and reused afterwards. Clicks on the two share views go to the listener set with
 * setClickListener, clicks on the inner popup view are swallowed, and clicks on the surrounding
 * root dismiss it. Share clicks do not close the popup, so the listener has to call dismiss
 * itself.
 */
package com.lannofen.life.chat;

import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.lannofen.life.R;

public class HeartPopup implements View.OnClickListener {

    private PopupWindow popupWindow;
    private View.OnClickListener clickListener;
    private View anchorView;

    public HeartPopup(View v) {
        this.anchorView = v;
    }

    public void show() {
        if (popupWindow == null) {
            DisplayMetrics metrics = anchorView.getContext().getResources().getDisplayMetrics();
            View root = LayoutInflater.from(anchorView.getContext()).inflate(R.layout.popup_send_heart, null);
            View popup = root.findViewById(R.id.popup);

            // Sized to the display's full width and height and placed at 0,0, so the root covers
            // the screen and works as a backdrop.
            popupWindow = new PopupWindow(root, metrics.widthPixels, metrics.heightPixels);
            popupWindow.setAnimationStyle(R.style.PopupAnimation);

            View shareImage = root.findViewById(R.id.popup_timeline_image);
            View shareText = root.findViewById(R.id.popup_timeline_text);
            shareImage.setOnClickListener(this);
            shareText.setOnClickListener(this);
            // The inner panel gets a listener so that taps on it stop there instead of reaching
            // the root, which would dismiss the popup.
            popup.setOnClickListener(this);
            root.setOnClickListener(this);
        }
        popupWindow.showAtLocation(anchorView, Gravity.LEFT, 0, 0);
    }

    /**
     * Does nothing before the first show, because the window is only created there.
     */
    public void dismiss() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    public void setClickListener(View.OnClickListener l) {
        this.clickListener = l;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.popup_timeline_image:
            case R.id.popup_timeline_text:
                if (clickListener != null) {
                    clickListener.onClick(v);
                }
                break;
            case R.id.popup:
                break;
            default:
                // Reached for the root backdrop, which closes the popup.
                popupWindow.dismiss();
                break;
        }
    }
}
