package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;

import de.zenrotec.dvbc.tv.player.R;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import app.config.KeyValue;

import app.epg2.AppController;

import app.model2.EpgEvent;
import app.model2.EpgEvent2;
import app.model2.EpgSource;
import app.model2.IptvGroup;
import app.model2.IptvList;
import app.model2.LocationList;

import app.util.DateFormatter;

public final class DatabaseHelper extends SQLiteOpenHelper {
    public static DateFormatter cachedTimeFormat = null;
    public static DateFormatter cachedDateFormat = null;
    public static DateFormatter cachedShortDateFormat = null;
    public static DateFormatter cachedLongDateFormat = null;
    public static Integer cachedCount = null;
    public static ArrayList cachedList = null;
    public SQLiteDatabase database;
    public final Context context;

    /**
     * Replaces the whole iptv_epg table with the given sources in one transaction. The caller's
     * list is modified, because duplicates are removed from it.
     */
    public final void replaceEpgSources(ArrayList<EpgSource> arrayList) {
        // A null list throws here, before the transaction starts.
        arrayList.size();
        database.beginTransactionNonExclusive();
        database.delete("iptv_epg", null, null);

        HashSet<String> hashSet = new HashSet<String>();

        // Walks backwards so the last occurrence of a url survives, e.g. urls [a, b, a] become [b,
        // a]. Removing by index from the end never shifts unvisited entries.
        for (int i = arrayList.size() - 1; i >= 0; i--) {
            if (hashSet.contains(arrayList.get(i).url)) {
                AppController.log("Removed duplicate EPG url: " + arrayList.get(i).url, false, false, false);
                arrayList.remove(i);
            } else {
                hashSet.add(arrayList.get(i).url);
            }
        }

        ArrayList<ContentValues> arrayList2 = new ArrayList<ContentValues>();
        Iterator<EpgSource> it = arrayList.iterator();
        while (it.hasNext()) {
            EpgSource next = it.next();
            ContentValues contentValues = new ContentValues();
            // Stored text is the escapeQuotes form, while the duplicate check above compared the
            // raw urls.
            contentValues.put("name", escapeQuotes(next.name));
            contentValues.put("enabled", next.enabled ? 1 : 0);
            contentValues.put("url", escapeQuotes(next.url));
            contentValues.put("channelid", next.channelId);
            contentValues.put("timezone", (String) null);
            arrayList2.add(contentValues);
        }
        Iterator<ContentValues> it2 = arrayList2.iterator();
        while (it2.hasNext()) {
            database.insert("iptv_epg", null, it2.next());
        }
        database.setTransactionSuccessful();
        database.endTransaction();
    }

    public final void deleteLocations(ArrayList<String> arrayList) {
        database.beginTransactionNonExclusive();
        for (String next : arrayList) {
            // Removes each title both as given and with a trailing backslash, e.g. "C:\rec" and
            // "C:\rec\".
            database.delete("locations", "title=? OR title=?", new String[]{next, next + "\\"});
        }
        database.setTransactionSuccessful();
        database.endTransaction();
    }

    /**
     * Returns key-value pairs ordered by value. Any exception yields whatever was read so far,
     * possibly an empty list.
     */
    public final ArrayList getDvrConfigs() {
        ArrayList arrayList = new ArrayList();
        try {
            Cursor query = database.query("keyvalue", null, "type = 'DVRCONFIG'", null, null, null, "value");
            try {
                int columnIndex = query.getColumnIndex("key");
                int columnIndex2 = query.getColumnIndex("value");
                query.moveToFirst();
                while (true) {
                    if (query.isAfterLast()) {
                        break;
                    }
                    KeyValue keyValue = new KeyValue();
                    keyValue.key = query.getString(columnIndex);
                    keyValue.value = query.getString(columnIndex2);
                    arrayList.add(keyValue);
                    query.moveToNext();
                }
            } finally {
                query.close();
            }
        } catch (Exception ignored) {
        }
        return arrayList;
    }

