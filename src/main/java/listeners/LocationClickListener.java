/*
 * Builds the choice dialog of recording locations from the database's DVR configs each time it is
 * clicked. The current key is preselected, and the fragment's locationIndex follows every tap in
 * the list. The OK handler receives both lists and the kind.
 */
package listeners;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;

import app.common.KeyValue;
import app.epg2.AppController;
import app.task.ClickActionListener;
import app.timers.TimerEditFragment;
import de.zenrotec.dvbc.tv.player.R;

/**
 * Offers the receiver's recording configurations for a timer; the one picked becomes its location.
 */
public final class LocationClickListener implements View.OnClickListener {
    public final TimerEditFragment fragment;
    public final String current;
    public final int kind;

    public LocationClickListener(TimerEditFragment fragment, String current, int kind) {
        this.fragment = fragment;
        this.current = current;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        // Filled in step, so index i of keys, labels and the dialog's rows all refer to the same
        // config.
        ArrayList<String> keys = new ArrayList<>();
        ArrayList<String> labels = new ArrayList<>();
        for (KeyValue value : (ArrayList<KeyValue>) AppController.getInstanceWithContext(fragment.getActivity()).database.getDvrConfigs()) {
            keys.add(value.key);
            labels.add(value.value);
        }
        // A current location that is not in the list, including null, gives -1 and so preselects
        // the first entry.
        fragment.locationIndex = Math.max(0, keys.indexOf(current));
        // A tap only stores its row in fragment.locationIndex; Cancel closes the dialog without
        // any action.
        new AlertDialog.Builder(fragment.getActivity(), AppController.getInstanceWithContext(fragment.getActivity()).getDialogTheme())
                .setSingleChoiceItems(labels.toArray(new String[0]), fragment.locationIndex, (dialog, which) -> fragment.locationIndex = which)
                .setPositiveButton(R.string.ok, new ClickActionListener(fragment, keys, labels, kind))
                .setNegativeButton(R.string.cancel, null)
                .show();
    }
}
