package com.norrivan;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_NEUTRAL;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static support.AppTestSupport.await;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import support.AppTestSupport;

/**
 * The launcher starts with these prefs already set: "copied" true skips the unpacking, and
 * startCount picks which start this is.
 */
@RunWith(RobolectricTestRunner.class)
public class InjectActivityTest {
    private static final File SD_SAVE = new File("/mnt/sdcard/chinesehan/save/slot1.sav");
    private Application app;
    private SharedPreferences prefs;

    /** The launcher of an app that ships no assets. */
    public static class NoAssetsLauncher extends InjectActivity {
        @Override
        public AssetManager getAssets() {
            return new AssetManager();
        }
    }

    @Before
    public void setUp() throws Exception {
        app = (Application) AppTestSupport.newProcess();
        prefs = app.getSharedPreferences("xx_file", 0);
    }

    @After
    public void tearDown() {
        // UnzipSDSaveData writes to the host's /mnt/sdcard: drop the file and the folders it left empty
        for (File f = SD_SAVE; !f.getPath().equals("/mnt"); f = f.getParentFile()) {
            // delete() fails quietly on a folder that still holds files, so only folders this test
            // left empty are removed; /mnt itself is kept.
            f.delete();
        }
    }

    /**
     * A count of 0 leaves the prefs empty, as on a first start. launch() rewrites startCount every
     * time, so the count the launcher raised on an earlier start never carries over.
     */
    private ActivityController<? extends InjectActivity> launch(Class<? extends InjectActivity> type, int count) {
        if (count > 0) {
            prefs.edit().putBoolean("copied", true).putInt("startCount", count).commit();
        }
        // setup() runs create, start and resume, so the launcher's start logic has run by the time
        // this returns.
        return Robolectric.buildActivity(type).setup();
    }

