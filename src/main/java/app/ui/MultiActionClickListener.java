/*
 * Handles the button of three different dialogs, chosen by kind. Kind 0 inserts a channel, found
 * by name, into favourites bouquets at a spinner position. Kind 1 queues one delete task per
 * selected movie event. Any other kind opens the import dialog for a URI. The meaning of value and
 * extra depends on kind: value is a Spinner, a List of EpgEvent2 or a Uri, and extra is a channel
 * name, a DreamFragment or a Class. The second constructor fixes kind 2 for importing, with
 * BaseActivity as the restart target.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.widget.Spinner;

import app.epg2.AppController;
import app.epg2.EpgManager;
import app.imports.DreamFragment;
import app.imports.ImportDialogState;
import app.logging.Logger2;
import app.model2.Bouquet;
import app.model2.EpgEvent2;
import app.model2.Service2;
import app.task.MovieMoveTask;
import app.task.TaskManager;
import app.task.TaskManager2;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public final class MultiActionClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final Object app;
    public final Object value;
    public final Activity activity;
    public final Object extra;

    public MultiActionClickListener(Object app, Object value, Activity instance, Object extra, int numVal) {
        kind = numVal;
        this.app = app;
        this.value = value;
        this.activity = instance;
        this.extra = extra;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (kind) {
            case 0:
                // This is the insert index. A position at or past the end appends instead, so
                // position 7 in a list of 5 services lands at index 5.
                final int location = ((Spinner) value).getSelectedItemPosition();

                final TvHelper helper = TvHelper.getInstance(activity);
                final String channel = (String) extra;

                // The bouquets are edited in place and saved after the loop, whether or not any of
                // them changed.
                final ArrayList bouquetList = AppController.getInstanceWithContext((Context) helper.contextRef.get()).database.getBouquets(0, false, false);

                for (Bouquet bouquet : (ArrayList<Bouquet>) bouquetList) {

                    // Search channel
                    if ("Favoriten".equals(bouquet.id)) {
                        // Every bouquet with the id "Favoriten" gets the channel; none matching
                        // leaves the list unchanged.
                        final Service2 service = AppController.getInstanceWithContext((Context) helper.contextRef.get()).findChannelByName(channel);
                        if (service != null) {
                            // Add channel to favorites
                            if (location >= bouquet.getServices().size()) {
                                bouquet.getServices().add(service);
                            } else {
                                bouquet.getServices().add(location, service);
                            }

                            // Before the EPG is copied for favourites, all tasks are cancelled,
                            // EpgManager is marked stopped and the thread waits 500 ms; an
                            // interruption cuts that wait short. The main activity is used as
                            // context when it is referenced, else the stored context.
                            TaskManager2 taskManager = TaskManager2.getInstanceForContext((Context) (helper.mainActivityRef != null ? helper.mainActivityRef.get() : helper.contextRef.get()));
                            taskManager.cancelAll();

                            EpgManager.getInstance((Context) (helper.mainActivityRef != null ? helper.mainActivityRef.get() : helper.contextRef.get())).stopped = true;
                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                            }

                            // Refresh
                            AppController.getInstanceWithContext((Context) helper.contextRef.get()).database.copyEpgForFavorites();

                            Logger2.log(new StringBuilder("Added service to favorites "), service.path, false, false, false);
                        }
                    }
                }

                // After saving, the recommendations_setup flag is reset, the helper is reset,
                // channels are marked changed, the cached bouquet adapter is dropped, and a
                // deferred FAVORITES_REFRESHED event is queued.
                AppController.getInstanceWithContext((Context) helper.contextRef.get()).database.saveBouquetsAndServices(0, bouquetList);
                ProfilePreferences.getInstanceFor((Context) helper.contextRef.get()).putBoolean("recommendations_setup", false);
                helper.reset();
                FragmentNavigator.channelsChangedPending = true;
                FragmentNavigator.getInstance().bouquetAdapter = null;
                AppController.getInstanceWithContext(activity).runDeferred(null, "FAVORITES_REFRESHED");
                break;
            case 1:
                final List events = (List) value;
                // Delete all selected items
                for (EpgEvent2 event : (List<EpgEvent2>) events) {
                    // A random UUID gives each task a unique name. The last argument tells whether
                    // more than one movie was selected.
                    TaskManager.getInstanceForActivity(activity).addTask(new MovieMoveTask("Delete movie " + UUID.randomUUID().toString(), event.reference, event.getDisplayName(), events.size() > 1));
                }

                // Refresh
                ((DreamFragment) extra).refreshContent();
                break;
            default:
                ImportDialogState dialog = new ImportDialogState();
                dialog.exportMode = false;
                dialog.importMode = true;
                // Falls back to AppController's activity when none was given. Exceptions from show
                // are swallowed, so a failed dialog does not end the click with a crash.
                dialog.activity = activity == null ? AppController.getInstance().getActivity() : activity;
                dialog.uri = (Uri) value;
                dialog.restartTarget = (Class) extra;
                try {
                    dialog.show(dialog.activity.getFragmentManager(), "fragment_import_export");
                } catch (Exception e) {
                }
                break;
        }
    }

    public MultiActionClickListener(AppController instance, Activity instance2, Uri uri) {
        kind = 2;
        this.app = instance;
        this.activity = instance2;
        this.value = uri;
        this.extra = BaseActivity.class;
    }

}
