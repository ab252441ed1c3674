package com.cocos.push.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.cocos.push.service.cache.CacheManager;
import com.peltetro.analytics.payload.FeedbackStore;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import stubs.PushServer;
import support.AppTestSupport;
import support.RecordingReceiver;

/**
 * Every test gets a fresh process, its own stub server and the push service. A message is pushed
 * only after PushExecutor.ready, so nothing is sent before the session is up.
 */
@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {
    private Application app;
    private PushServer server;
    private RecordingReceiver receiver;
    private ServiceController<CCPushService> service;
    private NotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        // The server is started and the network marked up before the service is created, so the
        // service's first connect reaches this stub.
        app = (Application) AppTestSupport.newProcess();
        server = new PushServer();
        server.start();
        AppTestSupport.networkUp(app, true);
        receiver = RecordingReceiver.register(app);
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        service = Robolectric.buildService(CCPushService.class).create();
        assertTrue(AppTestSupport.await(() -> PushExecutor.ready));
    }

    @After
    public void tearDown() throws Exception {
        // The client is disconnected before the server stops. Each test then builds both again.
        PushClient.disconnect();
        server.stop();
    }

    /**
     * Builds a 1006 body. Only a message whose target is this app's package is shown; another
     * package's target is ignored, as the last message test checks.
     */
    private String message(String msgId, String target) throws Exception {
        return new JSONObject().put("msgid", msgId).put("appid", "chinesehan01").put("target", target)
                .put("title", "Spring event").put("content", "Log in for a gift").toString();
    }

    @Test
    public void messageBecomesANotificationAndTheTapOpensTheAppWithFeedback() throws Exception {
        AppTestSupport.appInBackground(app, true);
        server.push(1006, message("m1", app.getPackageName()));
        assertTrue(AppTestSupport.await(() -> shadowOf(notifications).getAllNotifications().size() == 1));
        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Spring event", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Log in for a gift", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Showing the message stores feedback under its msgid. The same entry must be gone once
        // the tap has been reported.
        assertTrue(FeedbackStore.getInstance().getFeedbackContent(app, "m1").contains("\"msgid\":\"m1\""));

        // The same msgid pushed again must not add a second notification. A fixed sleep is used
        // because the expected result is that nothing changes.
        server.push(1006, message("m1", app.getPackageName()));
        Thread.sleep(500);
        AppTestSupport.await(() -> true);
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());

        // The tap removes the notification and starts the service with command 3. Robolectric only
        // records started services, so the recorded intent is fed to the service by hand.
        shown.contentIntent.send();
        assertTrue(AppTestSupport.await(() -> shadowOf(notifications).getAllNotifications().isEmpty()));
        Intent click = shadowOf(app).getNextStartedService();
        assertEquals(3, click.getIntExtra("command", -1));
        service.withIntent(click).startCommand(0, 1);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals("com.norrivan.InjectActivity", opened.getComponent().getClassName());
        // The tap is reported to /api/push_gather with openType "app" and a timeNow field.
        assertTrue(AppTestSupport.await(() -> server.httpRequests.stream().anyMatch(
                r -> r.contains("/api/push_gather") && r.contains("\"openType\":\"app\"") && r.contains("timeNow"))));
        assertTrue(AppTestSupport.await(() -> FeedbackStore.getInstance().getFeedbackContent(app, "m1") == null));
    }

    @Test
    public void messageWithIconAndUrlFetchesTheIconAndTheTapOpensTheUrl() throws Exception {
        AppTestSupport.appInBackground(app, false);
        server.push(1006, new JSONObject(message("m2", app.getPackageName()))
                .put("icon", "http://cdn.pushcloud.example/icons/gift.png")
                .put("url", "http://www.beldatia.example/event").toString());
        assertTrue(AppTestSupport.await(() -> shadowOf(notifications).getAllNotifications().size() == 1));
        // By the time the notification is shown, the icon has been fetched and cached under its
        // URL.
        assertTrue(CacheManager.readIcon(app, "http://cdn.pushcloud.example/icons/gift.png") != null);
        shadowOf(notifications).getAllNotifications().get(0).contentIntent.send();
        // The started service is awaited here rather than taken at once, because the icon fetch
        // runs before the tap path settles.
        assertTrue(AppTestSupport.await(() -> shadowOf(app).peekNextStartedService() != null));
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 1);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("http://www.beldatia.example/event", opened.getDataString());
    }

    @Test
    public void messageForTheAppInFrontGoesToTheApp() throws Exception {
        // appInBackground is never called here. The message reaches the app's receiver as
        // "message:<content>" and no notification is posted.
        server.push(1006, message("m3", app.getPackageName()));
        assertTrue(AppTestSupport.await(() -> receiver.saw("message:")));
        assertTrue(receiver.calls.contains("message:Log in for a gift"));
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }

    @Test
    public void otherPackagesMessagesAndBadBodiesAreLeftAlone() throws Exception {
        AppTestSupport.appInBackground(app, false);
        server.push(1006, message("m4", "com.other.game"));
        // A body that is not JSON must not end the session: PushExecutor.ready has to stay true
        // afterwards.
        server.push(1006, "not json");
        // Success means nothing happens, so there is nothing to await and a fixed sleep stands in.
        Thread.sleep(1000);
        AppTestSupport.await(() -> false);
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
        assertTrue(PushExecutor.ready);
    }

    @Test
    public void serverResultsReachTheAppsCallbacks() throws Exception {
        // Each result command maps to one receiver callback, in push order. One call was recorded
        // before these six, hence size 7 and subList(1, 7). An empty alias on 1005 reports
        // aliasDeleted. The 1007 failure reaches the app as 20001 "inner exception", not as the
        // server's 500 "boom".
        server.push(1003, "{\"action\":\"login\",\"ret_code\":0}");
        server.push(1004, "{\"cmd\":\"del\",\"ret_code\":3,\"tags\":[],\"failed_tags\":[\"vip\"]}");
        server.push(1005, "{\"alias\":\"hero\",\"ret_code\":0}");
        server.push(1005, "{\"alias\":\"\",\"ret_code\":0}");
        server.push(1007, "{\"msgid\":\"r1\",\"ret_code\":500,\"message\":\"boom\"}");
        server.push(601, "{\"params\":\"chapter=2\"}");
        assertTrue(AppTestSupport.await(() -> receiver.calls.size() == 7));
        assertEquals(java.util.Arrays.asList("login:0", "tagsDeleted:3,[],[vip]", "aliasSet:0,hero",
                "aliasDeleted:0", "report:r1,20001,inner exception", "custom:chapter=2"), receiver.calls.subList(1, 7));
    }
}
