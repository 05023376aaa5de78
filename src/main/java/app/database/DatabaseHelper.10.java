package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import autotimer.AutoTimer;
import app.epg2.AppController;
import app.model2.Bouquet;
import app.model2.EpgEvent2;
import app.model2.FileInfo;
import app.model2.Location;
import app.model2.Service2;
import app.ui.ProfilePreferences;
import util.DateFormatter;

/**
 * Across these methods pid 0 means no profile: queries match pid IS NULL, and writes leave the pid
 * column unset.
 */
public final class DatabaseHelper extends SQLiteOpenHelper {
  public static DateFormatter sqlDateFormatter = null;
  public static DateFormatter dateFormatter = null;
  public static DateFormatter timeFormatter = null;
  public static DateFormatter dayFormatter = null;
  public SQLiteDatabase database;
  public final Context context;

  public final Cursor queryTimers() {
    // end is compared as text, so this relies on stored dates having the same layout as
    // getSqlDateFormat output.
    String where = "disabled = 0  AND end < \"" +
            getSqlDateFormat().format(new Date()) + "\"";

    Context mContext = context;
    AppController.getInstanceWithContext(mContext);
    boolean dialogOpen = AppController.dialogOpen;
    String state = "state = 1";
    // With a dialog open, the disabled and end filters are dropped and only state = 1 is matched.
    if (dialogOpen)
      where = state;

    if (ProfilePreferences.getInstanceFor(mContext).getProfileIdIfOther() == 0)
      where = where + " AND pid IS NULL";
    else
      where = where + " AND pid = " + ProfilePreferences.getInstanceFor(mContext).getProfileIdIfOther();

    // Grouping by title,start collapses rows that share a title and start time.
    Cursor cursor = database.query("timer", null, where, null, "title,start", null, "start DESC");

    return cursor;
  }

  public final void saveLocations(int pid, List locations) {
    database.beginTransactionNonExclusive();
    // Every stored location is removed, whatever pid it belongs to. The list is then written with
    // _id 0..n-1.
    database.delete("locations", null, null);
    ArrayList<ContentValues> rows = new ArrayList<ContentValues>();
    int id = 0;
    for (Location location : (List<Location>) locations) {
      ContentValues contentValues = new ContentValues();
      contentValues.put("_id", id);
      // Locations are stored with a trailing slash
      String path = location.path;
      if (path != null && !path.endsWith("/"))
        location.path = location.path + "/";
      contentValues.put("title", location.path);
      contentValues.put("name", "");
      contentValues.put("enabled", location.enabled);
      if (pid != 0)
        contentValues.put("pid", pid);
      rows.add(contentValues);
      id++;
    }
    for (ContentValues contentValues : rows) {
      database.insert("locations", null, contentValues);
    }
    database.setTransactionSuccessful();
    database.endTransaction();
  }

  public final Cursor searchTimers(String text, boolean anywhere) {
    String now = getSqlDateFormat().format(new Date());
    String search = escapeQuotes(text);
    StringBuilder builder = new StringBuilder();
    // A search text starting with "Autotimer:" matches the autotimer column exactly, with every
    // occurrence of that prefix removed.
    if (search != null && search.startsWith("Autotimer:")) {
      builder.append("disabled = 0  AND end > \"");
      builder.append(now);
      builder.append("\"  AND autotimer=\"");
      builder.append(search.replace("Autotimer:", ""));
      builder.append("\" ");
    } else {
      String contains = " LIKE \"%" + search + "%\"";
      // With anywhere set, the text may occur at any position in the title; otherwise only titles
      // starting with it match.
      String condition = !anywhere ? " LIKE \"" + search + "%\"" : contains;
      builder.append("disabled = 0  AND end > \"");
      builder.append(now);
      builder.append("\"  AND (title");
      builder.append(condition);
      builder.append(" ");
      builder.append(")");
    }
    return database.query("timer", null, builder.toString(), null, null, null, "start");
  }

