/*
 * Shows or hides one view of a TranscodeDialog, through its static setTranscodingVisible, when a
 * compound button is toggled. Action type 0 passes the checked state straight through, so checking
 * shows the view. Any other type passes the inverse, so checking hides it.
 */
package app.dialogs;

import android.view.View;
import android.widget.CompoundButton;

public final class CheckedVisibilityListener implements CompoundButton.OnCheckedChangeListener
{
    public final int actionType;
    public final View target;
    public final TranscodeDialog owner;

    public CheckedVisibilityListener(TranscodeDialog owner, View target, int actionType)
    {
        this.actionType = actionType;
        this.owner = owner;
        this.target = target;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean isChecked)
    {
        int t = this.actionType;
        View v = this.target;
        TranscodeDialog dialog = this.owner;
        switch(t)
        {
            case 0:
                // The result of getClass() is discarded; its only effect is a NullPointerException
                // when owner is null, thrown before the static call runs.
                dialog.getClass();
                TranscodeDialog.setTranscodingVisible(v, isChecked);
                break;
            default:
                dialog.getClass();
                TranscodeDialog.setTranscodingVisible(v, !isChecked);
        }

    }
}
