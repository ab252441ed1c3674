package com.cocos.push.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.os.Looper;

import java.time.Duration;

import com.cocos.CCPush;
import com.cocos.push.client.RegisterTask;
import com.cocos.push.service.cache.CacheManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import stubs.PushServer;
import support.AppTestSupport;
import support.RecordingReceiver;

@RunWith(RobolectricTestRunner.class)
public class PushServiceTest {
    private Application app;
    private PushServer server;
    private RecordingReceiver receiver;

    @Before
    public void setUp() throws Exception {
        app = (Application) AppTestSupport.newProcess();
        server = new PushServer();
        // The stub hands out a 60 s heartbeat. The client stores it and schedules the next beat 60
        // 000 ms ahead.
        server.heartbeatInterval = 60;
        server.start();
        AppTestSupport.networkUp(app, true);
        receiver = RecordingReceiver.register(app);
    }

    @After
    public void tearDown() throws Exception {
        PushClient.disconnect();
        server.stop();
    }

    private long count(String prefix) {
        return server.received.stream().filter(s -> s.startsWith(prefix)).count();
    }

    @Test
    public void serviceComesOnlineRegistersAndBeats() throws Exception {
        // initPush only caches a pending register task. The service created afterwards sends 1001
        // first, then the register packet.
        CCPush.initPush(app);
        assertTrue(AppTestSupport.await(() -> CacheManager.readOneAppRegisterTask(app) != null));
        Robolectric.buildService(CCPushService.class).create();

        assertTrue(AppTestSupport.await(() -> PushExecutor.ready && receiver.saw("register:")));
        assertTrue(server.received.get(0).startsWith("1001 "));
        assertTrue(server.received.get(1).contains("\"action\":\"register\""));
        assertTrue(receiver.calls.contains("register:" + java.util.UUID.nameUUIDFromBytes(
                ("chinesehan01/" + app.getPackageName()).getBytes("UTF-8")) + ",chinesehan01"));
        // After a successful register the task is recorded as done and the pending copy is
        // cleared.
        assertTrue(CacheManager.hasSuccessAppRegister(app, RegisterTask.appRegisterTask(app)));
        assertEquals(null, CacheManager.readOneAppRegisterTask(app));
        assertEquals(60, CacheManager.readHeartBeatStrategy(app).getInterval());

        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm beat = shadowOf(alarms).getNextScheduledAlarm();
        // Expected trigger is now + 60 000 ms, with 5 s allowed for test run time.
        assertTrue(Math.abs(beat.triggerAtTime - System.currentTimeMillis() - 60000) < 5000);
        // Firing the alarm sends exactly one 1002 and schedules the next beat.
        beat.operation.send();
        assertTrue(AppTestSupport.await(() -> count("1002") == 1));
        assertTrue(shadowOf(alarms).getNextScheduledAlarm() != null);
    }

    @Test
    public void droppedServerBringsAReconnectThatRegistersAgain() throws Exception {
        Robolectric.buildService(CCPushService.class).create();
        assertTrue(AppTestSupport.await(() -> PushExecutor.ready));
        server.dropClients();
        assertTrue(AppTestSupport.await(() -> !PushExecutor.connected));
        // A reconnect repeats both the 1001 and the 1003, so every new connection registers again.
        assertTrue(AppTestSupport.await(() -> PushExecutor.ready && count("1003") == 2));
        assertEquals(2, count("1001"));
    }

    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void afterTheNetworkWasGoneThePollBringsTheServiceBack() throws Exception {
        Robolectric.buildService(CCPushService.class).create();
        assertTrue(AppTestSupport.await(() -> PushExecutor.ready));
        AppTestSupport.networkUp(app, false);
        server.dropClients();
        // Message 101 on the shared handler is the reconnect poll queued after the drop.
        assertTrue(AppTestSupport.await(() -> !PushExecutor.connected && HandlerHolder.getHandler().hasMessages(101)));
        // The delays differ by case: 20 s after a dropped connection here, 10 s when the service
        // starts offline (below). Idling 11 s and then 20 s covers one failed poll plus one
        // successful one.
        idle(11); // the poll finds no network and waits 20 s
        AppTestSupport.networkUp(app, true);
        idle(20);
        assertTrue(AppTestSupport.await(() -> PushExecutor.ready && count("1001") == 2));
    }

    @Test
    public void aServiceStartedOfflineConnectsOnceTheNetworkIsBack() throws Exception {
        AppTestSupport.networkUp(app, false);
        Robolectric.buildService(CCPushService.class).create();
        idle(6); // the poll finds no network and waits 10 s
        AppTestSupport.networkUp(app, true);
        idle(10);
        assertTrue(AppTestSupport.await(() -> PushExecutor.ready && count("1001") == 1));
    }

    @Test
    public void packetSentOfflineIsKeptAndSentOnceReady() throws Exception {
        // No service exists yet, so appContext is set directly. Packets dispatched while offline
        // are cached rather than sent.
        CCPushService.appContext = app;
        Packet tags = new Packet(1004, "{\"cmd\":\"set\",\"tags\":[\"vip\"]}");
        TaskDispatcher.dispatch(new ExecuteTask(7, 0, 0, tags));
        // A tag holding ';' and '#' must come back unchanged from the cache, which the tagsSet
        // check below confirms.
        TaskDispatcher.dispatch(new ExecuteTask(7, 0, 0, new Packet(1004, "{\"cmd\":\"set\",\"tags\":[\"#top;10\"]}")));
        assertTrue(AppTestSupport.await(() -> CacheManager.readCachePackage(app).size() == 2));
        assertEquals(0, count("1004"));

        Robolectric.buildService(CCPushService.class).create();
        assertTrue(AppTestSupport.await(() -> count("1004") == 2 && receiver.calls.stream().filter(c -> c.startsWith("tagsSet:")).count() == 2));
        // Once ready, the cached packets are sent and the cache is emptied.
        assertTrue(CacheManager.readCachePackage(app).isEmpty());
        assertTrue(receiver.calls.contains("tagsSet:0,[vip],[]"));
        assertTrue(receiver.calls.contains("tagsSet:0,[#top;10],[]"));
    }

    @Test
    public void failedConnectBacksOffAndRetries() throws Exception {
        // Port 1 on loopback refuses the connect, so the server list is asked for a second time.
        // Clearing the override lets a later retry connect.
        server.serverListAnswer = "{\"ret_code\":\"0\",\"list\":[{\"IP\":\"127.0.0.1\",\"Port\":1}]}";
        CCPushService.appContext = app;
        TaskDispatcher.dispatch(new ExecuteTask(0));
        assertTrue(AppTestSupport.await(() -> server.httpRequests.size() == 2));
        assertFalse(PushExecutor.connected);
        server.serverListAnswer = null;
        assertTrue(AppTestSupport.await(() -> PushExecutor.ready));
    }
}
