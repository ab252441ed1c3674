/*
 * Runs on the upload executor: takes a batch of stored events, joins them and posts them in one
 * request. Success deletes the handed-out rows and failure returns them to pending.
 */
package com.peltetro.analytics.event;

import android.content.Context;

import com.peltetro.analytics.net.SessionHolder;
import com.cocos.push.service.PushManager;

import java.util.List;

final class EventUploadTask implements Runnable {

    private final Context context;

    EventUploadTask(Context context) {
        this.context = context;
    }

    @Override
    public final void run() {
        List list = EventStore.getInstance().takeBatch(context);
        if ((list != null) && (list.size() > 0))
        {
            String eventData = EventBuilder.joinEventRecords(list);
            SessionHolder sessionHolder = PushManager.httpPost("http://t.pushcloud.example/p", eventData, "");
            if (sessionHolder.isSuccess()) {
                Logger.debug("Upload event sucess.");
                EventStore.getInstance().deleteMarked(this.context, true);
            } else {
                Logger.debug("Upload event error. " + sessionHolder.getResultCode().getCode());
                EventStore.getInstance().resetMarked(this.context);
            }

        }
        // Sent whether or not there was anything to upload, so UploadHandler sets
        // eventUploadAllowed again and later uploadEvents calls can start a new run.
        UploadScheduler.handler.sendEmptyMessage(18);
    }
}
