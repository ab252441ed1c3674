package com.cocos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.nio.file.Files;

import com.beldatia.hakuokismp.chinesehan.GameActivity;
import com.cocos.push.service.CCPushService;
import com.cocos.push.service.PushManager;
import com.cocos.push.service.cache.CacheManager;
import com.cocos.push.service.cache.Logger;
import com.cocos.push.service.model.AppRegisterTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import support.AppTestSupport;

@RunWith(RobolectricTestRunner.class)
public class CCPushTest {
    private Application app;

    /**
     * Every test starts from AppTestSupport.newProcess, with networkUp given false.
     */
    @Before
    public void setUp() throws Exception {
        app = (Application) AppTestSupport.newProcess();
        AppTestSupport.networkUp(app, false);
    }

    @Test
    public void gameStartInitsPushAndRecordsTheAppForTheService() throws Exception {
        // The package goes into the silent list first, so the test can watch the game start take
        // it out again.
        CacheManager.saveNotifySilent(app, app.getPackageName());
        Robolectric.buildActivity(GameActivity.class).create();

        // Polled rather than asserted at once, because the work may finish after create returns.
        assertTrue(AppTestSupport.await(() -> CacheManager.readOneAppRegisterTask(app) != null
                && !CacheManager.hasNotifySilent(app, app.getPackageName())));
        AppRegisterTask task = CacheManager.readOneAppRegisterTask(app);
        assertEquals("chinesehan01", task.getAppId());
        assertEquals(app.getPackageName(), task.getPkg());
        assertEquals("official", task.getChannel());
        assertEquals("register", task.getAction());
        assertNotNull(CacheManager.readDeviceSubmitTask(app));
        assertEquals("chinesehan01", PushManager.getSavedAppId(app));

        Intent service = shadowOf(app).getNextStartedService();
        assertEquals("cocos.push.service", service.getAction());
        assertEquals(app.getPackageName(), service.getPackage());

        // Exactly one analytics row, whose content holds "start" between two \036 characters, the
        // ASCII record separator.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("analytics4push").getPath(), null, 0);
        Cursor rows = db.rawQuery("select content from analytics4push", null);
        assertEquals(1, rows.getCount());
        rows.moveToFirst();
        assertTrue(rows.getString(0).contains("\036start\036"));
        rows.close();
    }

    @Test
    public void initWithFalsePutsThePackageInTheSilentList() throws Exception {
        CCPush.initPush(app, false);
        assertTrue(AppTestSupport.await(() -> CacheManager.hasNotifySilent(app, app.getPackageName())));
    }

    @Test
    public void initWithoutAnAppIdDoesNothing() {
        // With a null app id, no service starts and no app id is saved.
        new com.cocos.push.client.PushClientImpl().init(app, null, "official", true);
        assertNull(shadowOf(app).getNextStartedService());
        assertNull(PushManager.getSavedAppId(app));
    }

    @Test
    public void setSilentTimeStartsTheServiceWithCommand6() {
        // 0 means accepted. The window 22:00 to 23:30 travels as an int array, with the end hour
        // at index 2 and the end minute at index 3.
        assertEquals(0, CCPush.setSilentTime(app, 22, 0, 23, 30));
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(6, service.getIntExtra("command", -1));
        int[] time = service.getIntArrayExtra("silentTime");
        assertEquals(23, time[2]);
        assertEquals(30, time[3]);
    }

    @Test
    public void setSilentTimeRefusesBadTimes() {
        // 20001 covers an hour over 23, a minute over 59, a window that starts and ends at the
        // same time, and one that ends before it starts. 20000 covers a null context. None of them
        // starts the service.
        assertEquals(20001, CCPush.setSilentTime(app, 24, 0, 23, 30));
        assertEquals(20001, CCPush.setSilentTime(app, 22, 60, 23, 30));
        assertEquals(20001, CCPush.setSilentTime(app, 22, 30, 22, 30));
        assertEquals(20001, CCPush.setSilentTime(app, 23, 0, 22, 30));
        assertEquals(20000, CCPush.setSilentTime(null, 22, 0, 23, 30));
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void versionIs121() {
        assertEquals("1.2.1", CCPush.getVersion());
    }

    @Test
    public void logLinesGoToAFileUnderThePushCacheWithTheTimeInFront() throws Exception {
        CCPushService.appContext = app;
        File log = new File(app.getFilesDir(), "joyCache/push/log.txt");
        // While logging is off only errors are written. Each line starts with yyyy-MM-dd HH:mm:ss
        // and a space.
        CCPush.setLogEnabled(false);
        Logger.debug("hidden debug");
        Logger.error("shown error");
        CCPush.setLogEnabled(true);
        Logger.debug("shown debug");
        CCPush.setLogEnabled(false);
        assertTrue(AppTestSupport.await(() -> log.exists() && read(log).contains("shown debug")));
        assertFalse(read(log).contains("hidden"));
        // An exact match: the two shown lines in call order, and nothing else in the file.
        assertTrue(read(log).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d shown error\n"
                + "\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d shown debug\n"));
    }

    @Test
    public void linesLoggedBeforeTheServiceStartsReachTheLogFile() throws Exception {
        // The init line is logged before the service is created, and must still reach the file
        // once the service is created.
        CCPush.setLogEnabled(true);
        Robolectric.buildActivity(GameActivity.class).create();
        Robolectric.buildService(CCPushService.class, shadowOf(app).getNextStartedService()).create();
        CCPush.setLogEnabled(false);
        File log = new File(app.getFilesDir(), "joyCache/push/log.txt");
        // (?s) lets .* span lines, so the init line may come after other lines in the file.
        assertTrue(AppTestSupport.await(() -> read(log).matches("(?s)(.*\n)?\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d "
                + "init cocos push, version : 1.2.1, appId : chinesehan01, channel : official, dvid : [^\n]*\n.*")));
    }

    /**
     * Any read failure, such as a missing file, gives "", so await keeps polling.
     */
    private static String read(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()), "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}
