/*
 * Runs under timer code 0: when fired it asks AppListSync to upload and returns false, so
 * TimerManager.rescheduleTask sets no new alarm for it.
 */
package com.cocos.push.service;

import android.content.Context;

import com.cocos.push.service.sync.AppListSync;

public final class CacheCleanTask implements PushTimerTask {
	private Context context = null;
	private int step = 0;

	public CacheCleanTask(TimerManager creator, Context context, int curStep) {
		this.context = context;
		this.step = curStep;
	}

	public final int getTimerCode() {
		return 0;
	}

	public final int getStep() {
		return step;
	}

	/**
	 * Each call moves step up a ladder and returns it in milliseconds. For example, step 3 becomes
	 * 30 and yields 30000, and any step off the ladder jumps to 300.
	 */
	public final long getDelay() {
		if (this.step == 0) {
			this.step = 1;
		} else if (this.step == 1) {
			this.step = 3;
		} else if (this.step == 3) {
			this.step = 30;
		} else if (this.step == 30) {
			this.step = 60;
		} else {
			this.step = 300;
		}
		return this.step * 1000;
	}

	public final boolean onFire() {
		AppListSync.getInstance(this.context).upload();
		return false;
	}
}
