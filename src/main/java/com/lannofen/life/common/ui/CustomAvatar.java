/*
 * A LinearLayout whose whole content is the view_custom_avatar layout, inflated into itself by
 * each constructor; it adds no behaviour of its own.
 */
package com.lannofen.life.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.lannofen.life.R;

public class CustomAvatar extends LinearLayout {

    public CustomAvatar(Context context) {
        super(context);
        initView(context);
    }

    public CustomAvatar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CustomAvatar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }
    
    private void initView(Context context) {
        // With this as root, the inflated views become direct children of this layout.
        LayoutInflater.from(context).inflate(R.layout.view_custom_avatar,  this);
    }
}
