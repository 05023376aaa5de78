/*
 * Handles the negative button of the log-to-file confirmation. It writes false to the profile flag
 * logToFileNew, using the activity of the fragment held by the owning change listener.
 */
package de.zenrotec.dreamepg;

import android.content.DialogInterface;

import app.ui.ProfilePreferences;

public final class AdminLogToFileCancelListener implements DialogInterface.OnClickListener {
    public final AdminLogToFileChangeListener changeListener;

    public AdminLogToFileCancelListener(AdminLogToFileChangeListener adminLogToFileChangeListener) {
        this.changeListener = adminLogToFileChangeListener;
    }

    @Override
    // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int which) {
        ProfilePreferences.getInstanceFor(this.changeListener.fragment.getActivity()).putBoolean("logToFileNew", false);
    }
}
