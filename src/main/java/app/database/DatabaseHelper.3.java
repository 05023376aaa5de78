package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.v4.media.g_2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import comparators.EventStartComparator;
import app.epg2.AppController;
import format.DateFormatter;
import logging.Logger2;
import app.model2.Bouquet;
import app.model2.EpgEvent2;
import app.model2.HbbtvEntry;
import app.model2.IptvChannel;
import app.model2.IptvGroup;
import app.model2.IptvList;
import app.model2.Service2;
import app.ui.ProfilePreferences;
import util.DateUtils;

/*
 * SQLite helper for the EPG, IPTV and HbbTV tables.
 */
public final class DatabaseHelper extends SQLiteOpenHelper {
    public static DateFormatter cachedTimeFormat = null;
    public static DateFormatter eventFormatter = null;
    public static DateFormatter dayMonthFormat = null;
    public static DateFormatter channelFormatter = null;
    public static DateFormatter serviceFormatter = null;
    public final Context context;
    public SQLiteDatabase database;
    public ArrayList bouquets = null;

    // 將服務的 EPG 事件寫入 events 表（每個包含此服務的 bouquet 各一列）
    public final void saveEvents(List eventsList, Service2 service, int pid, boolean doSort, boolean useEventId, boolean deleteExisting, boolean deleteRest) {
        try {
            List eventList;
            if (doSort) {
                if (eventsList == null) {
                    eventList = new ArrayList();
                } else {
                    eventList = eventsList;
                }
                int size = eventList.size();
                if (size > 0) {
                    Collections.sort(eventList, new EventStartComparator(this, 1));
                }
            } else {
                eventList = eventsList;
            }
            Context ctx = this.context;

            ProfilePreferences instance = ProfilePreferences.getInstanceFor(ctx);
            String getStringResult = instance.getString2("epg_data_days", "1");
            int days = Integer.parseInt(getStringResult);

            DateFormatter fmtNow = DatabaseHelper.getSqlDateFormat();
            String nowStr = fmtNow.format(new Date());

            String tag = DatabaseHelper.stripBouquetSuffix(service.getServiceRef());
            StringBuilder builder = new StringBuilder("serviceref=?");
            String[] whereArgs = new String[]{tag};

            // Unless deleteRest is set, the delete scope covers only rows with no end, rows that
            // have not ended yet, or rows that ended before the retention cutoff. With
            // epg_data_days = 1, rows that ended within the last day stay out of the scope and are
            // kept. The comparison is textual, so it depends on the SQL date format sorting in
            // time order.
            if (!deleteRest) {
                builder.append(" AND (end IS NULL OR end >= \"");
                builder.append(nowStr);
                builder.append("\" OR end < \"");

                DateFormatter fmtCutoff = DatabaseHelper.getSqlDateFormat();
                String cutoffStr = fmtCutoff.format(DateUtils.add(new Date(), 5, -days));

                builder.append(cutoffStr);
                builder.append("\")");
            }

            // The pid scope is as follows. -1 matches every row except pid 999, 999 matches only
            // 999, 0 matches only NULL, and any other value must match exactly. Line 332 uses the
            // same mapping on insert, so -1 and 0 both leave pid NULL.
            int targetPid = pid;
            if (targetPid == -1) {
                String tail = " AND (pid != 999 OR pid IS NULL)";
                builder.append(tail);
            } else if (targetPid == 999) {
                String tail = " AND pid = 999";
                builder.append(tail);
            } else if (targetPid == 0) {
                String tail = " AND (pid IS NULL)";
                builder.append(tail);
            } else {
                builder.append(" AND (pid = ").append(targetPid).append(")");
            }

            ArrayList starts = new ArrayList();

            // The starts of stored rows flagged sr = 1 are read before anything is deleted. Line
            // 341 copies the flag onto any incoming event whose formatted start matches one of
            // these strings, so the flag survives the delete and re-insert.
            String srQuery = builder.toString();
            srQuery = srQuery + " AND sr = 1";

            SQLiteDatabase db = this.database;
            Cursor cursor = db.query("events", null, srQuery, whereArgs, null, null, null);

            try {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    String startValue = cursor.getString(cursor.getColumnIndex("start"));
                    starts.add(startValue);
                    cursor.moveToNext();
                }
            } finally {
                cursor.close();
            }

            this.database.beginTransactionNonExclusive();

            Integer nextId = null;
            String nextTitle = null;

            try {
                if (deleteRest) {
                    if (eventList.size() <= 0) {
                        eventList.size();
                        return;
                    }
                    Date pivotDate = null;

                    Iterator iter = eventList.iterator();
                    while (iter.hasNext()) {
                        Object obj = iter.next();
                        EpgEvent2 incoming = (EpgEvent2) obj;

                        AppController appCtrl = AppController.getInstanceWithContext(ctx);

                        // In debug builds every incoming title gets a "*" prefix before it is
                        // stored, and only when deleteRest is set.
                        if (appCtrl.debugBuild) {
                            String incomingTitle = incoming.getTitle();
                            String labeled = "*" + incomingTitle;
                            incoming.setTitle(labeled);
                        }

                        // This loop sets pivotDate to the latest non-null end among the incoming
                        // events. The first event always seeds it, even when that event's end is
                        // null. Later events replace it only when their end is strictly after it.
                        if (pivotDate != null) {
                            Date incomingEnd = incoming.end;
                            if (incomingEnd == null) {
                                continue;
                            }
                            if (!incomingEnd.after(pivotDate)) {
                                continue;
                            }
                        }
                        pivotDate = incoming.end;
                    }

                    // This copy is taken before the "start <" clause is added. The later query
                    // therefore sees every scoped row that survives the delete, ordered by start.
                    // Its first row is the stored event after the incoming batch, and lines
                    // 361-363 use it as the last row's nextevent.
                    String queryString = builder.toString();

                    // 刪除開始時間早於最晚結束時間的舊事件
                    DateFormatter fmtDel = DatabaseHelper.getSqlDateFormat();
                    builder.append(" AND start < \"").append(fmtDel.format(pivotDate)).append("\"");
                    this.database.delete("events", builder.toString(), whereArgs);

                    int listSize = eventList.size();
                    EpgEvent2 lastEvent2 = (EpgEvent2) eventList.get(listSize - 1);

                    if (lastEvent2.followingEvent == null) {
                        SQLiteDatabase dbForQuery = this.database;
                        Cursor qc = dbForQuery.query("events", null, queryString, whereArgs, null, null, "start");
                        try {
                            qc.moveToFirst();
                            if (!qc.isAfterLast()) {
                                // 兩個查詢都讀 events 表，欄位索引相同
                                nextId = qc.getInt(cursor.getColumnIndex("eventid"));
                                nextTitle = qc.getString(cursor.getColumnIndex("title"));
                            }
                        } finally {
                            if (qc != null) {
                                qc.close();
                            }
                        }
                    }
                } else if (deleteExisting) {
                    if (useEventId && eventList.size() > 0) {
                        StringBuilder sbDel2 = new StringBuilder(builder.toString());
                        sbDel2.append(" AND ");
                        sbDel2.append("eventid");
                        sbDel2.append(" IN (");

                        int n = 0;
                        while (n < eventList.size()) {
                            sbDel2.append("'");
                            Object itemObj = eventList.get(n);
                            EpgEvent2 evt2 = (EpgEvent2) itemObj;
                            // Ids are quoted as SQL string literals, with single quotes doubled.
                            String evId = String.valueOf(evt2.eventId).replace("'", "''");
                            sbDel2.append(evId);
                            sbDel2.append("'");

                            if (n < eventList.size() - 1) {
                                sbDel2.append(",");
                            } else if (n % 500 == 0) {
                                sbDel2.append(") AND eventid IN (");
                            }
                            n = n + 1;
                        }

                        sbDel2.append(")");

                        String finalDelQuery = sbDel2.toString();
                        SQLiteDatabase dbForDel = this.database;
                        dbForDel.delete("events", finalDelQuery, whereArgs);
                    } else if (doSort && eventList.size() == 1) {
                        EpgEvent2 onlyEvent = (EpgEvent2) eventList.get(0);
                        String onlyId = String.valueOf(onlyEvent.eventId).replace("'", "''");
                        builder.append(" AND ").append("eventid").append(" = '").append(onlyId).append("'");
                        this.database.delete("events", builder.toString(), whereArgs);
                    } else {
                        SQLiteDatabase dbDel = this.database;
                        dbDel.delete("events", builder.toString(), whereArgs);
                    }
                }
            } catch (Exception exc) {
                String msg = exc.getMessage();
                AppController.log(msg, false, false, false);
            }

            Date updateTime = new Date();
            // Each bouquet that contains the service maps to the service's position in it, which
            // is stored as sortorder. If no bouquet contains the service, no rows are inserted at
            // all.
            HashMap bouquetPositions = new HashMap();

            AppController controller = AppController.getInstanceWithContext(ctx);
            ArrayList bqList = (ArrayList) controller.getBouquets();
            Iterator biter = bqList.iterator();

            while (biter.hasNext()) {
                Object obj = biter.next();
                Bouquet b = (Bouquet) obj;
                int idx = b.indexOfService(service);
                if (idx >= 0) {
                    bouquetPositions.put(b, Integer.valueOf(idx));
                }
            }

            ArrayList eventsToInsert = new ArrayList();

            long lastEndMillis = 0L;
            int index = 0;

            while (index < eventList.size()) {
                EpgEvent2 thisEvent = (EpgEvent2) eventList.get(index);
                ContentValues cv = new ContentValues();

                boolean drop = false;

                // 檢查與前一個事件是否重疊
                if (thisEvent.getStartMillis() < lastEndMillis) {
                    if (thisEvent.getEndMillis() < lastEndMillis) {
                        if (doSort && index > 0) {
                            thisEvent.markConflict();
                            ((EpgEvent2) eventList.get(index - 1)).markConflict();
                        }
                        drop = true;
                    } else {
                        if (doSort && index > 0) {
                            thisEvent.markConflict();
                            ((EpgEvent2) eventList.get(index - 1)).markConflict();
                        }
                        thisEvent.start = new Date(lastEndMillis);
                        thisEvent.startText = EpgEvent2.formatDate(thisEvent.start);
                        Date end1 = thisEvent.end;
                        if (end1 != null && thisEvent.start != null) {
                            thisEvent.durationSeconds = (int) ((end1.getTime() - thisEvent.start.getTime()) / 1000L);
                        }
                        drop = false;
                    }
                }

                // A zero-length event sitting exactly on lastEndMillis is also dropped. When the
                // list was sorted here, it and its predecessor are marked as a conflict.
                if (thisEvent.getStartMillis() == lastEndMillis && thisEvent.getEndMillis() == lastEndMillis) {
                    if (doSort && index > 0) {
                        thisEvent.markConflict();
                        ((EpgEvent2) eventList.get(index - 1)).markConflict();
                    }
                    drop = true;
                }

                // When drop is set, cv is not filled from the event. The bouquet loop below still
                // runs for this index.
                if (drop == false) {
                    // 將時間與事件資料放入 ContentValues
                    DateFormatter fmtSql = DatabaseHelper.getSqlDateFormat();
                    String updateTimeString = fmtSql.format(updateTime);
                    cv.put("timestamp", updateTimeString);
                    cv.put("eventid", thisEvent.eventId);

                    Date sdate = thisEvent.start;
                    if (sdate != null) {
                        DateFormatter startFmt = DatabaseHelper.getSqlDateFormat();
                        String startStr = startFmt.format(sdate);
                        cv.put("start", startStr);
                    } else if (doSort) {
                        thisEvent.markConflict();
                    }

                    Date eend = thisEvent.end;
                    if (eend != null) {
                        DateFormatter endFmt = DatabaseHelper.getSqlDateFormat();
                        String endStr = endFmt.format(eend);
                        cv.put("end", endStr);
                        // Only events with an end move lastEndMillis forward. An event without an
                        // end does not limit the overlap check for the events after it.
                        lastEndMillis = thisEvent.getEndMillis();
                    }

                    int durationSec = thisEvent.durationSeconds;
                    // Duration is stored in whole minutes, truncated. For example, 1799 s is
                    // stored as 29.
                    int minutes = durationSec / 60;
                    cv.put("duration", Integer.valueOf(minutes));

                    cv.put("currenttime", thisEvent.currentTime);
                    String titleText = thisEvent.getTitle();
                    cv.put("title", titleText);
                    cv.put("description", thisEvent.description);
                    cv.put("description_extended", thisEvent.descriptionExtended);

                    String serviceRef = service.getServiceRef();
                    cv.put("serviceref", serviceRef);

                    String servicename = thisEvent.getServiceName();
                    cv.put("servicename", servicename);

                    Integer genreVal = thisEvent.genre;
                    if (genreVal != null) {
                        cv.put("genre", genreVal);
                    }

                    if (pid == 999) {
                        cv.put("pid", Integer.valueOf(999));
                    } else if (pid != -1 && pid != 0) {
                        cv.put("pid", Integer.valueOf(pid));
                    }

                    // 判斷 sr 狀態
                    DateFormatter fmtCheck = DatabaseHelper.getSqlDateFormat();
                    String checkDate = fmtCheck.format(thisEvent.start);
                    if (starts.contains(checkDate)) {
                        cv.put("sr", Integer.valueOf(1));
                    }

                    // 若有下一個事件，補上 nextevent 與 nextevent_title
                    if (index < eventList.size() - 1) {
                        EpgEvent2 nextEvent = (EpgEvent2) eventList.get(index + 1);
                        String nextEventId = nextEvent.eventId;
                        try {
                            // An id of "none" suppresses both next-event columns. A null id still
                            // writes the title but not nextevent. A non-numeric id throws before
                            // the title is put, so neither column is written.
                            if (nextEventId == null || !nextEventId.equalsIgnoreCase("none")) {
                                if (nextEventId != null) {
                                    cv.put("nextevent", Integer.valueOf(Integer.parseInt(nextEventId)));
                                }
                                cv.put("nextevent_title", nextEvent.getTitle());
                            }
                        } catch (NumberFormatException nfe) {
                            // 非數字的 eventid：不寫入下一個事件
                        }
                    }

                    // Only the last row of a deleteRest batch takes its successor from the table.
                    // The other rows take it from the list.
                    if (deleteRest && nextTitle != null && index == eventList.size() - 1) {
                        cv.put("nextevent", nextId);
                        cv.put("nextevent_title", nextTitle);
                    }
                }

                // 針對每個 bouquet 為同一個事件建立多份資料列
                Iterator keysIter = bouquetPositions.keySet().iterator();
                while (keysIter.hasNext()) {
                    Bouquet b2 = (Bouquet) keysIter.next();

                    ContentValues bcv = new ContentValues(cv);
                    bcv.put("sortorder", (Integer) bouquetPositions.get(b2));
                    bcv.put("bouquet", b2.title);

                    eventsToInsert.add(bcv);
                }

                index = index + 1;
            }

            Iterator initer = eventsToInsert.iterator();
            while (initer.hasNext()) {
                ContentValues iv = (ContentValues) initer.next();
                this.database.insert("events", null, iv);
            }

            Logger2.logAppended(new StringBuilder("Saved ").append(eventsToInsert.size()).append(" events to database for service "),
                    service.name, false, false, false);

            // A failure while committing is logged, not thrown.
            try {
                this.database.setTransactionSuccessful();
                this.database.endTransaction();
            } catch (Exception exc) {
                AppController.logError("Exception", exc);
            }
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

    /**
     * Clears the events table and both IPTV EPG tables together in one transaction.
     */
    public final void deleteEpgData() {
        String logMsg = "Database delete EPG data";
        AppController.log(logMsg, false, false, false);

        SQLiteDatabase db = this.database;
        db.beginTransactionNonExclusive();

        db.delete("events", null, null);
        db.delete("iptv_epg_values", null, null);
        db.delete("iptv_epg_mapping", null, null);

        db.setTransactionSuccessful();
        db.endTransaction();

        String finishMsg = "Database delete EPG data finished";
        AppController.log(finishMsg, false, false, false);
    }

    /**
     * Loads IPTV groups ordered by pos. With listId 3 and groupId 7 the filter is "listid = 3 AND
     * groupid = 7". With only groupId it is "groupid = 7". With neither it is null, so every row
     * is loaded.
     */
    public final ArrayList loadGroups(Integer listId, Integer groupId, boolean loadChannels) {
        String listWhere = null;
        if (listId != null) {
            listWhere = "listid = " + listId;
        }

        String finalQuery = groupId != null ? (listWhere != null ? listWhere.concat(" AND ") : "") + "groupid = " + groupId : listWhere;

        ArrayList outGroups = new ArrayList();
        SQLiteDatabase localDb = this.database;
        Cursor cursor = localDb.query("iptv_groups", null, finalQuery, null, null, null, "pos");

        try {
            cursor.moveToFirst();
            int colGroup = cursor.getColumnIndex("groupid");
            int colTitle = cursor.getColumnIndex("name");
            int colOriginal = cursor.getColumnIndex("original");
            int colPos = cursor.getColumnIndex("pos");
            int colList = cursor.getColumnIndex("listid");
            int colEnabled = cursor.getColumnIndex("enabled");
            int colCat = cursor.getColumnIndex("cat_id");
            int colType = cursor.getColumnIndex("group_type");
            int colLoaded = cursor.getColumnIndex("loaded");

            while (cursor.isAfterLast() == false) {

                IptvGroup g = new IptvGroup();

                int gid = cursor.getInt(colGroup);
                g.groupId = gid;

                String gName = cursor.getString(colTitle);
                g.name = gName;

                String gOriginal = cursor.getString(colOriginal);
                g.original = gOriginal;

                int pos = cursor.getInt(colPos);
                g.pos = pos;

                int lid = cursor.getInt(colList);
                g.listId = lid;

                int enabledVal = cursor.getInt(colEnabled);
                // enabled and loaded are true only for the value 1.
                g.enabled = enabledVal == 1;

                String catId = cursor.getString(colCat);
                g.catId = catId;

                String groupType = cursor.getString(colType);
                g.groupType = groupType;

                int loadedVal = cursor.getInt(colLoaded);
                g.loaded = loadedVal == 1;

                outGroups.add(g);
                cursor.moveToNext();
            }
        } finally {
            if (!cursor.isClosed()) {
                cursor.close();
            }
        }

        if (loadChannels) {
            Iterator iter = outGroups.iterator();
            while (iter.hasNext()) {
                Object o = iter.next();
                IptvGroup group = (IptvGroup) o;

                ArrayList tmpList = new ArrayList();

                Integer gid2 = group.groupId;
                String whereClause = null;
                if (gid2 != null) {
                    whereClause = "group_id = " + gid2;
                }

                ArrayList allChannels = new ArrayList();
                SQLiteDatabase db2 = this.database;
                // Channels are queried once per group, ordered by pos, so loadChannels costs one
                // extra query per group.
                Cursor cursor1 = db2.query("iptv_channels", null, whereClause, null, null, null, "pos");

                try {
                    cursor1.moveToFirst();
                    while (cursor1.isAfterLast() == false) {
                        IptvChannel ch = new IptvChannel();

                        int idname = cursor1.getColumnIndex("name");
                        ch.name = cursor1.getString(idname);

                        int idtvg = cursor1.getColumnIndex("tvg_name");
                        ch.tvgName = cursor1.getString(idtvg);

                        int idtvgid = cursor1.getColumnIndex("tvg_id");
                        ch.tvgId = cursor1.getString(idtvgid);

                        int idurl = cursor1.getColumnIndex("url");
                        ch.url = cursor1.getString(idurl);

                        int idpicon = cursor1.getColumnIndex("piconurl");
                        ch.piconUrl = cursor1.getString(idpicon);

                        int enabledColIndex = cursor1.getColumnIndex("enabled");
                        ch.enabled = cursor1.getInt(enabledColIndex) == 1;

                        int posColIndex = cursor1.getColumnIndex("pos");
                        ch.pos = cursor1.getInt(posColIndex);

                        int filterGrp = cursor1.getColumnIndex("group_id");
                        ch.groupId = cursor1.getInt(filterGrp);

                        int chIdCol = cursor1.getColumnIndex("channel_id");
                        ch.channelId = cursor1.getInt(chIdCol);

                        int favIdx = cursor1.getColumnIndex("fav_link");
                        ch.favLink = cursor1.getInt(favIdx);

                        int descIdx = cursor1.getColumnIndex("desc");
                        ch.description = cursor1.getString(descIdx);

                        allChannels.add(ch);
                        cursor1.moveToNext();
                    }
                } finally {
                    if (cursor1.isClosed() == false) {
                        cursor1.close();
                    }
                }

                // Rows are filtered again by group id before being attached to the group.
                Iterator cIter = allChannels.iterator();
                while (cIter.hasNext()) {
                    Object obj = cIter.next();
                    IptvChannel ch2 = (IptvChannel) obj;
                    Integer gref = ch2.groupId;
                    Integer targetGid = group.groupId;
                    if (gref.equals(targetGid)) {
                        tmpList.add(ch2);
                    }
                }

                group.setChannels(tmpList, true);
            }
        }

        outGroups.size();
        return outGroups;
    }

    // 儲存 HbbTV 相關條目
    public final void saveHbbtvEntries(ArrayList entriesList) {
        try {
            entriesList.size();

            this.database.beginTransactionNonExclusive();
            try {
                this.database.delete("hbbtv", null, null);
                ArrayList insertValuesList = new ArrayList();

                Iterator iterator = entriesList.iterator();
                while (iterator.hasNext()) {
                    Object obj = iterator.next();
                    HbbtvEntry entry = (HbbtvEntry) obj;

                    ContentValues cv = new ContentValues();

                    Boolean enabledVal = entry.enabled;
                    cv.put("hbbtv_id", entry.id);
                    cv.put("url", entry.url);
                    cv.put("title", entry.title);
                    cv.put("pos", entry.pos);
                    cv.put("picon", entry.picon);
                    cv.put("enabled", enabledVal);
                    cv.put("html", Boolean.valueOf(entry.html));
                    cv.put("exp", Boolean.valueOf(entry.exp));
                    cv.put("enabled", enabledVal);

                    insertValuesList.add(cv);
                }

                Iterator iterInsert = insertValuesList.iterator();
                while (iterInsert.hasNext()) {
                    ContentValues value = (ContentValues) iterInsert.next();
                    this.database.insert("hbbtv", null, value);
                }
            } finally {
                this.database.setTransactionSuccessful();
                this.database.endTransaction();
            }

            this.database.beginTransactionNonExclusive();
            try {
                this.database.delete("hbbtv_channels", null, null);

                ArrayList channelRows = new ArrayList();
                Iterator outer = entriesList.iterator();
                while (outer.hasNext()) {
                    Object obj3 = outer.next();
                    HbbtvEntry e = (HbbtvEntry) obj3;
                    List chList = e.channels;
                    // One hbbtv_channels row is written per channel name, keyed by the entry's id.
                    Iterator innerIter = chList.iterator();
                    while (innerIter.hasNext()) {
                        String chName = (String) innerIter.next();

                        ContentValues cc = new ContentValues();
                        cc.put("hbbtv_id", e.id);
                        cc.put("name", chName);
                        channelRows.add(cc);
                    }
                }

                Iterator insertIter = channelRows.iterator();
                while (insertIter.hasNext()) {
                    ContentValues cv3 = (ContentValues) insertIter.next();
                    this.database.insert("hbbtv_channels", null, cv3);
                }
            } finally {
                this.database.setTransactionSuccessful();
                this.database.endTransaction();
            }
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

    // 清除 IPTV 相關資料
    public final void clearIptvData() {
        SQLiteDatabase db = this.database;
        db.beginTransactionNonExclusive();

        db.delete("iptv_list", null, null);
        db.delete("iptv_groups", null, null);
        db.delete("iptv_epg", null, null);
        db.delete("iptv_channels", null, null);

        db.setTransactionSuccessful();
        db.endTransaction();
    }

    // 取得全部的 IPTV list
    public final ArrayList loadAllLists() {
        // Passing null to loadLists means no filter.
        return loadLists(null);
    }

    // 儲存 IPTV 頻道，採用分批插入與進度通知
    public final void saveChannels(ArrayList channels, Integer groupId, boolean clearGroupsFirst) {
        int startCounter = 0;

        channels.size();
        this.database.beginTransactionNonExclusive();

        String whereClauseBase = null;
        if (groupId != null) {
            whereClauseBase = "group_id = " + groupId;
        }

        // Only groups that occur in the incoming list are cleared, narrowed further by groupId
        // when one is given. If no incoming channel has a group, nothing is deleted.
        if (clearGroupsFirst) {
            String prefix = whereClauseBase != null ? whereClauseBase.concat(" AND ") : "";

            HashSet groupIds = new HashSet();
            Iterator chIter = channels.iterator();
            while (chIter.hasNext()) {
                Object o1 = chIter.next();
                IptvChannel ch = (IptvChannel) o1;
                Integer gid = ch.groupId;
                if (gid != null) {
                    groupIds.add(gid);
                }
            }

            String deleteWhere = g_2.r(prefix, "group_id IN (").append(DatabaseHelper.joinList(new ArrayList(groupIds), false))
                    .append(")").toString();

            if (groupIds.size() > 0) {
                this.database.delete("iptv_channels", deleteWhere, null);
            }
        } else {
            // A null groupId clears the whole table.
            this.database.delete("iptv_channels", whereClauseBase, null);
        }

        this.database.setTransactionSuccessful();
        this.database.endTransaction();

        ArrayList toInsert = new ArrayList();

        // Channels without an id are numbered on from the current maximum. With a maximum of 41,
        // the first one gets 42 and the next 43. The new id is also written back to the channel
        // object.
        int maxIdVal = getMaxId("channel_id", "iptv_channels");
        int nextId = maxIdVal + 1;

        Iterator outer = channels.iterator();
        while (outer.hasNext()) {
            Object o2 = outer.next();
            IptvChannel channel = (IptvChannel) o2;

            ContentValues cv = new ContentValues();

            cv.put("name", DatabaseHelper.escapeQuotes(channel.name));
            cv.put("tvg_name", DatabaseHelper.escapeQuotes(channel.tvgName));
            cv.put("tvg_id", DatabaseHelper.escapeQuotes(channel.tvgId));
            cv.put("enabled", Boolean.valueOf(channel.enabled));

            String escapedUrl = DatabaseHelper.escapeQuotes(channel.url);
            // An encoded colon in the URL is stored decoded.
            String replaced = escapedUrl.replace("%3A", ":");
            cv.put("url", replaced);

            cv.put("piconurl", DatabaseHelper.escapeQuotes(channel.piconUrl));
            cv.put("group_id", channel.groupId);
            cv.put("pos", channel.pos);
            cv.put("fav_link", channel.favLink);
            cv.put("desc", channel.description);

            // 沒有 channel_id 的頻道取用下一個可用的編號
            Integer chanId = channel.channelId;
            if (chanId != null) {
                cv.put("channel_id", chanId);
                channel.channelId = chanId;
            } else {
                cv.put("channel_id", Integer.valueOf(nextId));
                channel.channelId = Integer.valueOf(nextId);
                nextId = nextId + 1;
            }

            toInsert.add(cv);

            // Rows are inserted in batches of 100, and progress is reported before each batch.
            // With 250 channels it reports 100 and 200, and the final 50 are inserted at line 753
            // without a report.
            if (toInsert.size() >= 100) {
                startCounter = startCounter + 100;

                AppController controller = AppController.getInstanceWithContext(this.context);
                controller.runDeferred(startCounter, "IPTV_CHANNEL_PROGRESS");

                this.insertRows("iptv_channels", toInsert);
                toInsert.clear();
            }
        }

        this.insertRows("iptv_channels", toInsert);
    }

    // 清除 locations table
    public final void clearLocations() {
        SQLiteDatabase db = this.database;

        // 以非互斥方式開始交易
        db.beginTransactionNonExclusive();

        // 刪除 locations 表內所有資料
        db.delete("locations", null, null);

        // 標記交易成功
        db.setTransactionSuccessful();

        // 結束交易
        db.endTransaction();
    }

    // 載入指定 listId（或全部）對應的 IPTV 清單
    public final ArrayList loadLists(Integer listId) {
        ArrayList result = new ArrayList();
        String where = null;

        if (listId != null) {
            where = "listid = " + listId;
        }

        SQLiteDatabase db = this.database;
        Cursor cursor = db.query("iptv_list", null, where, null, null, null, "_id");

        try {
            cursor.moveToFirst();

            while (cursor.isAfterLast() == false) {
                IptvList list = new IptvList();

                int colId = cursor.getColumnIndex("listid");
                list.listId = cursor.getInt(colId);

                int colName = cursor.getColumnIndex("name");
                list.name = cursor.getString(colName);

                int colUrl = cursor.getColumnIndex("url");
                list.url = cursor.getString(colUrl);

                int splitColIdx = cursor.getColumnIndex("split_groups");
                int splitVal = cursor.getInt(splitColIdx);
                list.splitGroups = splitVal == 1;

                int combineColIdx = cursor.getColumnIndex("combine");
                int combineVal = cursor.getInt(combineColIdx);
                // combine is true for any nonzero value, while split_groups is true only for 1.
                list.combine = combineVal != 0;

                int updateIntIdx = cursor.getColumnIndex("update_interval");
                list.updateInterval = Integer.valueOf(cursor.getInt(updateIntIdx));

                int listTypeIdx = cursor.getColumnIndex("list_type");
                list.listType = cursor.getString(listTypeIdx);

                int userIdx = cursor.getColumnIndex("user");
                list.user = cursor.getString(userIdx);

                // If the pass column cannot be read, password is left unset and the list is still
                // returned.
                try {
                    int passIdx = cursor.getColumnIndex("pass");
                    list.password = cursor.getString(passIdx);
                } catch (Exception e) {
                    // ignore
                }

                result.add(list);
                cursor.moveToNext();
            }
        } finally {
            if (cursor.isClosed() == false) {
                cursor.close();
            }
        }

        return result;
    }
}
