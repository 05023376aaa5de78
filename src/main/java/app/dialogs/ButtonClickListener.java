/*
 * Routes a dialog button press to one of two actions chosen by the action id given at
 * construction. The stored target is cast to the type that action needs. Id 0 expects a
 * TimerConflictDialog and queues an AddTimerTask for its timer list. Every other id expects an
 * AdminLanguageChangeListener and shows the restart dialog for its fragment's activity.
 */
package app.dialogs;

import android.content.DialogInterface;

import app.epg2.AppController;
import app.task.AddTimerTask;
import app.task.TaskManager;
import de.zenrotec.dreamepg.AdminLanguageChangeListener;

public final class ButtonClickListener implements DialogInterface.OnClickListener
{
    public final int actionId;
    public final Object target;

    public ButtonClickListener(Object target, int actionId)
    {
        this.actionId = actionId;
        this.target = target;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        Object t = this.target;
        switch (this.actionId)
        {
            case 0:
                // The target must be a TimerConflictDialog here, or the cast throws
                // ClassCastException.
                TimerConflictDialog dialog1 = (TimerConflictDialog) t;
                TaskManager.getInstanceForActivity(dialog1.getHostActivity())
                        .addTask(new AddTimerTask(dialog1.timerList));

                android.support.v4.media.g_2.u(dialog1.getHostActivity());
                break;
            default:
            case 1:
                // default sits before case 1 with no break, so every id other than 0 lands here
                // and casts the target to AdminLanguageChangeListener.
                AdminLanguageChangeListener listener = (AdminLanguageChangeListener) t;
                AppController.showRestartDialog(listener.fragment.getActivity());
        }

    }
}
