/*
 * Contract for TimerManager's tasks: a timer code selecting the alarm slot, a backoff step carried
 * into a replacement task, an onFire whose true result rearms, and getDelay in milliseconds.
 */
package com.cocos.push.service;

public interface PushTimerTask {
	int getTimerCode();

	int getStep();

	boolean onFire();

	long getDelay();
}
