/*
 * Runs one of ten background jobs chosen by the constructor through taskType: loading bouquets
 * (0), HbbTV rows (1), a list cursor (2), picons (3), a search cursor (4), a single TaskManager
 * task (5), one parallel child task (6), the parallel task queue (7), a single TaskManager2 task
 * (8) and device discovery (9). The untyped fields source, target and result hold a different
 * object per type, so each method casts them by taskType. doInBackground sends types 3 and 9 to
 * runPiconUpdate and the rest to runDataLoad. onPostExecute sends 3 and 9 to dismissDialog and the
 * rest through finishTask to applyResult.
 */
package app.locations;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.StrictMode;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import app.database.DatabaseHelper;
import app.dialogs.PiconUpdateDialog;
import app.epg.list.BaseListListener;
import app.epg.single.CursorListAdapter;
import app.epg2.AppController;
import app.epg2.DreamEpgConnection;
import app.imports.DreamFragment;
import app.logging.Logger2;
import app.model2.Bouquet;
import app.model2.Service2;
import app.search.SearchRequestAdapter;
import app.setup.DeviceSearchFragment;
import app.task.AppTask;
import app.task.HbbTvUpdateTask;
import app.task.TaskManager;
import app.task.TaskManager2;
import app.ui.ProfilePreferences;

