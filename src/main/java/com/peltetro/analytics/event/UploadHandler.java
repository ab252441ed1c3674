/*
 * Receives the completion messages the upload tasks post and reopens the matching gate: code 18
 * for events, 19 for feedback. Other codes change nothing.
 */
package com.peltetro.analytics.event;

import android.os.Handler;
import android.os.Message;

final class UploadHandler extends Handler {
    @Override
    public final void handleMessage(Message message) {
        super.handleMessage(message);
        if (message.what == 18)
        {
            UploadScheduler.eventUploadAllowed = true;
            return;
        }
        if (message.what == 19)
            UploadScheduler.feedbackUploadAllowed = true;
    }
}
