package com.norrivan;

import android.content.DialogInterface;

/**
 * Button listener that extracts the bundled helper APK and opens the installer on it through
 * AssistantManager, using InjectActivity.instance as the context.
 */
class DownloadClickListener implements DialogInterface.OnClickListener {

    final InjectActivity activity;

    DownloadClickListener(InjectActivity _activity) {
        activity = _activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Install the assistant apk bundled in the assets
        AssistantManager.getInstance().installApk(InjectActivity.instance);
    }
}
