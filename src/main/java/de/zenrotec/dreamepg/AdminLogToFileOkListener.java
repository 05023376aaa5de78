/*
 * Handles the positive button of the log-to-file confirmation. It asks the controller to restart
 * into BaseActivity, starting from the activity of the fragment held by the owning change
 * listener.
 */
package de.zenrotec.dreamepg;

import android.content.DialogInterface;

import app.epg2.AppController;
import app.ui.BaseActivity;

public final class AdminLogToFileOkListener implements DialogInterface.OnClickListener {
    public final AdminLogToFileChangeListener changeListener;

    public AdminLogToFileOkListener(AdminLogToFileChangeListener adminLogToFileChangeListener) {
        this.changeListener = adminLogToFileChangeListener;
    }

    @Override
    // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int which) {
        AppController.restartToActivity(this.changeListener.fragment.getActivity(), BaseActivity.class);
    }
}
