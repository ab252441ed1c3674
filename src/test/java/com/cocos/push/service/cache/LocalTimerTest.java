package com.cocos.push.service.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Looper;

import com.cocos.push.service.CCPushService;
import com.cocos.push.service.PushManager;
import com.cocos.push.service.model.LocalTimer;
import com.norrivan.XXPushReceiver;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import support.AppTestSupport;

@RunWith(RobolectricTestRunner.class)
public class LocalTimerTest {
    private Application app;
    private String pkg;
    private LocalTimerManager manager;

    @Before
    public void setUp() throws Exception {
        app = (Application) AppTestSupport.newProcess();
        pkg = app.getPackageName();
        // The service is never created in these tests, so its static appContext is set by
        // reflection.
        AppTestSupport.set("com.cocos.push.service.CCPushService", "appContext", app);
        manager = LocalTimerManager.getInstance(app);
    }

    /**
     * The timer fires inMs from now, and a negative value gives an already expired timer. A null
     * title leaves the title, text and custom parameter unset.
     */
    private LocalTimer timer(long inMs, String title, boolean timeoutAvailable) {
        LocalTimer timer = new LocalTimer();
        timer.setTime(System.currentTimeMillis() + inMs);
        timer.setGamePkg(pkg);
        if (title != null) {
            timer.setNotifyTitle(title);
            timer.setNotifyText("text of " + title);
            timer.setCustomParam("param of " + title);
        }
        timer.setTimeoutAvailable(timeoutAvailable);
        return timer;
    }

    private List<String> shown() {
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(notifications).getAllNotifications().stream()
                .map(n -> n.extras.getCharSequence(Notification.EXTRA_TITLE) + "/" + n.extras.getCharSequence(Notification.EXTRA_TEXT))
                .sorted().collect(Collectors.toList());
    }

    private List<String> cached() {
        return ((List<?>) CacheManager.readLocalTimers(app)).stream().map(t -> ((LocalTimer) t).getNotifyTitle())
                .collect(Collectors.toList());
    }

    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * addTimer arms timers asynchronously, so tests wait until pendingTimers holds exactly count
     * entries. A fired timer leaves that map again.
     */
    private static void awaitArmed(int count) throws Exception {
        assertTrue(AppTestSupport.await(() -> LocalTimerManager.pendingTimers.size() == count));
    }

    @Test
    public void timerShowsItsNotificationAtItsTimeAndLeavesTheCache() throws Exception {
        AppTestSupport.appInBackground(app, false);
        manager.addTimer(timer(60000, "Harvest", false));
        // A timer without a title is shown with the app's label, "Chinese Han", and a null text.
        manager.addTimer(timer(60000, null, false));
        awaitArmed(2);
        assertEquals(2, cached().size());

        // At 50 s nothing has fired; by 60 s both timers have. shown() is sorted, so firing order
        // does not matter.
        idle(50);
        assertEquals(List.of(), shown());
        idle(10);
        assertEquals(List.of("Chinese Han/null", "Harvest/text of Harvest"), shown());
        assertTrue(AppTestSupport.await(() -> cached().isEmpty()));
    }

    @Test
    public void firedTimerGoesToTheRunningAppAndNowhereWhenItIsInFront() throws Exception {
        List<String> custom = new ArrayList<>();
        app.registerReceiver(new XXPushReceiver() {
            @Override
            public void onCustomNotification(Context context, String param) {
                custom.add(param);
            }
        }, new IntentFilter("com.cocos.push.service.action.RECEIVE"), Context.RECEIVER_EXPORTED);

        // With the app in front the fired timer is delivered nowhere. After appInBackground(app,
        // true) it reaches onCustomNotification, and in neither case is a notification posted.
        manager.addTimer(timer(1000, "Front", false));
        awaitArmed(1);
        idle(2);
        AppTestSupport.appInBackground(app, true);
        manager.addTimer(timer(1000, "Back", false));
        // Count 1 again, because "Front" has already fired and left pendingTimers.
        awaitArmed(1);
        idle(2);

        assertEquals(List.of("param of Back"), custom);
        assertEquals(List.of(), shown());
    }

    @Test
    public void serviceStartArmsCachedTimersAgainAndExpiredOnesByTheirRule() throws Exception {
        AppTestSupport.networkUp(app, false); // the connect the service arms then dials nothing
        AppTestSupport.appInBackground(app, false);
        // The future timer is armed again. The expired one with timeoutAvailable true is kept and
        // fires about 30 s after start, while the expired one with false is dropped from the
        // cache.
        CacheManager.saveOneLocalTimerInCache(app, timer(60000, "Later", false));
        CacheManager.saveOneLocalTimerInCache(app, timer(-60000, "Late", true));
        CacheManager.saveOneLocalTimerInCache(app, timer(-60000, "Stale", false));
        Robolectric.buildService(CCPushService.class).create();

        awaitArmed(2);
        assertTrue(AppTestSupport.await(() -> cached().equals(List.of("Later", "Late"))));
        // "Late" is due between 28 s and 31 s, and "Later" by 61 s, which is 60 s plus a margin.
        idle(28);
        assertEquals(List.of(), shown());
        idle(3);
        assertEquals(List.of("Late/text of Late"), shown());
        idle(30);
        assertEquals(List.of("Late/text of Late", "Later/text of Later"), shown());
    }

    @Test
    public void removeTimerTakesOutOnlyThatTimer() throws Exception {
        AppTestSupport.appInBackground(app, false);
        LocalTimer dropped = timer(60000, "Dropped", false);
        manager.addTimer(dropped);
        manager.addTimer(timer(60000, "Kept", false));
        awaitArmed(2);
        // Removing a timer that was never added changes nothing.
        manager.removeTimer(timer(60000, "Never added", false));
        manager.removeTimer(dropped);
        CountDownLatch removed = new CountDownLatch(1);
        // Removal is asynchronous. The check relies on PushManager.execute running the latch task
        // after the two removals queued before it.
        PushManager.execute(removed::countDown); // after both removals
        assertTrue(removed.await(5, TimeUnit.SECONDS));
        assertEquals(List.of("Kept"), cached());
        idle(61);
        assertEquals(List.of("Kept/text of Kept"), shown());
    }

    @Test
    public void removeTimersTakesOutAllOfThePackage() throws Exception {
        AppTestSupport.appInBackground(app, false);
        manager.addTimer(timer(60000, "One", false));
        manager.addTimer(timer(90000, "Two", false));
        awaitArmed(2);
        manager.removeTimers(pkg);
        assertTrue(AppTestSupport.await(() -> cached().isEmpty()));
        // 91 s passes the later timer's 90 s, so a removed timer would have shown by then.
        idle(91);
        assertEquals(List.of(), shown());
    }

    @Test
    public void timerWithoutPackageIsLoggedAndNotShown() throws Exception {
        AppTestSupport.appInBackground(app, false);
        LocalTimer orphan = timer(1000, "Orphan", false);
        // A timer without a package is still armed and fired. It writes "getGamePkg is null" to
        // joyCache/push/log.txt and shows nothing.
        orphan.setGamePkg(null);
        manager.addTimer(orphan);
        awaitArmed(1);
        idle(2);
        File log = new File(CacheManager.getCacheDirPath(app) + "/joyCache/push/log.txt");
        assertTrue(AppTestSupport.await(() -> log.isFile() && read(log).contains("getGamePkg is null")));
        assertEquals(List.of(), shown());
    }

    /**
     * A missing or unreadable file reads as "", so the await simply tries again.
     */
    private static String read(File file) {
        try {
            return Files.readString(file.toPath());
        } catch (Exception e) {
            return "";
        }
    }
}
