/*
 * Callback interface that receives a PageInfo once a page has loaded.
 */
package com.lannofen.life.common.ui;

public interface OnPageLoadListener {

	public void onPageLoaded(PageInfo pageInfo);
	
}
