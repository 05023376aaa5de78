/*
 * Handles a click on a connection-failure dialog by opening a second alert with the stored error
 * details and buttons to close, get help or send to support. The owner supplies the Context, and
 * the details come in through the constructor.
 */
package app.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import app.epg2.AppController;
import de.zenrotec.dvbc.tv.player.R;

public final class ConnectionErrorClickListener implements DialogInterface.OnClickListener {
    public final ProfileChangeListener owner;

    public final String details;

    public final boolean sendEnabled;

    public ConnectionErrorClickListener(ProfileChangeListener owner, String details, boolean sendEnabled) {
        this.owner = owner;
        this.details = details;
        this.sendEnabled = sendEnabled;
    }

    public final void onClick(DialogInterface dialogInterface, int which) {
        Context context = owner.context;
        AppController.getInstanceWithContext(context);
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.Theme_ZenroTec_Material_Alert_Dialog_Light);

        // The title is the connection-failed string with " Details:" appended, and the raw details
        // text becomes the message.
        builder.setTitle(owner.context.getString(R.string.connection_failed_msg) + " Details:");
        builder.setMessage(details);
        // A null listener means Close just dismisses the alert.
        builder.setPositiveButton(R.string.close, null);
        // Help and Send to support both use HelpClickListener with this listener attached; they
        // differ only in the int, 0 or 1.
        builder.setNeutralButton(R.string.help, new HelpClickListener(this, 0));
        builder.setNegativeButton(R.string.send_to_support, new HelpClickListener(this, 1));
        Dialog dialog = builder.create();
        // Any exception from show is swallowed, so a failed show leaves the click with no visible
        // result instead of crashing.
        try {
            dialog.show();
        } catch (Exception ignored) {
        }
    }
}
