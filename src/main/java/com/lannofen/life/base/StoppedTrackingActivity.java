/*
 * Tracks whether the activity is stopped. The flag becomes true in onStop and false again in
 * onResume, and isStopped() reads it.
 */
package com.lannofen.life.base;

public class StoppedTrackingActivity extends BaseActivity {

	private boolean stopped = false;

	public boolean isStopped() {
		return this.stopped;
	}

	@Override
	protected void onResume() {
		super.onResume();
		this.stopped = false;
	}

	@Override
	protected void onStop() {
		super.onStop();
		this.stopped = true;
	}

}
