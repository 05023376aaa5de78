/*
 * Handles button clicks for the recording-location dialogs. The action code fixed at construction
 * chooses what happens to the owning RecordingPathDialog: codes 0 and 1 only dismiss, code 2 fires
 * LOCATIONS_ADDED and cancels, code 3 applies the tree selection, and codes 4 and 5 queue
 * PendingNoticeTask jobs. Any other code, such as 6, does nothing here. Applying a selection
 * compares the owner's saved selection, pendingItems, locations and loader.entries. It then
 * updates the database through AppController and queues work on TaskManager.
 */
package app.dialogs;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class LocationActionListener implements android.content.DialogInterface.OnClickListener {
    public final int action;
    public final RecordingPathDialog owner;

    public LocationActionListener(RecordingPathDialog dialog, int action) {
        this.action = action;
        this.owner = dialog;
    }

    @Override
    public final void onClick(android.content.DialogInterface dialog, int which) {
        ArrayList<String> selected;
        ArrayList<String> missingLocations;
        Iterator<String> it2;
        switch (action) {
            case 0: {
                dialog.dismiss();
                break;
            }
            case 1: {
                dialog.dismiss();
                break;
            }
            case 2: {
                app.epg2.AppController.getInstanceWithContext(owner.getHostActivity()).runDeferred(null, "LOCATIONS_ADDED");
                dialog.cancel();
                break;
            }
            case 3: {
                // The list returned by saveSelection is the starting set. The loop keeps a
                // location for adding when it is absent from pendingItems or present in
                // owner.locations.
                selected = owner.saveSelection();

                List<String> pendingLocations = owner.pendingItems;
                List existingLocations = owner.locations;
                ArrayList<String> locationsToAdd = new ArrayList<>();

                for (String location : selected) {
                    if (!pendingLocations.contains(location) || existingLocations.contains(location)) {
                        locationsToAdd.add(location);
                    }
                }

                // The selected variable is reused: from here it holds the items that collectItems
                // gathers from the tree root with the false flag, not the saved selection.
                selected = owner.collectItems(owner.rootNode, false);
                missingLocations = new ArrayList<>();

                // A pending location missing from loader.entries is queued for deletion. For
                // example, pending [A, B] with entries [A] marks B.
                it2 = pendingLocations.iterator();
                while (true) {
                    if (!it2.hasNext()) break;
                    String location = it2.next();
                    if (!owner.loader.entries.contains(location)) {
                        missingLocations.add(location);
                        app.epg2.AppController.log("Deleted location: " + location, false, false, false);
                    }
                }

                // Any collected item missing from owner.locations is queued as well, so one
                // location can enter missingLocations twice if both checks match it.
                it2 = selected.iterator();
                while (true) {
                    if (!it2.hasNext()) break;
                    String location = it2.next();
                    if (!owner.locations.contains(location)) {
                        missingLocations.add(location);
                        app.epg2.AppController.log("Disabled location: " + location, false, false, false);
                    }
                }

                // Locations are reloaded before the add and delete branches run, whether or not
                // anything changed.
                app.epg2.AppController.getInstanceWithContext(owner.getHostActivity()).reloadLocations(true);

                if (locationsToAdd.size() > 0) {
                    app.epg2.AppController.log("New locations: " + locationsToAdd.size(), false, false, false);

                    app.epg2.AppController controller = app.epg2.AppController.getInstanceWithContext(owner.getHostActivity());
                    // The progress dialog and one RecordingsUpdateTask per new location are queued
                    // only when no movie update is running. LocationsChangedTask and
                    // LOCATIONS_ADDED follow in either case.
                    if (!controller.movieUpdateRunning) {
                        app.epg2.AppController.getInstanceWithContext(owner.getHostActivity()).runDeferred(null, "SHOW_MOVIE_PROGRESS_DIALOG");

                        for (String location : locationsToAdd) {
                            app.task.RecordingsUpdateTask updateTask = new app.task.RecordingsUpdateTask(app.task.TaskPriority.BACKGROUND, androidx.activity.result.b.a("Movie Update ", location), location, false, false);
                            app.task.TaskManager.getInstanceForActivity(owner.getActivity()).addTask(updateTask);
                        }
                    }
                    app.task.LocationsChangedTask evt = new app.task.LocationsChangedTask();
                    app.task.TaskManager.getInstanceForActivity(owner.getActivity()).addTask(evt);

                    app.epg2.AppController.getInstanceWithContext(owner.getHostActivity()).runDeferred(null, "LOCATIONS_ADDED");
                }

                if (missingLocations.size() > 0) {
                    app.epg2.AppController.log("Deleted locations: " + missingLocations.size(), false, false, false);

                    // Deletions go to the database first, then the locations are reloaded again
                    // and LOCATIONS_ADDED is fired again.
                    app.epg2.AppController.getInstanceWithContext(owner.getHostActivity()).database.deleteLocations(missingLocations);
                    app.epg2.AppController.getInstanceWithContext(owner.getHostActivity()).reloadLocations(true);
                    app.epg2.AppController.getInstanceWithContext(owner.getHostActivity()).runDeferred(null, "LOCATIONS_ADDED");
                }

                // The duplication task is queued on every apply, even when nothing was added or
                // removed.
                app.task.DuplicationLocationsTask duplicationTask = new app.task.DuplicationLocationsTask();
                app.task.TaskManager.getInstanceForActivity(owner.getActivity()).addTask(duplicationTask);
                break;
            }
            case 4: {
                // Code 4 announces that the search has started before it queues its notice task
                // with both flags true.
                app.epg2.AppController.getInstanceWithContext(owner.getHostActivity()).runDeferred(null, "LOCATIONS_DATA_SEARCH_STARTED");
                app.task.PendingNoticeTask task = new app.task.PendingNoticeTask("Location Remove Old", null, true, true);
                app.task.TaskManager.getInstanceForActivity(owner.getHostActivity()).addTask(task);
                break;
            }
            case 5: {
                // Code 5 queues a different notice task whose last flag is false, and it fires no
                // event.
                app.task.PendingNoticeTask task = new app.task.PendingNoticeTask("Location Reinit", null, true, false);
                app.task.TaskManager.getInstanceForActivity(owner.getHostActivity()).addTask(task);
                break;
            }
        }
    }
}
