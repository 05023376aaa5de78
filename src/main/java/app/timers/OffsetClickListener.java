/*
 * Click handler that opens a number-entry dialog for a timer offset on the edit fragment's
 * activity. The positive button hands the field to DialogClickHandler with okCase, the neutral
 * button hands noOffsetCase to DialogClickListener; the constructor is protected so that
 * subclasses supply the texts and case numbers.
 */
package app.timers;

import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import app.epg2.AppController;
import app.ui.DialogClickHandler;
import app.ui.DialogClickListener;
import de.zenrotec.dvbc.tv.player.R;

/**
 * Asks for a timer's offset in minutes, or for none; the subclass gives the texts and the
 * DialogClickHandler (OK) and DialogClickListener (none) cases that store the answer.
 */
public class OffsetClickListener implements View.OnClickListener {
    public final TimerEditFragment editFragment;
    private final int titleRes;
    private final int noOffsetRes;
    private final int okCase;
    private final int noOffsetCase;

    protected OffsetClickListener(TimerEditFragment editFragment, int titleRes, int noOffsetRes, int okCase, int noOffsetCase) {
        this.editFragment = editFragment;
        this.titleRes = titleRes;
        this.noOffsetRes = noOffsetRes;
        this.okCase = okCase;
        this.noOffsetCase = noOffsetCase;
    }

    @Override
    public final void onClick(View view) {
        // A new field and dialog are built on each click, so no earlier input carries over; the
        // fragment must be attached, since its activity gives both context and theme.
        EditText editText = new EditText(editFragment.getActivity());
        // Number input limits the keyboard to digits.
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        new AlertDialog.Builder(editFragment.getActivity(), AppController.getInstanceWithContext(editFragment.getActivity()).getDialogTheme())
                .setTitle(titleRes)
                .setView(editText)
                .setPositiveButton(R.string.ok, new DialogClickHandler(this, editText, okCase))
                .setNeutralButton(noOffsetRes, new DialogClickListener(this, noOffsetCase))
                .show();
    }
}
