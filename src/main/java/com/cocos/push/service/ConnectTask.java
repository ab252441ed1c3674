/*
 * Runs under timer code 1: when fired it dispatches an ExecuteTask with code 0 to start a
 * connection, but only while the network type is not "none". It returns false, so rescheduleTask
 * sets no follow-up alarm.
 */
package com.cocos.push.service;

import android.content.Context;

import com.cocos.push.service.cache.Logger;
import com.cocos.push.service.cache.NetworkState;

import java.util.Random;

public final class ConnectTask implements PushTimerTask {
	private int step = 0;

	public ConnectTask(TimerManager creator, Context context, int curStep) {
		this.step = curStep;
	}

	public final int getTimerCode() {
		return 1;
	}

	public final int getStep() {
		return step;
	}

	/**
	 * The first delay is a random 1 to 5 seconds, and any of those steps maps to 10 next. After
	 * that it goes 15, 20, then 30 seconds for every later call.
	 */
	public final long getDelay() {
		if (this.step == 0) {
			this.step = new Random().nextInt(5) + 1;
		} else if (this.step > 0 && this.step <= 5) {
			this.step = 10;
		} else if (this.step == 10) {
			this.step = 15;
		} else if (this.step == 15) {
			this.step = 20;
		} else {
			this.step = 30;
		}
		return this.step * 1000;
	}

	public final boolean onFire() {
		if (NetworkState.getInstance().getNetworkType() != "none") {
			Logger.debug("cocos push start connect");
			TaskDispatcher.dispatch(new ExecuteTask(
					0));
		}
		return false;
	}

}
