package com.cocos.push.service.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.cocos.CCPush;
import com.cocos.push.service.CCPushService;
import com.cocos.push.service.model.SilentTime;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import support.AppTestSupport;

@RunWith(RobolectricTestRunner.class)
public class QuietTimeTest {
    private Application app;
    private String pkg;

    @Before
    public void setUp() throws Exception {
        app = (Application) AppTestSupport.newProcess();
        pkg = app.getPackageName();
        AppTestSupport.set("com.cocos.push.service.CCPushService", "appContext", app);
    }

    /**
     * The last broadcast with msg_id 602, since a test may see more than one.
     */
    private Intent last602() {
        return shadowOf(app).getBroadcastIntents().stream().filter(i -> i.getIntExtra("msg_id", -1) == 602)
                .reduce((a, b) -> b).orElse(null);
    }

    /** Stores a quiet period for the package, in minutes of the day, as the service does. */
    private void quiet(int from, int to) throws Exception {
        // Minutes of the day are split into hour and minute: 615 gives 10:15. Saving is
        // asynchronous, so the test waits until the cache holds the same period.
        QuietTimeManager.getInstance(app).saveQuietTime(pkg, from / 60, from % 60, to / 60, to % 60);
        assertTrue(AppTestSupport.await(() -> {
            SilentTime t = CacheManager.readSilentTime(app, pkg);
            return t != null && t.getStartHour() * 60 + t.getStartMinute() == from && t.getEndHour() * 60 + t.getEndMinute() == to;
        }));
    }

    /** The minute of the day, once a period without a midnight wrap can hold it (23:58 to 00:00 are waited out). */
    private static int now() throws InterruptedException {
        // Only minutes 1 to 1437 are returned, so now - 1 >= 0 and now + 2 <= 1439. The period
        // from now - 1 to now + 2 then never crosses midnight.
        while (true) {
            Calendar calendar = Calendar.getInstance();
            int now = calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
            if (now >= 1 && now <= 1437) {
                return now;
            }
            Thread.sleep(1000);
        }
    }

    @Test
    public void serviceStoresTheSilentTimeOfCommand6AndAnswers602() throws Exception {
        AppTestSupport.networkUp(app, false); // the connect the service arms then dials nothing
        // setSilentTime returns 0 and starts the service with command 6. The recorded intent is
        // fed to the service by hand.
        assertEquals(0, CCPush.setSilentTime(app, 22, 0, 23, 30));
        Robolectric.buildService(CCPushService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);

        assertTrue(AppTestSupport.await(() -> last602() != null));
        Intent answer = last602();
        assertEquals("com.cocos.push.service.action.RECEIVE", answer.getAction());
        assertEquals(pkg, answer.getPackage());
        assertEquals(1, answer.getIntExtra("send_flag", -1));
        assertEquals(0, answer.getIntExtra("error_code", -1));
        assertEquals(1, answer.getIntExtra("operate_type", -1));
        SilentTime t = CacheManager.readSilentTime(app, pkg);
        // Minutes are stored as numbers, so 22:00 reads back as "22:0".
        assertEquals("22:0-23:30", t.getStartHour() + ":" + t.getStartMinute() + "-" + t.getEndHour() + ":" + t.getEndMinute());
    }

    @Test
    public void pushMessageInQuietHoursIsNotShown() throws Exception {
        int now = now();
        AppTestSupport.appInBackground(app, false);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        arrive("m1");
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());

        quiet(now - 1, now + 2);
        arrive("m2");
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
    }

    /** A message as the service hands it to the app's receiver. */
    private void arrive(String msgId) {
        Intent intent = new Intent("com.cocos.push.service.action.MESSAGE_V2");
        intent.putExtra("msg_id", 1006);
        intent.putExtra("package_body", "{\"msgid\":\"" + msgId + "\",\"appid\":\"chinesehan01\",\"target\":\"" + pkg
                + "\",\"title\":\"News\",\"content\":\"Come back\"}");
        app.sendBroadcast(intent);
        // Idling the main looper runs the app's receiver before the count is checked.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void quietHoursHoldOnlyInsideThePackagesPeriod() throws Exception {
        int now = now();
        QuietTimeManager manager = QuietTimeManager.getInstance(app);
        quiet(now - 1, now + 2);
        assertTrue(manager.isInQuietHours(pkg));
        assertFalse(manager.isInQuietHours("com.other.game"));
        // a half hour of the current hour that the current minute is not in
        int hour = now / 60 * 60;
        quiet(now % 60 < 30 ? hour + 30 : hour, now % 60 < 30 ? hour + 59 : hour + 29);
        assertFalse(manager.isInQuietHours(pkg));
    }

    @Test
    public void checkPushEnabledAnswers602FromTheSilentList() throws Exception {
        QuietTimeManager manager = QuietTimeManager.getInstance(app);
        // With an empty silent list the answer is error 0 and operate_type 2. Once the package is
        // on the list it becomes 20000.
        manager.checkPushEnabled(pkg);
        assertTrue(AppTestSupport.await(() -> last602() != null));
        assertEquals(0, last602().getIntExtra("error_code", -1));
        assertEquals(2, last602().getIntExtra("operate_type", -1));

        CacheManager.saveNotifySilent(app, pkg);
        // Cleared so last602 sees only the second answer.
        shadowOf(app).clearBroadcastIntents();
        manager.checkPushEnabled(pkg);
        assertTrue(AppTestSupport.await(() -> last602() != null));
        assertEquals(20000, last602().getIntExtra("error_code", -1));
    }
}
