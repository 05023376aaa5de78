/*
 * Handles a click in one of several ways, chosen by the mode passed to the constructor; the three
 * Object fields are cast to different types in each mode. Modes 1 and 2 queue a data update for
 * one service on the activity's task manager, followed by a finished-marker task. Mode 3 either
 * opens the AutoTimer editor or toggles a row in a selection. Mode 4 refreshes the repeat text of
 * a timer screen, and any other mode copies an event's formatted text into an edit field.
 */
package app.bouquet;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import de.zenrotec.dvbc.tv.player.R;

import java.util.List;

import autotimer.AutoTimer;
import app.imports.DreamFragment;
import app.model2.EpgEvent2;
import app.model2.Service2;
import app.task.DataUpdateFinishedTask;
import app.task.DataUpdateTask;
import app.task.TaskManager;
import app.task.TaskPriority;
import app.timers.BaseTimerFragment;
import app.timers.ImportSuccessStep;
import app.timers.TimerFragment;

/**
 * What target, payload and extra hold depends on mode: in modes 1 and 2 payload is the Activity
 * and extra the Service2, in mode 3 target is the ImportSuccessStep and payload the AutoTimer.
 */
public final class ActionClickListener implements View.OnClickListener {
    public final int mode;
    public final Object extra;
    public final Object payload;
    public final Object target;

    public ActionClickListener(Object target, Object payload, Object extra, int mode) {
        this.mode = mode;
        this.target = target;
        this.payload = payload;
        this.extra = extra;
    }

    @Override
    public final void onClick(View clicked) {
        switch (this.mode) {
            case 0:
                ((ListItemHolder) this.payload).getClass();
                throw null;
            case 1:
                // Both tasks go to the task manager of the same activity at normal priority; the
                // finished task is added right after the update task for the service in extra.
                TaskManager.getInstanceForActivity((Activity) this.payload).addTask(new DataUpdateTask("Data update", TaskPriority.NORMAL, (Service2) this.extra, false, false, false, true, true));
                TaskManager.getInstanceForActivity((Activity) this.payload).addTask(new DataUpdateFinishedTask("DATA_UPDATE_FINISHED", TaskPriority.NORMAL, false, -1));
                return;
            case 2:
                TaskManager.getInstanceForActivity((Activity) this.payload).addTask(new DataUpdateTask("Data update", TaskPriority.NORMAL, (Service2) this.extra, false, false, false, true, true));
                TaskManager.getInstanceForActivity((Activity) this.payload).addTask(new DataUpdateFinishedTask("DATA_UPDATE_FINISHED", TaskPriority.NORMAL, false, -1));
                return;
            case 3:
                ImportSuccessStep host = (ImportSuccessStep) this.target;
                // With nothing selected, a click clears the selection and opens the editor for
                // this AutoTimer; once something is selected, a click instead adds or removes this
                // row's view from the selection.
                if (host.getSelectedEvents().size() == 0) {
                    host.clearSelection();
                    // The host's listener may be null, in which case the selection is still
                    // cleared but no editor is shown.
                    TimerFragment selectionView = (TimerFragment) host.listener;
                    if (selectionView != null) {
                        selectionView.reset();
                        boolean invalidate = DreamFragment.invalidateCache;
                        selectionView.showAutoTimerEditor((AutoTimer) this.payload, false);
                    }
                    return;
                }

                host.toggleSelection((View) this.extra, (AutoTimer) this.payload);
                return;
            case 4:
                ((BaseTimerFragment) this.target).updateRepeat(R.id.textViewRepeat, (List) this.payload, (List) this.extra, 1);
                return;
            default:
                // Reached for every mode above 4; a null event leaves the field's text as it was.
                EpgEvent2 event = (EpgEvent2) this.payload;
                if (event != null) {
                    ((EditText) this.extra).setText(event.formatText(false));
                }
        }
    }
}
