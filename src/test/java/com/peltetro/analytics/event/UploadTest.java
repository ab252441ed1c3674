package com.peltetro.analytics.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;

import com.cocos.push.service.CCPushService;
import com.cocos.push.service.PushManager;
import com.peltetro.analytics.payload.FeedbackStore;
import com.peltetro.analytics.payload.MessagePayload;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.PushServer;
import support.AppTestSupport;

@RunWith(RobolectricTestRunner.class)
public class UploadTest {
    /**
     * These prefixes match PushServer's "METHOD url body" entries. The trailing space comes before
     * the body.
     */
    private static final String EVENTS = "POST http://t.pushcloud.example/p ";
    private static final String FEEDBACK = "POST http://push.intf.pushcloud.example/api/push_gather ";
    private final PushServer server = new PushServer();
    private Context app;

    @Before
    public void setUp() throws Exception {
        app = AppTestSupport.newProcess();
        server.start();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    /** Status of each stored event, in key order. */
    private String eventStatus() {
        // Before any event, no database file exists. The check returns "" here instead of opening
        // a path that does not exist yet.
        if (!app.getDatabasePath("analytics4push").exists()) {
            return "";
        }
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("analytics4push").getPath(), null, 0);
        // The result is one digit per row in timestamp order. For example, "0" means one stored
        // event with status 0.
        try (Cursor rows = db.rawQuery("select status from analytics4push order by timestamp", null)) {
            StringBuilder status = new StringBuilder();
            while (rows.moveToNext()) {
                status.append(rows.getInt(0));
            }
            return status.toString();
        }
    }

    private boolean sent(String prefix, int count) throws InterruptedException {
        // Both UploadScheduler flags must also be true, so the count is only taken once no upload
        // has a flag cleared.
        return AppTestSupport.await(() -> server.httpRequests.stream().filter(r -> r.startsWith(prefix)).count() == count
                && UploadScheduler.eventUploadAllowed && UploadScheduler.feedbackUploadAllowed);
    }

