/*
 * Runs under timer code 3: on fire it calls PushManager.reconnectOnTimer and returns false, so
 * rescheduleTask sets no new alarm.
 */
package com.cocos.push.service;

import android.content.Context;

public final class ReconnectTask implements PushTimerTask {
	private Context context = null;
	private int step = 0;

	public ReconnectTask(TimerManager creator, Context context, int curStep) {
		this.context = context;
		this.step = curStep;
	}

	public final int getTimerCode() {
		return 3;
	}

	public final int getStep() {
		return step;
	}

	/**
	 * Backs off through 1, 3, 5 and 10 seconds, then 30 for every later call. step holds the
	 * seconds last returned.
	 */
	public final long getDelay() {
		if (this.step == 0) {
			this.step = 1;
		} else if (this.step == 1) {
			this.step = 3;
		} else if (this.step == 3) {
			this.step = 5;
		} else if (this.step == 5) {
			this.step = 10;
		} else {
			this.step = 30;
		}

		return this.step * 1000;
	}

	public final boolean onFire() {
		PushManager.reconnectOnTimer(this.context);
		return false;
	}

}