    public final void replaceGroups(ArrayList<IptvGroup> arrayList) {
        arrayList.size();
        database.beginTransactionNonExclusive();
        database.delete("iptv_groups", null, null);
        ArrayList<ContentValues> arrayList2 = new ArrayList<ContentValues>();
        Iterator<IptvGroup> it = arrayList.iterator();
        while (it.hasNext()) {
            IptvGroup next = it.next();
            ContentValues contentValues = new ContentValues();
            contentValues.put("name", escapeQuotes(next.name));
            contentValues.put("original", escapeQuotes(next.original));
            contentValues.put("enabled", next.enabled);
            contentValues.put("groupid", next.groupId);
            contentValues.put("cat_id", next.catId);
            // pos falls back to groupId when unset.
            contentValues.put("pos", next.pos == null ? next.groupId : next.pos);
            contentValues.put("listid", next.listId);
            contentValues.put("group_type", next.groupType);
            contentValues.put("loaded", next.loaded);
            arrayList2.add(contentValues);
        }
        Iterator<ContentValues> it2 = arrayList2.iterator();
        while (it2.hasNext()) {
            database.insert("iptv_groups", null, it2.next());
        }
        database.setTransactionSuccessful();
        database.endTransaction();
    }

    /**
     * A null reference deletes nothing. When z is true, the file column is also matched.
     */
    public final void deleteMoviesByServiceRef(String str, boolean z) {
        String str2;
        if (str != null) {
            String escapeQuotes = escapeQuotes(str);
            if (z) {
                str2 = "(servicereffile IN(\"" + escapeQuotes + "\") OR file IN(\"" + escapeQuotes + "\")) " + getBouquetFilter(true);
            } else {
                str2 = "servicereffile IN(\"" + escapeQuotes + "\") " + getBouquetFilter(true);
            }
            database.beginTransactionNonExclusive();
            try {
                database.delete("movies", str2, null);
            } catch (Exception e) {
                AppController.log(e.getMessage(), false, false, false);
            }
            // Committed even when the delete threw, because the exception is only logged.
            database.setTransactionSuccessful();
            database.endTransaction();
        }
    }

    public final void replaceLists(ArrayList<IptvList> arrayList) {
        arrayList.size();
        database.beginTransactionNonExclusive();
        database.delete("iptv_list", null, null);
        ArrayList<ContentValues> arrayList2 = new ArrayList<ContentValues>();
        Iterator<IptvList> it = arrayList.iterator();
        while (it.hasNext()) {
            IptvList next = it.next();
            ContentValues contentValues = new ContentValues();
            // The assigned listId and the default list type "M3U" are written back into the
            // caller's objects.
            next.listId = Integer.valueOf(next.listId == null ? (getMaxId("listid", "iptv_list") + 1) : next.listId);
            contentValues.put("listid", next.listId);
            contentValues.put("name", escapeQuotes(next.name));
            contentValues.put("url", escapeQuotes(next.url));
            contentValues.put("update_interval", next.updateInterval);
            contentValues.put("split_groups", next.splitGroups);
            contentValues.put("user", next.user);
            if (next.listType == null) {
                next.listType = "M3U";
            }
            contentValues.put("list_type", next.listType);
            contentValues.put("combine", next.combine);
            contentValues.put("pass", next.pass);
            arrayList2.add(contentValues);
        }
        Iterator<ContentValues> it2 = arrayList2.iterator();
        while (it2.hasNext()) {
            database.insert("iptv_list", null, it2.next());
        }
        database.setTransactionSuccessful();
        database.endTransaction();
    }

    /**
     * Each location is an exact match. A failed delete is logged and the loop continues.
     */
    public final void deleteMoviesByLocation(ArrayList<String> arrayList) {
        database.beginTransactionNonExclusive();
        Iterator<String> it = arrayList.iterator();
        while (it.hasNext()) {
            String str = "location = \"" + escapeQuotes(it.next()) + "\"";
            try {
                database.delete("movies", str, null);
            } catch (Exception e) {
                AppController.log(e.getMessage(), false, false, false);
            }
        }
        database.setTransactionSuccessful();
        database.endTransaction();
    }