    @Test
    public void reportEventPostsTheRecordAndDeletesItOnSuccess() throws Exception {
        shadowOf((Application) app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        AppTestSupport.networkUp(app, true);
        Analytics.reportEvent(app, "start");

        assertTrue(sent(EVENTS, 1));
        assertTrue(AppTestSupport.await(() -> eventStatus().isEmpty()));
        String body = server.httpRequests.get(0).substring(EVENTS.length());
        // Each device field is followed by a \037. The whole record is split into fields by \036.
        String device = "android\037" + Build.VERSION.RELEASE + "\037" + Build.MODEL + "\037official\0371.0\0371.2.1\037WIFI\037";
        String pattern = "\\d+\036\\d+\036chinesehan01\036" + PushManager.getDeviceId(app) + "\036start\036\036"
                + device + "(?:[^\036\037]*\037){5}\037\037\0361\036";
        assertTrue(body, body.matches(pattern));
    }

    @Test
    public void failedUploadPutsTheEventsBackForTheNextOne() throws Exception {
        AppTestSupport.networkUp(app, true);
        server.httpStatus = 500;
        Analytics.reportEvent(app, "start");
        assertTrue(sent(EVENTS, 1));
        assertEquals("0", eventStatus());

        // The 2 ms sleep gives the second event a later timestamp, so "start" sorts before
        // "level".
        Thread.sleep(2);
        server.httpStatus = 200;
        Analytics.reportEvent(app, "level");
        assertTrue(sent(EVENTS, 2));
        assertEquals("", eventStatus());
        // The retry sends the failed record and the new one together, separated by \035.
        String[] records = server.httpRequests.get(1).substring(EVENTS.length()).split("\035");
        assertEquals(2, records.length);
        assertTrue(records[0].contains("\036start\036") && records[1].contains("\036level\036"));
    }

    @Test
    public void eventIdMustBeSetAndAtMost50Bytes() throws Exception {
        // With the network down, an accepted event stays stored with status 0.
        AppTestSupport.networkUp(app, false);
        // 17 copies of 事 are 51 UTF-8 bytes, one over the limit. 50 copies of "a" are exactly 50
        // bytes and are accepted.
        for (String id : new String[] {"", "事".repeat(17)}) {
            try {
                Analytics.reportEvent(app, id);
                fail(id);
            } catch (IllegalArgumentException expected) {
            }
        }
        assertEquals("", eventStatus());
        Analytics.reportEvent(app, "a".repeat(50));
        assertEquals("0", eventStatus());
    }

    /** The service's notification click marks the feedback saved on receipt and uploads it. */
    private void clickNotification(String msgId) {
        Intent click = new Intent().putExtra("command", 3).putExtra("msgId", msgId).putExtra("package", app.getPackageName());
        Robolectric.buildService(CCPushService.class, click).startCommand(0, 1);
    }

    @Test
    public void clickedFeedbackIsPostedWithTimeNowAndDeleted() throws Exception {
        AppTestSupport.networkUp(app, true);
        FeedbackStore.getInstance().saveFeedback(app, "m1", MessagePayload.buildRequest(app, "m1"));
        clickNotification("m1");

        assertTrue(sent(FEEDBACK, 1));
        JSONObject json = new JSONObject(server.httpRequests.get(0).substring(FEEDBACK.length()));
        assertEquals("m1", json.getString("msgid"));
        assertEquals("app", json.getJSONObject("gather").getString("openType"));
        // timeNow is in seconds and must be within 60 s of now.
        assertTrue(Math.abs(json.getLong("timeNow") - System.currentTimeMillis() / 1000) < 60);
        assertNull(FeedbackStore.getInstance().getFeedbackContent(app, "m1"));
    }

    @Test
    public void clickedFeedbackThatIsNotJsonIsPostedAsStored() throws Exception {
        AppTestSupport.networkUp(app, true);
        FeedbackStore.getInstance().saveFeedback(app, "m1", "opened");
        clickNotification("m1");
        assertTrue(sent(FEEDBACK, 1));
        assertEquals(FEEDBACK + "opened", server.httpRequests.get(0));
    }

    @Test
    public void failedFeedbackStaysMarkedForTheNextUpload() throws Exception {
        AppTestSupport.networkUp(app, true);
        server.httpStatus = 500;
        FeedbackStore.getInstance().saveFeedback(app, "m1", MessagePayload.buildRequest(app, "m1"));
        clickNotification("m1");
        assertTrue(sent(FEEDBACK, 1));
        assertEquals("m1", FeedbackStore.getInstance().getMarkedFeedback(app).get(0));

        server.httpStatus = 200;
        UploadScheduler.uploadFeedback(app);
        assertTrue(sent(FEEDBACK, 2));
        // When nothing is marked, the method gives null rather than an empty list.
        assertNull(FeedbackStore.getInstance().getMarkedFeedback(app));
    }

    @Test
    public void withoutNetworkNothingIsSentAndTheRowsWait() throws Exception {
        AppTestSupport.networkUp(app, false);
        FeedbackStore.getInstance().saveFeedback(app, "m1", MessagePayload.buildRequest(app, "m1"));
        clickNotification("m1");
        Analytics.reportEvent(app, "start");
        assertFalse(PushManager.isNetworkAvailable(app));
        // The half second of real time lets background work send anything it would. Nothing is
        // expected.
        Thread.sleep(500);
        assertTrue(server.httpRequests.isEmpty());
        assertEquals("0", eventStatus());
        assertEquals("m1", FeedbackStore.getInstance().getMarkedFeedback(app).get(0));

        AppTestSupport.networkUp(app, true);
        // The uploads are triggered here by hand once the network is back.
        UploadScheduler.uploadEvents(app);
        UploadScheduler.uploadFeedback(app);
        assertTrue(sent(EVENTS, 1));
        assertTrue(sent(FEEDBACK, 1));
    }
}
