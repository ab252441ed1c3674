package com.cocos.push.service;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs connection events one after another, off the socket thread.
 */
public final class TaskDispatcher {
	/**
	 * One thread, so events run in arrival order and never overlap.
	 */
	private static final ExecutorService executor = Executors.newSingleThreadExecutor();

	public static void dispatch(ExecuteTask task) {
		executor.execute(task);
	}
}