  public final ArrayList getServicesOfBouquet(int pid, boolean noProfile, String orderBy, Bouquet parent) {
    String str = parent.title;
    String selection = "bqid = " + parent.dbId;

    // noProfile skips the pid filter and returns the bouquet's services from every profile.
    if (!noProfile) {
      if (pid != 0)
        selection = selection + " AND pid = " + pid;
      else
        selection = selection + " AND pid IS NULL";
    }

    Cursor cursor = database.query("services", null, selection, null, null, null, orderBy);
    try
    {
      cursor.moveToFirst();
      ArrayList<Service2> services = new ArrayList<Service2>();
      while (!cursor.isAfterLast()) {
        Service2 service = new Service2();
        service.setPath(cursor.getString(cursor.getColumnIndex("servicename")));
        service.setServiceRef(cursor.getString(cursor.getColumnIndex("serviceref")));
        service.filePath = cursor.getString(cursor.getColumnIndex("epgurl"));
        service.ref = cursor.getString(cursor.getColumnIndex("piconurl"));
        service.number = cursor.getInt(cursor.getColumnIndex("pos"));
        service.subtitle = cursor.getString(cursor.getColumnIndex("svcid"));
        String str1 = cursor.getString(cursor.getColumnIndex("altserviceref"));
        // Reverses the double-to-single quote swap done when altserviceref is written.
        if (str1 != null)
          str1 = str1.replace("'", "\"");
        service.bouquetName = str1;
        // Rows without a service reference are left out. parent is still marked initialized, even
        // when the list is empty.
        if (service.getServiceRef() != null)
          services.add(service);
        cursor.moveToNext();
      }
      parent.servicesInitialized = true;
      return services;
    } finally {
      cursor.close();
    }
  }

  public final SQLiteDatabase getDatabase() {
    return database;
  }

  public final void moveBouquet(Bouquet bouquet, int offset, int pid) {
    ArrayList bouquets = new ArrayList();
    Cursor cursor = queryBouquets(pid);
    try {
      cursor.moveToFirst();
      while (!cursor.isAfterLast()) {
        Bouquet bqo = new Bouquet(AppController.getInstanceWithContext(context).getMaxServices());
        bqo.dbId = cursor.getInt(cursor.getColumnIndex("_id"));
        bqo.id = cursor.getString(cursor.getColumnIndex("bouquetid"));
        bqo.position = cursor.getInt(cursor.getColumnIndex("pos"));
        bqo.setTitle(cursor.getString(cursor.getColumnIndex("title")));
        // The caller's object replaces the row with the same bouquetid, so its fields are what
        // gets written back.
        if (bqo.id.equals(bouquet.id))
          bouquets.add(bouquet);
        else
          bouquets.add(bqo);
        cursor.moveToNext();
      }
    } finally {
      cursor.close();
    }
    // bouquet.position is an int, so this removes by index. It assumes stored positions run 0..n-1
    // in the order queryBouquets returns them. Example: with A0 B1 C2, moving C to offset 0 gives
    // C, A, B, which the loop below renumbers to 0, 1, 2.
    bouquets.remove(bouquet.position);
    bouquets.add(offset, bouquet);

    Iterator s = bouquets.iterator();
    int i = 0;
    while (s.hasNext()) {
      Bouquet entry = (Bouquet)s.next();
      entry.position = i;
      i ++;
    }
    if (bouquets.size() > 0) {
      SQLiteDatabase db = database;
      db.beginTransactionNonExclusive();
      String where = "";
      if (pid != 0)
        where = "pid = " + pid;
      else
        where = "pid IS NULL";
      // Only _id, pos, bouquetid, title and pid are written back for each bouquet.
      db.delete("bouquets", where, null);
      List<ContentValues> c = new ArrayList<ContentValues>();
      List<Integer> ids = new ArrayList<Integer>();
      Iterator<Bouquet> bouquetIterator = bouquets.iterator();
      while (bouquetIterator.hasNext()) {
        final Bouquet bouquet2 = bouquetIterator.next();

        // For a repeated dbId the first occurrence is kept; later ones are logged and dropped.
        if (ids.contains(bouquet2.dbId)) {
          AppController.log("Ignoring duplicate bouquet id: " + bouquet2.dbId, false, false, false);
          continue;
        }

        ids.add(bouquet2.dbId);

        ContentValues contentValues = new ContentValues();
        contentValues.put("_id", bouquet2.dbId);
        contentValues.put("pos", bouquet2.position);
        contentValues.put("bouquetid", bouquet2.id);
        contentValues.put("title", bouquet2.title);
        if (pid != 0)
          contentValues.put("pid", pid);

        c.add(contentValues);
      }
      Iterator<ContentValues> serviceIterator2 = c.iterator();
      while (serviceIterator2.hasNext()) {
        final ContentValues contentValues = serviceIterator2.next();
        db.insert("bouquets", null, contentValues);
      }
      db.setTransactionSuccessful();
      db.endTransaction();
    }
  }

