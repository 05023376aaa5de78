package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.media.g_2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import app.model2.Bouquet;
import app.model2.Service2;
import app.timers.TimerItem;
import app.ui.ProfilePreferences;
import app.epg2.AppController;
import autotimer.FilterEntry;
import format.DateFormatter;
import logging.Logger2;
import search.SearchRequest;
import util.DateUtils;

/**
 * Holds the app's SQLite tables (bouquets, picons, providers, search history and requests, timers)
 * along with two in-memory caches: up to 20 decoded picons and the last bouquet list. Only
 * getBouquets is synchronized; the other methods share the caches and the database with no
 * locking.
 */
public final class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Decoded picons keyed by cache key. A key can map to null when the stored bytes could not be
     * decoded; containsKey then still reports a hit, so no new query is made.
     */
    public final HashMap<String, Bitmap> piconCache = new HashMap<String, Bitmap>();
    /**
     * Keys already looked up with no usable result. loadPicon returns null for these without
     * querying again until savePicon removes the key.
     */
    public final HashSet<String> pendingPicons = new HashSet<String>();
    /**
     * Insertion order of piconCache keys, oldest first. It is used only to pick which picon to
     * evict.
     */
    public final ArrayList<String> changedEvents = new ArrayList<String>();
    public static DateFormatter cachedTimeFormat = null;
    public final Context context;
    public SQLiteDatabase database;
    /**
     * Cached bouquet list. When it is null or empty, getBouquets reloads from the database.
     */
    public ArrayList<Bouquet> bouquets = null;

    /**
     * Maps bouquet title to bouquetid for rows with bouquetid >= 0. When titles repeat, the last
     * row read wins. An empty table gives an empty map, because isAfterLast is already true after
     * moveToFirst.
     */
    public final HashMap<String, Integer> getBouquetIds() {
        HashMap<String, Integer> ids = new HashMap<String, Integer>();

        Cursor cursor = database.query("bouquets", null, "bouquetid >= 0", null, null, null, null);
        try {
            cursor.moveToFirst();
            int titleIdx = cursor.getColumnIndexOrThrow("title");
            int idIdx = cursor.getColumnIndexOrThrow("bouquetid");
            while (!cursor.isAfterLast()) {
                ids.put(cursor.getString(titleIdx), cursor.getInt(idIdx));
                cursor.moveToNext();
            }
        } finally {
            if (!cursor.isClosed()) {
                cursor.close();
            }
        }
        return ids;
    }

    /**
     * Order of checks: a known miss returns null, then a cached bitmap is returned, then the table
     * is queried. No row, a null blob or any exception all end at the pendingPicons mark below, so
     * a failing lookup is not retried on every call.
     */
    public final Bitmap loadPicon(String serviceRef, boolean darkMode) {
        String cacheKey;
        if (darkMode) {
            // In dark mode the key comes from g_2.k. Otherwise the ref itself is the key, so light
            // and dark lookups are cached under separate keys.
            cacheKey = g_2.k(serviceRef, "_DARK");
        } else {
            cacheKey = serviceRef;
        }
        if (pendingPicons.contains(cacheKey)) {
            return null;
        } else {
            if (piconCache.containsKey(cacheKey)) {
                return piconCache.get(cacheKey);
            } else {
                Cursor cursor = null;

                try {
                    StringBuilder builder = new StringBuilder();
                    builder.append("serviceid").append(" = ?");
                    String[] selectionArgs;
                    if (darkMode) {
                        // In dark mode, rows for either the dark key or the plain ref match. Only
                        // the first row is read, so the "serviceid DESC" order decides which one
                        // is used when both exist.
                        builder.append(" OR ").append("serviceid").append(" = ?");
                        selectionArgs = new String[]{stripBouquetSuffix(cacheKey), stripBouquetSuffix(serviceRef)};
                    } else {
                        selectionArgs = new String[]{stripBouquetSuffix(cacheKey)};
                    }

                    cursor = database.query("picons",
                            new String[]{"serviceid", "picon"},
                            builder.toString(), selectionArgs, null, null,
                            "serviceid DESC");
                    cursor.moveToFirst();
                    if (!cursor.isAfterLast()) {
                        int imgIdx = cursor.getColumnIndex("picon");
                        byte[] imgData = cursor.getBlob(imgIdx);
                        // A row stored without image bytes counts as a miss.
                        if (imgData != null) {
                            // Keep at most 20 decoded picons, dropping the oldest first
                            if (changedEvents.size() > 0) {
                                // The cache is full at 20. One entry is evicted before the put, so
                                // the size never grows past 20. For example, with 20 cached, the
                                // 21st distinct key drops the key at changedEvents[0].
                                if (piconCache.size() >= 20) {
                                    piconCache.remove(changedEvents.get(0));
                                    changedEvents.remove(0);
                                }
                            }

                            // decodeStream returns null for bytes it cannot decode. That null is
                            // still cached and still takes one of the 20 slots.
                            piconCache.put(cacheKey, BitmapFactory.decodeStream(new ByteArrayInputStream(imgData)));
                            changedEvents.add(cacheKey);
                            Bitmap bitmap = piconCache.get(cacheKey);
                            return bitmap;
                        }
                    }
                } catch (Exception ex) {
                    // A failed lookup is remembered below like a missing picon
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        }

        pendingPicons.add(cacheKey);
        return null;
    }

    /**
     * Inserts a new PNG row on every call; earlier rows for the same ref are not removed here. A
     * null bitmap stores a null blob and returns width 0. A recycled bitmap stores an empty byte
     * array. Recycling happens only after compressing, and only when the caller asks for it.
     */
    public final int savePicon(String serviceRef, Bitmap bitmap, boolean recycle) {
        database.beginTransaction();
        ContentValues values = new ContentValues();

        int width = 0;
        byte[] imageBytes = null;
        if (bitmap != null) {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            if (!bitmap.isRecycled()) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            }
            imageBytes = stream.toByteArray();
            width = bitmap.getWidth();
        }

        values.put("timestamp", getSqlDateFormat().format(new Date()));
        values.put("picon", imageBytes);
        values.put("serviceid", serviceRef);
        database.insert("picons", null, values);
        database.setTransactionSuccessful();
        database.endTransaction();

        if (bitmap != null && !bitmap.isRecycled() && recycle) {
            bitmap.recycle();
        }
        // Clears only the plain-ref key, so the next light-mode loadPicon for this ref queries the
        // table again.
        pendingPicons.remove(serviceRef);
        return width;
    }

    /**
     * Maps bouquet title to cat_id for rows with bouquetid >= 0. When titles repeat, the last row
     * wins.
     */
    public final HashMap<String, String> getBouquetCategories() {
        HashMap<String, String> categories = new HashMap<String, String>();
        Cursor cursor = database.query("bouquets", null, "bouquetid >= 0", null, null, null, null);
        try {
            cursor.moveToFirst();
            int titleIdx = cursor.getColumnIndexOrThrow("title");
            int catIdx = cursor.getColumnIndexOrThrow("cat_id");
            for (; !cursor.isAfterLast(); cursor.moveToNext()) {
                categories.put(cursor.getString(titleIdx), cursor.getString(catIdx));
            }
        } finally {
            if (!cursor.isClosed()) {
                cursor.close();
            }
        }
        return categories;
    }

    /**
     * An empty list returns at once and leaves the existing provider data untouched. Otherwise the
     * old rows for this pid are deleted first (pid 0 means rows with pid NULL), then providers and
     * provider services are inserted in two passes.
     */
    public final void saveProviders(int pid, ArrayList<Service2> services) {
        if (services.size() > 0) {
            HashMap<String, Integer> serviceMap = new HashMap<String, Integer>();

            database.beginTransactionNonExclusive();
            String where = "pid IS NULL";
            if (pid != 0) {
                where = g_2.f("pid = ", pid);
            }
            // The delete commits in its own transaction, before any row is inserted.
            database.delete("provider", where, null);
            database.delete("provider_services", where, null);
            database.setTransactionSuccessful();
            database.endTransaction();

            ArrayList<ContentValues> providers = new ArrayList<ContentValues>();
            ArrayList<ContentValues> providerServices = new ArrayList<ContentValues>();
            int transactionCount = 0;
            // _id values start at 0 and grow once per distinct service ref, so duplicate refs in
            // the list share one _id.
            int mapId = 0;

            for (Service2 service : services) {
                if (service.isFree) {
                    ContentValues values = new ContentValues();
                    values.put("title", service.path.trim());
                    values.put("ref", service.getServiceRef());
                    values.put("radio", Integer.valueOf(service.isHidden ? 1 : 0));
                    if (pid != 0) {
                        values.put("pid", Integer.valueOf(pid));
                    }
                    Integer idValue = serviceMap.get(service.getServiceRef());
                    if (idValue == null) {
                        idValue = Integer.valueOf(mapId);
                        serviceMap.put(service.getServiceRef(), Integer.valueOf(mapId));
                        mapId++;
                    }
                    values.put("_id", idValue);
                    providers.add(values);

                    transactionCount++;
                    // The batch is flushed when the counter passes 100, so every 101 rows. For
                    // example, 250 free services are inserted as 101, 101 and 48.
                    if (transactionCount > 100) {
                        insertRows("provider", providers);
                        providers.clear();
                        transactionCount = 0;
                    }
                }
            }

            insertRows("provider", providers);
            providers.clear();
            // mapId is reused below as the batch counter for provider_services.
            mapId = 0;

            for (Service2 service : services) {
                if (!service.isFree) {
                    ContentValues values = new ContentValues();
                    values.put("title", service.path);
                    values.put("ref", service.getServiceRef());
                    values.put("radio", Integer.valueOf(service.isHidden ? 1 : 0));
                    if (pid != 0) {
                        values.put("pid", Integer.valueOf(pid));
                    }
                    // prov_id is found by looking up bouquetName among the provider refs collected
                    // above. When no provider has that ref, prov_id is stored as null.
                    Integer mappedId = serviceMap.get(service.bouquetName);
                    values.put("prov_id", mappedId);
                    providerServices.add(values);

                    mapId++;
                    if (mapId > 100) {
                        insertRows("provider_services", providerServices);
                        providerServices.clear();
                        mapId = 0;
                    }
                }
            }

            insertRows("provider_services", providerServices);
        }
    }

    /**
     * Returns the cached list itself when it is non-empty and fullRefresh is false. On that path
     * profileId and skipServices are ignored, and callers that change the list change the cache. A
     * reload returns a separate copy.
     */
    public final synchronized ArrayList<Bouquet> getBouquets(int profileId, boolean fullRefresh, boolean skipServices) {
        ArrayList<Bouquet> result = new ArrayList<Bouquet>();

        if (bouquets == null || bouquets.size() == 0 || fullRefresh) {
            AppController.log("Recreating bouquet list", false, false, false);

            try {
                // The same order is passed on to loadServicesForBouquet, so services follow pos in
                // premium mode and _id otherwise.
                String orderBy = "_id";
                if (AppController.getInstanceWithContext(context).isPremiumMode()) {
                    orderBy = "pos";
                }

                if (database != null) {
                    String where = "pid IS NULL";
                    // A full refresh reads the bouquets of every profile. Otherwise profile 0
                    // means rows with pid NULL.
                    if (fullRefresh) {
                        where = null;
                    } else {
                        if (profileId != 0) {
                            where = "pid = " + profileId;
                        }
                    }

                    Cursor cursor = database.query("bouquets", null, where, null, null, null, orderBy);
                    try {
                        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                            int bouquetIdIdx = cursor.getColumnIndex("bouquetid");
                            int posIdx = cursor.getColumnIndex("pos");
                            int titleIdx = cursor.getColumnIndex("title");
                            int listIdIdx = cursor.getColumnIndex("list_id");
                            int catIdIdx = cursor.getColumnIndex("cat_id");
                            int bqTypeIdx = cursor.getColumnIndex("bq_type");
                            int idIdx = cursor.getColumnIndex("_id");

                            Bouquet bouquet = new Bouquet(AppController.getInstanceWithContext(context).getMaxServices());
                            bouquet.bouquetId = cursor.getString(bouquetIdIdx);
                            bouquet.position = cursor.getInt(posIdx);
                            bouquet.type = cursor.getString(bqTypeIdx);
                            String rawTitle = cursor.getString(titleIdx);
                            // The title depends on the bouquets already in result, so it can
                            // change with the row order.
                            String finalTitle = uniqueTitle(bouquet.getType(), rawTitle, result);
                            bouquet.setTitle(finalTitle);
                            bouquet.listId = cursor.getInt(listIdIdx);
                            bouquet.catId = cursor.getString(catIdIdx);
                            bouquet.rowId = cursor.getInt(idIdx);
                            if (!skipServices) {
                                ArrayList<Service2> services = loadServicesForBouquet(profileId, fullRefresh, orderBy, bouquet);
                                bouquet.setServices(services);

                                bouquet.servicesInitialized = true;
                            } else {
                                bouquet.servicesInitialized = false;
                            }

                            result.add(bouquet);
                        }
                    } finally {
                        if (cursor != null)
                            cursor.close();
                    }
                }
            } catch (Exception ex) {
                // On failure, the partial list is returned without being cached and without the
                // BOUQUETS_LOADED call.
                AppController.logException("Exception in getBouquets", ex);
                return result;
            }

            ArrayList<Bouquet> resultCopy = new ArrayList<Bouquet>(result);

            // Only a normal load with services replaces the cache. Full refreshes and service-less
            // loads never do.
            if (!fullRefresh && !skipServices) {
                bouquets = new ArrayList<Bouquet>();
                bouquets.addAll(result);
            }

            AppController.getInstanceWithContext(context).runDeferred(null, "BOUQUETS_LOADED");

            return resultCopy;
        } else {
            return bouquets;
        }
    }

    /**
     * buildSearchQuery appends this text straight after its last condition with no connector of
     * its own.
     */
    public final String getBouquetFilter(boolean ignoreProfile) {
        int profileId = ProfilePreferences.getInstanceFor(context).getProfileIdIfOther();
        return buildPidWhere(profileId, true, ignoreProfile);
    }

    /**
     * Every call adds a row, so repeated queries are stored again.
     */
    public final void saveSearchHistory(String query) {
        database.beginTransactionNonExclusive();
        ContentValues values = new ContentValues();
        values.put("title", escapeQuotes(query));
        database.insert("searchhistory", null, values);
        database.setTransactionSuccessful();
        database.endTransaction();
    }

    /**
     * Deletes every search request row, whatever its pid, and then inserts the given list in the
     * same transaction. An empty list just clears the table.
     */
    public final void saveSearchRequests(int pid, List<SearchRequest> searchRequests) {
        database.beginTransactionNonExclusive();
        database.delete("searchrequests", null, null);
        ArrayList<ContentValues> rows = new ArrayList<ContentValues>();

        for (Iterator<SearchRequest> iterator = searchRequests.iterator(); iterator.hasNext();) {
            SearchRequest request = iterator.next();

            ContentValues contentvalues = new ContentValues();
            contentvalues.put("timestamp", getSqlDateFormat().format(new Date()));
            contentvalues.put("title", escapeQuotes(request.title));
            contentvalues.put("match", escapeQuotes(request.match));
            contentvalues.put("dt_from", request.dateFrom);
            contentvalues.put("dt_to", request.dateTo);
            contentvalues.put("fulltext", Boolean.valueOf(request.fullText));
            contentvalues.put("bouquets", request.getBouquetNames());
            contentvalues.put("exclude", request.getExcludeString());
            contentvalues.put("include", request.getIncludeString());
            contentvalues.put("type", Integer.valueOf(request.type));
            contentvalues.put("servicerefs", request.getServiceRefsString());

            if (pid != 0) {
                contentvalues.put("pid", Integer.valueOf(pid));
            }

            if (request.enabled) {
                contentvalues.put("enabled", Integer.valueOf(1));
            } else {
                contentvalues.put("enabled", Integer.valueOf(0));
            }

            contentvalues.put("lastbegin", request.lastBegin);
            contentvalues.put("endtime", request.endTime);
            rows.add(contentvalues);
        }

        for (Iterator<ContentValues> iterator1 = rows.iterator(); iterator1.hasNext(); database.insert("searchrequests", null, iterator1.next()))
            ;

        database.setTransactionSuccessful();
        database.endTransaction();
    }

    public final void saveTimers(int pid, List<TimerItem> timers, boolean append, boolean deleteAll) {
        database.beginTransactionNonExclusive();
        if (!append) {
            // Deletes only timers that end after now or are disabled, and keeps rows with state
            // -100. Ended, enabled timers stay. The end check compares the formatted dates as
            // text.
            String where = g_2.l("(end > \"", getSqlDateFormat().format(new Date()), "\" OR (disabled = 1)) AND state != -100");
            // deleteAll removes every row, ignoring the date and state conditions.
            String selection = deleteAll ? null : where;

            int deleted = database.delete("timer", selection, null);
            AppController.log("Deleted old timer data: " + deleted, false, false, false);
        }

        // All rows of one call share this timestamp.
        Date timestamp = new Date();
        ArrayList<ContentValues> rows = new ArrayList<ContentValues>();
        for (Iterator<TimerItem> iterator = timers.iterator(); iterator.hasNext();) {
            TimerItem timerItem = iterator.next();

            ContentValues values = new ContentValues();
            values.put("timestamp", getSqlDateFormat().format(timestamp));
            if (timerItem.start != null)
                values.put("start", getSqlDateFormat().format(timerItem.start));
            if (timerItem.startPrepare != null)
                values.put("startprepare", getSqlDateFormat().format(timerItem.startPrepare));
            if (timerItem.end != null)
                values.put("end", getSqlDateFormat().format(timerItem.end));

            values.put("afterevent", Integer.valueOf(timerItem.afterEvent));
            values.put("backoff", Integer.valueOf(0));
            values.put("cancelled", timerItem.cancelled);
            values.put("description", timerItem.description);
            values.put("description_extended", timerItem.descriptionExtended);
            values.put("disabled", Integer.valueOf(timerItem.disabled));
            values.put("dontsave", Integer.valueOf(timerItem.dontSave));
            values.put("duration", Integer.valueOf(timerItem.duration));
            values.put("eit", timerItem.eit);
            values.put("filename", timerItem.filename);
            values.put("firsttryprepare", timerItem.firstTryPrepare);
            values.put("justplay", Integer.valueOf(timerItem.justPlay));
            values.put("alwayszap", Integer.valueOf(timerItem.alwaysZap));
            values.put("location", timerItem.location);
            values.put("logentries", timerItem.logEntries);
            values.put("nextactivation", timerItem.nextActivation);
            values.put("repeated", Integer.valueOf(timerItem.repeated));
            values.put("servicename", timerItem.serviceName);
            values.put("serviceref", timerItem.getDaysSpecOrEmpty());
            values.put("state", Integer.valueOf(timerItem.state));
            values.put("tags", timerItem.tags);
            values.put("title", timerItem.title);
            values.put("toggledisabled", Integer.valueOf(timerItem.toggleDisabled));
            values.put("toggledisabledimg", timerItem.toggleDisabledImg);
            values.put("vps", Integer.valueOf(timerItem.vps ? 1 : 0));
            values.put("vpsoverwrite", Integer.valueOf(timerItem.vpsOverwrite ? 1 : 0));
            values.put("autotimer", timerItem.autotimer);
            values.put("offset_start", timerItem.offsetStart);
            values.put("offset_end", timerItem.offsetEnd);
            if (timerItem.vpsTime != null)
                values.put("vpstime", getSqlDateFormat().format(timerItem.vpsTime));
            if (pid != 0)
                values.put("pid", Integer.valueOf(pid));

            rows.add(values);
        }

        for (Iterator<ContentValues> iterator1 = rows.iterator(); iterator1.hasNext(); database.insert("timer", null, iterator1.next()))
            ;
        database.setTransactionSuccessful();
        database.endTransaction();
        // Runs after the commit, so it sees the rows just written.
        updateAutotimerLinks();
    }

    /**
     * Builds a WHERE clause for events. The parts, in order: match condition, end >= now, optional
     * time-of-day window, optional date range, service refs, bouquet titles, include filters,
     * exclude filters, start > now in UTC, optional "sr IS NULL", then the bouquet filter.
     */
    public final String buildSearchQuery(SearchRequest request, boolean includeBouquetFilter) {
        StringBuilder builder = new StringBuilder();
        String matchText = escapeQuotes(request.match);
        // Build the match condition from the search text
        if(request.type == 3) {
            builder.append("(");
            // Type 3 ORs comma-separated terms. For example, "news,sport" without fullText gives
            // ((title LIKE "%news%") OR (title LIKE "%sport%") ).
            String[] parts = matchText.split(",");
            int termIndex = 0;
            for(String part: parts) {
                if(termIndex > 0) {
                    builder.append(" OR ");
                }
                builder.append("(");
                if(request.fullText) {
                    builder.append("(");
                    builder.append("description");
                    builder.append(" LIKE \"%");
                    builder.append(escapeQuotes(part));
                    builder.append("%\"");
                    builder.append(" OR ");
                    builder.append("description_extended");
                    builder.append(" LIKE \"%");
                    builder.append(escapeQuotes(part));
                    builder.append("%\"");
                    builder.append(") OR ");
                }
                builder.append("title");
                builder.append(" LIKE \"%");
                builder.append(escapeQuotes(part));
                builder.append("%\"");
                builder.append(") ");
                termIndex++;
            }
            builder.append(")");
            builder.append(" AND ");
        } else {
            builder.append("(");
            if(request.fullText) {
                builder.append("(");
                builder.append("description");
                builder.append(" LIKE \"%");
                builder.append(escapeQuotes(matchText));
                builder.append("%\"");
                builder.append(" OR ");
                builder.append("description_extended");
                builder.append(" LIKE \"%");
                builder.append(escapeQuotes(matchText));
                builder.append("%\"");
                builder.append(") OR ");
            }
            // Type 0 matches anywhere in the title, type 1 matches a title prefix, and type 2
            // needs an equal title.
            if(request.type == 0) {
                builder.append("title");
                builder.append(" LIKE \"%");
                builder.append(escapeQuotes(matchText));
                builder.append("%\"");
            } else if(request.type == 1) {
                builder.append("title");
                builder.append(" LIKE \"");
                builder.append(escapeQuotes(matchText));
                builder.append("%\"");
            } else if(request.type == 2) {
                builder.append("title");
                builder.append(" = \"");
                builder.append(escapeQuotes(matchText));
                builder.append("\"");
            }
            builder.append(")");
            builder.append(" AND ");
        }
        // Is there a date range in the query?
        builder.append("end");
        builder.append(" >= ");
        builder.append("\"").append(getSqlDateFormat().format(new Date()));
        builder.append("\"");
        if(request.hasTimeRange()) {
            try {
                // If either time fails to parse or format, nothing is appended for the window and
                // only a log line is written. Both values are formatted before the first append.
                final String startTime = DatabaseHelper.getDateFormat().format(DateUtils.parseWithZone(request.dateFrom,
                        DatabaseHelper.getDateFormat().timeZone.zone));
                final String stopTime = DatabaseHelper.getDateFormat().format(DateUtils.parseWithZone(request.dateTo,
                        DatabaseHelper.getDateFormat().timeZone.zone));
                // From before to gives a plain inclusive window. Otherwise the window wraps past
                // midnight: for example, 22:00 to 02:00 keeps starts from 22:00 to 23:59 and from
                // 00:00 to 02:00. Equal times exclude nothing. Both times are compared as
                // formatted text.
                if(startTime.compareTo(stopTime) < 0) {
                    builder.append(" AND TIME(");
                    builder.append("start");
                    builder.append(") >= \"");
                    builder.append(startTime);
                    builder.append("\" AND TIME(");
                    builder.append("start");
                    builder.append(") <= \"");
                    builder.append(stopTime);
                    builder.append("\"");
                } else {
                    builder.append(" AND NOT (TIME(");
                    builder.append("start");
                    builder.append(") > \"");
                    builder.append(stopTime);
                    builder.append("\" AND TIME(");
                    builder.append("start");
                    builder.append(") < \"");
                    builder.append(startTime);
                    builder.append("\")");
                }
            } catch (Exception e) {
                Logger2.logMessage(new StringBuilder("Time formatting problem TIME: ").append(e.getMessage())
                        .append("Values: ").append(request.dateFrom).append(" / "), request.dateTo, false, false, false);
            }
        }
        // The start-date bounds apply only when endTime is non-empty. The upper bound is added
        // only when getEndDate is non-null.
        boolean hasDateRange = request.endTime != null && request.endTime.length() > 0;
        if(hasDateRange) {
            try {
                String dtStart = getSqlDateFormat().format(request.getStartDate());
                builder.append(" AND ");
                builder.append("start");
                builder.append(" >= \"");
                builder.append(dtStart);
                builder.append("\"");
                if(request.getEndDate() != null) {
                    String dt2 = getSqlDateFormat().format(request.getEndDate());
                    builder.append(" AND ");
                    builder.append("start");
                    builder.append(" <= \"");
                    builder.append(dt2);
                    builder.append("\"");
                }
            } catch (Exception e) {
                AppController.log("Time formatting problem " + "DATE" + ": " + e.getMessage() + "Values: "
                        + request.getEndDate() + " / " + request.getStartDate(), false, false, false);
            }
        }
        // Check if we need to limit the search to certain service refs
        if(request.serviceRefs.size() > 0) {
            builder.append(" AND ");
            builder.append("serviceref");
            builder.append(" IN (");
            builder.append(joinQuotedNames(request.serviceRefs));
            builder.append(")");
        }
        // Check if we need to limit the search to certain bouquets
        if(request.bouquetIds.size() > 0) {
            ArrayList<String> bouquetTitles = new ArrayList<String>();
            for(String id: request.bouquetIds) {
                Bouquet bq = AppController.getInstanceWithContext(this.context).getBouquetById(id);
                if(bq != null) {
                    bouquetTitles.add(bq.title);
                }
            }
            // Bouquet ids that do not resolve are dropped. If none resolve, no bouquet condition
            // is added at all.
            if(bouquetTitles.size() > 0) {
                builder.append(" AND ");
                builder.append("bouquet");
                builder.append(" IN (");
                builder.append(joinQuotedNames(bouquetTitles));
                builder.append(")");
            }
        }
        // Check the include filters
        if(request.includeFilters.size() > 0) {
            int includeCount = 0;
            builder.append(" AND (");
            ArrayList<FilterEntry> daysFilter = new ArrayList<FilterEntry>();
            for(FilterEntry filter: request.includeFilters) {
                // Title and description conditions are ANDed together. Weekday filters (kind 3)
                // are ORed among themselves and the group is then ANDed. Other kinds add nothing.
                if(includeCount > 0 && filter.getKind() != 3) {
                    builder.append(" AND ");
                }
                if(filter.getKind() == 0) {
                    builder.append("title");
                    builder.append(" LIKE \"%");
                    builder.append(escapeQuotes(filter.getValue()));
                    builder.append("%\"");
                } else if(filter.getKind() == 1) {
                    builder.append("description_extended");
                    builder.append(" LIKE \"%");
                    builder.append(escapeQuotes(filter.getValue()));
                    builder.append("%\"");
                } else if(filter.getKind() == 2) {
                    builder.append("description");
                    builder.append(" LIKE \"%");
                    builder.append(escapeQuotes(filter.getValue()));
                    builder.append("%\"");
                } else {
                    // Weekday filters are combined separately and do not count as conditions here
                    if(filter.getKind() == 3) {
                        daysFilter.add(filter);
                    }
                    continue;
                }
                includeCount++;
            }
            if(daysFilter.size() > 0) {
                if(includeCount > 0) {
                    builder.append(" AND (");
                }
                int dayCount = 0;
                for(FilterEntry filter: daysFilter) {
                    if(dayCount > 0) {
                        builder.append(" OR ");
                    }
                    String dayFilter = buildWeekdayFilter(filter.getValue());
                    if(dayFilter != null && dayFilter.trim().length() > 0) {
                        builder.append(dayFilter);
                    } else {
                        // An empty weekday filter becomes an always-true term, so that day entry
                        // imposes no restriction.
                        builder.append("1==1 ");
                    }
                    dayCount++;
                }
                if(includeCount > 0) {
                    builder.append(")");
                }
            }
            builder.append(" )");
        }
        // Check the exclude filters
        if(request.excludeFilters.size() > 0) {
            int excludeCount = 0;
            builder.append(" AND (");
            for(FilterEntry filter: request.excludeFilters) {
                if (excludeCount > 0) {
                    builder.append(" AND ");
                }
                if(filter.getKind() == 0) {
                    builder.append("title");
                    builder.append(" NOT LIKE \"%");
                    builder.append(escapeQuotes(filter.getValue()));
                    builder.append("%\"");
                } else if(filter.getKind() == 1) {
                    builder.append("description_extended");
                    builder.append(" NOT LIKE \"%");
                    builder.append(escapeQuotes(filter.getValue()));
                    builder.append("%\"");
                } else if(filter.getKind() == 2) {
                    builder.append("description");
                    builder.append(" NOT LIKE \"%");
                    builder.append(escapeQuotes(filter.getValue()));
                    builder.append("%\"");
                } else if(filter.getKind() == 3) {
                    String dayFilter = buildWeekdayFilter(filter.getValue());
                    if(dayFilter != null && dayFilter.trim().length() > 0) {
                        builder.append(" NOT ");
                        builder.append(dayFilter);
                    } else {
                        // An empty weekday filter in the exclude list excludes nothing.
                        builder.append("1==1 ");
                    }
                }
                excludeCount++;
            }
            builder.append(" )");
        }
        // Always exclude events that are in the past.
        final String startUTC = getSqlDateFormatUtc().format(new Date());
        builder.append(" AND ");
        builder.append("start");
        builder.append(" > ");
        builder.append("\"").append(startUTC);
        builder.append("\" ");
        // Exclude recordings from search results?
        if(includeBouquetFilter) {
            builder.append(" AND ");
            builder.append("sr IS NULL");
            builder.append(" ");
        }
        builder.append(getBouquetFilter(false));

        return builder.toString();
    }

    /**
     * Inserts all rows in one transaction; an empty list opens none. SQLiteDatabase.insert returns
     * -1 instead of throwing when a row fails, so failed rows are skipped silently. The finally
     * block marks the transaction successful in every case.
     */
    public final void insertRows(String table, ArrayList<ContentValues> values) {
        ContentValues row;
        if(values.size() > 0) {
            database.beginTransactionNonExclusive();
            try {
                for(ContentValues value: values) {
                    row = value;
                    database.insert(table, null, row);
                }
            } finally {
                database.setTransactionSuccessful();
                database.endTransaction();
            }
        }
    }

    /**
     * Returns the row count of queryEventsFiltered for the current profile, or 0 when it returns
     * no cursor. The cursor is always closed.
     */
    public final int getServiceCount() {
        Cursor cursor = null;
        try {
            cursor = AppController.getInstanceWithContext(context).database.queryEventsFiltered(
                    null, 3, ProfilePreferences.getInstanceFor(context).getProfileIdIfOther(), true);
            if (cursor == null)
                return 0;

            return cursor.getCount();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
