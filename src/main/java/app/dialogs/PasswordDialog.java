/*
 * Builds the password prompt as an AlertDialog around an inflated layout, with the description
 * text chosen by mode. The mode is 0 by default and 2 after setEnterMode. disableCancel,
 * setPinIndex and setEnterMode must run before the dialog is created, because onCreateDialog reads
 * mode and cancelDisabled only once. Key events go to a DialogKeyListener with code 1, and the
 * Cancel button goes to a DialogClickListener with code 18.
 */
package app.dialogs;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import de.zenrotec.dvbc.tv.player.R;

import app.prefs.PasswordProtectionFragment;
import app.ui.DialogClickListener;
import app.ui.ProfilePreferences;

/**
 * Password prompt dialog; in enter mode it loads the saved pins.
 */
public final class PasswordDialog extends BaseDialogFragment {
    public final java.util.ArrayList<Integer> storedPins = new java.util.ArrayList<>();
    public final java.util.ArrayList<Integer> enteredPins = new java.util.ArrayList<>();
    public View view;
    /**
     * Mode 0 shows the description text and mode 2 the enter prompt. Any other value leaves the
     * layout's own text in place.
     */
    public int mode = 0;
    public boolean cancelDisabled = false;
    public boolean pinEntered;
    public int pinIndex;
    public PasswordProtectionFragment pinListener;
    public int retries = 0;
    public AlertDialog dialog;

    public final void disableCancel() {
        this.cancelDisabled = true;
    }

    public final void setPinIndex(int index) {
        this.pinIndex = index;
    }

    public final void setEnterMode() {
        this.mode = 2;
    }

    @Override
    public final android.app.Dialog onCreateDialog(android.os.Bundle savedInstanceState) {
        view = LayoutInflater.from(getHostActivity()).inflate(R.layout.fragment_dialog_password, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(getHostActivity(), R.style.Theme_ZenroTec_Leanback_AlertDialog_Player)
                .setTitle(R.string.password_protection_title)
                .setView(view)
                .setCancelable(!cancelDisabled);

        // With cancel disabled, the dialog can't be cancelled by back or an outside touch, and it
        // gets no Cancel button.
        if (!cancelDisabled) {
            builder.setNegativeButton(R.string.cancel, new DialogClickListener(this, 18));
        }

        // The dialog is created before the text is set. This works because the builder already
        // holds this view, so later text changes still appear.
        dialog = builder.create();

        // In mode 2 the stored values pin1 to pin4 are parsed with Integer.valueOf and appended to
        // enteredPins in that order.
        if (mode == 0) {
            ((TextView) view.findViewById(R.id.textViewPasswordDesc)).setText(R.string.password_description);
        } else if (mode == 2) {
            ((TextView) view.findViewById(R.id.textViewPasswordDesc)).setText(R.string.password_enter);

            // load saved pins
            enteredPins.add(Integer.valueOf(ProfilePreferences.getInstance().getString2("pin1", "")));
            enteredPins.add(Integer.valueOf(ProfilePreferences.getInstance().getString2("pin2", "")));
            enteredPins.add(Integer.valueOf(ProfilePreferences.getInstance().getString2("pin3", "")));
            enteredPins.add(Integer.valueOf(ProfilePreferences.getInstance().getString2("pin4", "")));
        }

        // The key listener is attached to the created dialog rather than the builder, so it
        // applies in every mode.
        dialog.setOnKeyListener(new DialogKeyListener(this, 1));

        return dialog;
    }
}
