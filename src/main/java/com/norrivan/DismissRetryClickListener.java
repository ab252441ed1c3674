package com.norrivan;

import android.content.DialogInterface;

/**
 * Dialog button listener that dismisses the dialog, then calls the activity's onDialogRetry,
 * printing any exception instead of throwing it.
 */
class DismissRetryClickListener implements DialogInterface.OnClickListener {

    final InjectActivity activity;

    DismissRetryClickListener(InjectActivity _activity) {
        activity = _activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            dialog.dismiss();
            activity.onDialogRetry();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
