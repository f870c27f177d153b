/*
 * Single-method callback interface that hands a text value to whatever implements it.
 */
package com.lannofen.life.lbs;

public interface LetterChangeListener {
    public void onText(String text);
}