  public final void moveService(int offset, int pid, Bouquet bouquet, Service2 svcitem) {
    ArrayList services = new ArrayList();
    Cursor cursor = getServices(bouquet.dbId, pid);
    try {
      cursor.moveToFirst();
      while (!cursor.isAfterLast()) {
        Service2 entry = new Service2();
        entry.setPath(cursor.getString(cursor.getColumnIndex("servicename")));
        entry.number = cursor.getInt(cursor.getColumnIndex("pos"));
        cursor.getInt(cursor.getColumnIndex("bqid"));
        entry.bouquetTitle = cursor.getString(cursor.getColumnIndex("bouquet"));
        entry.setServiceRef(cursor.getString(cursor.getColumnIndex("serviceref")));
        entry.bouquetName = cursor.getString(cursor.getColumnIndex("altserviceref"));
        // The passed item replaces the row with the same service reference.
        if (svcitem.getServiceRef().equals(entry.getServiceRef())) {
          svcitem.bouquetTitle = bouquet.title;
          svcitem.setPath(svcitem.path);
          services.add(svcitem);
        } else
          services.add(entry);
        cursor.moveToNext();
      }
    } finally {
      cursor.close();
    }
    // The same index rule applies here: svcitem.number must equal the row's index in the
    // getServices result, and offset may be at most the list size after removal.
    services.remove(svcitem.number);
    services.add(offset, svcitem);

    Iterator s = services.iterator();
    int i = 0;
    while (s.hasNext()) {
      Service2 entry = (Service2)s.next();
      entry.number = i;
      i ++;
    }

    int bqid = bouquet.dbId;
    if (services.size() > 0) {

      SQLiteDatabase db = database;
      db.beginTransactionNonExclusive();
      String where = "";
      if (pid != 0)
        where = "pid = " + pid;
      else
        where = "pid IS NULL";
      where += " AND bqid = " + bqid;
      db.delete("services", where, null);
      List<ContentValues> c = new ArrayList<ContentValues>();
      Iterator<Service2> serviceIterator = services.iterator();
      while (serviceIterator.hasNext()) {
        final Service2 service = serviceIterator.next();
        ContentValues contentValues = new ContentValues();
        contentValues.put("bqid", bqid);
        contentValues.put("pos", service.number);
        contentValues.put("altserviceref", service.bouquetName);
        contentValues.put("servicename", service.serviceName);
        contentValues.put("bouquet", service.bouquetTitle);
        contentValues.put("serviceref", service.getServiceRef());
        if (pid != 0)
          contentValues.put("pid", pid);

        c.add(contentValues);
      }
      Iterator<ContentValues> serviceIterator2 = c.iterator();
      while (serviceIterator2.hasNext()) {
        final ContentValues contentValues = serviceIterator2.next();
        db.insert("services", null, contentValues);
      }
      db.setTransactionSuccessful();
      db.endTransaction();
    }
  }

  public final FileInfo getDownload(String location) {
    String selection = "location = \"" + escapeQuotes(location).replace("file://", "") + "\"";
    Cursor cursor = this.database.query("downloads",
            null,
            selection,
            null,
            null,
            null,
            null);
    try
    {
      cursor.moveToFirst();
      if (!cursor.isAfterLast()) {
        FileInfo fileInfo = cursorToFileInfo(cursor);
        return fileInfo;
      }
    } finally {
      cursor.close();
    }
    return null;
  }

