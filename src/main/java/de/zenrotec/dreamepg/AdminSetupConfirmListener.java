/*
 * Handles the yes button of the setup warning dialog that AdminSetupPreferenceClickListener
 * builds. It reaches the fragment through that listener and starts the PropertyChangeBase editor
 * with the Settings flag, which is the same launch that listener makes directly when no warning is
 * needed.
 */
package de.zenrotec.dreamepg;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import app.ui.PropertyChangeBase;

public final class AdminSetupConfirmListener implements DialogInterface.OnClickListener {
    public final AdminSetupPreferenceClickListener adminClickListener;

    public AdminSetupConfirmListener(AdminSetupPreferenceClickListener adminClickListener) {
        this.adminClickListener = adminClickListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Activity contextActivity = this.adminClickListener.fragment.getActivity();
        ((SettingsActivity) this.adminClickListener.fragment.getActivity()).getClass();
        Intent intent = new Intent(contextActivity, (Class<?>) PropertyChangeBase.class);
        intent.putExtra("Settings", true);
        this.adminClickListener.fragment.startActivity(intent);
    }
}
