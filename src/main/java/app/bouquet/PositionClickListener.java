/*
 * Handles the position controls of a bouquet service row. Modes 0 and 1 queue a ScheduleTask that
 * moves the service one slot up or down within the bouquet; any other mode opens a
 * ChannelPositionDialog for entering a position.
 */
package app.bouquet;

import android.app.FragmentManager;
import android.view.View;

import app.dialogs.ChannelPositionDialog;
import app.model2.Bouquet;
import app.model2.Service2;
import app.task.ScheduleTask;
import app.task.TaskManager;

public final class PositionClickListener implements View.OnClickListener {
    public final int mode;
    public final BouquetDetailAdapter adapter;
    public final Service2 item;

    public PositionClickListener(BouquetDetailAdapter adapter, Service2 item, int mode) {
        this.mode = mode;
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public final void onClick(View clicked) {
        Bouquet bouquet;
        switch (this.mode) {
            case 0:
                // Targets pos minus one, so a service at pos 3 moves to 2; the last argument is
                // true for TV bouquets and false for radio bouquets.
                TaskManager.getInstanceForActivity(this.adapter.activity).addTask(new ScheduleTask("Move svc " + this.item.getServiceRef() + " to " + (this.item.number - 1), this.item, this.adapter.bouquet, this.item.number - 1, !this.adapter.bouquet.isRadio));
                break;
            case 1:
                TaskManager.getInstanceForActivity(this.adapter.activity).addTask(new ScheduleTask("Move svc " + this.item.getServiceRef() + " to " + (this.item.number + 1), this.item, this.adapter.bouquet, this.item.number + 1, !this.adapter.bouquet.isRadio));
                break;
            default:
                bouquet = this.adapter.bouquet;
                // Passes the dialog the same 1-based number the row shows, so pos 4 opens with 5.
                int position = this.item.number + 1;
                FragmentManager fragmentManager = this.adapter.activity.getFragmentManager();
                ChannelPositionDialog dialog = new ChannelPositionDialog();

                // Any exception while setting up or showing the dialog is swallowed, leaving the
                // screen unchanged.
                try {
                    dialog.position = position;
                    dialog.channel = bouquet;
                    dialog.useRelative = false;
                    dialog.service = this.item;
                    dialog.show(fragmentManager, "fragment_pos_dialog");
                } catch (Exception ignored) {
                }
        }

    }
}
