/*
 * Starts background uploads on one single-thread executor created on first use, so tasks run one
 * after another. Each kind has a flag cleared when a task is queued and set again by UploadHandler
 * when that task reports back, so at most one task of each kind is in flight. Calls made while
 * offline or while a task is pending do nothing.
 */
package com.peltetro.analytics.event;

import android.content.Context;
import android.os.Handler;

import com.cocos.push.service.PushManager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class UploadScheduler {
    static boolean eventUploadAllowed = true;
    static Handler handler = new UploadHandler();
    private static ExecutorService executor;
    static boolean feedbackUploadAllowed = true;

    static void uploadEvents(Context context) {
        if (PushManager.isNetworkAvailable(context)) {
            if (eventUploadAllowed) {
                eventUploadAllowed = false;
                execute(new EventUploadTask(context));
            }
        }
    }

    private static void execute(Runnable runnable) {
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }
        executor.execute(runnable);
    }

    public static void uploadFeedback(Context context) {
        if (PushManager.isNetworkAvailable(context)) {
            if (feedbackUploadAllowed) {
                feedbackUploadAllowed = false;
                execute(new FeedbackUploadTask(context));
            }
        }
    }

}
