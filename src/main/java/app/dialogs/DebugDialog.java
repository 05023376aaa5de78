/*
 * Shows the debug dialog. Its five buttons each get a DebugButtonListener with ids 0 to 4, in this
 * order: copy database, HbbTV update, EPG check, delete EPG data and toggle expert mode. The only
 * dialog button, OK, hands the fragment to DialogClickListener with code 11.
 */
package app.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import app.ui.DialogClickListener;

import de.zenrotec.dvbc.tv.player.R;

/**
 * FragmentDialog for debug actions
 */
public final class DebugDialog extends BaseDialogFragment
{
    /**
     * DebugButtonListener reads this field for actions 0 and 1, so it must hold an activity before
     * those buttons are pressed.
     */
    public Activity activity2;
    public View contentView;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        contentView = LayoutInflater.from(getHostActivity()).inflate(R.layout.fragment_dialog_debugcustom, null);

        Button copyDb = contentView.findViewById(R.id.buttonCopyDB);
        copyDb.setOnClickListener(new DebugButtonListener(this, 0));

        Button config = contentView.findViewById(R.id.buttonInitChannels);
        config.setOnClickListener(new DebugButtonListener(this, 1));

        Button liveChannels = contentView.findViewById(R.id.buttonLiveChannels);
        liveChannels.setOnClickListener(new DebugButtonListener(this, 2));

        Button cleanDataBtn = contentView.findViewById(R.id.buttonDeleteData);
        cleanDataBtn.setOnClickListener(new DebugButtonListener(this, 3));

        Button expertMode = contentView.findViewById(R.id.buttonExpertMode);
        expertMode.setOnClickListener(new DebugButtonListener(this, 4));



        // Uses the platform android.app.AlertDialog with its default theme, unlike the other
        // dialogs here, which use the appcompat builder with AppController's dialog theme.
        AlertDialog dialog = new AlertDialog.Builder(getHostActivity())
                .setTitle("Debug")
                .setView(contentView)
                .setCancelable(true)
                .setPositiveButton(R.string.ok, new DialogClickListener(this, 11))
                .create();

        return dialog;
    }

    @Override
    public void setHostActivity(Activity activity)
    {
        throw null;
    }

}
