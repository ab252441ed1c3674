/*
 * Runs on the upload executor: reads feedback rows with status 1, stamps each with the current
 * time and posts it in its own request. Each message that uploads is deleted from FeedbackStore; a
 * failed one keeps its row for a later run.
 */
package com.peltetro.analytics.event;

import android.content.Context;
import android.text.TextUtils;

import com.peltetro.analytics.net.SessionHolder;
import com.peltetro.analytics.payload.FeedbackStore;
import com.peltetro.analytics.payload.MessagePayload;
import com.cocos.push.service.PushManager;

import java.util.ArrayList;

final class FeedbackUploadTask implements Runnable {

    private final Context context;

    FeedbackUploadTask(Context context) {
        this.context = context;
    }

    @Override
    public final void run() {
        ArrayList feedbackList = FeedbackStore.getInstance().getMarkedFeedback(context);
        // The list holds message id and content pairs
        if ((feedbackList != null) && (feedbackList.size() != 0)) {
            // Entries alternate id then content, so six entries give three pairs at indices 0 and
            // 1, 2 and 3, 4 and 5.
            int pairCount = feedbackList.size() / 2;
            for (int index = 0; index < pairCount; index++) {
                String msgId = (String) feedbackList.get(index * 2);
                String content = MessagePayload.addTimeNow((String) feedbackList.get(1 + index * 2));
                // addTimeNow gives null for empty content, so such rows are skipped and stay
                // stored.
                if (!TextUtils.isEmpty(content)) {

                    SessionHolder sessionHolder = PushManager.httpPostJson("http://push.intf.pushcloud.example/api/push_gather", content, "");
                    if (sessionHolder.isSuccess()) {
                        Logger.debug("Upload feedback sucess.");
                        FeedbackStore.getInstance().deleteFeedback(context, msgId);
                    } else {
                        Logger.debug("Upload feedback error." + "msgId:" + msgId + "..code:" + sessionHolder.getResultCode().getCode());
                    }
                }

            }

        }
        // Lets UploadHandler set feedbackUploadAllowed again once this run ends.
        UploadScheduler.handler.sendEmptyMessage(19);
    }
}
