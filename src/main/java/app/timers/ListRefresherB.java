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
 * Asks for the minutes a timer ends after its event, or for none.
 */
public final class ListRefresherB implements View.OnClickListener {
    public final TimerEditFragment editFragment;

    public ListRefresherB(TimerEditFragment editFragment) {
        this.editFragment = editFragment;
    }

    @Override
    public void onClick(View view) {
        EditText editText = new EditText(editFragment.getActivity());
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        new AlertDialog.Builder(editFragment.getActivity(), AppController.getInstanceWithContext(editFragment.getActivity()).getDialogTheme())
                .setTitle(R.string.autotimer_offset_after)
                .setView(editText)
                .setPositiveButton(R.string.ok, new DialogClickHandler(this, editText, 25))
                .setNeutralButton(R.string.autotimer_no_offset_after, new DialogClickListener(this, 24))
                .show();
    }
}
