package com.cocos.push.service.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.cocos.CCPush;
import com.cocos.push.service.CCPushService;
import com.cocos.push.service.PushManager;
import com.cocos.push.service.TimerManager;
import com.cocos.push.service.cache.CacheManager;
import com.cocos.push.service.model.DeviceSubmitTask;
import com.cocos.push.service.model.ServerInfo;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.PushServer;
import support.AppTestSupport;

@RunWith(RobolectricTestRunner.class)
public class SyncTest {
    private static final String GATHER = "POST http://push-api.example/api/gather ";
    private final PushServer server = new PushServer();
    private Context app;

    @Before
    public void setUp() throws Exception {
        app = AppTestSupport.newProcess();
        CCPushService.appContext = app;
        // gatherStatus starts at 1, so a test can see it go to 0 on failure.
        AppTestSupport.set(PushManager.class.getName(), "gatherStatus", 1);
        server.start();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    private static int gatherStatus() {
        try {
            Field field = PushManager.class.getDeclaredField("gatherStatus");
            field.setAccessible(true);
            return field.getInt(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The app's init records it as pending, as RegisterTask does. */
    private DeviceSubmitTask initPending() throws Exception {
        // Calling init offline keeps the device submit task pending. The network is back up before
        // the task is returned.
        AppTestSupport.networkUp(app, false);
        CCPush.initPush(app);
        assertTrue(AppTestSupport.await(() -> CacheManager.readDeviceSubmitTask(app) != null));
        AppTestSupport.networkUp(app, true);
        return (DeviceSubmitTask) AppListSync.parseAppList(CacheManager.readDeviceSubmitTask(app)).get(0);
    }

    @Test
    public void timerCode0GathersThePendingAppsAndRecordsThem() throws Exception {
        DeviceSubmitTask pending = initPending();
        // Timer code 0 runs the gather. On success the pending app is recorded as recently
        // submitted and the pending task is removed.
        TimerManager.getInstance(app).scheduleTask(0);

        assertTrue(AppTestSupport.await(() -> CacheManager.hasRecentDeviceSubmit(app, pending)));
        assertNull(CacheManager.readDeviceSubmitTask(app));
        assertEquals(1, server.httpRequests.size());
        assertTrue(server.httpRequests.get(0).startsWith(GATHER));
        // The stub records method, URL and body separated by spaces, so the JSON body follows the
        // GATHER prefix.
        JSONObject json = new JSONObject(server.httpRequests.get(0).substring(GATHER.length()));
        assertEquals(2002, json.getInt("cmd"));
        JSONObject data = json.getJSONObject("data");
        assertEquals(PushManager.getClientKey(app), data.getString("ckid"));
        assertEquals("wifi", data.getString("net"));
        JSONObject entry = data.getJSONArray("applist").getJSONObject(0);
        assertEquals("chinesehan01", entry.getString("appid"));
        assertEquals(app.getPackageName(), entry.getString("pkg"));
        assertEquals("1.2.1", entry.getString("ver"));
    }

    @Test
    public void withoutNetworkGatherSendsNothingAndSetsStatus0() throws Exception {
        initPending();
        AppTestSupport.networkUp(app, false);
        // Without network, status goes to 0 at once, nothing is sent and the pending task stays.
        // The sleep gives a stray request time to show up.
        AppListSync.getInstance(app).upload();

        assertEquals(0, gatherStatus());
        Thread.sleep(500);
        assertTrue(server.httpRequests.isEmpty());
        assertNotNull(CacheManager.readDeviceSubmitTask(app));
    }

    @Test
    public void refusedGatherKeepsTheAppsPending() throws Exception {
        DeviceSubmitTask pending = initPending();
        // A ret_code of 1 makes exactly one request. The app stays pending and is not recorded as
        // submitted.
        server.gatherAnswer = "{\"ret_code\":1}";
        AppListSync.getInstance(app).upload();

        assertTrue(AppTestSupport.await(() -> gatherStatus() == 0));
        assertEquals(1, server.httpRequests.size());
        assertNotNull(CacheManager.readDeviceSubmitTask(app));
        assertFalse(CacheManager.hasRecentDeviceSubmit(app, pending));
    }

    /**
     * CacheManager returns a raw List, so entries are cast one by one.
     */
    private static String hosts(List servers) {
        StringBuilder text = new StringBuilder();
        for (Object server : servers) {
            text.append(((ServerInfo) server).getHost()).append(':').append(((ServerInfo) server).getPort()).append(' ');
        }
        return text.toString().trim();
    }

    @Test
    public void serverListIsAskedForAndKeptInOrder() throws Exception {
        AppTestSupport.networkUp(app, true);
        server.serverListAnswer = "{\"ret_code\":\"0\",\"list\":[{\"IP\":\"push1.example\",\"Port\":8001},"
                + "{\"IP\":\"push2.example\",\"Port\":8002}]}";
        ServerListSync.getInstance(app).fetchServerList();

        // A GET has an empty body, which leaves the trailing space. The query carries ckid, dvid,
        // ver=1, sim and net.
        assertEquals("GET http://push-api.example/api/push_intf?ckid=" + PushManager.getClientKey(app)
                + "&dvid=" + PushManager.getDeviceId(app) + "&ver=1&sim=" + PushManager.getSimOperator(app)
                + "&net=wifi ", server.httpRequests.get(0));
        assertEquals("push1.example:8001 push2.example:8002", hosts(CacheManager.readServerList(app)));
    }

    @Test
    public void refusedOrEmptyServerListKeepsTheStoredOne() throws Exception {
        AppTestSupport.networkUp(app, true);
        CacheManager.saveServerList(app, Arrays.asList(new ServerInfo("push1.example", 8001)));
        // A nonzero ret_code and an empty list are both ignored, and the stored list stays. Both
        // requests are still made.
        for (String answer : new String[] {
                "{\"ret_code\":\"1\",\"list\":[{\"IP\":\"push2.example\",\"Port\":8002}]}",
                "{\"ret_code\":\"0\",\"list\":[]}"}) {
            server.serverListAnswer = answer;
            ServerListSync.getInstance(app).fetchServerList();
            assertEquals("push1.example:8001", hosts(CacheManager.readServerList(app)));
        }
        assertEquals(2, server.httpRequests.size());
    }
}
