/*
 * Orders area rows stored as ContentValues, ascending by their sort_key string using
 * String.compareTo. A row without a sort_key makes the comparison throw a NullPointerException.
 */
package com.lannofen.life.lbs.area;

import android.content.ContentValues;

import java.util.Comparator;

public class ActiveAreaComparator implements Comparator {
    final AreaList parser;

    public ActiveAreaComparator(AreaList parser) {
        this.parser = parser;
    }

    public int compareBySortKey(ContentValues leftObj, ContentValues rightObj) {
        return leftObj.getAsString("sort_key").compareTo(rightObj.getAsString("sort_key"));
    }

    @Override
    public int compare(Object lhs, Object rhs) {
        return compareBySortKey((ContentValues) lhs, (ContentValues) rhs);
    }
}
