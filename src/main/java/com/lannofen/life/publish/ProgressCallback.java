/*
 * Callback interface that receives one integer progress value per update.
 */
package com.lannofen.life.publish;

/**
 * 进度回调
 * 
 */
public interface ProgressCallback {

	void onProgress(int progress);

}
