package com.norrivan;

import android.content.DialogInterface;

/**
 * Dialog button listener that dismisses the dialog, then calls the activity's onDialogCancel,
 * printing any exception instead of throwing it.
 */
class DismissCancelClickListener implements DialogInterface.OnClickListener {

    final InjectActivity activity;

    DismissCancelClickListener(InjectActivity _activity) {
        activity = _activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            dialog.dismiss();
            activity.onDialogCancel();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
