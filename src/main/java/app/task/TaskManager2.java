/*
 * Keeps one shared manager that sorts app tasks into three queues by priority. Each queue is
 * drained by a QueueTaskRunner on the controller's thread pool, started only when that queue's
 * running flag is clear. HIGH tasks skip the queues and run at once on a MultiModeTask.
 * executeTask does the actual work for specific task types: EPG checks, notification updates,
 * downloads and starting a recording. The manager also listens to the controller, and when a task
 * completes it runs that task's follow-up step, either on an activity's UI thread or directly with
 * the stored context.
 */
package app.task;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Environment;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import app.database.DatabaseHelper;
import app.epg2.AppController;
import app.epg2.EpgManager;
import app.locations.MultiModeTask;
import app.logging.Logger2;
import app.model2.Bouquet;
import app.model2.EpgEvent2;
import app.model2.Service2;
import app.ui.TimeshiftDownloader;
import app.ui.TvHelper;
import app.ui.ProfilePreferences;

import de.zenrotec.dreamepg.MainActivityTV;
import de.zenrotec.dreamepg.RecordingService;
import de.zenrotec.dreamepg.TVVideoActivity;
import de.zenrotec.dvbc.tv.player.R;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public final class TaskManager2 implements PropertyChangeListener {
   /**
    * Created lazily by getInstance or getInstanceForContext, and each of these calls repoints its
    * activity or context.
    */
   public static TaskManager2 instance;
   /**
    * Cached on first use by whichever static helper needs it, then shared by all of them.
    */
   public static NotificationManager notificationManager = null;
   /**
    * Set only by the Activity constructor and by getInstance. While it is non-null, propertyChange
    * prefers it over the context.
    */
   public Activity activity;
   public Context context;
   /**
    * Main queue, holding NORMAL, NORMAL_BEFORE, BACKGROUND and any other priority that addTask
    * does not route elsewhere. It is drained by a mode-3 runner.
    */
   public final CopyOnWriteArrayList<AppTask> tasks = new CopyOnWriteArrayList<>();
   /**
    * Holds BACKGROUND_MOVE tasks such as downloads and recordings, drained by a mode-1 runner.
    */
   public final CopyOnWriteArrayList<AppTask> moveTasks = new CopyOnWriteArrayList<>();
   /**
    * Holds BACKGROUND_CUSTOM tasks, drained by a mode-0 runner.
    */
   public final CopyOnWriteArrayList<AppTask> customTasks = new CopyOnWriteArrayList<>();
   public final CopyOnWriteArrayList<AppTask> pendingTasks = new CopyOnWriteArrayList<>();
   /**
    * Each flag is set before its runner starts and cleared by the matching stopProcessing method.
    * While a flag is set, adding a task only appends it to the queue.
    */
   public boolean tasksRunning = false;
   public boolean moveTasksRunning = false;
   public boolean customTasksRunning = false;
   /**
    * Incremented before each DirectoryMoveTask download, so each download gets its own
    * notification id; the first one is 1.
    */
   public static int notificationId;
   /**
    * Counts EPG download attempts in this process. From the fifth attempt on, the day is recorded
    * even when no events came back.
    */
   public static int epgDownloadCount = 0;

   public TaskManager2(Activity activity) {
      this.activity = activity;
      this.context = activity;
      // Registers with the controller so propertyChange receives task-completion events.
      AppController.getInstanceWithContext(activity).addListenerUnique(this);
   }

   public TaskManager2(Context context) {
      this.context = context;
      AppController.getInstanceWithContext(context).addListenerUnique(this);
   }

   /**
    * Runs one task synchronously by testing its type in a fixed order, and the first matching
    * branch ends the call. Results are reported through task.succeeded and task.detail. Any
    * exception is logged with the task name and not rethrown, so callers never see a failure.
    */
   public static void executeTask(AppTask task, Context context, Activity activity) {
      Logger2.log(new StringBuilder("Executing task: "), task.name, false, false, false);
      String name = task.name;
      // Prefers the activity as the context and falls back to the passed context only when
      // activity is null.
      Context taskContext = activity;
      try {
         if (activity == null) {
            taskContext = context;
         }

         // Always downloads EPG first. Only when the task's enabled flag is false does it then
         // scan each bouquet for services missing current or next events.
         if (task instanceof EpgCheckTask) {
            downloadEpgData(taskContext);
            List bouquets = AppController.getInstanceWithContext(taskContext).getBouquets();
            if (!((EpgCheckTask) task).enabled) {
               boolean favoritesOnly = ProfilePreferences.getInstanceFor(taskContext).getBoolean2("refresh_epg_favs", false);
               for (Bouquet bouquet : (List<Bouquet>) bouquets) {
                  // With "refresh_epg_favs" on, only the bouquet with the id "Favoriten" is checked.
                  if (favoritesOnly && !"Favoriten".equals(bouquet.id)) {
                     continue;
                  }

                  Cursor cursor = null;
                  try {
                     // Reads each row through the title, nextevent_title and serviceref columns.
                     cursor = AppController.getInstanceWithContext(taskContext).database.getEpgOverview(new Date(), bouquet);
                     if (cursor != null) {
                        // Collect the services that have no current or no next event
                        Set<String> missingServices = new LinkedHashSet<>();
                        // On an empty cursor isAfterLast is already true, so the loop body never
                        // runs.
                        cursor.moveToFirst();
                        int titleIndex = cursor.getColumnIndex("title");
                        int nextTitleIndex = cursor.getColumnIndex("nextevent_title");
                        int serviceRefIndex = cursor.getColumnIndex("serviceref");
                        while (!cursor.isAfterLast()) {
                           String title = cursor.getString(titleIndex);
                           String nextTitle = cursor.getString(nextTitleIndex);
                           // A null or empty title on either side counts as missing. For example,
                           // a row with a current title but no next title is still reported.
                           if (title == null || nextTitle == null || title.length() == 0 || nextTitle.length() == 0) {
                              missingServices.add(cursor.getString(serviceRefIndex));
                           }
                           cursor.moveToNext();
                        }
                        cursor.moveToFirst();
                        // The set drops repeated service refs within this bouquet, so each service
                        // gets one MISSING_EPG event per bouquet scanned.
                        for (String serviceRef : missingServices) {
                           AppController.getInstance().runDeferred(serviceRef, "MISSING_EPG");
                        }
                     }
                  } finally {
                     // Closes the cursor even when reading throws.
                     if (cursor != null) {
                        cursor.close();
                     }
                  }
               }
            }
            return;
         }

         // An IndexedTask only closes the notification whose id equals its index.
         if (task instanceof IndexedTask) {
            cancelNotification(((IndexedTask) task).index, taskContext);
            return;
         }

         // succeeded is true when nothing needed fetching: refresh_epg is off, the video activity
         // is visible, or updates are suspended. It is false after an event-list update has been
         // requested.
         if (task instanceof StationTask) {
            Service2 service = ((StationTask) task).station;
            if (!ProfilePreferences.getInstanceFor(taskContext).getBoolean2("refresh_epg", true)) {
               task.succeeded = true;
               return;
            }
            if (!TVVideoActivity.activityVisible) {
               if (AppController.getInstanceWithContext(taskContext).updatesSuspended) {
                  task.succeeded = true;
                  return;
               }
               // Requests the event list for this one service under the task's name.
               TvHelper.updateEventListForService(name, service, taskContext);
               task.succeeded = false;
               return;
            }
            task.succeeded = true;
            return;
         }

         // Records today's date and an OK status. The remaining finish steps live in the task's
         // own notifyDataUpdated.
         if (task instanceof DataUpdateFinishedTask) {
            ProfilePreferences.getInstanceFor(taskContext).putString("updateStatusEnd", DatabaseHelper.getDateOnlyFormat().format(new Date()));
            ProfilePreferences.getInstanceFor(taskContext).putString("updateStatus", "OK");
            return;
         }

         if (task instanceof TaggedNotificationTask) {
            try {
               ProfilePreferences.getInstanceFor(taskContext).putString("updateStatus", ((TaggedNotificationTask) task).tag);
               NotificationCompat.Builder builder = ((TaggedNotificationTask) task).builder;
               // The task's id is used as the position on a 100-step bar, e.g. an id of 40 shows
               // the bar at 40.
               builder.setProgress(100, ((TaggedNotificationTask) task).id, false);
               builder.setContentText(((TaggedNotificationTask) task).tag);
               if (notificationManager == null) {
                  notificationManager = (NotificationManager) taskContext.getSystemService("notification");
               }
               // The fixed id 1000 means every tagged update replaces the same notification.
               notificationManager.notify(1000, builder.build());
            } catch (Exception e) {
            }
            return;
         }

         // Wake locks are held for the whole download and released in the finally block, even on
         // failure.
         if (task instanceof DirectoryMoveTask) {
            AppController.getInstanceWithContext(taskContext).acquireWakeLocks(taskContext, true, true);
            try {
               int id = notificationId + 1;
               notificationId = id;
               DirectoryMoveTask downloadTask = (DirectoryMoveTask) task;
               String url = downloadTask.title;
               // Shows only the part after the last slash, e.g. "dir/sub/rec.ts" gives "rec.ts". A
               // title without a slash, or a null one, is used as is.
               String fileName = url != null && url.contains("/") ? url.substring(url.lastIndexOf("/") + 1) : url;
               String title = context.getString(R.string.downloading_file);
               NotificationCompat.Builder builder = showDownloadNotification(taskContext, id, title, fileName);
               // The download result becomes succeeded, and the downloader's last error becomes
               // detail whether or not it failed.
               boolean downloaded = task.succeeded = new TimeshiftDownloader().startTimeshift(taskContext, downloadTask.title, downloadTask.path, downloadTask.name4);
               task.detail = TimeshiftDownloader.lastError;
               // The icon and message reflect the result, and a failure message appends the last
               // error text.
               int icon = downloaded ? R.drawable.ic_download_done : R.drawable.ic_close;
               String message = taskContext.getString(R.string.download_ok_title) + ": " + downloadTask.title;
               if (!task.succeeded) {
                  message = taskContext.getString(R.string.download_failed_title) + ": " + downloadTask.title + " - " + TimeshiftDownloader.lastError;
               }
               String text = downloadTask.title;
               try {
                  // Clearing the progress bar and reusing the same id turns the progress
                  // notification into a result notification that can be dismissed.
                  builder.setProgress(0, 0, false);
                  builder.setContentTitle(message).setContentText(text);
                  builder.setSmallIcon(icon);
                  builder.setTicker(message);
                  builder.setContentIntent(null);
                  builder.setAutoCancel(true);
                  notificationManager.notify(id, builder.build());
               } catch (Exception e) {
                  // The result stays shown; only a progress notification that could not be
                  // replaced is removed.
                  cancelNotification(id, taskContext);
               }
            } finally {
               AppController.getInstanceWithContext(taskContext).releaseWakeLocks();
            }
            return;
         }

         // Starts the recording service only when it is not already running. If it is running, the
         // task fails instead of starting a second recording.
         if (task instanceof RecordToFileTask) {
            AppController.getInstanceWithContext(taskContext);
            String serviceClassName = RecordingService.class.getName();
            boolean serviceRunning = false;
            try {
               // Scans the running services for the service class name. If the lookup throws, the
               // service is treated as not running.
               for (ActivityManager.RunningServiceInfo info : ((ActivityManager) taskContext.getSystemService("activity")).getRunningServices(Integer.MAX_VALUE)) {
                  if (serviceClassName.equals(info.service.getClassName())) {
                     serviceRunning = true;
                     break;
                  }
               }
            } catch (Exception e) {
               serviceRunning = false;
            }

            if (!serviceRunning) {
               AppController.log("Record: RecordToFileTaskPlayer starting service", false, false, false);
               RecordToFileTask recordTask = (RecordToFileTask) task;
               Intent intent = new Intent(taskContext, RecordingService.class);
               intent.putExtra("TIMER_ID", recordTask.timer.getLabel());
               intent.putExtra("FILENAME", recordTask.fileName);
               // The value "Downloads" maps to the public downloads directory. Any other value is
               // used as a path with a trailing slash added, e.g. "/sdcard/rec" becomes
               // "/sdcard/rec/".
               String directory = ProfilePreferences.getInstance().getString2("download_location", "Downloads");
               if ("Downloads".equals(directory)) {
                  directory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
               }
               intent.putExtra("DIRECTORY", !directory.endsWith("/") ? directory.concat("/") : directory);
               intent.putExtra("URI", recordTask.url);
               // From API 26 on, a service started this way must be started as a foreground
               // service.
               if (Build.VERSION.SDK_INT >= 26) {
                  taskContext.startForegroundService(intent);
               } else {
                  taskContext.startService(intent);
               }
               task.succeeded = true;
               return;
            }
            // Reached only when the service was already running.
            task.succeeded = false;
         }
      } catch (Exception e) {
         // Also catches failures from every branch above, so a broken task only leaves a log
         // entry.
         Logger2.logException(e, new StringBuilder("Executing task failed: ").append(name).append(" Exception: "), false, false, false);
      }
   }

   /**
    * Routes a task into a queue, a direct run or the main queue, depending on its priority. A task
    * whose name matches one already in the main queue is dropped, even when it would go to another
    * queue.
    */
   public final void addTask(AppTask task) {
      CopyOnWriteArrayList tasks = this.tasks;
      try {
         for (Object queued : tasks) {
            if (((AppTask) queued).name.equals(task.name)) {
               return;
            }
         }

         TaskPriority priority = task.priority;
         // REALTIME tasks are never queued here. The call only kicks the main queue and returns.
         if (TaskPriority.REALTIME.equals(priority)) {
            AppController.log("ERROR: TaskManagerPlayer: Use executeRealTimeTask", false, false, false);
            this.processTasks();
            return;
         }

         // HIGH tasks bypass every queue and run right away on the thread pool.
         if (TaskPriority.HIGH.equals(priority)) {
            (new MultiModeTask(this, task, 0)).executeOnExecutor(AppController.getInstanceWithContext(this.context).getThreadPool(0), new Void[0]);
            return;
         }

         if (TaskPriority.BACKGROUND_MOVE.equals(priority)) {
            CopyOnWriteArrayList moveTasks = this.moveTasks;
            moveTasks.add(task);
            // A runner is started only when none is marked running. Otherwise the task waits until
            // the active runner finishes and stopProcessingMoveTasks starts a new one for the
            // non-empty queue.
            if (!this.moveTasksRunning && moveTasks.size() > 0) {
               this.moveTasksRunning = true;
               AppController.log("TaskManagerPlayer: Start processing background move tasks", false, false, false);
               (new QueueTaskRunner(this, 1)).executeOnExecutor(AppController.getInstanceWithContext(this.context).getThreadPool(0), new Void[0]);
            }
            return;
         }

         if (TaskPriority.BACKGROUND_CUSTOM.equals(priority)) {
            AppController.log("TaskManagerPlayer: Executing background custom task " + task.name, false, false, false);
            CopyOnWriteArrayList customTasks = this.customTasks;
            customTasks.add(task);
            if (!this.customTasksRunning && customTasks.size() > 0) {
               this.customTasksRunning = true;
               AppController.log("TaskManagerPlayer: Start processing background custom tasks", false, false, false);
               (new QueueTaskRunner(this, 0)).executeOnExecutor(AppController.getInstanceWithContext(this.context).getThreadPool(0), new Void[0]);
            }
            return;
         }

         // BACKGROUND tasks go to the end of the queue and NORMAL_BEFORE tasks to the front.
         if (TaskPriority.BACKGROUND.equals(priority)) {
            tasks.add(task);
         } else if (TaskPriority.NORMAL_BEFORE.equals(priority)) {
            tasks.add(0, task);
         } else {
            // Normal tasks are queued before the first task of another priority
            boolean inserted = false;
            // Any non-NORMAL task stops the scan, including a NORMAL_BEFORE task at the front. For
            // example, [N1, N2, B1] plus N3 gives [N1, N2, N3, B1], and [NB, N1] plus N gives [N,
            // NB, N1]. On an empty queue the loop does not run.
            for (int position = 0; position < tasks.size(); position++) {
               if (tasks.size() > position && !TaskPriority.NORMAL.equals(((AppTask) tasks.get(position)).priority)) {
                  tasks.add(position, task);
                  inserted = true;
                  break;
               }
            }

            // With only NORMAL tasks queued, or none at all, the task is appended.
            if (!inserted) {
               tasks.add(task);
            }
         }

         // Starts the main runner if it is idle.
         this.processTasks();
      } catch (Exception e) {
         // A failure here is only logged, and the task may not have been queued.
         AppController.log("Exception adding tasks", false, false, false);
      }
   }

   /**
    * Empties only the main queue and clears its flag, leaving the move and custom queues
    * untouched. It then posts DATA_UPDATE_FINISHED as if the update had ended.
    */
   public final void cancelAll() {
      AppController.log("TaskManagerPlayer: Cancelling all", false, false, false);
      this.tasks.clear();
      this.tasksRunning = false;
      AppController.getInstanceWithContext(this.context).runDeferred((Object) null, "DATA_UPDATE_FINISHED");
   }

   /**
    * Any failure, including a missing notification service, is swallowed.
    */
   public static void cancelNotification(int id, Context context) {
      AppController.log("Closing notification", false, false, false);

      try {
         if (notificationManager == null) {
            notificationManager = (NotificationManager) context.getSystemService("notification");
         }

         if (notificationManager != null) {
            AppController.log("Closing notification ID " + id, false, false, false);
            notificationManager.cancel(id);
         }
      } catch (Exception e) {
      }
   }

   /**
    * Deletes old EPG rows on every call, even when download_epg is off. It then downloads events
    * unless today's download was already recorded, matches them to local services by channel name
    * and saves them. A start and a stop notification task are queued around the work through
    * TaskManager.
    */
   public static void downloadEpgData(Context context) {
      AppController.log("EPG: downloadEPGData", false, false, false);
      boolean downloadEpg = ProfilePreferences.getInstanceFor(context).getBoolean2("download_epg", true);
      AppController.getInstanceWithContext(context).database.deleteOldEpgData();
      if (downloadEpg) {
         // initialized stays true for the whole download and is reset in the finally block, even
         // when the download throws.
         AppController.initialized = true;

         try {
            EpgManager.getInstance(context).stopped = true;
            ++epgDownloadCount;
            DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
            String lastDownload = ProfilePreferences.getInstanceFor(context).getString2("last_epg_download", "");
            AppController.log("EPG: lastDownload was " + lastDownload, false, false, false);
            // Compares the stored day with today in yyyyMMdd form. An empty stored value always
            // leads to a download.
            if (lastDownload.length() != 0 && dateFormat.format(new Date()).equals(lastDownload)) {
               AppController.log("EPG: Skipping as already up to date", false, false, false);
            } else {
               TaskManager.getInstanceForContext(context).addTask(new StringTask("Start Notification " + (new Date()).getTime(), context.getString(R.string.update_epg)));
               AppController.log("EPG: Downloading EPG", false, false, false);
               ArrayList events = EpgManager.getInstance(context).downloadEpg();
               if (events != null) {
                  // Events are grouped by the channel name they arrived with. Each key is then
                  // matched by channel name to local services.
                  HashMap eventsByService = new HashMap();
                  // Groups the events under the service name each event carries.
                  for (EpgEvent2 event : (ArrayList<EpgEvent2>) events) {
                     if (!eventsByService.containsKey(event.getServiceName())) {
                        eventsByService.put(event.getServiceName(), new ArrayList());
                     }
                     ((List) eventsByService.get(event.getServiceName())).add(event);
                  }

                  // sortIndex runs across all groups and services in HashMap iteration order, so
                  // the numbers are unique per call but the group order is unspecified.
                  int sortIndex = 0;
                  for (Object item : eventsByService.entrySet()) {
                     Map.Entry entry = (Map.Entry) item;
                     for (Service2 service : (ArrayList<Service2>) getServicesByName((String) entry.getKey())) {
                        List serviceEvents = (List) entry.getValue();
                        for (EpgEvent2 event : (List<EpgEvent2>) serviceEvents) {
                           // When several services match one name, the same event objects are
                           // overwritten and saved once per service, and they get new sort indices
                           // each time.
                           event.setServiceRef(AppController.getInstanceWithContext(context).getServiceIdByName(service.path));
                           event.setPath(service.path);
                           event.sortIndex = String.valueOf(sortIndex);
                           sortIndex++;
                        }

                        AppController.getInstanceWithContext(context).database.saveEvents(serviceEvents, service, ProfilePreferences.getInstanceFor(context).getActiveProfileIfOther(), false, false, true, false);
                     }
                  }

                  TaskManager.getInstanceForContext(context).addTask(new SimpleTask("Stop Notification " + (new Date()).getTime()));
                  AppController.getInstanceWithContext(context).runDeferred((Object) null, "REFRESH_ALL_ROWS");
               }

               // The day is recorded when events arrived. After five attempts in this process it
               // is recorded even without events, so an empty source is not retried on every call.
               if (events != null && events.size() > 0 || epgDownloadCount >= 5) {
                  AppController.log("EPG: Saving last EPG, found: " + (events != null ? (Object) Integer.valueOf(events.size()) : "null"), false, false, false);
                  ProfilePreferences.getInstanceFor(context).putString("last_epg_download", dateFormat.format(new Date()));
                  ProfilePreferences.getInstanceFor(context).putString("LAST_EPG_SYNC", "");
               }
            }
         } finally {
            AppController.log("EPG: Finished", false, false, false);
            AppController.initialized = false;
         }
      }
   }

   /**
    * Lazily creates the shared instance and points it at the given activity on every call.
    */
   public static TaskManager2 getInstance(Activity activity) {
      if (instance == null) {
         instance = new TaskManager2(activity);
      }

      TaskManager2 manager = instance;
      manager.activity = activity;
      return manager;
   }

   /**
    * Replaces only the context. An activity set earlier stays in place and still takes precedence
    * in propertyChange.
    */
   public static TaskManager2 getInstanceForContext(Context context) {
      if (instance == null) {
         instance = new TaskManager2(context);
      }

      TaskManager2 manager = instance;
      manager.context = context;
      return manager;
   }

   /**
    * Returns the services from getAllEvents whose path normalizes to the same string as name,
    * keeping one service per distinct path. The list is empty when nothing matches.
    */
   public static ArrayList getServicesByName(String name) {
      ArrayList services = AppController.getInstance().getAllEvents();
      ArrayList result = new ArrayList();

      for (Service2 service : (ArrayList<Service2>) services) {
         if (AppController.normalizeName(service.path, false, false).equals(AppController.normalizeName(name, false, false))) {
            boolean alreadyAdded = false;
            for (Service2 added : (ArrayList<Service2>) result) {
               if (added.path.equals(service.path)) {
                  alreadyAdded = true;
                  break;
               }
            }

            if (!alreadyAdded) {
               result.add(service);
            }
         }
      }

      return result;
   }

   /** A queue's runner has finished: a task added meanwhile starts a new one. */
   public final void stopProcessing() {
      // The flag is cleared first so that processTasks can start a new runner if tasks remain.
      this.tasksRunning = false;
      this.processTasks();
   }

   /**
    * Called when the move runner ends. If tasks are still queued, a fresh mode-1 runner starts at
    * once.
    */
   public final void stopProcessingMoveTasks() {
      this.moveTasksRunning = false;
      if (!this.moveTasks.isEmpty()) {
         this.moveTasksRunning = true;
         (new QueueTaskRunner(this, 1)).executeOnExecutor(AppController.getInstanceWithContext(this.context).getThreadPool(0), new Void[0]);
      }
   }

   /**
    * Same restart rule as for move tasks, using a mode-0 runner for the custom queue.
    */
   public final void stopProcessingCustomTasks() {
      this.customTasksRunning = false;
      if (!this.customTasks.isEmpty()) {
         this.customTasksRunning = true;
         (new QueueTaskRunner(this, 0)).executeOnExecutor(AppController.getInstanceWithContext(this.context).getThreadPool(0), new Void[0]);
      }
   }

   public final void stopProcessingSnackbar() {
   }

   /**
    * Setting the flag before starting the runner keeps a nested call from starting a second
    * runner.
    */
   public final void processTasks() {
      if (!this.tasksRunning && this.tasks.size() > 0) {
         this.tasksRunning = true;
         AppController.log("TaskManagerPlayer: Start processing tasks", false, false, false);
         (new QueueTaskRunner(this, 3)).executeOnExecutor(AppController.getInstanceWithContext(this.context).getThreadPool(0), new Void[0]);
      }
   }

   /**
    * Posts a download notification at 0 of 100 under the given id and returns its builder, so the
    * caller can update the same notification later. It returns null on any failure.
    */
   public static NotificationCompat.Builder showDownloadNotification(Context context, int id, String title, String text) {
      try {
         if (notificationManager == null) {
            notificationManager = (NotificationManager) context.getSystemService("notification");
         }

         NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "default");
         builder.setContentTitle(title).setContentText(text).setSmallIcon(R.drawable.ic_notify_download);
         builder.setTicker(title);
         builder.setAutoCancel(false);
         // Tapping the notification opens MainActivityTV with the DOWNLOAD action and the
         // notification id.
         Intent intent = new Intent(context, MainActivityTV.class);
         intent.putExtra("DOWNLOAD", true);
         intent.putExtra("ID", id);
         intent.putExtra("INTENTID", DatabaseHelper.getSqlDateFormat().format(new Date()));
         intent.setAction("DOWNLOAD");
         TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
         stackBuilder.addParentStack(MainActivityTV.class);
         stackBuilder.addNextIntent(intent);
         int flags;
         if (Build.VERSION.SDK_INT >= 31) {
            flags = 201326592;
         } else {
            flags = 134217728;
         }

         builder.setContentIntent(stackBuilder.getPendingIntent(0, flags));
         builder.setProgress(100, 0, false);
         // The builder is returned only after the first notify succeeds.
         notificationManager.notify(id, builder.build());
         return builder;
      } catch (Exception e) {
         AppController.logException("Exception startNotification", e);
         return null;
      }
   }

   @Override
   public final void propertyChange(PropertyChangeEvent event) {
      // Reacts only to TASK_COMPLETED_DO_AFTER and ignores every other property name.
      if ("TASK_COMPLETED_DO_AFTER".equals(event.getPropertyName())) {
         AppTask task = (AppTask) event.getNewValue();
         Activity activity = this.activity;
         if (activity != null) {
            // execute runs later on the UI thread, not before this method returns.
            activity.runOnUiThread(() -> task.execute(activity));
         } else {
            Context context = this.context;
            if (context != null) {
               // Without an activity, the follow-up runs on the calling thread. With neither an
               // activity nor a context set, nothing runs.
               task.notifyDataUpdated(context);
            }
         }
      }
   }
}
