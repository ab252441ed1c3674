/*
 * Runs under timer code 2, and its delay is the cached heartbeat strategy's interval in seconds.
 * On fire it queues an ExecuteTask with code 7 carrying an empty command-1002 packet, and returns
 * true so rescheduleTask rearms it each time.
 */
package com.cocos.push.service;

import android.content.Context;

import com.cocos.push.service.cache.CacheManager;
import com.cocos.push.service.cache.Logger;

public final class HeartbeatTask implements PushTimerTask {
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

	public final long getDelay() {
		// The strategy is re-read on every arming, so a changed interval takes effect at the next
		// beat. An interval of 0 gives delay 0, and TimerManager then sets no alarm.
		return CacheManager.readHeartBeatStrategy(this.context)
				.getInterval() * 1000;
	}

	public final boolean onFire() {
		Logger.debug("send heart beat request.");
		// Heartbeat is sent only when both connected and introduced are set.
		if (PushExecutor.connected && PushExecutor.introduced) {
			Packet heart = new Packet(
					1002, null);
			TaskDispatcher.dispatch(new ExecuteTask(
					7, 0, 0, heart));
		}
		return true;
	}

}