    /**
     * A pid of 0 selects rows with a NULL pid. Titles are normalized, e.g. "C:\rec" becomes
     * "C:/rec/". prepare and publish run only when at least one title was found. With no database,
     * an empty list is returned.
     */
    public final LocationList loadLocations(int pid, boolean enabledOnly) {
        String str;
        String str2 = pid != 0 ? "pid = " + pid : "pid IS NULL";
        if (enabledOnly) {
            str2 = str2 + " AND enabled = 1";
        }
        LocationList locationList = new LocationList();
        if (database != null) {
            Cursor query = database.query("locations", null, str2, null, null, null, "title");
            try {
                query.moveToFirst();
                while (!query.isAfterLast()) {
                    str = query.getString(query.getColumnIndex("title")).replace("\\", "/");
                    if (!str.endsWith("/")) {
                        str = str + '/';
                    }
                    locationList.locations.add(str);
                    query.moveToNext();
                }
                if (locationList.locations.size() > 0) {
                    locationList.prepare(context);
                    locationList.publish(context);
                }
            } finally {
                query.close();
            }
            return locationList;
        }
        return locationList;
    }

    /**
     * Inserts only locations not already stored under this pid. Afterwards, in dialog or TVH mode,
     * it prunes movies whose location is no longer listed, even when the given list is empty.
     */
    public final void saveLocations(LocationList locationList, int i) {
        if (database != null && locationList.locations.size() > 0) {
            // Existing titles are read back normalized to forward slashes with a trailing slash.
            // New entries only get a trailing slash added.
            ArrayList arrayList = loadLocations(i, false).locations;
            ArrayList arrayList2 = new ArrayList();
            Iterator it = locationList.locations.iterator();
            while (it.hasNext()) {
                String str = (String) it.next();
                if (!str.endsWith("/")) {
                    str = str.concat("/");
                }
                arrayList2.add(str);
            }
            // Walks backwards so remove(size) never shifts entries still to be checked.
            for (int size = arrayList2.size() - 1; size >= 0; size--) {
                if (arrayList.contains(arrayList2.get(size))) {
                    arrayList2.remove(size);
                }
            }
            database.beginTransactionNonExclusive();
            ArrayList arrayList3 = new ArrayList();
            Iterator it2 = arrayList2.iterator();
            int i3 = 0;
            while (it2.hasNext()) {
                String str2 = (String) it2.next();
                ContentValues contentValues = new ContentValues();
                if (str2 != null && !str2.endsWith("/")) {
                    str2 = str2.concat("/");
                }
                contentValues.put("_id", i3);
                contentValues.put("title", str2);
                contentValues.put("name", "");
                contentValues.put("enabled", 1);
                // A pid of 0 is stored as NULL, which is what loadLocations looks up for 0.
                if (i != 0) {
                    contentValues.put("pid", i);
                }
                arrayList3.add(contentValues);
                i3++;
            }
            Iterator it3 = arrayList3.iterator();
            while (it3.hasNext()) {
                database.insert("locations", null, (ContentValues) it3.next());
            }
            database.setTransactionSuccessful();
            database.endTransaction();
        }
        if (AppController.getInstanceWithContext(context).dialogOpen || AppController.getInstanceWithContext(context).isTvhBackend) {
            DatabaseHelper databaseHelper = AppController.getInstance().databaseHelper;
            databaseHelper.database.beginTransactionNonExclusive();
            try {
                // A movie survives if its location equals a title as stored or with "/" appended,
                // e.g. "/rec" survives when "/rec/" is listed.
                int delete = databaseHelper.database.delete("movies", "location NOT IN (SELECT DISTINCT(title) FROM locations) AND (location || '/') NOT IN " + "(SELECT DISTINCT(title) FROM locations)", null);
                if (delete > 0) {
                    AppController.log("Deleted movies not in location " + delete + " SQL: location NOT IN (SELECT DISTINCT(title) FROM locations) AND (location || " + "'/') NOT IN (SELECT DISTINCT(title) FROM locations)", false, false, false);
                }
            } catch (Exception e) {
                AppController.log(e.getMessage(), false, false, false);
            }
            databaseHelper.database.setTransactionSuccessful();
            databaseHelper.database.endTransaction();
        }
    }

