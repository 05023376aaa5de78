/*
 * Routes dialog clicks to one of many actions, chosen by the kind number fixed at construction, so
 * one class serves many dialogs. Each branch casts target to its own type, so callers must pair
 * each kind with the matching target type or the cast throws ClassCastException. Actions range
 * from closing the dialog, through queuing tasks on TaskManager and starting playback, to opening
 * a follow-up bouquet list or writing a picked index into a timer editor.
 */
package app.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.Switch;

import androidx.appcompat.app.AlertDialog;

import app.dialogs.BuyCustomDialog;
import app.dialogs.TranscodeDialog;
import app.dialogs.VpsCheckDialog;
import app.epg2.AppController;
import app.locations.SelectItemAdapter;
import app.task.ContactAgainTask;
import app.task.StreamFailedTask;
import app.task.SupportSendListener;
import app.task.TaskManager;
import app.timers.BaseTimerFragment;
import app.timers.BouquetPicker;
import app.timers.ListRefresher;
import app.timers.ListRefresherB;
import app.timers.TimerEditFragment;
import autotimer.AutotimerEditFragment;

import de.zenrotec.dvbc.tv.player.R;

public final class DialogClickListener implements DialogInterface.OnClickListener {

    /**
     * Selects the branch run in onClick; any value without its own case, that is outside 0 through
     * 24, takes the default branch.
     */
    public final int kind;
    /**
     * Receiver of the action; kinds that only close the dialog ignore it.
     */
    public final Object target;

    public DialogClickListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0: {
                ProfileChangeListener pcl = (ProfileChangeListener) target;
                // The profile switch dialog is not shown here but requested as a deferred action
                // on AppController, looked up through the listener's context.
                AppController.getInstanceWithContext(pcl.context).runDeferred(null, "SHOW_PROFILE_SWITCH_DIALOG");
                break;
            }
            case 1: {
                // cancel, unlike dismiss, also fires any OnCancelListener set on the dialog before
                // it closes.
                dialog.cancel();
                break;
            }
            case 2: {
                boolean enabled = AutotimerEditFragment.enabled;
                // Always fails with a NullPointerException
                throw null;
            }
            case 3: {
                boolean enabled = AutotimerEditFragment.enabled;
                // Always fails with a NullPointerException
                throw null;
            }
            case 4: {
                boolean enabled = AutotimerEditFragment.enabled;
                // Always fails with a NullPointerException
                throw null;
            }
            case 5: {
                boolean enabled = AutotimerEditFragment.enabled;
                // Always fails with a NullPointerException
                throw null;
            }
            case 6: {
                break;
            }
            case 7: {
                BuyCustomDialog dialogReq = (BuyCustomDialog) target;
                break;
            }
            case 8: {
                dialog.cancel();
                break;
            }
            case 9: {
                dialog.cancel();
                break;
            }
            case 10: {
                dialog.cancel();
                break;
            }
            case 11: {
                break;
            }
            case 12: {
                dialog.dismiss();
            }
            case 13: {
                break;
            }
            case 14: {
                dialog.cancel();
                break;
            }
            case 15: {
                dialog.cancel();
                break;
            }
            case 16: {
                TranscodeDialog dlg = (TranscodeDialog) target;
                // With a file name, a StreamFailedTask for that file is queued; without one, the
                // channel is played from the event id and service, passing the dialog's
                // stream-only and transcode flags.
                if (dlg.fileName != null) {
                    TaskManager tm = TaskManager.getInstanceForActivity(dlg.getHostActivity());
                    tm.addTask(new StreamFailedTask("Stream file", dlg.fileName, false, dlg.channelName, dlg.sourceEvent));
                } else
                    AppController.getInstanceWithContext(dlg.getHostActivity()).playChannel(dlg.getHostActivity(), dlg.eventId, dlg.service, false, dlg.streamOnly, dlg.transcodeEnabled, null, dlg.sourceEvent);
                break;
            }
            case 17: {
                VpsCheckDialog dlg = (VpsCheckDialog) target;
                // The chosen value is stored under check_timer_vps in both branches; when a VPS
                // model is attached, its switchVPS view is also set so the visible switch matches
                // the stored value.
                if (dlg.vpsModel != null) {
                    ProfilePreferences.getInstanceFor(null).putBoolean("check_timer_vps", dlg.changed);
                    ((Switch) dlg.vpsModel.rootView.findViewById(R.id.switchVPS)).setChecked(dlg.changed);
                } else {
                    ProfilePreferences.getInstanceFor(dlg.getHostActivity()).putBoolean("check_timer_vps", dlg.changed);
                }
                break;
            }
            case 18: {
                dialog.dismiss();
                break;
            }
            case 19: {
                break;
            }
            case 20: {
                break;
            }
            case 21: {
                // Builds a ContactAgainTask from the earlier task's title, message and attachment
                // and queues it for the listener's activity.
                SupportSendListener ssl = (SupportSendListener) target;
                TaskManager tm = TaskManager.getInstanceForActivity(ssl.activity);
                tm.addTask(new ContactAgainTask(ssl.contactTask.title, ssl.contactTask.message, ssl.activity, ssl.contactTask.attachment));
                break;
            }
            case 22: {
                // Opens a second dialog listing bouquets: row clicks go to DialogClickHandler kind
                // 21 bound to the picker and adapter, while the positive button, labelled cancel
                // with no listener, just closes it. The new dialog uses the clicked dialog's
                // context, so that DialogInterface must be a Dialog.
                BouquetPicker bp = (BouquetPicker) target;
                int theme = AppController.getInstanceWithContext(null).getDialogTheme();
                AlertDialog.Builder builder = new AlertDialog.Builder(((Dialog) dialog).getContext(), theme);
                builder.setTitle(R.string.bouquets);
                SelectItemAdapter arrayAdapter = new SelectItemAdapter(((Dialog) dialog).getContext());

                builder.setAdapter(arrayAdapter, new DialogClickHandler(bp, arrayAdapter, 21));
                builder.setPositiveButton(R.string.cancel, null);

                final Dialog d = builder.create();

                try {
                    d.show();
                } catch (Exception e) {

                }
                break;
            }
            case 23: {
                // Kinds 23 and 24 each clear one offset on the shared static current timer, then
                // have the edit fragment redraw its offset texts so the cleared value shows at
                // once.
                BaseTimerFragment.currentTimer.beforeOffset = null;
                ListRefresher fragment = ((ListRefresher) target);
                fragment.editFragment.updateOffsetTexts();
                break;
            }
            case 24: {
                BaseTimerFragment.currentTimer.afterOffset = null;
                ListRefresherB fragmentB = ((ListRefresherB) target);
                fragmentB.editFragment.updateOffsetTexts();
                break;
            }
            default: {
                ((TimerEditFragment) target).locationIndex = which;
                break;
            }
        }
    }
}
