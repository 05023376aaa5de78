/*
 * Checks in the background whether the device answers and which recording and trash directories
 * its FTP server has, then reports the outcome in a dialog. doInBackground first requires device
 * info, then opens an FTP connection, tries to change into six fixed paths and stores a flag in
 * ProfilePreferences for each one that succeeds. The shared success field carries the result to
 * onPostExecute on the UI thread, which closes the progress dialog passed in and shows either a
 * confirmation or the connection's last error.
 */
package app.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import androidx.appcompat.app.AlertDialog;

import app.epg2.AppController;
import app.epg2.DreamEpgConnection;
import org.apache.commons.net.ftp.FTPClient;
import de.zenrotec.dreamepg.SettingsActivity;
import de.zenrotec.dvbc.tv.player.R;

import java.io.IOException;

public final class HddMovieCheckTask extends AsyncTask {
    public final SettingsActivity activity;
    public boolean success = false;
    public final DialogInterface progressDialog;

    public HddMovieCheckTask(SettingsActivity settingsActivity, ProgressDialog progressDialog) {
        this.activity = settingsActivity;
        this.progressDialog = progressDialog;
    }

    @Override
    public final Object doInBackground(Object[] objArr) {
        String[] strArr = (String[]) objArr;
        // No device info means no connection, so the FTP probe is skipped and success stays false.
        this.success = DreamEpgConnection.getInstance().getDeviceInfo() != null;
        if (this.success) {
            DreamEpgConnection instance = DreamEpgConnection.getInstance();
            boolean z = false;
            FTPClient openFtpConnection = instance.connectFtp();
            if (openFtpConnection != null) {
                try {
                    // Each path is absolute, so the cwd calls do not depend on one another; a
                    // failed change only leaves that flag untouched, and flags are only ever set
                    // to true here, never cleared.
                    if (DreamEpgConnection.isSuccessCode(openFtpConnection.cwd("/hdd/movie/"))) {
                        ProfilePreferences.getInstance().putBoolean("hddMovieExists", true);
                    }
                    if (DreamEpgConnection.isSuccessCode(openFtpConnection.cwd("/media/hdd/movie/"))) {
                        ProfilePreferences.getInstance().putBoolean("mediaHddMovieExists", true);
                    }
                    if (DreamEpgConnection.isSuccessCode(openFtpConnection.cwd("/hdd/movie/.Trash/"))) {
                        ProfilePreferences.getInstance().putBoolean("hddTrashDirExists", true);
                    }
                    if (DreamEpgConnection.isSuccessCode(openFtpConnection.cwd("/media/hdd/movie/.Trash/"))) {
                        ProfilePreferences.getInstance().putBoolean("mediaHddTrashDirExists", true);
                    }
                    if (DreamEpgConnection.isSuccessCode(openFtpConnection.cwd("/hdd/movie/trashcan/"))) {
                        ProfilePreferences.getInstance().putBoolean("hddTrashcanDirExists", true);
                    }
                    if (DreamEpgConnection.isSuccessCode(openFtpConnection.cwd("/media/hdd/movie/trashcan/"))) {
                        ProfilePreferences.getInstance().putBoolean("mediaHddTrashcanDirExists", true);
                    }
                    openFtpConnection.disconnect();
                    // Reached only if every cwd and the disconnect return without an IOException;
                    // a null connection or an exception leaves z false.
                    z = true;
                } catch (IOException e) {
                    // The message is kept on the shared connection so onPostExecute can append it
                    // to the error dialog.
                    instance.setLastError(e.getMessage());
                }
            }
            this.success = z;
        }
        return null;
    }

    @Override
    public final void onPostExecute(Object obj) {
        Boolean bool = (Boolean) obj;
        try {
            // Any exception from dismiss is swallowed so the result dialog is still shown.
            this.progressDialog.dismiss();
        } catch (Exception unused) {
        }
        boolean z = this.success;
        SettingsActivity settingsActivity = this.activity;
        settingsActivity.getClass();
        if (z) {
            int dialogThemeResId = AppController.getInstanceWithContext(settingsActivity).getDialogTheme();
            Context context = settingsActivity;
            AlertDialog.Builder builder = new AlertDialog.Builder(context, dialogThemeResId);
            // Not cancelable, so the user has to press OK to close it.
            builder.setCancelable(false);
            builder.setMessage(settingsActivity.getResources().getText(R.string.TextOK));
            builder.setNeutralButton(R.string.ok, new DismissClickListener(0));
            builder.show();
            return;
        }
        int dialogThemeResId2 = AppController.getInstanceWithContext(settingsActivity).getDialogTheme();
        Context context2 = settingsActivity;
        AlertDialog.Builder builder2 = new AlertDialog.Builder(context2, dialogThemeResId2);
        builder2.setCancelable(false);
        builder2.setMessage(((Object) settingsActivity.getResources().getText(R.string.TextError)) + " " + DreamEpgConnection.getInstance().getLastError());
        builder2.setNeutralButton(R.string.ok, new DismissClickListener(1));
        builder2.show();
    }
}
