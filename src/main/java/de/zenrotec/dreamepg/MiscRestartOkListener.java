/*
 * Handles the OK button of a restart prompt. It asks the controller to restart into BaseActivity
 * from the activity of the admin fragment held by the owning change listener.
 */
package de.zenrotec.dreamepg;

import android.content.DialogInterface;

import app.epg2.AppController;
import app.ui.BaseActivity;

public final class MiscRestartOkListener implements DialogInterface.OnClickListener {
    public final RestartOnChangeListener changeListener;

    public MiscRestartOkListener(RestartOnChangeListener restartOnChangeListener) {
        this.changeListener = restartOnChangeListener;
    }

    @Override
    // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int which) {
        AppController.restartToActivity(this.changeListener.adminPreferenceFragment.getActivity(), BaseActivity.class);
    }
}
