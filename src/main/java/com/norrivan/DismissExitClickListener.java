package com.norrivan;

import android.content.DialogInterface;

/**
 * Dismisses the dialog and then calls the static InjectActivity.startGame; unlike the other
 * dismiss listeners, exceptions are not caught.
 */
class DismissExitClickListener implements DialogInterface.OnClickListener {

    final InjectActivity activity;

    DismissExitClickListener(InjectActivity _activity) {
        activity = _activity;
    }
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		InjectActivity.startGame();
	}
}
