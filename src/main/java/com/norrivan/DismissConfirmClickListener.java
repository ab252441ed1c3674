package com.norrivan;

import android.content.DialogInterface;

/**
 * Dialog button listener that dismisses the dialog, then calls the activity's onDialogConfirm,
 * printing any exception instead of throwing it.
 */
class DismissConfirmClickListener implements DialogInterface.OnClickListener {

    final InjectActivity activity;

    DismissConfirmClickListener(InjectActivity _activity) {
        activity = _activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            dialog.dismiss();
            activity.onDialogConfirm();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
