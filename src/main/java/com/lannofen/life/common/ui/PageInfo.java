/*
 * Mutable paging state: a page index starting at 0 and a next-page flag. The flag starts true, so
 * a first fetch is allowed before any result arrives.
 */
package com.lannofen.life.common.ui;

public class PageInfo {
	
	private boolean hasNextPage = true;
	private int pageIndex = 0;
	
	public PageInfo() {
	}
	
	public void setPageIndex(int index) {
		this.pageIndex = index;
	}
	
	public void setHasNextPage(boolean hasNext) {
		this.hasNextPage = hasNext;
	}
	
	public boolean isHasNextPage() {
		return hasNextPage;
	}

	public int getPageIndex() {
		return pageIndex;
	}
	
	@Override
	public String toString() {
		return "PageInfo [hasNexPage=" + hasNextPage + ", mPageIndex="
				+ pageIndex + "]";
	}

}
