/*
 * Holds the child views of one ranking row so RankAdapter can refill a recycled row without
 * looking them up again.
 */
package com.lannofen.life.me;

import android.widget.ImageView;
import android.widget.TextView;

class RankItemHolder {
    TextView rankNumber;
    ImageView avatar;
    TextView name;
    ImageView gender;
    TextView location;
    TextView levelName;
    TextView credit;
}
