/*
 * Reports timer code 1, the same slot ConnectTask uses, so the two replace each other in
 * TimerManager. On fire it calls PushManager.poll and returns false, so it is not rearmed.
 */
package com.cocos.push.service;

import android.content.Context;

import java.util.Random;

public final class PollTask implements PushTimerTask {
	private int step = 0;

	public PollTask(TimerManager creator, Context context, int curStep) {
		this.step = curStep;
	}

	public final int getTimerCode() {
		return 1;
	}

	public final int getStep() {
		return step;
	}

	/**
	 * The first delay is a random 1 to 5 seconds, then 10, 20, 30, and finally 60 seconds for each
	 * later call.
	 */
	public final long getDelay() {
		if (this.step == 0) {
			this.step = new Random().nextInt(5) + 1;
		} else if (this.step > 0 && this.step <= 5) {
			this.step = 10;
		} else if (this.step == 10) {
			this.step = 20;
		} else if (this.step == 20) {
			this.step = 30;
		} else {
			this.step = 60;
		}
		return this.step * 1000;
	}

	public final boolean onFire() {
		PushManager.poll();
		return false;
	}

}
