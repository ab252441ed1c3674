package com.norrivan;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;

import com.beldatia.hakuokismp.chinesehan.R;

import java.util.Timer;

/**
 * The launcher: copies the bundled data on the first start, then starts the game, offering the
 * assistant on every third start.
 */
public class InjectActivity extends Activity {
    /**
     * startGame and the handler work through these statics, so they always act on the most
     * recently created launcher.
     */
    static InjectActivity instance;
    static Handler handler;
    static Dialog assistantDialog;
    static long startDelay = 1500;

    Dialog loadingDialog;
    Timer delayTimer;
    boolean delayElapsed;
    Dialog installDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        handler = new DialogMessageHandler();
        ShortcutInstaller.installShortcut(this, AppHelper.getAppLabel(this), getApplicationInfo().icon);
        assistantDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.assistant_title)
                .setMessage(R.string.assistant_message)
                .setPositiveButton(R.string.assistant_download, new DownloadClickListener(this))
                .setNegativeButton(R.string.assistant_skip, new DismissExitClickListener(this))
                .setCancelable(false)
                .create();
        // Not cancelable, so the loading dialog stays up until code dismisses it.
        loadingDialog = ProgressDialog.show(this, null, getString(R.string.loading), true, false);
        // Once "copied" is set, later starts skip the copy thread and send message 1 to the
        // handler at once.
        SharedPreferences preferences = getSharedPreferences("xx_file", MODE_PRIVATE);
        if (preferences.getBoolean("copied", false)) {
            handler.sendEmptyMessage(1);
        } else {
            new CopyAssetsThread(this, preferences).start();
        }
    }

    /** Back in front after the assistant's installer: ask how to go on. */
    @Override
    protected void onResume() {
        super.onResume();
        // Shows only after delayElapsed is set and while no other dialog is up. The installDialog
        // check keeps repeated resumes from stacking copies of it.
        if (delayElapsed && !assistantDialog.isShowing() && (installDialog == null || !installDialog.isShowing())) {
            installDialog = new AlertDialog.Builder(this)
                    .setMessage(R.string.install_message)
                    .setPositiveButton(R.string.install_confirm, new DismissConfirmClickListener(this))
                    .setNeutralButton(R.string.install_retry, new DismissRetryClickListener(this))
                    .setNegativeButton(R.string.install_cancel, new DismissCancelClickListener(this))
                    .setCancelable(false)
                    .show();
        }
    }

    /**
     * The type becomes the "what" of an empty handler message.
     */
    static void onStartType(int type) {
        handler.sendEmptyMessage(type);
    }

    /**
     * The activity class name comes from the xx_game_activity meta-data. The launcher finishes
     * even when the package lookup throws NameNotFoundException.
     */
    static void startGame() {
        try {
            String game = instance.getPackageManager().getApplicationInfo(instance.getPackageName(),
                    PackageManager.GET_META_DATA).metaData.getString("xx_game_activity");
            instance.startActivity(new Intent().setClassName(instance, game));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        instance.finish();
    }

    void onDialogConfirm() {
        startGame();
    }

    void onDialogRetry() {
        AssistantManager.getInstance().installApk(this);
    }

    void onDialogCancel() {
        finish();
    }
}
