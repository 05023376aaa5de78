/*
 * Deletes selected kinds of stored data on a background thread, then dismisses a progress dialog.
 * Nine boolean flags are fixed at construction, and each guards its own branch in doInBackground.
 * The branches run in a fixed order against the app-wide controller and its database helper. The
 * result is always null, and onPostExecute only closes the progress dialog.
 */
package app.dialogs;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;

import app.database.DatabaseHelper;
import app.epg2.AppController;

public final class DataDeleteTask extends AsyncTask<String, Integer, Boolean> {
  public final boolean resetEpg;
  public final boolean clearEpgCache;
  public final boolean clearMovies;
  public final boolean clearBouquets;
  public final boolean clearSearchHistory;
  public final boolean clearTimers;
  public final boolean clearProviders;
  public final boolean clearPicons;
  public final boolean clearLocationsDb;
  public final DialogInterface progressDialog;
  public final DataDeleteDialog owner;
  public final Activity activity;

  /**
   * Arguments map to flags by position, not by name: epgData sets clearEpgCache, statistics sets
   * resetEpg, marks sets clearBouquets, updates sets clearLocationsDb, timers sets clearTimers and
   * icons sets clearPicons.
   */
  public DataDeleteTask(Activity activity, DataDeleteDialog owner, ProgressDialog dialog, boolean epgData, boolean recordings, boolean statistics, boolean marks,
                        boolean updates, boolean searches, boolean timers, boolean providers, boolean icons) {
    this.owner = owner;
    this.activity = activity;
    this.progressDialog = dialog;
    this.clearEpgCache = epgData;
    this.clearMovies = recordings;
    this.resetEpg = statistics;
    this.clearBouquets = marks;
    this.clearLocationsDb = updates;
    this.clearSearchHistory = searches;
    this.clearTimers = timers;
    this.clearProviders = providers;
    this.clearPicons = icons;
  }

  @Override
  public Boolean doInBackground(final String... params) {
    // Picons are removed first, then the controller caches are cleared.
    if (this.resetEpg) {
      AppController.getInstanceWithContext(this.activity).deletePicons();
      AppController.getInstanceWithContext(this.activity).clearCaches();
    }
    // When set, this flag deletes all timers.
    if (this.clearEpgCache)
      AppController.getInstanceWithContext(this.activity).database.deleteAllTimers();
    if (this.clearMovies) {
      DatabaseHelper database = AppController.getInstanceWithContext(this.activity).database;
      // Marking the transaction successful before endTransaction commits the delete; without that
      // call SQLite rolls the transaction back.
      database.database.beginTransactionNonExclusive();
      database.database.delete("movies", null, null);
      database.database.setTransactionSuccessful();
      database.database.endTransaction();
    }
    // When set, this flag removes the EPG data. clearLocationsDb clears covers, and clearTimers
    // clears bouquets and services.
    if (this.clearBouquets)
      AppController.getInstanceWithContext(this.activity).database.deleteEpgData();
    if (this.clearLocationsDb)
      AppController.getInstanceWithContext(this.activity).database.clearCovers();
    if (this.clearSearchHistory) {
      DatabaseHelper database = AppController.getInstanceWithContext(this.activity).database;
      database.database.beginTransactionNonExclusive();
      database.database.delete("searchhistory", null, null);
      database.database.setTransactionSuccessful();
      database.database.endTransaction();
    }
    if (this.clearTimers)
      AppController.getInstanceWithContext(this.activity).database.clearBouquetsAndServices();
    if (this.clearProviders) {
      DatabaseHelper database = AppController.getInstanceWithContext(this.activity).database;
      database.database.beginTransactionNonExclusive();
      // Both provider tables are emptied inside one transaction, so the two deletes are committed
      // together.
      database.database.delete("provider", null, null);
      database.database.delete("provider_services", null, null);
      database.database.setTransactionSuccessful();
      database.database.endTransaction();
    }
    if (this.clearPicons) {
      // Stored locations are cleared first, and then the controller refreshes its locations,
      // called with a null argument.
      AppController.getInstanceWithContext(this.activity).database.clearLocations();
      AppController.getInstanceWithContext(this.activity).updateLocations(null);
    }
    return null;
  }

  @Override
  public void onPostExecute(Boolean result) {
    try {
      // Any exception from dismiss is swallowed, so finishing the task never throws.
      progressDialog.dismiss();
    } catch (Exception ignored) {
    }
  }

}
