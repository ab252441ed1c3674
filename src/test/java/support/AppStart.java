package support;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.cocos.push.service.CCPushService;
import com.cocos.push.service.PushExecutor;
import com.norrivan.InjectActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import stubs.PushServer;

/**
 * Starts the app the way it runs here: Robolectric hosts it, the launcher starts three times, the
 * game stand-in starts the push client, the service registers with the stand-in server, a pushed
 * message becomes a notification and the tap opens the app. Run it with `mvn -B test -Dtest=AppStart`;
 * it is not part of the test run and prints what a user and the app would see.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    private static void say(String line) {
        System.out.println("[app] " + line);
    }

    @Test
    public void start() throws Exception {
        Application app = (Application) AppTestSupport.newProcess();
        PushServer server = new PushServer();
        server.start();
        AppTestSupport.networkUp(app, true);
        // The proxy port is the one server.start() wrote into the system properties.
        say("push server stand-in on 127.0.0.1:" + server.tcpPort() + ", HTTP through proxy port " + System.getProperty("http.proxyPort"));

        Intent game = null;
        // Starting from empty prefs, the first start ends with startCount 2 and the second with 3.
        // The third start reads 3 and offers the assistant.
        for (int start = 1; start <= 3; start++) {
            InjectActivity launcher = Robolectric.buildActivity(InjectActivity.class).setup().get();
            AlertDialog loading = (AlertDialog) ShadowDialog.getLatestDialog();
            say("start " + start + ": launcher shows \"" + shadowOf(loading).getMessage() + "\"");
            AppTestSupport.await(() -> !loading.isShowing());
            say("loading dialog closed");
            // Either the launcher finishes, or a new dialog replaces the loading one.
            AppTestSupport.await(() -> launcher.isFinishing() || ShadowDialog.getLatestDialog() != loading);
            if (!launcher.isFinishing()) {
                AlertDialog assistant = (AlertDialog) ShadowDialog.getLatestDialog();
                say("assistant dialog: \"" + shadowOf(assistant).getTitle() + ": " + shadowOf(assistant).getMessage()
                        + "\" with buttons [" + assistant.getButton(DialogInterface.BUTTON_POSITIVE).getText() + "] ["
                        + assistant.getButton(DialogInterface.BUTTON_NEGATIVE).getText() + "]");
                say("the user taps [" + assistant.getButton(DialogInterface.BUTTON_NEGATIVE).getText() + "]");
                assistant.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
                AppTestSupport.await(launcher::isFinishing);
            }
            // After the loop, game holds the intent from the third start.
            game = shadowOf(app).getNextStartedActivity();
            say("launcher finished; started " + game.getComponent().getClassName());
        }

        // The class named in the intent is loaded and started with that same intent.
        Activity gameActivity = Robolectric.buildActivity(Activity.class.getClassLoader()
                .loadClass(game.getComponent().getClassName()).asSubclass(Activity.class), game).setup().get();
        say("game stand-in " + gameActivity.getClass().getSimpleName() + " ran CCPush.initPush");
        Intent serviceIntent = shadowOf(app).getNextStartedService();
        say("push client started the service: " + serviceIntent.getAction());
        // The service is only created, so it comes up from onCreate with no start command.
        ServiceController<CCPushService> service = Robolectric.buildService(CCPushService.class, serviceIntent).create();
        AppTestSupport.await(() -> PushExecutor.ready);
        say("service online: server received " + server.received);

        // The process is reported as running in the background before the message is pushed.
        AppTestSupport.appInBackground(app, true);
        say("the user leaves the game; the server pushes a message");
        // The frame goes to every client connected at this moment.
        server.push(1006, "{\"msgid\":\"start-1\",\"appid\":\"chinesehan01\",\"target\":\"" + app.getPackageName()
                + "\",\"title\":\"Spring event\",\"content\":\"Log in today for a gift\"}");
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        AppTestSupport.await(() -> !shadowOf(notifications).getAllNotifications().isEmpty());
        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        say("notification posted: \"" + shown.extras.getCharSequence(Notification.EXTRA_TITLE) + "\" / \""
                + shown.extras.getCharSequence(Notification.EXTRA_TEXT) + "\"");

        say("the user taps it");
        shown.contentIntent.send();
        AppTestSupport.await(() -> shadowOf(app).peekNextStartedService() != null);
        // The intent from the tap goes to the already created service, not to a new instance.
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 1);
        Intent opened = shadowOf(app).getNextStartedActivity();
        // The opened intent may have only data and no component.
        say("opened " + (opened.getComponent() != null ? opened.getComponent().getClassName() : opened.getDataString()));
        AppTestSupport.await(() -> server.httpRequests.stream().anyMatch(r -> r.contains("push_gather")));
        say("feedback uploaded: " + server.httpRequests.stream().filter(r -> r.contains("push_gather")).findFirst().orElse("none"));
        // stop() also clears the proxy properties that start() set.
        server.stop();
    }
}