import de.zenrotec.dvbc.tv.player.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public final class MultiModeTask extends AsyncTask {
    /**
     * Per type: the adapter for 0, 1 and 4, the query string for 2, the activity for 3 and 6, the
     * AppTask for 5 and 8, the running-child list for 7 and the discovering fragment for 9.
     */
    public final Object source;
    /**
     * Filled in the background for 0, 1, 2, 4 and 9; preset in the constructor as the progress
     * dialog for 3, the completed-task list for 5, 7 and 8, and the parent queue task for 6.
     */
    public Object result;
    /**
     * Per type: the context for 0 and 4 (weakly referenced for 1), the list adapter for 2, the
     * picon dialog for 3, the manager for 5, 7 and 8, the AppTask for 6 and the fragment to reset
     * for 9.
     */
    public final Object target;
    // Selects which of the combined task behaviours this instance runs.
    public int taskType;

    public MultiModeTask(SelectItemAdapter selectItemAdapter, Context context) {
        this.taskType = 0;
        this.target = context;
        this.source = selectItemAdapter;
    }

    // Overloads with a trailing extra argument ignore it and delegate.
    public MultiModeTask(SelectItemAdapter selectItemAdapter, Context context, int ignored) {
        this(selectItemAdapter, context);
    }

    /**
     * Only this type keeps the context behind a WeakReference, so case 1 calls get() on target
     * before each use.
     */
    public MultiModeTask(HbbtvRowAdapter hbbtvRowAdapter, Context context) {
        this.result = null;
        this.target = new WeakReference(context);
        this.source = hbbtvRowAdapter;
        this.taskType = 1;
    }

    public MultiModeTask(HbbtvRowAdapter hbbtvRowAdapter, Context context, int ignored) {
        this(hbbtvRowAdapter, context);
    }

    public MultiModeTask(CursorListAdapter cursorListAdapter, String str) {
        this.taskType = 2;
        this.target = cursorListAdapter;
        this.source = str;
    }

    public MultiModeTask(CursorListAdapter cursorListAdapter, boolean ignored, String str) {
        this(cursorListAdapter, str);
    }

    public MultiModeTask(Activity activity, PiconUpdateDialog piconUpdateDialog, ProgressDialog progressDialog) {
        this.taskType = 3;
        this.target = piconUpdateDialog;
        this.source = activity;
        this.result = progressDialog;
    }

    public MultiModeTask(SearchRequestAdapter searchRequestAdapter, Context context) {
        this.taskType = 4;
        this.target = context;
        this.source = searchRequestAdapter;
    }

    public MultiModeTask(SearchRequestAdapter searchRequestAdapter, Context context, int ignored, int ignoredToo) {
        this(searchRequestAdapter, context);
    }

    public MultiModeTask(TaskManager taskManager, AppTask appTask) {
        this.taskType = 5;
        this.result = new ArrayList();
        this.target = taskManager;
        this.source = appTask;
    }

    public MultiModeTask(TaskManager taskManager, AppTask appTask, int ignored) {
        this(taskManager, appTask);
    }

    /**
     * Child of a type 7 queue task: the parent is kept in result so applyResult can remove this
     * child from the parent's running list and record its task as completed.
     */
    public MultiModeTask(MultiModeTask multiModeTask, AppTask appTask, Activity activity) {
        this.taskType = 6;
        this.target = appTask;
        this.source = activity;
        this.result = multiModeTask;
    }

    public MultiModeTask(MultiModeTask multiModeTask, AppTask appTask, Activity activity, int ignored) {
        this(multiModeTask, appTask, activity);
    }

    /**
     * source starts as a CopyOnWriteArrayList of running children because children remove
     * themselves from it on the UI thread while runDataLoad polls its size on the worker thread.
     */
    public MultiModeTask(TaskManager taskManager) {
        this.taskType = 7;
        this.result = new ArrayList();
        this.source = new CopyOnWriteArrayList();
        this.target = taskManager;
    }

    public MultiModeTask(TaskManager taskManager, int ignored) {
        this(taskManager);
    }

    public MultiModeTask(TaskManager2 taskManager2, AppTask appTask) {
        this.taskType = 8;
        this.result = new ArrayList();
        this.target = taskManager2;
        this.source = appTask;
    }

    public MultiModeTask(TaskManager2 taskManager2, AppTask appTask, int ignored) {
        this(taskManager2, appTask);
    }

    /**
     * Both fragment arguments are kept: discovery runs on source, while dismissDialog resets
     * target.
     */
    public MultiModeTask(DeviceSearchFragment searchingFragment, DeviceSearchFragment deviceSearchFragment) {
        this.taskType = 9;
        this.source = searchingFragment;
        this.target = deviceSearchFragment;
    }

    /**
     * Worker-thread half of every type except 3 and 9; most cases store their outcome in result
     * for applyResult, while 6 and 7 act directly.
     */
    public final void runDataLoad() {
        int type = this.taskType;
        Object source = this.source;
        Object target = this.target;
        switch (type) {
            case 0: {
                this.result = AppController.getInstanceWithContext((Context) target).getBouquets();
                return;
            }
            case 1: {
                try {
                    // Enabled HbbTV rows in pos order; the cursor is kept as the result even when
                    // it is empty.
                    Cursor cursor = AppController.getInstanceWithContext((Context) ((WeakReference) target).get()).database.database.query("hbbtv", null, "enabled = 1", null, null, null, "pos ASC");
                    cursor.getCount();
                    this.result = cursor;
                    // An empty table triggers one refresh. Setting hbbtv_retry first means a later
                    // empty load returns here without queueing another HbbTvUpdateTask.
                    if (cursor.getCount() != 0 || ProfilePreferences.getInstanceFor((Context) ((WeakReference) target).get()).getBoolean2("hbbtv_retry", false)) {
                        return;
                    }
                    ProfilePreferences.getInstanceFor((Context) ((WeakReference) target).get()).putBoolean("hbbtv_retry", true);
                    ProfilePreferences.getInstanceFor((Context) ((WeakReference) target).get()).putString("last_hbbtv_update", "");
                    ProfilePreferences.getInstanceFor((Context) ((WeakReference) target).get()).putString("hbbtv_update", "");
                    TaskManager.getInstanceForContext((Context) ((WeakReference) target).get()).addTask(new HbbTvUpdateTask(false));
                    return;
                } catch (Exception ignored) {
                    return;
                }
            }
            case 2: {
                this.result = ((CursorListAdapter) target).queryCursor();
                return;
            }
            case 4: {
                this.result = ((SearchRequestAdapter) source).queryCursor();
                Cursor cursor = (Cursor) this.result;
                if (cursor != null) {
                    AppController.getInstanceWithContext((Context) target).runDeferred(Integer.valueOf(cursor.getCount()), "EPG_SEARCHREQUEST_COUNT");
                }
                return;
            }
            case 5: {
                AppTask appTask = (AppTask) source;
                TaskManager taskManager = (TaskManager) target;
                // The task runs synchronously on this worker thread and is recorded so applyResult
                // can run its after-steps on the UI thread.
                TaskManager.executeTask(appTask, taskManager.context, taskManager.activity, taskManager);
                ((List) this.result).add(appTask);
                return;
            }
            case 6: {
                AppController.log("Taskmanager: UpdateAsyncParallelInnerTask: Execute 1", false, false, false);
                AppTask appTask = (AppTask) target;
                Activity activity = (Activity) source;
                // No manager is passed and the activity fills both context arguments; completion
                // is reported by applyResult case 6.
                TaskManager.executeTask(appTask, activity, activity, null);
                AppController.log("Taskmanager: UpdateAsyncParallelInnerTask: Execute 2", false, false, false);
                return;
            }
            case 7: {
                // Drains the manager's parallel queue head-first. Each task starts as a type 6
                // child on thread pool 0, then this thread blocks until fewer than two children
                // are running, so at most two run at once. Example with queue A, B, C: A starts
                // with 1 running and no wait; B starts, 2 running, so it checks about once a
                // second until A or B finishes; then C starts.
                while (true) {
                    TaskManager taskManager = (TaskManager) target;
                    if (taskManager.parallelTasks.size() <= 0) {
                        return;
                    }
                    CopyOnWriteArrayList parallelTasks = taskManager.parallelTasks;
                    AppTask appTask = (AppTask) parallelTasks.get(0);
                    AsyncTask parallelInnerTask = new MultiModeTask(this, appTask, taskManager.activity);
                    List runningTasks = (List) source;
                    runningTasks.add(parallelInnerTask);
                    parallelInnerTask.executeOnExecutor(AppController.getInstanceWithContext(taskManager.activity).getThreadPool(0), new Void[0]);
                    // The size drops only when a child's applyResult removes it on the UI thread;
                    // InterruptedException is ignored, so the wait continues.
                    while (runningTasks.size() >= 2) {
                        AppController.log("Waiting for parallel task queue size " + runningTasks.size(), false, false, false);
                        try {
                            Thread.sleep(1000L);
                        } catch (InterruptedException ignored) {
                        }
                    }
                    // The started task leaves the queue only after the wait. It is found by name,
                    // and the first entry with that name is removed.
                    for (int index = 0; index < parallelTasks.size(); index++) {
                        if (((AppTask) parallelTasks.get(index)).name.equals(appTask.name)) {
                            parallelTasks.remove(index);
                            break;
                        }
                    }
                }
            }
            default: {
                AppTask appTask = (AppTask) source;
                TaskManager2 taskManager2 = (TaskManager2) target;
                // Type 8 mirrors case 5 with TaskManager2, whose executeTask takes no manager
                // argument.
                TaskManager2.executeTask(appTask, taskManager2.context, taskManager2.activity);
                ((List) this.result).add(appTask);
                return;
            }
        }
    }

    /**
     * Worker-thread half of types 3 and 9.
     */
    public final void runPiconUpdate() {
        int type = this.taskType;
        Object source = this.source;
        switch (type) {
            case 3: {
                Activity activity = (Activity) source;
                // Unless only_missingpicons is true (the default), stored picons are deleted
                // before the refresh.
                if (!ProfilePreferences.getInstanceFor(activity).getBoolean2("only_missingpicons", true)) {
                    AppController.getInstanceWithContext(activity).deletePicons();
                }
                AppController.getInstanceWithContext(activity).clearCaches();
                AppController appController = AppController.getInstanceWithContext(activity);
                // Caches are cleared either way, but nothing is fetched unless picons are enabled
                // and setup is complete.
                if (ProfilePreferences.getInstance().getBoolean2("check_usepicons", true) && ProfilePreferences.getInstance().getBoolean2("setup_complete", false)) {
                    ArrayList<Service2> services = new ArrayList<>();
                    List<Bouquet> bouquets;
                    // Legacy mode asks the connection for bouquets and permits everything under
                    // StrictMode when on the main thread; any exception falls back to the database
                    // bouquets.
                    if (appController.isLegacyVersion2()) {
                        try {
                            if (Looper.myLooper() == Looper.getMainLooper()) {
                                StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
                                AppController.log("Disabled strict mode", false, false, false);
                            }
                            bouquets = DreamEpgConnection.getInstance().getBouquets(appController.getContext(false), false);
                        } catch (Exception ignored) {
                            bouquets = AppController.getInstanceWithContext(appController.getContext(false)).database.getBouquets(0, true, false);
                        }
                    } else {
                        bouquets = AppController.getInstanceWithContext(appController.getContext(false)).database.getBouquets(0, true, false);
                    }
                    if (bouquets != null) {
                        for (Bouquet bouquet : bouquets) {
                            bouquet.getServices();
                            List<Service2> bouquetServices = bouquet.servicesWithoutMarker;
                            // Legacy mode reads unlimitedServices instead of
                            // servicesWithoutMarker. The contains() check keeps each service once,
                            // so a service shared by two bouquets is collected once.
                            if (appController.isLegacyVersion2()) {
                                bouquet.getServices();
                                bouquetServices = bouquet.unlimitedServices;
                            }
                            for (Service2 service : bouquetServices) {
                                if (!services.contains(service)) {
                                    services.add(service);
                                }
                            }
                        }
                        DatabaseHelper databaseHelper = appController.database;
                        Context context = databaseHelper.context;
                        try {
                            // The LinkedHashSet drops duplicate service refs while keeping their
                            // order, and its size is what the picon row count is compared with.
                            Set serviceIds = new LinkedHashSet();
                            for (Service2 service : services) {
                                serviceIds.add(service.getServiceRef());
                            }
                            String idList = DatabaseHelper.joinQuotedNames(new ArrayList(serviceIds));
                            Cursor picons = databaseHelper.database.query("picons", new String[]{"serviceid", "picon"},
                                    "serviceid IN(" + idList + ")", null, null, null, null);
                            try {
                                DreamEpgConnection.piconCount = 0;
                                // For 5 distinct refs and 3 matching picon rows, the missing
                                // picons are mapped and fetched; when the counts are equal, the
                                // whole fetch is skipped.
                                if (picons.getCount() != serviceIds.size()) {
                                    HashMap mapMissingPicons = DatabaseHelper.mapMissingPicons(picons, services);
                                    AppController.log("Picons: Get picons for services " + mapMissingPicons.size(), false, false, false);
                                    if (ProfilePreferences.getInstanceFor(context).getBoolean2("use_receiver", false)) {
                                        DreamEpgConnection.getInstance().updatePiconsFromReceiver(mapMissingPicons, context, mapMissingPicons.size(), databaseHelper);
                                    }
                                    // The picon query is repeated before downloading, so the
                                    // download map reflects rows present after the receiver step
                                    // rather than those from the first query.
                                    if (ProfilePreferences.getInstanceFor(context).getBoolean2("download_picons", true)) {
                                        picons.close();
                                        picons = databaseHelper.database.query("picons", new String[]{"serviceid", "picon"},
                                                "serviceid IN(" + idList + ")", null, null, null, null);
                                        HashMap mapMissingPicons2 = DatabaseHelper.mapMissingPicons(picons, services);
                                        mapMissingPicons2.size();
                                        DreamEpgConnection.getInstance().downloadPicons(mapMissingPicons2, context, mapMissingPicons2.size(), databaseHelper);
                                    }
                                    ProfilePreferences.getInstanceFor(context).putBoolean("maxPiconWidthUpdated", true);
                                }
                            } catch (Throwable e) {
                                if (picons != null) {
                                    picons.close();
                                }
                                throw e;
                            }
                            picons.close();
                        } catch (OutOfMemoryError e) {
                            AppController.log("OutOfMemory while loading picons", false, false, false);
                        } catch (Exception e) {
                            Logger2.logException(e, new StringBuilder("Exception while loading picons "), false, false, false);
                        }
                    }
                }
                return;
            }
            default: {
                DeviceSearchFragment deviceSearchFragment = (DeviceSearchFragment) source;
                // Type 9: discovery runs with the fragment's own activity, and the outcome is kept
                // in result.
                this.result = deviceSearchFragment.discoverDevices(10, deviceSearchFragment.getActivity());
                return;
            }
        }
    }

    /**
     * UI-thread half for every type except 3 and 9, reached through finishTask.
     */
    public final void applyResult() {
        int type = this.taskType;
        Object source = this.source;
        Object target = this.target;
        switch (type) {
            case 0: {
                SelectItemAdapter selectItemAdapter = (SelectItemAdapter) source;
                List bouquets = (List) this.result;
                // The adapter rows, entries and keys are all cleared. With a null list the adapter
                // stays empty; otherwise keys[i] is the title of entries[i].
                selectItemAdapter.clear();
                if (bouquets != null) {
                    ArrayList entries = selectItemAdapter.entries;
                    entries.clear();
                    ArrayList keys = selectItemAdapter.keys;
                    keys.clear();
                    for (Bouquet bouquet : (List<Bouquet>) bouquets) {
                        keys.add(bouquet.title);
                        entries.add(bouquet);
                    }
                    selectItemAdapter.addAll(keys);
                }
                selectItemAdapter.notifyDataSetChanged();
                return;
            }
            case 1: {
                HbbtvRowAdapter hbbtvRowAdapter = (HbbtvRowAdapter) source;
                Cursor cursor = (Cursor) this.result;
                if (cursor != null) {
                    try {
                        // Swap failures are ignored.
                        hbbtvRowAdapter.changeCursor(cursor);
                    } catch (Exception ignored) {
                    }
                }
                return;
            }
            case 2: {
                CursorListAdapter cursorListAdapter = (CursorListAdapter) target;
                Cursor cursor = (Cursor) this.result;
                if (cursor != null) {
                    try {
                        cursorListAdapter.changeCursor(cursor);
                    } catch (Exception ignored) {
                    }
                }
                // Notified even when no cursor came back.
                cursorListAdapter.notifyDataSetChanged();
                return;
            }
            case 4: {
                SearchRequestAdapter searchRequestAdapter = (SearchRequestAdapter) source;
                Cursor cursor = (Cursor) this.result;
                searchRequestAdapter.loadTask = null;
                if (cursor != null) {
                    searchRequestAdapter.changeCursor(cursor);
                    ListView listView = (ListView) searchRequestAdapter.listView;
                    int id = listView.getId();
                    String query = searchRequestAdapter.query;
                    // A scroll position stored for this list id and query is restored; a negative
                    // value means none is restored.
                    int storedPosition = DreamFragment.getStoredPosition(id, query);
                    if (storedPosition >= 0) {
                        listView.setSelectionFromTop(storedPosition, 0);
                    }
                    BaseListListener baseListListener = searchRequestAdapter.listener;
                    // The listener's empty-text view is used first and the adapter's own empty
                    // view is the fallback. A zero-row cursor shows the no-data message; otherwise
                    // the text is hidden.
                    TextView emptyText = baseListListener != null ? baseListListener.getEmptyTextView(searchRequestAdapter.viewId) : null;
                    if (emptyText == null && searchRequestAdapter.emptyView != null) {
                        emptyText = (TextView) searchRequestAdapter.emptyView.findViewById(R.id.textViewSearchRequestEmpty);
                    }
                    if (emptyText != null) {
                        if (cursor.getCount() == 0) {
                            emptyText.setText(searchRequestAdapter.context.getString(R.string.sr_nodata));
                            emptyText.setVisibility(View.VISIBLE);
                        } else {
                            emptyText.setVisibility(View.GONE);
                        }
                    }
                }
                return;
            }
            case 5: {
                TaskManager taskManager = (TaskManager) target;
                AppTask finishedTask = (AppTask) source;
                List<AppTask> completedTasks = (List) this.result;
                AppController.log("Taskmanager: Stopped high prio task " + finishedTask.name, false, false, false);
                // The list holds only the one task added in runDataLoad. It is executed with the
                // activity and notified with the context, and each step is skipped with a log line
                // when that reference is null.
                for (AppTask appTask : completedTasks) {
                    Activity activity = taskManager.activity;
                    if (activity != null) {
                        appTask.execute(activity);
                    } else {
                        AppController.log("ERROR: doAfterTask. activity is empty", false, false, false);
                    }
                    if (taskManager.context != null) {
                        appTask.notifyDataUpdated(taskManager.context);
                    } else {
                        AppController.log("ERROR: doAfterTask. context is empty", false, false, false);
                    }
                }
                return;
            }
            case 6: {
                // Runs on the UI thread after the child finishes. Removing itself from the
                // parent's running list releases the parent's wait loop, and the task joins the
                // parent's completed list.
                MultiModeTask parentTask = (MultiModeTask) this.result;
                AppTask appTask = (AppTask) target;
                AppController.log("Taskmanager: onParallelTaskCompleted", false, false, false);
                ((List) parentTask.source).remove(this);
                ((List) parentTask.result).add(appTask);
                TaskManager taskManager = (TaskManager) parentTask.target;
                Activity activity = taskManager.activity;
                if (activity != null) {
                    // The after-step is deferred through the controller for the activity, or for
                    // the manager's context when no activity is set.
                    AppController.getInstanceWithContext(activity).runDeferred(appTask, "TASK_COMPLETED_DO_AFTER");
                } else {
                    AppController.getInstanceWithContext(taskManager.context).runDeferred(appTask, "TASK_COMPLETED_DO_AFTER");
                }
                return;
            }
            case 7: {
                TaskManager taskManager = (TaskManager) target;
                AppController.log("Taskmanager: Stopped processing background parallel tasks", false, false, false);
                taskManager.parallelRunning = false;
                taskManager.startParallelTasks();
                return;
            }
            default: {
                TaskManager2 taskManager2 = (TaskManager2) target;
                AppTask finishedTask = (AppTask) source;
                List<AppTask> completedTasks = (List) this.result;
                AppController.log("TaskManagerPlayer: Stopped high prio task " + finishedTask.name, false, false, false);
                // Same after-steps as case 5, using TaskManager2's activity and context.
                for (AppTask appTask : completedTasks) {
                    Activity activity = taskManager2.activity;
                    if (activity != null) {
                        appTask.execute(activity);
                    } else {
                        AppController.log("ERROR: doAfterTask. activity is empty", false, false, false);
                    }
                    if (taskManager2.context != null) {
                        appTask.notifyDataUpdated(taskManager2.context);
                    } else {
                        AppController.log("ERROR: doAfterTask. context is empty", false, false, false);
                    }
                }
                return;
            }
        }
    }

    /**
     * Every type reaching here goes to applyResult; onPostExecute calls this only for types 0, 1,
     * 2 and 4 to 8.
     */
    public final void finishTask() {
        switch (this.taskType) {
            case 0:
            case 1:
            case 2:
            case 4:
            case 5:
            case 6:
            case 7:
            default:
                applyResult();
                return;
        }
    }

    @Override
    public final Object doInBackground(Object[] params) {
        // Types 3 and 9, and any other value, go to runPiconUpdate, whose default branch handles
        // device discovery.
        switch (this.taskType) {
            case 0:
            case 1:
            case 2:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
                runDataLoad();
                return null;
            case 3:
            default:
                runPiconUpdate();
                return null;
        }
    }

    /**
     * Completion step for types 3 and 9.
     */
    public final void dismissDialog() {
        int type = this.taskType;
        Object target = this.target;
        switch (type) {
            case 3: {
                // Both the progress dialog given to the constructor and the picon dialog's own one
                // are dismissed. Each failure is ignored, so the second dismissal still runs.
                try {
                    ((DialogInterface) this.result).dismiss();
                } catch (Exception ignored) {
                }
                Dialog dialog = ((PiconUpdateDialog) target).progressDialog;
                if (dialog != null) {
                    try {
                        dialog.dismiss();
                    } catch (Exception ignored) {
                    }
                }
                return;
            }
            default: {
                DeviceSearchFragment deviceSearchFragment = (DeviceSearchFragment) target;
                // Clears the fragment's task reference and discovering flag.
                deviceSearchFragment.task = null;
                deviceSearchFragment.discovering = false;
                return;
            }
        }
    }

    @Override
    public final void onPreExecute() {
        // Only types 3 and 9 reach the base onPreExecute.
        if (this.taskType != 0 && this.taskType != 1 && this.taskType != 2 && this.taskType != 4 && this.taskType != 5 && this.taskType != 6 && this.taskType != 7 && this.taskType != 8) {
            super.onPreExecute();
        }
    }

    @Override
    public final void onPostExecute(Object value) {
        int type = this.taskType;
        // Matches doInBackground's split: types that use runDataLoad finish through applyResult,
        // and the others through dismissDialog.
        if (type == 0 || type == 1 || type == 2 || type == 4 || type == 5 || type == 6 || type == 7 || type == 8) {
            finishTask();
            return;
        }
        dismissDialog();
    }
}