    public final void deleteTimer(EpgEvent2 epgEvent2) {
        // A timer is matched on title, formatted start time and service name together.
        String str = "title IN(\"" + escapeQuotes(epgEvent2.getTitle()) + "\") AND start IN (\"" + getSqlDateFormat().format(epgEvent2.startTime) + "\") AND servicename = \"" + escapeQuotes(epgEvent2.getServiceName()) + "\"" + getBouquetFilter(false);
        database.beginTransactionNonExclusive();
        try {
            database.delete("timer", str, null);
        } catch (Exception e) {
            AppController.log(e.getMessage(), false, false, false);
        }
        database.setTransactionSuccessful();
        database.endTransaction();
    }

    /**
     * The names are concatenated, not bound, so they must be plain column and table names. MAX on
     * an empty table yields one NULL row, which getInt reads as 0.
     */
    public final int getMaxId(String str, String str2) {
        Cursor rawQuery = database.rawQuery("SELECT MAX(" + str + ") FROM " + str2, null);
        try {
            rawQuery.moveToFirst();
            return rawQuery.isAfterLast() ? 0 : rawQuery.getInt(0);
        } finally {
            rawQuery.close();
        }
    }

    /**
     * f is a fraction that must not be null, since unboxing it throws. For example, f = 0.5 stores
     * seenpercent 50. With num = 5400, seen is 50 * 0.01 * 5400 / 60 = 45. A null num leaves seen
     * untouched. seenseconds is always reset to 0.
     */
    public final void saveMovieProgress(String str, Integer num, Float f) {
        // An exclusive transaction, unlike the non-exclusive ones used elsewhere in this class.
        database.beginTransaction();
        ContentValues contentValues = new ContentValues();
        if (num != null) {
            double intValue = num.intValue();
            double floatValue = f * 100.0f;
            contentValues.put("seen", Integer.valueOf((int) (((floatValue * 0.01d) * intValue) / 60.0d)));
        }
        contentValues.put("seenpercent", f * 100.0f);
        contentValues.put("seenseconds", 0);
        if (database.update("movies", contentValues, "servicereffile = ?", new String[]{stripBouquetSuffix(str)}) == 0) {
            AppController.logError("saveMovieProgress: No file found: " + str);
        }
        database.setTransactionSuccessful();
        database.endTransaction();
    }

    public final void deleteAllTimers() {
        AppController.log("Database delete timer data", false, false, false);
        database.beginTransactionNonExclusive();
        database.delete("timer", null, null);
        database.setTransactionSuccessful();
        database.endTransaction();
        AppController.log("Database delete timer data finished", false, false, false);
    }

