/*
 * Caches the thumbnail and title views of one read-list row.
 */
package com.lannofen.life.me;

import android.widget.ImageView;
import android.widget.TextView;

class ReadItemHolder {

    ImageView thumbnail;
    TextView title;

}
