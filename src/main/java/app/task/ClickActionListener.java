/*
 * Dialog click listener whose three untyped fields mean different things depending on kind. Kind 0
 * queues a contact task for the string in value. Any other kind applies a location choice to a
 * timer editor fragment.
 */
package app.task;

import android.content.Context;
import android.content.DialogInterface;

import app.timers.BaseTimerFragment;
import app.timers.TimerEditFragment;

import de.zenrotec.dvbc.tv.player.R;

import java.io.Serializable;
import java.util.List;

// Listener for Clicks
public final class ClickActionListener implements DialogInterface.OnClickListener {
    public final Object context;
    public final Object owner;
    public final Object value;

    public final int kind;

    public ClickActionListener(Object owner, Object context, Serializable value, int kind) {

        this.kind = kind;
        this.owner = owner;
        this.context = context;
        this.value = value;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0: {
                TaskManager.getInstanceForContext(((Context) context)).addTask(new app.task.ContactAgainTask("Contact", null, (String) value, null));
            }
            break;
            default: {
                // Both lists are read at the fragment's locationIndex. The size checks skip the
                // update when that index is past the end of either list; for example, index 3 with
                // three entries does nothing.
                if ((((List) context).size() > ((TimerEditFragment) owner).locationIndex) && (((List) value).size() > ((TimerEditFragment) owner).locationIndex)) {
                    String key = (String) ((List) context).get(((TimerEditFragment) owner).locationIndex);
                    String value2 = (String) ((List) value).get(((TimerEditFragment) owner).locationIndex);

                    ((TimerEditFragment) (owner)).findTextView(R.id.textViewLocation).setText(value2);
                    // The key, not the displayed text, is stored as the shared timer fragment's
                    // location.
                    BaseTimerFragment.getInstance().location = key;
                }
                break;
            }
        }
    }

}