    /**
     * Keeps the movies of one location in sync with the given list in a single transaction. Rows
     * already in the table are updated, new ones inserted, and when z is true, rows in that
     * location that are absent from the list are deleted first. The key column and the event field
     * compared to it depend on the mode chosen in the next line.
     */
    public final void saveMovies(List list, String str, int i, boolean z) {
        String str2;
        // In dialog or TVH mode, rows are keyed by servicereffile and matched against
        // EpgEvent.description. Otherwise they are keyed by file and matched against
        // EpgEvent.reference.
        String str4 = AppController.getInstanceWithContext(context).dialogOpen || AppController.getInstanceWithContext(context).isTvhBackend ? "servicereffile" : "file";
        ArrayList arrayList = new ArrayList();
        Iterator it2 = list.iterator();
        while (it2.hasNext()) {
            EpgEvent epgEvent = (EpgEvent) it2.next();
            if (!AppController.getInstanceWithContext(context).dialogOpen && !AppController.getInstanceWithContext(context).isTvhBackend) {
                arrayList.add(epgEvent.reference);
            } else {
                arrayList.add(epgEvent.description);
            }
        }
        ArrayList arrayList3 = new ArrayList();
        if (AppController.getInstanceWithContext(context).dialogOpen || AppController.getInstanceWithContext(context).isTvhBackend) {
            // Only in dialog or TVH mode is one trailing slash dropped, so "/rec/" queries and
            // stores as "/rec".
            if (str != null && str.endsWith("/")) {
                str = str.substring(0, str.length() - 1);
            }
        }
        Cursor queryEventsFiltered = queryEventsFiltered(str, 0, i, false);
        try {
            queryEventsFiltered.getCount();
            queryEventsFiltered.moveToFirst();
            while (!queryEventsFiltered.isAfterLast()) {
                String string = queryEventsFiltered.getString(queryEventsFiltered.getColumnIndex(str4));
                // Collects keys present both in the table and in the new list. Only these rows are
                // updated and protected from the delete below.
                if (arrayList.contains(string)) {
                    arrayList3.add(string);
                }
                queryEventsFiltered.moveToNext();
            }
        } finally {
            if (queryEventsFiltered != null) {
                queryEventsFiltered.close();
            }
        }
        // A location under /hdd/movie also matches its /media/hdd/movie form, e.g. "/hdd/movie/x"
        // also matches "/media/hdd/movie/x".
        String k = (str == null || !str.startsWith("/hdd/movie")) ? "" : " OR location = \"" + escapeQuotes(str.replace("/hdd/movie", "/media/hdd/movie")) + "\"";
        String str6 = "(location = \"" + escapeQuotes(str) + "\" OR location IS NULL " + k + ")";
        // The kept-key and pid2 filters are added only when some keys matched. With no matches,
        // every row in the location, or with a null location, is deleted regardless of pid2.
        if (arrayList3.size() > 0) {
            StringBuilder sb = new StringBuilder();
            Iterator it3 = arrayList3.iterator();
            while (it3.hasNext()) {
                String str7 = (String) it3.next();
                if (sb.length() == 0) {
                    sb.append("\"");
                    sb.append(escapeQuotes(str7));
                    sb.append("\"");
                } else {
                    sb.append(",");
                    sb.append("\"");
                    sb.append(escapeQuotes(str7));
                    sb.append("\"");
                }
            }
            String k2 = str6 + " AND " + str4 + " NOT IN (" + sb + ")";
            // Zero means no parent, matching the rule below that pid2 is written only when i is
            // not zero.
            if (i == 0) {
                str2 = k2 + " AND pid2 IS NULL";
            } else {
                str2 = k2 + " AND pid2 = " + i;
            }
        } else {
            str2 = str6;
        }
        database.beginTransactionNonExclusive();
        if (z) {
            try {
                database.delete("movies", str2, null);
            } catch (Exception e) {
                AppController.log(e.getMessage(), false, false, false);
            }
        }
        Date date = new Date();
        ArrayList arrayList4 = new ArrayList();
        ArrayList arrayList5 = new ArrayList();
        Iterator it4 = list.iterator();
        while (it4.hasNext()) {
            EpgEvent epgEvent2 = (EpgEvent) it4.next();
            ContentValues contentValues = new ContentValues();
            contentValues.put("timestamp", getSqlDateFormat().format(date));
            if (epgEvent2.getStartDate() != null) {
                contentValues.put("time", getSqlDateFormat().format(epgEvent2.getStartDate()));
            }
            // EpgEvent fields carry movie columns here: language is the start, imageUrl the end,
            // genre and provider the descriptions, rating the location, year the seen percent,
            // endTime the tags, and description the servicereffile.
            contentValues.put("start", epgEvent2.language);
            contentValues.put("end", epgEvent2.imageUrl);
            contentValues.put("description", epgEvent2.genre);
            contentValues.put("descriptionext", epgEvent2.provider);
            contentValues.put("file", epgEvent2.reference);
            long size = 0L;
            try {
                // shortText holds the size. Unparsable text stores 0, and the sign is dropped.
                size = Math.abs(Long.parseLong(epgEvent2.shortText));
            } catch (Exception unused) {
            }
            contentValues.put("size", Long.valueOf(size));
            contentValues.put("length", Integer.valueOf(epgEvent2.getDurationMinutes()));
            contentValues.put("location", epgEvent2.rating);
            // An existing row keeps its stored seen value. By reference, it keeps it only when the
            // incoming percent is 0. In every other case, seen is recomputed from the percent.
            boolean keepSeen = (AppController.getInstanceWithContext(context).dialogOpen || AppController.getInstanceWithContext(context).isTvhBackend) && arrayList3.contains(epgEvent2.description);
            if (!keepSeen && arrayList3.contains(epgEvent2.reference)) {
                int percent = 0;
                try {
                    percent = Integer.parseInt(epgEvent2.year);
                } catch (Exception unused) {
                }
                keepSeen = percent == 0;
            }
            if (!keepSeen) {
                double durationMinutes = epgEvent2.getDurationMinutes();
                int percent = 0;
                try {
                    percent = Integer.parseInt(epgEvent2.year);
                } catch (Exception unused) {
                }
                double parseInt = percent;
                // Percent of duration divided by 60, truncated. For example, 50 percent of 90
                // minutes gives 0.75, which stores 0.
                contentValues.put("seen", Integer.valueOf((int) (((parseInt * 0.01d) * durationMinutes) / 60.0d)));
                contentValues.put("seenseconds", (Integer) null);
            }
            contentValues.put("servicename", epgEvent2.channel);
            contentValues.put("serviceref", AppController.getInstanceWithContext(context).getServiceIdByName(epgEvent2.channel));
            contentValues.put("servicereffile", epgEvent2.description);
            contentValues.put("title", epgEvent2.title);
            contentValues.put("pid", Integer.valueOf(0));
            contentValues.put("grouptitle", AppController.cleanTitle(epgEvent2.title));
            int seenPercent = 0;
            try {
                seenPercent = Integer.parseInt(epgEvent2.year);
            } catch (Exception unused) {
            }
            // Written only when positive, so an update never clears a stored percent with 0.
            if (seenPercent > 0) {
                contentValues.put("seenpercent", Integer.valueOf(seenPercent));
            }
            if (i != 0) {
                contentValues.put("pid2", Integer.valueOf(i));
            }
            contentValues.put("tags", epgEvent2.endTime);
            if ((AppController.getInstanceWithContext(context).dialogOpen || AppController.getInstanceWithContext(context).isTvhBackend) && arrayList3.contains(epgEvent2.description)) {
                arrayList5.add(contentValues);
            } else if (arrayList3.contains(epgEvent2.reference)) {
                arrayList5.add(contentValues);
            } else {
                arrayList4.add(contentValues);
            }
        }
        AppController.log("Movies values to insert: " + arrayList4.size(), false, false, false);
        AppController.log("Movies values to update: " + arrayList5.size(), false, false, false);
        Iterator it5 = arrayList4.iterator();
        while (it5.hasNext()) {
            database.insert("movies", null, (ContentValues) it5.next());
        }
        Iterator it6 = arrayList5.iterator();
        while (it6.hasNext()) {
            ContentValues contentValues2 = (ContentValues) it6.next();
            // Updates are matched on the file column, using the value the row holds in the mode's
            // key column.
            String str9 = "file = \"" + escapeQuotes(contentValues2.get(str4)) + "\"";
            database.update("movies", contentValues2, str9, null);
            AppController.log("Movies Update SQL: " + str9, false, false, false);
        }
        database.setTransactionSuccessful();
        database.endTransaction();
    }

