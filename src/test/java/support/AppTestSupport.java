package support;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Robolectric gives every test a new app with new folders, while the app's singletons live for the
 * JVM: each test starts by dropping them, as a new process would.
 */
public final class AppTestSupport {
    /**
     * Each pair names a static field that is set to null through reflection. Renaming any of these
     * fields makes newProcess throw NoSuchFieldException.
     */
    private static final String[][] SINGLETONS = {
        {"com.cocos.push.service.TimerManager", "instance"},
        {"com.cocos.push.service.cache.LocalTimerManager", "instance"},
        {"com.cocos.push.service.cache.QuietTimeManager", "instance"},
        {"com.cocos.push.service.cache.NotifyIconManager", "instance"},
        {"com.cocos.push.service.cache.LogFileWriter", "writer"},
        {"com.cocos.push.service.cache.DeviceIdProvider", "instance"},
        {"com.cocos.push.service.sync.AppListSync", "instance"},
        {"com.cocos.push.service.sync.ServerListSync", "instance"},
        {"com.cocos.push.service.database.PushDbHelper", "instance"},
        {"com.peltetro.analytics.event.EventStore", "instance"},
        {"com.cocos.push.service.CCPushService", "appContext"},
    };

    public static Context newProcess() throws Exception {
        // This runs before the singletons are dropped, so it works against the previous test's
        // state.
        com.cocos.push.service.PushClient.disconnect();
        for (String[] singleton : SINGLETONS) {
            set(singleton[0], singleton[1], null);
        }
        // The connection flags go back to false, the log queue gets a new empty list, and both
        // upload flags go back to true. A test that ended mid-connection or mid-upload therefore
        // leaves no state behind.
        for (String flag : new String[] {"connected", "introduced", "ready"}) {
            set("com.cocos.push.service.PushExecutor", flag, false);
        }
        set("com.cocos.push.service.cache.LogFileWriter", "pending", new java.util.ArrayList<Object[]>());
        set("com.peltetro.analytics.event.UploadScheduler", "eventUploadAllowed", true);
        set("com.peltetro.analytics.event.UploadScheduler", "feedbackUploadAllowed", true);
        return RuntimeEnvironment.getApplication();
    }

    public static void set(String className, String field, Object value) throws Exception {
        Field f = Class.forName(className).getDeclaredField(field);
        f.setAccessible(true);
        // The null target works only for static fields. A final field fails here.
        f.set(null, value);
    }

    public static void networkUp(Context context, boolean up) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means no network at all.
        shadowOf(manager).setActiveNetworkInfo(up ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** Puts the app in the background (importance) or stops it (no process). */
    public static void appInBackground(Context context, boolean running) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                context.getPackageName(), 1, null);
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
        // With running false, no process is listed, as when the app has been stopped.
        shadowOf(manager).setProcesses(running ? Collections.singletonList(process) : Collections.emptyList());
    }

    /** Runs the main looper, and its clock, until the condition holds or 20 s of real time pass. */
    public static boolean await(BooleanSupplier condition) throws InterruptedException {
        // Each round advances the looper's clock by 100 ms and sleeps 20 ms of real time, so
        // worker threads also progress. The method gives false on timeout, and callers assert on
        // that.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }
}