  public final void saveAutoTimers
          (int pid, ArrayList<AutoTimer> autoTimers) {
    database.beginTransactionNonExclusive();
    // All stored autotimers are removed, whatever pid they belong to.
    database.delete("autotimer", null, null);
    List rows = new ArrayList();
    for (final Iterator timerIterator = autoTimers.iterator(); timerIterator.hasNext(); ) {
      final AutoTimer autoTimer = (AutoTimer)timerIterator.next();
      ContentValues con = new ContentValues();
      con.put("timestamp", getSqlDateFormat().format(new Date()));
      con.put("aid", autoTimer.id);
      con.put("title", autoTimer.getTitle());
      con.put("match", autoTimer.getMatch());
      con.put("after", autoTimer.getAfter());
      con.put("afterevent", autoTimer.getAfterEvent());
      con.put("before", autoTimer.getBefore());
      con.put("counter", autoTimer.counter);
      con.put("counterformat", autoTimer.counterFormat);
      con.put("encoding", autoTimer.getEncoding());
      con.put("timerfrom", autoTimer.getTimerFrom());
      con.put("lastactivation", autoTimer.lastActivation);
      con.put("lastbegin", autoTimer.getLastBegin());
      con.put("left", autoTimer.left);
      con.put("location", autoTimer.getLocation());
      con.put("offset", autoTimer.offset);
      con.put("searchcase", autoTimer.getSearchCase());
      con.put("searchtype", autoTimer.getSearchType());
      con.put("timerto", autoTimer.getTimerTo());
      con.put("avoidduplicate", autoTimer.avoidDuplicate);
      con.put("maxduration", autoTimer.maxDuration);
      con.put("overridealtern", autoTimer.overrideAlternatives);
      con.put("searchduplicatedesc", autoTimer.searchDuplicateDesc);
      con.put("endtime", autoTimer.endTime);
      con.put("bouquets", autoTimer.getBouquets());
      con.put("tags", autoTimer.getTags());
      con.put("exclude", autoTimer.getExclude());
      con.put("include", autoTimer.getInclude());
      con.put("servicerefs", autoTimer.getServiceRefs());

      if (pid != 0)
        con.put("pid", pid);

      // Flags are stored as 1 or 0.
      if (autoTimer.isEnabled())
        con.put("enabled", 1);
      else
        con.put("enabled", 0);

      if (autoTimer.justPlay)
        con.put("justplay", 1);
      else
        con.put("justplay", 0);

      if (autoTimer.series)
        con.put("series", 1);
      else
        con.put("series", 0);

      if (autoTimer.vps)
        con.put("vps", 1);
      else
        con.put("vps", 0);

      rows.add(con);
    }
    final Iterator rowIterator = rows.iterator();
    while (rowIterator.hasNext()) {
      final ContentValues contentValues = (ContentValues)rowIterator.next();
      database.insert("autotimer", null, contentValues);
    }
    database.setTransactionSuccessful();
    database.endTransaction();
    // Runs after the commit, outside the transaction.
    updateAutotimerLinks();
  }

  public final void clearBouquetsAndServices(){
    database.beginTransactionNonExclusive();
    database.delete("bouquets", null, null);
    database.delete("services", null, null);

    database.setTransactionSuccessful();
    database.endTransaction();
  }

  public final synchronized void saveBouquetsAndServices
          (int pid, List bouquets) {
    saveBouquetsAndServicesFor(pid, bouquets, false, false);
  }

  public final void deleteIptvListEntries(Integer listId) {
    database.beginTransactionNonExclusive();
    // Bouquets are matched on bouquetid and services on bqid, both against the list's groupid
    // values. A null listId yields "listid = null", which matches no rows in SQL.
    String where = "bouquetid IN (SELECT groupid FROM iptv_groups WHERE listid = " + listId + ")";
    int deletedBouquets = database.delete("bouquets", where, null);
    AppController.log("Removed bouquet entries with list id " + listId + " Result: " + deletedBouquets, false, false, false);
    String serviceWhere = "bqid IN (SELECT groupid FROM iptv_groups WHERE listid = " + listId + ")";
    int deletedServices = database.delete("services", serviceWhere, null);
    AppController.log("Removed service entries with list id " + listId + " Result: " + deletedServices, false, false, false);
    database.setTransactionSuccessful();
    database.endTransaction();
  }

  public final synchronized void saveBouquetsAndServicesFor(int pid,
          List bouquets, boolean append, final boolean sync) {
    writeBouquetsAndServices(bouquets, pid, append, sync);
  }

  public final void clearCovers() {
    Cursor cursor = database.query("movies", new String[]{"cover"}, "cover IS NOT NULL", null, null, null, null);
    try {
      // The update runs only when at least one cover is set; the cover table is cleared in every
      // case.
      if (cursor.getCount() > 0) {
        database.beginTransactionNonExclusive();
        ContentValues contentValues = new ContentValues();
        contentValues.putNull("cover");
        database.update("movies", contentValues, null, null);
        database.setTransactionSuccessful();
        database.endTransaction();
      }
    } finally {
      cursor.close();
    }
    database.delete("cover", null, null);
  }