    public final void deleteExpiredTimers() {
        // Only enabled timers are removed. The end comparison is textual, so it orders correctly
        // only if the formatted dates sort as text.
        String str = "disabled = 0  AND end < \"" + getSqlDateFormat().format(new Date()) + "\"";
        database.beginTransactionNonExclusive();
        database.delete("timer", str, null);
        database.setTransactionSuccessful();
        database.endTransaction();
    }

    /**
     * Returns the first event on the service whose start is at or before now and whose end is
     * after now, or one with no start. Rows with a null title or a title equal to skipTitle are
     * skipped. If nothing matches, a placeholder titled no_details is returned. Any exception
     * returns null.
     */
    public final EpgEvent2 getNowPlayingEvent(String serviceRef, String serviceName, String skipTitle, boolean noPidFilter) {
        try {
            // The time is formatted in UTC, and start and end are compared to it as text.
            String now = getSqlDateFormatUtc().format(new Date());
            String str = "serviceref IN (?) AND ((start <= ? AND end > ?) OR start IS NULL) AND title !=\"*****\" ";
            String[] selectionArgs = new String[]{stripBouquetSuffix(serviceRef), now, now};
            // True restricts to rows with a null pid, not the reverse.
            if (noPidFilter) {
                str = str + " AND pid IS NULL ";
            }
            // Grouped by eventid so each event appears once, then ordered by _id.
            Cursor query = database.query("events", null, str, selectionArgs, "eventid", null, "_id");

            EpgEvent2 epgEvent2;
            try {
                AppController.log("SQL Count: " + query.getCount(), false, false, false);
                if (query.getCount() > 0) {
                    query.moveToFirst();
                    String string = query.getString(query.getColumnIndexOrThrow("title"));
                    while ((string == null || string.equals(skipTitle)) && !query.isAfterLast()) {
                        query.moveToNext();
                        if (!query.isAfterLast()) {
                            string = query.getString(query.getColumnIndexOrThrow("title"));
                        }
                    }

                    if (!query.isAfterLast()) {
                        epgEvent2 = new EpgEvent2();
                        epgEvent2.currentTime = query.getString(query.getColumnIndexOrThrow("currenttime"));
                        epgEvent2.setTitle(query.getString(query.getColumnIndexOrThrow("title")));
                        epgEvent2.setDescription(query.getString(query.getColumnIndexOrThrow("description")));
                        epgEvent2.setDescriptionExtended(query.getString(query.getColumnIndexOrThrow("description_extended")));
                        epgEvent2.eventId = query.getString(query.getColumnIndexOrThrow("eventid"));
                        EpgEvent2 epgEvent22 = new EpgEvent2();
                        // Only the title of the next event is read.
                        epgEvent22.setTitle(query.getString(query.getColumnIndexOrThrow("nextevent_title")));
                        epgEvent2.nextEvent = epgEvent22;
                        epgEvent2.setServiceName(query.getString(query.getColumnIndexOrThrow("servicename")));
                        epgEvent2.setServiceRef(query.getString(query.getColumnIndexOrThrow("serviceref")));
                        epgEvent2.bouquet = query.getString(query.getColumnIndexOrThrow("bouquet"));
                        try {
                            // An unparsable start leaves the start time unset and the event is
                            // still returned.
                            epgEvent2.setStartTime(parseDate(query.getString(query.getColumnIndexOrThrow("start"))));
                        } catch (ParseException ignored) {
                        }
                        epgEvent2.setDuration(query.getString(query.getColumnIndexOrThrow("duration")));
                        return epgEvent2;
                    }
                }
                AppController.log("No event found for query: " + str, false, false, false);
                epgEvent2 = new EpgEvent2();
                epgEvent2.setServiceRef(serviceRef);
                epgEvent2.setServiceName(serviceName);
                epgEvent2.setTitle(this.context.getString(R.string.no_details));
                return epgEvent2;
            } finally {
                if (query != null) {
                    query.close();
                }
            }
        } catch (Exception e) {
            AppController.logException("Exception in getNowPlayingServiceEvent", e);
            return null;
        }
    }

    public final int savePicture(String file, Bitmap bitmap) {
        return savePicon(file, bitmap, true);
    }
}
