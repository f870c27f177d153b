package com.lannofen.life.me.model;

import android.view.View;
import android.widget.ImageView;

import com.lannofen.life.R;

public enum Gender {
    MALE(R.string.male), FEMALE(R.string.female), UNKNOWN(R.string.unknown);

    private final int resId;

    Gender(int resId) {
        this.resId = resId;
    }

    public static Gender fromString(String text) {
        // Only the exact texts "男" and "女" map to MALE and FEMALE. Null, empty or any other text
        // becomes UNKNOWN.
        return "男".equals(text) ? MALE : "女".equals(text) ? FEMALE : UNKNOWN;
    }

    /**
     * Show the icon of <code>gender</code> in <code>image</code>, or hide it
     * when the gender is unknown<br>
     *
     * @param image  the ImageView to set
     * @param gender the gender to show
     */
    public static void showGenderIcon(ImageView image, Gender gender) {
        if (MALE == gender) {
            image.setVisibility(View.VISIBLE);
            image.setImageResource(R.drawable.boy);
        } else if (FEMALE == gender) {
            image.setVisibility(View.VISIBLE);
            image.setImageResource(R.drawable.girl);
        } else {
            // UNKNOWN and null both use GONE, so the icon takes no layout space.
            image.setVisibility(View.GONE);
        }
    }
}
