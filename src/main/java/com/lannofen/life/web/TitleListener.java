/*
 * Callback through which the browser hands each new page title to its host.
 */
package com.lannofen.life.web;

public interface TitleListener {
	void onTitleChanged(String title);
}