    private static AlertDialog assistant() throws Exception {
        // The dialog is awaited through the launcher's static field. The latest dialog is then
        // assumed to be that same one.
        assertTrue(await(() -> InjectActivity.assistantDialog.isShowing()));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void click(AlertDialog dialog, int button, String word) {
        // The label is checked first, so a swapped button order fails here instead of clicking the
        // wrong action.
        assertEquals(word, dialog.getButton(button).getText().toString());
        dialog.getButton(button).performClick();
        // Idling runs the work the click posted, so the assertions that follow see what it caused.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Back to the front: nothing new before Download, and after it the dialog this returns. */
    private AlertDialog downloadAndBack(ActivityController<? extends InjectActivity> launcher) throws Exception {
        AlertDialog assistant = assistant();
        // A round trip before Download must not show a new dialog. Only the return after Download
        // does.
        launcher.pause().stop().restart().resume();
        assertSame(assistant, ShadowAlertDialog.getLatestAlertDialog());
        click(assistant, BUTTON_POSITIVE, "Download");
        assertInstallerOpened();
        launcher.pause().stop().restart().resume();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private void assertGameStarted(InjectActivity launcher) throws Exception {
        // getNextStartedActivity removes the intent from the queue, so each start can be asserted
        // only once.
        assertTrue(await(launcher::isFinishing));
        Intent game = shadowOf(app).getNextStartedActivity();
        assertEquals(app.getPackageName() + "/com.beldatia.hakuokismp.chinesehan.GameActivity",
                game.getComponent().flattenToString());
    }

    private void assertInstallerOpened() throws IOException {
        Intent installer = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        // The intent's data must be a file path whose bytes equal the bundled asset.
        assertArrayEquals(app.getAssets().open("xxzhushou.apk").readAllBytes(),
                Files.readAllBytes(new File(installer.getData().getPath()).toPath()));
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()));
    }

    @Test
    public void firstStartUnpacksTheDataThenStartsTheGame() throws Exception {
        InjectActivity launcher = launch(InjectActivity.class, 0).get();
        assertGameStarted(launcher);
        // The loading dialog must have been shown once and must be closed by the time the game
        // starts.
        assertTrue(ShadowDialog.getShownDialogs().contains(launcher.loadingDialog));
        assertFalse(launcher.loadingDialog.isShowing());
        assertEquals("channel=000012\nlanguage=zh\n", read(new File(app.getFilesDir(), "xxgame/game.cfg")));
        assertFalse(new File(app.getFilesDir().getParent(), "xx_copy").exists());
        assertEquals("slot=1\nchapter=1\n", read(SD_SAVE));
        assertTrue(prefs.getBoolean("copied", false));
        // startCount may be written after the game starts, hence the await. A first start ends at
        // 2, not 1.
        assertTrue(await(() -> prefs.getInt("startCount", 0) == 2));
    }

    @Test
    public void everyThirdStartOffersTheAssistantUnlessItIsInstalled() throws Exception {
        InjectActivity third = launch(InjectActivity.class, 3).get();
        assistant();
        assertFalse(new File(app.getFilesDir(), "xxgame").exists()); // "copied": no copy
        // A preset 3 ends at 4. The launcher stays open and starts nothing while the assistant is
        // up.
        assertTrue(await(() -> prefs.getInt("startCount", 0) == 4));
        assertFalse(third.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());

        PackageInfo installed = new PackageInfo();
        // Once a package with this name is installed, a start that would offer the assistant goes
        // straight to the game.
        installed.packageName = "com.alnoVo";
        shadowOf(app.getPackageManager()).installPackage(installed);
        assertGameStarted(launch(InjectActivity.class, 6).get());
    }

    @Test
    public void aStartWithoutAssetsStillReachesTheGame() throws Exception {
        assertGameStarted(launch(NoAssetsLauncher.class, 0).get());
        // The default true would make a stored false and a missing key look different, so "copied"
        // must be stored as false or not stored at all.
        assertFalse(prefs.getBoolean("copied", true));
    }

    @Test
    public void downloadOpensTheInstallerAndTheOtherButtonStartsTheGame() throws Exception {
        launch(InjectActivity.class, 3);
        click(assistant(), BUTTON_POSITIVE, "Download");
        assertInstallerOpened();

        // launch() resets startCount to 3, so this start offers the assistant again.
        InjectActivity launcher = launch(InjectActivity.class, 3).get();
        click(assistant(), BUTTON_NEGATIVE, "Start game");
        assertGameStarted(launcher);
    }

    @Test
    public void backAfterDownloadAsksToRetryCancelOrConfirm() throws Exception {
        ActivityController<? extends InjectActivity> launcher = launch(InjectActivity.class, 3);
        AlertDialog asked = downloadAndBack(launcher);
        launcher.pause().stop().restart().resume();
        // After another round trip, only the retry dialog is showing, with nothing stacked on top
        // of it.
        assertEquals(List.of(asked), ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).toList());
        click(asked, BUTTON_NEUTRAL, "Retry");
        assertInstallerOpened();
        launcher.pause().stop().restart().resume();
        click(ShadowAlertDialog.getLatestAlertDialog(), BUTTON_NEGATIVE, "Exit");
        assertTrue(launcher.get().isFinishing());
        // Exit finishes the launcher without starting the game.
        assertNull(shadowOf(app).getNextStartedActivity());

        launcher = launch(InjectActivity.class, 3);
        click(downloadAndBack(launcher), BUTTON_POSITIVE, "Start game");
        assertGameStarted(launcher.get());
    }

    @Test
    public void startInstallsTheWebLinkShortcutAtMostOnceInThreeDays() throws Exception {
        // Count 1 offers no assistant, so the shortcut broadcast is the first broadcast.
        InjectActivity launcher = launch(InjectActivity.class, 1).get();
        Intent shortcut = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", shortcut.getAction());
        assertEquals("Chinese Han Web", shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        Intent.ShortcutIconResource icon = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
        assertEquals(app.getPackageName() + ":drawable/icon", icon.resourceName);
        Intent web = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(WebLinkActivity.class.getName(), web.getComponent().getClassName());
        // This file holds the date of the last shortcut install, in yyyyMMdd form.
        File date = new File(Environment.getExternalStorageDirectory(), "x_000012");
        String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
        assertEquals(today, read(date));
        assertGameStarted(launcher);

        // Stored dates of today minus 0, 1 or 2 send nothing, and the count stays at 1. Today
        // minus 3 sends a second broadcast. The file is then rewritten to today.
        for (int days = 0; days <= 3; days++) {
            Files.write(date.toPath(), String.valueOf(Integer.parseInt(today) - days).getBytes());
            ShortcutInstaller.installShortcut(launcher, "x", app.getApplicationInfo().icon);
            assertEquals(days < 3 ? 1 : 2, shadowOf(app).getBroadcastIntents().size());
        }
        assertEquals(today, read(date));
    }

    @Test
    public void webLinkOpensTheManifestsLinkInTheBrowserAndFinishes() {
        WebLinkActivity web = Robolectric.buildActivity(WebLinkActivity.class).setup().get();
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("http://www.beldatia.example/chinesehan"), view.getData());
        assertTrue(web.isFinishing());
    }
}