  public final ArrayList loadDownloads(ArrayList locations) {
    ArrayList cols = new ArrayList();
    // Any exception ends reading quietly. The rows read so far are returned, never null.
    try {
      Cursor cursor = getDownloads(locations);
      try {
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
          FileInfo fileInfo = cursorToFileInfo(cursor);
          cols.add(fileInfo);
          cursor.moveToNext();
        }
      } finally {
        cursor.close();
      }
    } catch (Exception e) {
    }
    return cols;
  }

  /**
   * Synchronized like the two methods that call it, so writes through these entry points run one
   * at a time on this helper.
   */
  public final synchronized void writeBouquetsAndServices(List bouquets, int pid, boolean append, final boolean sync) {
    ArrayList<ContentValues> pks = new ArrayList<ContentValues>();
    ArrayList<ContentValues> values = new ArrayList<ContentValues>();

    // An empty list returns without touching the tables, so existing rows remain.
    if (bouquets.size() > 0) {
      int wait = 0;
      AppController.getInstanceWithContext(context);
      boolean premium = AppController.isPremiumMode();
      AppController.log("saveBouquetsAndServicesToDatabase", false, false, false);
      SQLiteDatabase db = database;
      db.beginTransactionNonExclusive();
      try {

        String pidWhere = "";
        if (pid != 0)
          pidWhere = "pid = " + pid;
        else
          pidWhere = "pid IS NULL";

        // Appending replaces only the bouquets and services whose ids are in the list. Otherwise
        // all rows of the profile are replaced.
        if (append) {

          List<Integer> idsToDelete = new ArrayList<Integer>();

          for (Iterator bouquetIterator = bouquets.iterator(); bouquetIterator.hasNext(); ) {
            final Bouquet bouquet = (Bouquet) bouquetIterator.next();

            // Bouquet ids must parse as integers here; otherwise the exception ends the delete
            // step.
            if (!idsToDelete.contains(Integer.valueOf(bouquet.id)))
              idsToDelete.add(Integer.valueOf(bouquet.id));
          }

          String where = pidWhere + " AND bouquetid IN(" + formatIdList(idsToDelete, true) + ")";

          // Delete services as well
          String serviceWhere = pidWhere + " AND bqid IN(" + formatIdList(idsToDelete, false) + ")";

          AppController.log("saveBouquetsAndServicesToDatabase deleting bqs: " + formatIdList(idsToDelete, false), false, false, false);
          int deletedBquets = db.delete("bouquets", where, null);
          int deletedServices = db.delete("services", serviceWhere, null);
          AppController.log("saveBouquetsAndServicesToDatabase deleted bqs " + deletedBquets + " / svcs " + deletedServices + " SQL: " + where, false, false, false);
        } else {
          int deletedBquets = db.delete("bouquets", pidWhere, null);
          int deletedServices = db.delete("services", pidWhere, null);
          AppController.log("saveBouquetsAndServicesToDatabase deleted bqs " + deletedBquets + " / svcs " + deletedServices + " SQL: " + pidWhere, false, false, false);
        }

      } catch (Exception e) {
        AppController.logException("Exception saveBouquetsAndServicesToDatabase", e);
      } finally {
        // The transaction is committed even when a delete threw. The exception is only logged, and
        // the inserts below still run.
        db.setTransactionSuccessful();
        db.endTransaction();
      }

      ArrayList<String> checkTitles = new ArrayList<String>();

      if (append) {
        // Existing titles come from the active profile in ProfilePreferences, not from pid.
        for (Bouquet bouquet2 : (ArrayList<Bouquet>) getBouquets(ProfilePreferences.getInstanceFor(context).getProfileIdIfOther(),
                false, true))
          checkTitles.add(bouquet2.title.toUpperCase());
      }

      Iterator<Bouquet> titleIterator = bouquets.iterator();
      while (titleIterator.hasNext()) {
        final Bouquet bouquet = (Bouquet) titleIterator.next();

        // Initialize services on demand
        if (!bouquet.servicesInitialized)
          bouquet.loadServices();

        // Renaming happens only when not appending, and checkTitles is prefilled only when
        // appending. So this resolves case-insensitive title clashes within the given list alone.
        if (!append && checkTitles.contains(bouquet.title.toUpperCase()))
          bouquet.setTitle(makeUniqueName(bouquet.title, checkTitles));
        checkTitles.add(bouquet.title.toUpperCase());
      }

      int bqId = 0;

      // Appended bouquets get ids after the current maximum; with max _id 7, three bouquets become
      // 8, 9 and 10. Otherwise numbering starts at 0, since the profile's rows were deleted above.
      if (append)
        bqId = getMaxId("_id", "bouquets") + 1;
      int count = 0;

      final Iterator<Bouquet> bouquets1 = bouquets.iterator();
      while (bouquets1.hasNext()) {
        Bouquet bouquet = (Bouquet) bouquets1.next();
        ContentValues contentValues = new ContentValues();
        int rowId = bqId;
        // In premium mode a non-null bouquet id must be numeric. It becomes both the bouquet _id
        // and the services' bqid.
        if (premium && bouquet.id != null)
          rowId = Integer.parseInt(bouquet.id);
        contentValues.put("_id", rowId);
        contentValues.put("pos", bouquet.position);
        contentValues.put("bouquetid", bouquet.id);
        contentValues.put("title", bouquet.title);
        contentValues.put("list_id", bouquet.listId);
        contentValues.put("cat_id", bouquet.categoryId);
        contentValues.put("bq_type", bouquet.getType());
        if (pid != 0)
          contentValues.put("pid", pid);

        values.add(contentValues);

        int serviceIdx = 0;

        for (Service2 service : (ArrayList<Service2>) bouquet.getServices()) {

          // Skipped services do not advance serviceIdx, so they leave no gap in pos.
          if ((service.serviceReference != null && service.serviceReference.startsWith("1:832:")) ||
                  service.serviceName == null || service.serviceName.equals("<n/a>") || service.serviceName.equals("-") || service.serviceName.equals("{name-not-set}") || service.serviceName.trim().length() == 0)
            continue;

          ContentValues contentValues2 = new ContentValues();
          contentValues2.put("pos", serviceIdx);
          if (premium && bouquet.id != null)
            contentValues2.put("bqid", Integer.parseInt(bouquet.id));
          else
            contentValues2.put("bqid", bqId);
          if (pid != 0)
            contentValues2.put("pid", pid);
          contentValues2.put("bouquet", bouquet.title);
          contentValues2.put("servicename", service.serviceName);
          contentValues2.put("serviceref", service.getServiceRef());
          String apID = null;
          // Double quotes are stored as single quotes; getServicesOfBouquet swaps them back.
          if (service.bouquetName != null)
            apID = service.bouquetName.replace("\"", "'");
          contentValues2.put("altserviceref", apID);
          contentValues2.put("epgurl", service.filePath);
          contentValues2.put("svcid", service.subtitle);
          contentValues2.put("piconurl", service.ref);
          contentValues2.put("desc", service.description);
          pks.add(contentValues2);

          // Markers only take a position when shown or in premium mode
          if (EpgEvent2.isMarker(service.getServiceRef(), service.serviceName)) {
            AppController.getInstance();
            if (!AppController.markersVisible) {
              AppController.getInstance();
              if (AppController.isPremiumMode())
                serviceIdx++;
            } else
              serviceIdx++;
          } else
            serviceIdx++;

          wait++;

          // Services are flushed every 100 rows. This happens before the bouquets are inserted at
          // the end, and outside the delete transaction.
          if (wait >= 100) {
            count += wait;
            wait = 0;

            if (sync) {
              // Progress is reported only when sync is true.
              AppController.getInstanceWithContext(context).runDeferred(100, "PROGRESS_SAVE_SERVICES");
            }
            insertRows("services", pks);
            AppController.log("saveBouquetsAndServicesToDatabase finished svcs " + pks.size(), false, false, false);
            pks.clear();
          }

        }
        bqId++;
      }

      insertRows("bouquets", values);
      insertRows("services", pks);
      // count+wait is the number of services that passed the filter, including the last partial
      // batch.
      AppController.log("saveBouquetsAndServicesToDatabase finished bqs " + values.size() + " svcs " + (count+wait), false, false, false);
    }

  }
}
