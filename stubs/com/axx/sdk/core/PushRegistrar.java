// Stand-in for the outside push SDK's registrar (no registry serves it): the project's code calls
// register() at init; this stand-in only logs the call, since the SDK's own service is not rebuilt.
package com.axx.sdk.core;

import android.content.Context;
import android.util.Log;

public final class PushRegistrar {
    public static void register(Context context, String appId, String channel) {
        Log.i("PushRegistrar", "register " + context.getPackageName() + " appId=" + appId + " channel=" + channel);
    }
}
