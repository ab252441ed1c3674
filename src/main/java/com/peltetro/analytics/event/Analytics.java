/*
 * Public entry point that records a named event with no custom parameters.
 */
package com.peltetro.analytics.event;

import android.content.Context;

public class Analytics {

    public static void reportEvent(Context context, String eventId) {
        EventBuilder.recordEvent(context, eventId, null);
    }

}
