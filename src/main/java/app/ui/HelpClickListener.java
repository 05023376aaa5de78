/*
 * Handles a connection error help dialog: kind 0 opens the setup help page through a VIEW intent,
 * and any other kind gathers diagnostics into a support message queued on TaskManager. All context
 * access goes through owner.owner.context.
 */
package app.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import app.epg2.AppController;
import app.epg2.DreamEpgConnection;
import app.task.ContactAgainTask;
import app.task.TaskManager;

import de.zenrotec.dvbc.tv.player.R;

import java.util.concurrent.CopyOnWriteArrayList;

public final class HelpClickListener implements DialogInterface.OnClickListener {

    public final ConnectionErrorClickListener owner;
    public final int kind;

    public HelpClickListener(ConnectionErrorClickListener owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0: {
                String url = owner.owner.context.getString(R.string.help_link_setup);

                // In player mode the player-specific setup link replaces the default one.
                if (AppController.getInstanceWithContext(owner.owner.context).playerMode)
                    url = owner.owner.context.getString(R.string.help_link_setup_player);
                owner.owner.context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
                break;
            }
            default: {
                Activity activity = null;
                // activity stays null when the context is not an Activity, and that null is what
                // TaskManager and the task receive.
                if (owner.owner.context instanceof Activity)
                    activity = (Activity) owner.owner.context;

                AppController.getInstanceWithContext(owner.owner.context);
                // The report joins the send flag, DreamEpgConnection's lastError field and
                // getLastError result, the owner's details, then every buffered log message with
                // each line ending in a newline, so lines a and b append a, newline, b, newline.
                String result = "\nResult: " + owner.sendEnabled + " \nDevice Error: "
                        + DreamEpgConnection.getInstance().lastError
                        + "\n" + owner.details + "\n"
                        + DreamEpgConnection.getInstance().getLastError()
                        + "\n";
                StringBuilder log = new StringBuilder();
                // Iterating a CopyOnWriteArrayList walks a snapshot, so lines added meanwhile are
                // left out rather than causing ConcurrentModificationException.
                for (String line : (CopyOnWriteArrayList<String>) AppController.logMessages) {
                    log.append(line);
                    log.append("\n");
                }
                result = result + log.toString();
                TaskManager.getInstanceForActivity(activity).addTask(new ContactAgainTask("Contact support", "Connection", result, activity));
                break;
            }
        }
    }
}
