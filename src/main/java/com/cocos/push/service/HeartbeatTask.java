package com.cocos.push.service;

import android.content.Context;

import com.cocos.push.service.cache.CacheManager;
import com.cocos.push.service.cache.Logger;

public final class HeartbeatTask implements TimerTask2 {
	private Context context = null;
	private int step = 0;

	public HeartbeatTask(TimerManager creator, Context context, int curStep) {
		this.context = context;
		this.step = curStep;
	}

	public final int getTimerCode() {
		return 2;
	}

	public final int getStep() {
		return step;
	}

	/**
	 * Interval comes from the stored strategy in seconds, e.g. 60 gives 60000 ms.
	 */
	public final long getDelay() {
		long elapsed = CacheManager.readHeartBeatStrategy(this.context)
				.getInterval() * 1000;

		return elapsed;
	}

	public final boolean onFire() {
		Logger.debug("send heart beat request.");
		// Heartbeat is sent only when both connected and connecting are set.
		if (PushExecutor.connected && PushExecutor.connecting) {
			Packet heart = new Packet(
					1002, null);
			TaskDispatcher.dispatch(new ExecuteTask(
					7, 0, 0, heart));
		}
		// Always true, so the heartbeat re-arms itself after each fire.
		return true;
	}

}
