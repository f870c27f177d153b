/*
 * Receives upload progress as a percentage from 0 to 100, or -1 on failure.
 */
package com.lannofen.life.util;

public interface ProgressListener {
	public void onProgress(int percent);
}
