/*
 * Singleton scheduler that keeps at most one task per timer code. scheduleTask builds the task for
 * a code, carries over the backoff step of the task it replaces, and arms it. Code 2 is armed
 * through AlarmManager with an UPDATE broadcast; the others become delayed Handler messages
 * numbered code + 100. rescheduleTask runs the matching task's onFire and rearms it only when
 * onFire returns true. cancelAll removes both kinds of pending timers and empties the list.
 */
package com.cocos.push.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.cocos.push.service.cache.Logger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

public final class TimerManager {
	/**
	 * Created with the first Context passed in; contexts passed on later calls are ignored.
	 */
	private static TimerManager instance = null;
	/**
	 * Tasks currently scheduled; each scheduleTask call replaces the entry for its timer code.
	 */
	private ArrayList tasks = new ArrayList();
	private Context context = null;

	private TimerManager(Context context) {
		this.context = context;
	}

	public static synchronized TimerManager getInstance(Context context) {
		if (instance == null) {
			instance = new TimerManager(context);
		}
		return instance;
	}

	/**
	 * Cancels by each task's own timer code, so a PollTask clears the code-1 slot.
	 */
	public final synchronized void cancelAll() {
		Iterator iterator = null;// 迭代器
		if (this.tasks != null) {
			for (iterator = this.tasks.iterator(); iterator.hasNext();) {
				PushTimerTask task = (PushTimerTask) iterator.next();
				if (task != null) {
					cancelAlarm(this.context, task.getTimerCode());
				}
			}
			this.tasks.clear();
		}
	}

	public final synchronized void scheduleTask(int timerCode) {
		// -1 means no timer and is ignored.
		if (timerCode == -1) {
			return;
		}

		PushTimerTask removeTask = null;
		if (this.tasks != null) {
			Iterator iterator = this.tasks.iterator();
			while (iterator.hasNext()) {
				PushTimerTask task = (PushTimerTask) iterator.next();
				// PollTask (4) runs under code 1, so it takes the place of the code-1 task.
				if (task.getTimerCode() == (timerCode == 4 ? 1 : timerCode)) {
					removeTask = task;
					Logger
							.verbose("CCTimerManage.setTaskAlarm() remove task:find timerCode:"
									+ timerCode);
					break;
				}
			}
		}

		PushTimerTask task = null;
		// A new code starts at step 0. A replacement keeps the old step so the backoff continues:
		// a ConnectTask at step 10 is replaced by one whose next delay is 15 seconds.
		int curStep = 0;
		if (removeTask != null) {
			curStep = removeTask.getStep();
		}
		switch (timerCode) {
		case 0: {
			task = new CacheCleanTask(this, context, curStep);
			break;
		}
		case 1: {
			task = new ConnectTask(this, context, curStep);
			break;
		}
		case 2: {
			task = new HeartbeatTask(this, context, curStep);
			break;
		}
		case 3: {
			task = new ReconnectTask(this, context, curStep);
			break;
		}
		case 4: {
			task = new PollTask(this, context, curStep);
			break;
		}
		}

		if (task != null && tasks != null && !tasks.contains(task)) {
			try {
				tasks.add(task);
				// The old task is dropped from the list here. Its pending timer is replaced below,
				// because setAlarm clears any message for the same code first.
				if (removeTask != null) {
					tasks.remove(removeTask);
					Logger
							.verbose("CCTimerManage.setTaskAlarm() remove task timerCode:"
									+ timerCode);
				}
				Logger.verbose("CCTimerManage.setTaskAlarm() add task timerCode:"
						+ timerCode);
				// getDelay advances the step as a side effect, so it is called once per arming.
				long delay = task.getDelay();
				if (delay > 0) {
					setAlarm(this.context, task.getTimerCode(), delay);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			Logger.verbose("CCTimerManage.setTaskAlarm() task is null : "
					+ (task == null) + ", mTasks is null : " + (tasks == null)
					+ ", mTasks.contains(task) is "
					+ (tasks != null && tasks.contains(task)));
		}
	}

	private static void setAlarm(Context context, int timerCode, long time) {
		Logger.verbose("CCTimerManage.startAlarm() ThreadName="
				+ Thread.currentThread().getName() + ", timerCode=" + timerCode
				+ ", time " + time);
		// Clearing first makes a reschedule replace a pending message instead of adding a second
		// one. Codes 0, 1 and 3 use messages 100, 101 and 103.
		HandlerHolder.getHandler().removeMessages(timerCode + 100);

		// Only the heartbeat uses AlarmManager; the other codes use Handler messages.
		if (timerCode == 2) {
			int alarmCode = timerCode + 100;
			if (context != null) {
				createAnAlarmMessage(context, alarmCode, time);
			} else {
				Logger
						.verbose("CCAlarmManager.createAnAlarmMessage: context is null. timerCode="
								+ alarmCode);
			}
		} else { // 发送一个消息
			HandlerHolder.getHandler().sendEmptyMessageDelayed(
					timerCode + 100, time);
		}
	}

	private static void cancelAlarm(Context context, int timerCode) {
		Logger.verbose("CCTimerManage.cancelAlarm() timerCode=" + timerCode);
		HandlerHolder.getHandler().removeMessages(
				timerCode + 100);
		// The heartbeat's alarm is the one createAnAlarmMessage set under the same request code.
		if (timerCode == 2 && context != null) {
			((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(PendingIntent.getBroadcast(context,
					timerCode + 100, new Intent("com.cocos.push.service.action.UPDATE"), PendingIntent.FLAG_UPDATE_CURRENT));
		}
	}

	/**
	 * PendingIntent matches on request code and action, so cancelling sender first and then
	 * setting it replaces any earlier heartbeat alarm. It fires once, at now + time, as an
	 * RTC_WAKEUP broadcast carrying timerCode 102.
	 */
	private static void createAnAlarmMessage(Context context, int alarmCode,
			long time) { // 调用系统按时器 发送消息
		new StringBuilder().append("CCAlarmManager.createAnAlarmMessage:")
				.append("timerCode=").append(alarmCode).append(", ")
				.append("startTime=").append(time);
		AlarmManager alarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent("com.cocos.push.service.action.UPDATE");
		intent.putExtra("timerCode", alarmCode);

		PendingIntent sender = PendingIntent.getBroadcast(context, alarmCode,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		alarmManager.cancel(sender);
		// get the Calendar object
		Calendar calendar = Calendar.getInstance();
		long firstTime = calendar.getTimeInMillis();

		// schedule the alarm!
		alarmManager.set(AlarmManager.RTC_WAKEUP, firstTime + time, sender);
	}

	/**
	 * Acts on the first task with exactly this code, so code 4 never matches because PollTask
	 * reports 1. When onFire returns false, the task stays listed but unarmed until scheduleTask
	 * is called again.
	 */
	public final synchronized void rescheduleTask(int timerCode) {
		if (timerCode == -1) {
			return;
		}
		Iterator iterator = this.tasks.iterator();
		while (iterator.hasNext()) {
			PushTimerTask task = (PushTimerTask) iterator.next();
			if (task.getTimerCode() == timerCode) {
				if (task.onFire()) {
					long delay = task.getDelay();
					if (delay > 0) {
						setAlarm(this.context, task.getTimerCode(), delay);
					}
				}
				return;
			}
		}
	}
}
