package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.v4.media.g_2;

import app.model.LiveChannel;
import app.model.Series;
import app.model.TaggedRecord;
import app.model.VodStream;
import app.util.DateFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import app.ui.ProfilePreferences;

import app.epg2.AppController;
import app.model2.Bouquet;
import app.model2.EpgEvent2;
import app.model2.IptvGroup;
import app.model2.IptvList;
import app.model2.Service2;

/**
 * Queries are scoped by profile: a profile id of 0 selects rows whose pid is NULL, and any other
 * id selects rows with that pid.
 */
public final class DatabaseHelper extends SQLiteOpenHelper {
    public static final Locale germanLocale = new Locale("de");
    public static DateFormatter epgTimeFormatter = null;
    public static DateFormatter cachedTimeFormat = null;
    /**
     * Every method except getEpgEvents and getEpgOverview uses this without a null check, so it
     * must be open before they are called.
     */
    public SQLiteDatabase database;
    public final Context context;

    // -------------------------------------------------------------------------
    // IPTV / Xtream
    // -------------------------------------------------------------------------

    public final HashMap getServiceNames() {
        // Maps serviceid to servicename over the whole table. For a repeated id, the last row read
        // wins. An empty table gives an empty map.
        HashMap map = new HashMap();
        Cursor cursor = this.database.query("servicechannels", null, null, null, null, null, null);
        try {
            int idColumn = cursor.getColumnIndexOrThrow("serviceid");
            int nameColumn = cursor.getColumnIndexOrThrow("servicename");
            // On an empty cursor, moveToFirst leaves isAfterLast true, so the loop is skipped.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                map.put(cursor.getString(idColumn), cursor.getString(nameColumn));
                cursor.moveToNext();
            }
        } catch (Throwable th) {
            // The cursor is closed before rethrowing, so an error does not leak it and the
            // original exception still reaches the caller.
            if (cursor != null) {
                cursor.close();
            }
            throw th;
        }
        cursor.close();
        return map;
    }

    /**
     * Replaces every category of listId in table. It renames clashing labels in the given list's
     * records before anything is written.
     */
    public final void insertCategories(int listId, String table, List list) {
        AppController.log("Xtream: Inserting " + list.size() + " IPTV Categories for " + table, false, false, false);
        ArrayList usedNames = new ArrayList();
        ArrayList usedKeys = new ArrayList();
        Iterator iterator = list.iterator();
        while (iterator.hasNext()) {
            TaggedRecord category = (TaggedRecord) iterator.next();
            // Category names must be unique per table
            if (usedKeys.contains(g_2.o(table).append(category.label.toUpperCase()).toString())) {
                category.label = makeUniqueName(category.label, usedNames);
            }
            // The label is recorded after any renaming, so later entries are compared against the
            // final name.
            usedNames.add(category.label.toUpperCase());
            usedKeys.add(table + category.label.toUpperCase());
        }
        // The delete and the inserts run in one transaction, so they commit together when
        // endTransaction follows setTransactionSuccessful.
        this.database.beginTransactionNonExclusive();
        this.database.delete(table, "list_id = " + listId, null);
        ArrayList rows = new ArrayList();
        Iterator categoryIterator = list.iterator();
        while (categoryIterator.hasNext()) {
            TaggedRecord category = (TaggedRecord) categoryIterator.next();
            ContentValues contentValues = new ContentValues();
            // In this record, name holds the category id, label holds the name and count holds the
            // parent id.
            contentValues.put("category_id", category.name);
            contentValues.put("category_name", category.label);
            contentValues.put("parent_id", category.count);
            contentValues.put("list_id", Integer.valueOf(listId));
            rows.add(contentValues);
        }
        Iterator rowIterator = rows.iterator();
        while (rowIterator.hasNext()) {
            this.database.insert(table, null, (ContentValues) rowIterator.next());
        }
        this.database.setTransactionSuccessful();
        this.database.endTransaction();
    }

    // -------------------------------------------------------------------------
    // AutoTimer
    // -------------------------------------------------------------------------

    public final Cursor getAutoTimers() {
        Context context = this.context;
        // Timers are sorted by title.
        return this.database.query("autotimer", null, ProfilePreferences.getInstanceFor(context).getProfileIdIfOther() != 0 ? "pid = " + ProfilePreferences.getInstanceFor(context).getProfileIdIfOther() : "pid IS NULL", null, null, null, "title");
    }

    /**
     * Returns the group's enabled channels in pos order. With cleanUp set and combine mode off,
     * duplicates are also dropped.
     */
    public final ArrayList getChannelsByGroup(Integer groupSort, IptvGroup iptvGroup, boolean cleanUp) {
        ArrayList channels = new ArrayList();
        Cursor cursor = this.database.query("iptv_channels", null, "group_id = " + iptvGroup.id, null, null, null, "pos");
        try {
            cursor.moveToFirst();
            int enabledColumn = cursor.getColumnIndex("enabled");
            int nameColumn = cursor.getColumnIndex("name");
            int urlColumn = cursor.getColumnIndex("url");
            int channelIdColumn = cursor.getColumnIndex("channel_id");
            int piconColumn = cursor.getColumnIndex("piconurl");
            int posColumn = cursor.getColumnIndex("pos");
            int descColumn = cursor.getColumnIndex("desc");
            // This counts only enabled channels, so sequential numbers have no gaps.
            int position = 0;
            while (!cursor.isAfterLast()) {
                if (cursor.getInt(enabledColumn) == 1) {
                    Service2 service = new Service2();
                    service.setPath(cursor.getString(nameColumn));
                    service.setServiceRef(cursor.getString(urlColumn));
                    // subtitle carries the numeric channel_id as text.
                    service.subtitle = String.valueOf(cursor.getInt(channelIdColumn));
                    service.ref = cursor.getString(piconColumn);
                    service.setDescription(cursor.getString(descColumn));
                    // A sort value of -1 numbers the channels by their order in the result
                    if (groupSort != null && groupSort.intValue() == -1) {
                        service.number = position;
                        position++;
                    } else {
                        // The stored pos counts disabled rows too, so numbers can have gaps. With
                        // rows at pos 0, 1 and 2 where row 1 is disabled, this gives 0 and 2,
                        // while a sort value of -1 gives 0 and 1.
                        service.number = cursor.getInt(posColumn);
                    }
                    channels.add(service);
                }
                cursor.moveToNext();
            }
        } finally {
            cursor.close();
        }
        if (cleanUp && !ProfilePreferences.getInstance().getBoolean2("combine_channel_new_mode", false)) {
            HashMap namesByKey = new HashMap();
            Iterator iterator = channels.iterator();
            while (iterator.hasNext()) {
                Service2 service = (Service2) iterator.next();
                // Spaces and case are dropped before the quality tags are stripped. For example,
                // "Das Erste" and "DAS ERSTE" both become "DASERSTE" first.
                String key = stripQualityTags(service.path.replace(" ", "").toUpperCase());
                if (!namesByKey.containsKey(key)) {
                    namesByKey.put(key, new ArrayList());
                }
                ((List) namesByKey.get(key)).add(service.path);
            }
            for (Map.Entry entry : (Set<Map.Entry>) namesByKey.entrySet()) {
                String key = (String) entry.getKey();
                ((List) entry.getValue()).size();
            }
            HashSet duplicates = collectDuplicateServices(namesByKey);
            duplicates.size();
            // Walking backwards means that removing an index never shifts the elements still to be
            // checked.
            for (int index = channels.size() - 1; index >= 0; index--) {
                if (duplicates.contains(((Service2) channels.get(index)).path)) {
                    channels.remove(index);
                }
            }
        }
        return channels;
    }

    public final void insertXtreamLiveStreams(String categoryId, List channels) {
        AppController.log("Xtream: Inserting " + channels.size() + " IPTV Channel details", false, false, false);
        this.database.beginTransactionNonExclusive();
        // Every row with this category id is removed, whatever its list_id.
        this.database.delete("xtream_live", "category_id = ?", new String[]{String.valueOf(categoryId)});
        ArrayList rows = new ArrayList();
        Iterator iterator = channels.iterator();
        while (iterator.hasNext()) {
            LiveChannel liveChannel = (LiveChannel) iterator.next();
            ContentValues contentValues = new ContentValues();
            contentValues.put("num", liveChannel.num);
            contentValues.put("name", liveChannel.name);
            contentValues.put("streamtype", liveChannel.streamType);
            contentValues.put("streamid", liveChannel.streamId);
            contentValues.put("icon", liveChannel.icon);
            contentValues.put("epg", liveChannel.epgChannelId);
            contentValues.put("added", liveChannel.added);
            contentValues.put("adult", liveChannel.adult);
            contentValues.put("category_id", categoryId);
            contentValues.put("sid", liveChannel.sid);
            contentValues.put("tva", liveChannel.tvArchive);
            contentValues.put("duration", liveChannel.duration);
            contentValues.put("list_id", liveChannel.listId);
            rows.add(contentValues);
        }
        Iterator rowIterator = rows.iterator();
        while (rowIterator.hasNext()) {
            this.database.insert("xtream_live", null, (ContentValues) rowIterator.next());
        }
        this.database.setTransactionSuccessful();
        this.database.endTransaction();
    }

    public final Cursor getServices(int bouquetId, int profileId) {
        StringBuilder sb = new StringBuilder();
        sb.append(profileId != 0 ? g_2.f("pid = ", profileId) : "pid IS NULL");
        sb.append(" AND bqid = ");
        sb.append(bouquetId);
        return this.database.query("services", null, sb.toString(), null, null, null, "pos");
    }

    /**
     * Replaces every channel of groupId with the given list. When hideDuplicates is set, duplicate
     * names are stored as disabled rather than dropped.
     */
    public final void insertIptvChannels(List channels, String groupId, IptvList iptvList) {
        String message = "Xtream IPTV: Inserting " + channels.size() + " IPTV Channel details";
        int position = 0;
        AppController.log(message, false, false, false);
        HashSet duplicates = new HashSet();
        if (iptvList.hideDuplicates) {
            HashMap namesByKey = new HashMap();
            Iterator iterator = channels.iterator();
            while (iterator.hasNext()) {
                LiveChannel liveChannel = (LiveChannel) iterator.next();
                // The key here is the raw name with quality tags stripped, without the space and
                // case folding used in getChannelsByGroup.
                if (!namesByKey.containsKey(stripQualityTags(liveChannel.name))) {
                    namesByKey.put(stripQualityTags(liveChannel.name), new ArrayList());
                }
                ((List) namesByKey.get(stripQualityTags(liveChannel.name))).add(liveChannel.name);
            }
            duplicates = collectDuplicateServices(namesByKey);
            duplicates.size();
        }
        this.database.beginTransactionNonExclusive();
        this.database.delete("iptv_channels", "group_id = " + groupId, null);
        ArrayList rows = new ArrayList();
        int channelId = 0;
        Iterator channelIterator = channels.iterator();
        while (channelIterator.hasNext()) {
            LiveChannel liveChannel = (LiveChannel) channelIterator.next();
            ContentValues contentValues = new ContentValues();
            contentValues.put("name", escapeQuotes(liveChannel.name));
            contentValues.put("tvg_name", escapeQuotes(liveChannel.name));
            contentValues.put("tvg_id", escapeQuotes(liveChannel.epgChannelId));
            // Duplicates are kept in the table but stored as disabled (0). getChannelsByGroup
            // skips every row whose enabled is not 1.
            contentValues.put("enabled", Boolean.valueOf(!duplicates.contains(liveChannel.name)));
            // serverUrl must end with "/", because "live/" is appended directly. This gives
            // serverUrl + "live/<username>/<password>/<streamId>.ts".
            contentValues.put("url", iptvList.serverUrl + "live/" + iptvList.username + "/" + iptvList.password + "/" + liveChannel.streamId + ".ts");
            contentValues.put("piconurl", liveChannel.icon);
            contentValues.put("group_id", groupId);
            contentValues.put("pos", Integer.valueOf(position));
            contentValues.put("desc", "Archive: " + liveChannel.tvArchive);
            contentValues.put("fav_link", liveChannel.streamId);
            // position and channelId start at 0 and grow together, so pos equals channel_id on
            // every row, including disabled ones.
            contentValues.put("channel_id", Integer.valueOf(channelId));
            rows.add(contentValues);
            channelId++;
            position++;
        }
        Iterator rowIterator = rows.iterator();
        while (rowIterator.hasNext()) {
            this.database.insert("iptv_channels", null, (ContentValues) rowIterator.next());
        }
        this.database.setTransactionSuccessful();
        this.database.endTransaction();
    }

    public final Cursor getBouquets(int profileId) {
        return this.database.query("bouquets", null, profileId != 0 ? g_2.f("pid = ", profileId) : "pid IS NULL", null, null, null, "pos");
    }

    public final void insertXtreamSeries(List seriesList, String category, int listId) {
        AppController.log("Xtream: Inserting " + seriesList.size() + " IPTV Series details", false, false, false);
        this.database.beginTransactionNonExclusive();
        // This removes only this list's series in the category. The live and VOD inserts delete by
        // category alone.
        this.database.delete("xtream_series", "category_id = ? AND list_id = " + listId, new String[]{String.valueOf(category)});
        ArrayList rows = new ArrayList();
        Iterator iterator = seriesList.iterator();
        while (iterator.hasNext()) {
            Series series = (Series) iterator.next();
            ContentValues contentValues = new ContentValues();
            contentValues.put("num", series.num);
            contentValues.put("name", series.name);
            contentValues.put("seriesid", series.seriesId);
            contentValues.put("cover", series.cover);
            contentValues.put("plot", series.plot);
            contentValues.put("cast", series.cast);
            contentValues.put("director", series.director);
            contentValues.put("genre", series.genre);
            contentValues.put("release", series.releaseDate);
            contentValues.put("modified", series.lastModified);
            contentValues.put("rating", series.rating);
            contentValues.put("rating_five", series.ratingFive);
            contentValues.put("trailer", series.trailer);
            contentValues.put("runtime", series.runtime);
            contentValues.put("category_id", series.categoryId);
            contentValues.put("list_id", Integer.valueOf(listId));
            rows.add(contentValues);
        }
        Iterator rowIterator = rows.iterator();
        while (rowIterator.hasNext()) {
            this.database.insert("xtream_series", null, (ContentValues) rowIterator.next());
        }
        rows.clear();
        ArrayList episodeRows = new ArrayList();
        ArrayList seasonRows = new ArrayList();
        Iterator seriesIterator = seriesList.iterator();
        while (seriesIterator.hasNext()) {
            Series series = (Series) seriesIterator.next();
            ArrayList episodes = series.episodes;
            if (episodes != null && episodes.size() > 0) {
                // Stored episodes are replaced only when new ones arrived. A null or empty list
                // keeps the previous rows.
                this.database.delete("xtream_episodes", "series_id = " + series.seriesId + " AND list_id = " + listId, null);
            }
            Iterator episodeIterator = series.episodes.iterator();
            if (episodeIterator.hasNext()) {
                g_2.x(episodeIterator.next());
                new ContentValues();
                throw null;
            }
            ArrayList seasons = series.seasons;
            if (seasons != null && seasons.size() > 0) {
                this.database.delete("xtream_seasons", "series_id = " + series.seriesId + " AND list_id = " + listId, null);
            }
            Iterator seasonIterator = seasons.iterator();
            if (seasonIterator.hasNext()) {
                g_2.x(seasonIterator.next());
                new ContentValues();
                throw null;
            }
        }
        Iterator episodeRowIterator = episodeRows.iterator();
        while (episodeRowIterator.hasNext()) {
            this.database.insert("xtream_episodes", null, (ContentValues) episodeRowIterator.next());
        }
        Iterator seasonRowIterator = seasonRows.iterator();
        while (seasonRowIterator.hasNext()) {
            this.database.insert("xtream_seasons", null, (ContentValues) seasonRowIterator.next());
        }
        this.database.setTransactionSuccessful();
        this.database.endTransaction();
    }

    public final Cursor getDownloads(ArrayList list) {
        // A null or empty list means no status filter, so every download is returned, newest
        // first.
        String selection = list != null && list.size() > 0 ? "status IN (" + joinList(list, false) + ")" : null;
        Cursor cursor = this.database.query("downloads", null, selection, null, null, null, "timestamp DESC");
        // getCount makes the query run here rather than on first access by the caller.
        cursor.getCount();
        return cursor;
    }

    public final void insertIptvSeriesChannels(List series, String groupId, IptvList iptvList) {
        String message = "Xtream IPTV: Inserting " + series.size() + " IPTV Series details";
        int position = 0;
        AppController.log(message, false, false, false);
        this.database.beginTransactionNonExclusive();
        this.database.delete("iptv_channels", "group_id = " + groupId, null);
        ArrayList rows = new ArrayList();
        int channelId = 0;
        Iterator iterator = series.iterator();
        while (iterator.hasNext()) {
            Series entry = (Series) iterator.next();
            ContentValues contentValues = new ContentValues();
            contentValues.put("name", escapeQuotes(entry.name));
            contentValues.put("tvg_name", escapeQuotes(entry.name));
            contentValues.put("tvg_id", escapeQuotes(entry.categoryId));
            contentValues.put("enabled", Boolean.TRUE);
            // Series rows share iptv_channels with live channels. Their url takes the form
            // "SERIES_<seriesId>#<listId>#<categoryId>", for example SERIES_42#3#7.
            contentValues.put("url", "SERIES_" + entry.seriesId + "#" + iptvList.id + "#" + entry.categoryId);
            contentValues.put("piconurl", entry.cover);
            contentValues.put("group_id", groupId);
            contentValues.put("pos", Integer.valueOf(position));
            contentValues.put("fav_link", entry.seriesId);
            contentValues.put("desc", entry.genre);
            contentValues.put("channel_id", Integer.valueOf(channelId));
            rows.add(contentValues);
            channelId++;
            position++;
        }
        Iterator rowIterator = rows.iterator();
        while (rowIterator.hasNext()) {
            this.database.insert("iptv_channels", null, (ContentValues) rowIterator.next());
        }
        this.database.setTransactionSuccessful();
        this.database.endTransaction();
    }

    public final Cursor getEpgEvents(String bouquet) {
        AppController.getInstance();
        boolean iptvEpg = AppController.alarmsSet;
        // Only the "Movie" bouquet is matched by its name as given. Every other bouquet is matched
        // after stripBouquetSuffix.
        String bouquetName = stripBouquetSuffix(bouquet);
        String bouquetFilter = "e.bouquet=?";
        // Service refs starting with 1:64: or 1:832:, and service names starting with ####, ====
        // or ----, are excluded.
        String eventFilter = g_2.k(g_2.k("Movie".equalsIgnoreCase(bouquet) ? "e.bouquet = ?" : bouquetFilter,
                " AND e.serviceref NOT LIKE \"1:64:%\"  AND e.serviceref NOT LIKE \"1:832:%\"  AND e.servicename NOT LIKE \"####%\"  AND e.servicename NOT LIKE \"====%\"  AND e.servicename NOT LIKE '----%' "),
                " AND (e.pid != 999 OR e.pid IS NULL)");
        SQLiteDatabase db = this.database;
        Cursor cursor = null;
        if (db != null) {
            Context context = this.context;
            int profileId = ProfilePreferences.getInstanceFor(context).getProfileIdIfOther();
            String profileFilter = profileId != 0 ? "AND s.pid = " + profileId + " AND (e.pid = " + profileId + "  OR e.pid = 999) "
                    : "AND (s.pid = 0 or s.pid IS NULL) AND (e.pid = 0 or e.pid IS NULL OR e.pid = 999) ";
            if (iptvEpg) {
                String currentQuery = "SELECT null as _id,null as timestamp,e.title,e.start,e.stop as end,null as duration,null as currenttime,e.desc as description,s.desc as description_extended,s.serviceref,s.servicename,null as eventid,s.bouquet,null as nextevent_title,null as nextevent,null as sortorder,null as movie,null as sr,null as timer,null as pid,em.channel as genre,s.pos FROM iptv_epg_values e INNER JOIN iptv_epg_mapping em ON em.channel = e.channel INNER JOIN services s on em.display = s.servicename AND s.bouquet = ? ";
                // This text must match the select list in currentQuery exactly, including the
                // nextevent_title change below. The NOT IN subquery is built by replacing it with
                // DISTINCT(serviceref), and any mismatch leaves the full column list inside the
                // subquery.
                String selectColumns = "null as _id,null as timestamp,e.title,e.start,e.stop as end,null as duration,null as currenttime,e.desc as description,s.desc as description_extended,s.serviceref,s.servicename,null as eventid,s.bouquet,null as nextevent_title,null as nextevent,null as sortorder,null as movie,null as sr,null as timer,null as pid,em.channel as genre,s.pos";
                if (iptvEpg) {
                    // Also select the title of the following event
                    selectColumns = selectColumns.replace("null as nextevent_title", "next.title as nextevent_title");
                    // The following event is found only when its start equals this event's stop
                    // exactly. Where the schedule has a gap, nextevent_title is null.
                    currentQuery = g_2.k(currentQuery.replace("null as nextevent_title", "next.title as nextevent_title"),
                            "LEFT JOIN iptv_epg_values next on next.channel = e.channel AND next.start = e.stop");
                }
                // An event counts as current when start <= now <= stop, so at a boundary both the
                // ending and the starting event match. GROUP BY servicename keeps one row per
                // service.
                String nowQuery = g_2.r(currentQuery, " WHERE e.start <= '").append(getSqlDateFormat().format(new Date())).append("' AND e.stop >= '")
                        .append(getSqlDateFormat().format(new Date())).append("' GROUP by s.servicename ").toString();
                // Services without a current event are added with empty event columns
                String query = g_2.k(g_2.r(g_2.k(androidx.activity.result.b.a("SELECT _id,timestamp,title,start,end,duration,currenttime,description,description_extended,serviceref,servicename,eventid,bouquet,nextevent_title,nextevent,sortorder,movie,sr,timer,pid,genre,pos FROM (",
                        nowQuery), " UNION "),
                        "SELECT _id,null,null,null,null,null,null,null,null,serviceref,servicename,null,bouquet,null,null,null,null,null,null,null,em.channel,pos FROM services LEFT JOIN iptv_epg_mapping em ON em.display = services.servicename WHERE bouquet = ?")
                        .append(" AND serviceref NOT IN (")
                        .append(nowQuery.replace("end >=", "stop >=").replace(selectColumns, "DISTINCT(serviceref)")).append(")")
                        .toString(), ") ORDER BY POS");
                boolean debugBuild = AppController.getInstanceWithContext(context).debugBuild;
                // All three placeholders take bouquetName: the one in the current-event query, the
                // services filter and the copy inside the NOT IN subquery. If they ever take
                // different values, this order must be kept.
                cursor = this.database.rawQuery(query, new String[]{bouquetName, bouquetName, bouquetName});
            } else {
                // Events are joined to services on both serviceref and bouquet and returned in
                // service position order.
                String query = "SELECT e._id,e.timestamp,e.title,e.start,e.end,e.duration,e.currenttime,e.description,e.description_extended,e.serviceref,e.servicename,e.eventid,e.bouquet,e.nextevent_title,e.nextevent,e.sortorder,e.movie,e.sr,e.timer,e.pid,e.genre, s.pos FROM events e  INNER JOIN services s ON s.serviceref = e.serviceref AND s.bouquet = e.bouquet AND s.bouquet = e.bouquet "
                        + profileFilter + " WHERE " + eventFilter + " ORDER BY s.pos";
                boolean debugBuild = AppController.getInstanceWithContext(context).debugBuild;
                cursor = this.database.rawQuery(query, new String[]{"Movie".equalsIgnoreCase(bouquet) ? bouquet : bouquetName});
            }
        }
        return cursor;
    }

    public final void insertXtreamVod(int listId, String category, List vodList) {
        AppController.log("Xtream: Inserting " + vodList.size() + " IPTV VOD details", false, false, false);
        this.database.beginTransactionNonExclusive();
        // Every row with this category id is removed, whatever its list_id. The rows written below
        // take category_id from each stream rather than from this argument.
        this.database.delete("xtream_vod", "category_id = ?", new String[]{String.valueOf(category)});
        ArrayList rows = new ArrayList();
        Iterator iterator = vodList.iterator();
        while (iterator.hasNext()) {
            VodStream vodStream = (VodStream) iterator.next();
            ContentValues contentValues = new ContentValues();
            contentValues.put("num", vodStream.num);
            contentValues.put("name", vodStream.name);
            contentValues.put("streamtype", vodStream.streamType);
            contentValues.put("streamid", vodStream.streamId);
            contentValues.put("icon", vodStream.icon);
            contentValues.put("added", vodStream.added);
            contentValues.put("adult", vodStream.adult);
            contentValues.put("category_id", vodStream.categoryId);
            contentValues.put("sid", vodStream.sid);
            contentValues.put("rating", vodStream.rating);
            contentValues.put("rating_five", vodStream.ratingFive);
            contentValues.put("extension", vodStream.extension);
            contentValues.put("list_id", Integer.valueOf(listId));
            rows.add(contentValues);
        }
        Iterator rowIterator = rows.iterator();
        while (rowIterator.hasNext()) {
            this.database.insert("xtream_vod", null, (ContentValues) rowIterator.next());
        }
        this.database.setTransactionSuccessful();
        this.database.endTransaction();
    }

    // -------------------------------------------------------------------------
    // EPG Events
    // -------------------------------------------------------------------------

    public final Cursor getEpgOverview(Date date, Bouquet bouquet) {
        // The bqid used here is the bouquet's position in controller.eventListeners after
        // getLimitedBouquets has loaded them.
        Context context = this.context;
        try {
            AppController controller = AppController.getInstanceWithContext(context);
            controller.getLimitedBouquets(ProfilePreferences.getInstanceFor(context).getProfileIdIfOther(), true, true);
            // The position of the bouquet in the loaded list is its bqid
            Iterator iterator = controller.eventListeners.iterator();
            int bouquetIndex = 0;
            boolean found;
            while (true) {
                if (!iterator.hasNext()) {
                    found = false;
                    break;
                }
                EpgEvent2 entry = (Bouquet) iterator.next();
                if (bouquet != null) {
                    String name = bouquet.name;
                    if (name != null && name.equals(entry.name)) {
                        found = true;
                        break;
                    }
                }
                bouquetIndex++;
            }
            // With no matching name, bqid 0 is used, which is the first loaded bouquet.
            if (!found) {
                String title = bouquet.title;
                bouquetIndex = 0;
            }
            // The times are compared as text, so the stored start and end values must use this
            // same UTC format for string order to equal time order. The window is half-open: start
            // <= time < end.
            String time = getSqlDateFormatUtc().format(date);
            String timeFilter = "bqid=" + bouquetIndex + " AND ((start <= \"" + time + "\" AND end > \"" + time + "\") OR start IS NULL)";
            int profileId = ProfilePreferences.getInstanceFor(context).getProfileIdIfOther();
            String profileFilter;
            String serviceProfileFilter;
            // Profile 0 requires both pid and pid_events to be NULL. Any other profile requires
            // both to equal its id.
            if (profileId == 0) {
                profileFilter = " AND pid IS NULL AND pid_events IS NULL ";
                serviceProfileFilter = " AND pid IS NULL";
            } else {
                profileFilter = " AND pid = " + profileId + " AND pid_events = " + profileId;
                serviceProfileFilter = " AND pid = " + profileId;
            }
            String eventFilter = timeFilter + profileFilter;
            String viewFilter = "view_events_overview.bqid=" + bouquetIndex + " " + profileFilter + " AND ((view_events_overview.start <= \"" + time
                    + "\" AND view_events_overview.end > \"" + time + "\") OR view_events_overview.start IS NULL)";
            // Services without a current event are added with empty event columns
            String selection = eventFilter
                    + " UNION SELECT serviceref,pos,servicename,bqid,pid,null as start,null as end,null as duration,null as currenttime,'*****' as title,null as description,null as eventid,servicename,bouquet,null as nextevent_title,null as description_extended,null as nextevent,null as sortorder,_id,serviceref,null as pid_events,null as movie,null as timer,null as genre FROM services WHERE services.bqid = \""
                    + bouquetIndex + "\" " + serviceProfileFilter
                    + " AND services.serviceref NOT IN (SELECT view_events_overview.serviceref FROM view_events_overview WHERE "
                    + viewFilter + ")";
            SQLiteDatabase db = this.database;
            if (db != null) {
                // The UNION in the selection must return the same 24 columns in the same order as
                // view_events_overview, as created in the catch block. GROUP BY serviceref keeps
                // one row per service, and the ORDER BY sorts the whole combined result.
                return db.query("view_events_overview", null, selection, null, "serviceref", null, "pos ASC,serviceref DESC");
            }
        } catch (Exception e) {
            AppController.logException("Exception in getCursorEPGOverview()", e);
            // Recreate the overview view once if the query fails
            if (this.database != null && !ProfilePreferences.getInstance().getBoolean2("fix_db", false)) {
                this.database.execSQL("DROP VIEW IF EXISTS view_events_overview");
                // The view pairs each service with events of the same serviceref and bouquet.
                // Services without events keep a row with null event columns.
                this.database.execSQL("create view view_events_overview AS SELECT services.serviceref,services.pos,services.servicename,services.bqid,services.pid,events.start,events.end,events.duration,events.currenttime,events.title,events.description,events.eventid,events.servicename,events.bouquet,events.nextevent_title,events.description_extended,events.nextevent,events.sortorder,services._id,events.serviceref,events.pid as pid_events,events.movie,events.timer,events.genre FROM services  LEFT OUTER JOIN events ON services.serviceref = events.serviceref WHERE (services.bouquet = events.bouquet) OR events.start IS NULL");
                ProfilePreferences.getInstance().putBoolean("fix_db", true);
            }
        }
        // This is null when the database is not open or the query failed, so callers must handle
        // null.
        return null;
    }
}
