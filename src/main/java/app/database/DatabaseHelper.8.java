package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import app.epg2.AppController;
import app.log.Logger;
import app.model.EpgEvent;
import app.search.SearchRequest;
import app.time.DateFormatter;
import app.ui.ProfilePreferences;
import java.util.ArrayList;
import java.util.Date;

/**
 * SQLite helper holding the tables for services, events, timers, movies and IPTV data.
 */
public final class DatabaseHelper extends SQLiteOpenHelper {

    public static DateFormatter cachedTimeFormat = null;

    public static DateFormatter dateTimeFormatter = null;

    public SQLiteDatabase database;

    public ArrayList bouquets = null;

    public final Context context;

    /**
     * Sets the enabled flag of the given movie locations. Locations get a trailing slash if missing.
     */
    public final void setLocationsEnabled(ArrayList<String> list, boolean enable) {
        StringBuilder builder = new StringBuilder();
        // An empty list changes nothing and opens no transaction.
        if (list.size() > 0) {
            for (String location : list) {
                if (location != null && !location.endsWith("/")) {
                    location = location.concat("/");
                }
                // The first location opens the list without a leading comma. For example,
                // ["/media/hdd/movie", "/media/usb/"] becomes title IN
                // ("/media/hdd/movie/","/media/usb/").
                if (builder.length() == 0) {
                    builder = new StringBuilder("\"" + escapeQuotes(location) + "\"");
                    continue;
                }
                builder.append(",");
                builder.append("\"");
                builder.append(escapeQuotes(location));
                builder.append("\"");
            }
            StringBuilder where = new StringBuilder("title IN (" + builder + ")");
            ContentValues values = new ContentValues();
            // Stored as 1 or 0. queryMovies hides locations whose enabled value is 0.
            if (enable) {
                values.put("enabled", Integer.valueOf(1));
            } else {
                values.put("enabled", Integer.valueOf(0));
            }
            database.beginTransactionNonExclusive();
            database.update("locations", values, where.toString(), null);
            database.setTransactionSuccessful();
            database.endTransaction();
        }
    }

    public final Cursor queryMovies(String filter, int sortKey, int pid, boolean cover, boolean group, String series) {
        String query;
        String sortKeyForQuery;
        String wherePidLocation;

        if (filter == null)
            AppController.log("CURSOR Movies ALL", false, false, false);
        else
            AppController.log("CURSOR Movies: " + filter, false, false, false);

        if (sortKey == 0) {
            if (cover) {
                // titlesort is the upper(title) alias defined only in the cover query, so this key
                // works only together with cover.
                sortKeyForQuery = "titlesort ASC ";
            } else {
                sortKeyForQuery = "title ASC, description";
            }
        } else if (sortKey == 1) {
            if (cover) {
                sortKeyForQuery = "titlesort DESC";
            } else {
                sortKeyForQuery = "title DESC, description";
            }
        } else if (sortKey == 2) {
            sortKeyForQuery = "time ASC";
        } else if (sortKey == 3) {
            sortKeyForQuery = "time DESC";
        } else if (sortKey == 4) {
            sortKeyForQuery = "size ASC";
        } else if (sortKey == 5) {
            sortKeyForQuery = "size DESC";
        } else if (sortKey == 6) {
            sortKeyForQuery = "servicename ASC";
        } else if (sortKey == 7) {
            sortKeyForQuery = "servicename DESC";
        } else if (sortKey == 8) {
            sortKeyForQuery = "length ASC";
        } else if (sortKey == 9) {
            sortKeyForQuery = "length DESC";
        } else if (sortKey == 10) {
            sortKeyForQuery = "seenpercent ASC";
        } else if (sortKey == 11) {
            sortKeyForQuery = "seenpercent DESC";
        } else {
            sortKeyForQuery = "";
        }
        // In cover mode, newer recordings break ties. Sort key 2 is skipped because it already
        // sorts by time ascending.
        if (cover && sortKey != 2)
            sortKeyForQuery = sortKeyForQuery + ",time DESC";

        // pid 0 selects movies without a pid2. Any other value selects that pid2.
        if (pid != 0)
            wherePidLocation = "pid2 = " + pid;
        else
            wherePidLocation = "pid2 IS NULL";

        // With a location, only that location is listed. Without one, movies with no location are
        // kept and movies in locations switched off through setLocationsEnabled are hidden.
        if (null != filter) {
            wherePidLocation = wherePidLocation + " AND location = \"" + escapeQuotes(filter) + "\"";
        } else {
            wherePidLocation = wherePidLocation + " AND (location IS NULL OR location NOT IN (SELECT title FROM locations WHERE enabled = 0)) ";
        }

        if (cover) {
            query = "SELECT _id,timestamp,title,servicereffile,serviceref,servicename,description,descriptionext,time,length,file,size,location,cover,tags,pid2,pid,seen,seenpercent, upper(title) as titlesort, genre, start, end FROM movies WHERE " + wherePidLocation + " ORDER BY " + sortKeyForQuery;
            return database.rawQuery(query, null);
        } else if (group) {
            // With a series, every movie of that grouptitle is listed and counts as one. Without
            // one, each grouptitle collapses to a single row with its movie count and summed size.
            if (series != null)
                query = "SELECT movies.*, 1 as groupCount FROM movies WHERE " + wherePidLocation + " AND grouptitle = '" + escapeQuotes(series.replace("'", "''")) + "' ORDER BY " + sortKeyForQuery;
            else
                query = "SELECT movies.*, COUNT(grouptitle) as groupCount, SUM(size) as size FROM movies WHERE " + wherePidLocation + " GROUP BY grouptitle ORDER BY " + sortKeyForQuery;
        } else
            query = "SELECT * FROM movies WHERE " + wherePidLocation + " ORDER BY " + sortKeyForQuery;

        return database.rawQuery(query, null);
    }

    /**
     * Directly queries epg database with given search parameters.
     *
     * @return Cursor with results, or null if no search request is given
     */
    public final Cursor queryEvents(SearchRequest searchRequest, boolean fastmode) {
        if (searchRequest == null) {
            return null;
        }
        // Grouping by eventid leaves one row per event even when the same event is stored more
        // than once. Rows are ordered by start, then title.
        return database.query("events",
                null,
                this.buildSearchQuery(searchRequest, fastmode),
                null,
                "eventid", null, "start,title");
    }

    /**
     * Queries list of search requests of the current profile.
     */
    public final Cursor querySearchRequests() {
        String wherePid;
        int pid = ProfilePreferences.getInstance(context).getProfileId();

        // Profile id 0 matches search requests whose pid is NULL.
        if (pid != 0) {
            wherePid = "pid = " + ProfilePreferences.getInstance(context).getProfileId();
        } else {
            wherePid = "pid IS NULL";
        }

        return database.query("searchrequests", null, wherePid, null, null, null, "title");
    }

    public final Cursor queryServices(final String query) {
        // view_services merges bouquet services with provider services that have no provider.
        // Grouping by serviceref lists a service that appears in several bouquets only once.
        String where = "title LIKE \"%" + escapeQuotes(query) + "%\"";
        return database.query("view_services", null, where, null, "serviceref", null, "bqid,title,serviceref");
    }

    /**
     * Query timer table
     *
     * @param order Sortierkriterium
     * @return
     */
    public final Cursor queryTimers(int order) {
        String wherePid;

        // Order 0 and any value not listed below sort by start ascending.
        String sortKey = "start";
        if (order == 1) {
            sortKey = "start DESC";
        } else if (order == 2) {
            sortKey = "title";
        } else if (order == 3) {
            sortKey = "title DESC";
        } else if (order == 4) {
            sortKey = "servicename,title";
        } else if (order == 5) {
            sortKey = "servicename DESC,title";
        }

        // Keeps only enabled timers that have not ended yet. Times are compared as text, so this
        // works only if the getSqlDateFormat output sorts in time order.
        String where = "disabled = 0  AND end > " + "\""
                + getSqlDateFormat().format(new Date()) + "\"";

        // Replaces the whole filter, so the disabled and end conditions no longer apply while the
        // dialog is open.
        if (AppController.getInstanceWithContext(context).dialogOpen) {
            where = "state = 2";
        }
        // Appended after the dialogOpen branch, so it narrows the "state = 2" filter as well.
        if (AppController.getInstanceWithContext(context).timerStateFilter || AppController.getInstanceWithContext(context).isIptvBackend) {
            where += " AND state >= 0";
        }

        // Profile id 0 stands for no profile and matches rows whose pid is NULL. Any other id is
        // compared directly.
        if (ProfilePreferences.getInstance(context).getProfileId() == 0) {
            wherePid = where + " AND pid IS NULL";
        } else {
            wherePid = where + " AND pid = " + ProfilePreferences.getInstance(context).getProfileId();
        }

        Cursor mCursor = database.query("timer", null, wherePid, null, null, null,
                sortKey);
        // runs the query before the cursor is handed out
        mCursor.getCount();
        return mCursor;
    }

    /**
     * Sucht in Timertabelle nach Timern, die sich zeitlich mit dem Event überschneiden
     *
     * @param curEvent
     * @return Cursor
     */
    public final Cursor queryConflictingTimers(EpgEvent curEvent) {
        String start_time = getSqlDateFormat().format(curEvent.start);
        String end_time = getSqlDateFormat().format(curEvent.end);
        String serviceRef = curEvent.getServiceRef();
        // Three overlap cases with inclusive bounds: the timer spans the whole event, starts
        // inside it, or ends inside it. A timer lying fully inside the event is caught by the
        // second case. Because the bounds are inclusive, back-to-back slots count as conflicts: an
        // event from 20:00 to 21:00 and a timer from 21:00 to 22:00 match on "start <= end_time".
        String where = "disabled = 0 AND ((start <= " + "\"" + start_time + "\" AND end >= \""
                + end_time + "\") OR (start >= " + "\"" + start_time + "\" AND start <= \""
                + end_time + "\") OR (end >= \"" + start_time + "\" AND end <= \"" + end_time
                + "\"))"
                + " AND (serviceref != \"" + escapeQuotes(serviceRef) + "\" OR start != \""
                + start_time + "\")";

        String wherePid;
        if (ProfilePreferences.getInstance(context).getProfileId() == 0) {
            wherePid = where + " AND pid IS NULL";
        } else {
            wherePid = where + " AND pid = " + ProfilePreferences.getInstance(context).getProfileId();
        }

        Cursor mCursor = database.query("timer", null, wherePid, null, null, null,
                "start");
        return mCursor;
    }


    @Override
    public final void onCreate(SQLiteDatabase db) {
        // Errors are only logged and never leave onCreate. SQLiteOpenHelper then commits whatever
        // was created up to the failing statement and records the database version as current.
        try {
            db.execSQL("create table picons(_id integer primary key autoincrement, timestamp text, serviceid text,picon blob);");
            db.execSQL("CREATE INDEX picons_serviceref_idx ON picons(serviceid);");
            db.execSQL("create table timer(_id integer primary key autoincrement, timestamp text, start text,startprepare text,end text,duration integer,eit text,title text,description text,description_extended text,serviceref text,servicename text,location text,tags text,logentries text,filename text,nextactivation text,firsttryprepare text,cancelled text,toggledisabledimg text,disabled integer,justplay integer,alwayszap integer,newmarker integer,afterevent integer,backoff integer,state integer,repeated integer,dontsave integer,toggledisabled integer, vps integer,vpsoverwrite integer,vpstime text,autotimer text,offset_start integer,offset_end integer,movie integer,pid integer);");
            db.execSQL("create table autotimer(_id integer primary key autoincrement, timestamp text, aid text,title text,after text,afterevent text,before text,counter text,counterformat text,encoding text,timerfrom text,lastactivation text,lastbegin text,left text,location text,offset text,searchcase text,searchtype text,timerto text,avoidduplicate integer,justplay integer,maxduration integer,overridealtern integer,searchduplicatedesc integer,endtime integer,bouquets text,exclude text,enabled integer,series integer,vps integer,include text,servicerefs text,tags text, match text,link integer,pid integer);");
            db.execSQL("create table bouquets(_id integer, bouquetid text, title text,cat_id text,bq_type text,pid integer, list_id integer, pos integer);");
            db.execSQL("create table provider(_id integer, ref text, title text,radio integer, pid integer);");
            db.execSQL("create table provider_services(_id integer, ref text, title text,prov_id integer, radio integer, pid integer);");
            db.execSQL("create table services(_id integer primary key autoincrement, serviceref text, servicename text, bqid integer, bouquet text, pid integer, altserviceref text, piconurl text, svcid text, epgurl text, desc text, pos integer);");
            db.execSQL("create table events(_id integer primary key autoincrement, timestamp text, start text,end text,duration integer,currenttime text,title text,description text,serviceref text,eventid text,servicename text,bouquet text,nextevent_title text,description_extended text,nextevent integer, sortorder integer, movie integer, sr integer, genre integer, timer integer, pid integer);");
            db.execSQL("CREATE INDEX events_serviceref_idx ON events(serviceref);");
            db.execSQL("CREATE INDEX events_sort_idx ON events(sortorder);");
            db.execSQL("create table locations(_id integer, title text, pid integer, enabled integer, name text);");
            db.execSQL("create table search(_id integer primary key autoincrement, timestamp text, start text,end text,duration integer,currenttime text,title text,description text,serviceref text,eventid text,servicename text,nextevent_title text,bouquet text,description_extended text,nextevent integer);");
            // The left join keeps services that have no events. The WHERE keeps an event only when
            // its bouquet matches the service's bouquet, and keeps rows without an event through
            // "events.start IS NULL". services._id is exposed as the row id.
            db.execSQL("create view view_events_overview AS SELECT services.serviceref,services.pos,services.servicename,services.bqid,services.pid,events.start,events.end,events.duration,events.currenttime,events.title,events.description,events.eventid,events.servicename,events.bouquet,events.nextevent_title,events.description_extended,events.nextevent,events.sortorder,services._id,events.serviceref,events.pid as pid_events,events.movie,events.timer,events.genre FROM services  LEFT OUTER JOIN events ON services.serviceref = events.serviceref WHERE (services.bouquet = events.bouquet) OR events.start IS NULL");
            db.execSQL("CREATE INDEX events_start_idx ON events(start);");
            db.execSQL("CREATE INDEX events_end_idx ON events(end);");
            db.execSQL("CREATE INDEX services_serviceref_idx ON services(serviceref);");
            db.execSQL("create table movies(_id integer primary key autoincrement, timestamp text, title text,serviceref text,servicereffile text,servicename text,description text,tags text, descriptionext text,newmarker integer,seen integer,seenpercent integer,seenseconds integer,time text,start text,end text,length integer,file text,location text,size integer,pid2 integer,genre integer, grouptitle text, pid integer, cover blob);");
            db.execSQL("create table tags(_id integer primary key autoincrement, timestamp text, tagname text);");
            db.execSQL("create table searchrequests(_id integer primary key autoincrement, timestamp text, fulltext integer,title text,dt_from text,lastbegin text,dt_to text,endtime integer,bouquets text,exclude text,enabled integer,type integer,include text,servicerefs text,match text,pid integer);");
            db.execSQL("create table servicechannels(_id integer primary key autoincrement, serviceid text, servicename text,channel text, bqid integer);");
            db.execSQL("CREATE INDEX servicechannels_idx ON servicechannels(servicename);");
            db.execSQL("CREATE INDEX movies_title_idx ON movies(title);");
            db.execSQL("CREATE INDEX movies_time_idx ON movies(time);");
            db.execSQL("CREATE INDEX movies_location_idx ON movies(location);");
            db.execSQL("CREATE INDEX timer_title_idx ON timer(title);");
            db.execSQL("CREATE INDEX timer_serviceref_idx ON timer(serviceref);");
            db.execSQL("CREATE INDEX epg_title_idx ON events(title);");
            db.execSQL("create table cover(_id integer primary key autoincrement, timestamp text, serviceref text,coverhq blob);");
            db.execSQL("CREATE INDEX cover_svcref_idx ON cover(serviceref);");
            db.execSQL("create table searchhistory(_id integer, title text);");
            db.execSQL("create table default_services(_id integer primary key autoincrement, serviceref text,player text,aspect integer,hw integer,audio integer,delay integer, subtitle integer);");
            db.execSQL("CREATE INDEX default_svcs_svcref_idx ON default_services(serviceref);");
            // UNION removes duplicate titles across all sources. Each title doubles as _id so the
            // view can feed a cursor adapter.
            db.execSQL("create view view_search_suggestions AS SELECT DISTINCT(title) as _id, title FROM events WHERE title IS NOT NULL UNION SELECT DISTINCT(title) as _id, title FROM movies WHERE title IS NOT NULL UNION SELECT DISTINCT(title) as _id, title FROM timer WHERE title IS NOT NULL UNION SELECT DISTINCT(title) as _id, title FROM provider_services WHERE title IS NOT NULL UNION SELECT DISTINCT(title) as _id, title FROM searchhistory WHERE title IS NOT NULL UNION SELECT DISTINCT(servicename) as _id, servicename as title FROM services WHERE servicename IS NOT NULL;");
            // Provider services get bqid 1000 and no bouquet. When queryServices sorts by bqid,
            // they come after bouquets with lower ids.
            db.execSQL("create view view_services AS SELECT _id,ref as serviceref, title,NULL AS bouquet,1000 AS bqid, null AS desc FROM provider_services WHERE prov_id IS NULL UNION SELECT _id,serviceref, servicename as title,bouquet,bqid,desc FROM services;");
            db.execSQL("CREATE INDEX evt_bq_idx ON events(bouquet);");
            db.execSQL("create table keyvalue(_id integer primary key autoincrement, type text, key text, key2 text, value text);");
            db.execSQL("create table iptv_list(_id integer primary key autoincrement, name text, url text,user text,pass text,list_type text,split_groups integer, combine integer, listid integer, update_interval integer);");
            db.execSQL("create table iptv_groups(_id integer primary key autoincrement, name text, original text, cat_id text, group_type text, enabled integer,pos integer,listid integer,loaded integer,groupid integer);");
            db.execSQL("create table iptv_channels(_id integer primary key autoincrement, name text, tvg_name text, tvg_id text, url text, piconurl text, desc text, enabled integer,pos integer,fav_link integer,channel_id integer,group_id integer);");
            db.execSQL("create table iptv_epg(_id integer primary key autoincrement, name text, timezone text, url text, enabled integer,channelid integer);");
            db.execSQL("create table iptv_epg_values(channel text, title text,subtitle text,start text,stop text,url_id integer,desc text);");
            db.execSQL("CREATE INDEX epgvalues_channel_idx ON iptv_epg_values(channel);");
            // display is the primary key, so each display name maps to exactly one channel and
            // url_id.
            db.execSQL("create table iptv_epg_mapping(channel text, url_id integer, display text PRIMARY KEY);");
            db.execSQL("CREATE INDEX epg_mapping_idx ON iptv_epg_mapping(display);");
            db.execSQL("create table iptv_m3u(name text, tvg_name text, tvg_id text, group_name text, svc_name text, url text, logo text,listid integer,epg text);");
            db.execSQL("CREATE INDEX iptv_channel_grp_idx ON iptv_m3u(group_name);");
            db.execSQL("create table downloads(timestamp text, title text, uid text, url text, location text, serviceref text, servicename text, timer_link integer,movie_orig_link integer,movie_link integer,status integer,statustext text,size integer,progress integer);");
            db.execSQL("create table hbbtv(hbbtv_id integer, url text, pos integer, title text, picon text, html integer, exp integer, enabled integer);");
            db.execSQL("create table hbbtv_channels(hbbtv_id integer, name text);");
            // Holds the same columns as events, in the same order. Both tables need to change
            // together.
            db.execSQL("create table events_tmp(_id integer primary key autoincrement, timestamp text, start text,end text,duration integer,currenttime text,title text,description text,serviceref text,eventid text,servicename text,bouquet text,nextevent_title text,description_extended text,nextevent integer, sortorder integer, movie integer, sr integer, genre integer, timer integer, pid integer);");
            db.execSQL("create table protocol(type text, time text, summary text, details text);");
            db.execSQL("create table progress(event_id text, seconds integer, percent integer);");
            // Runs after the fixed schema above, inside the same try block, so its failures are
            // also only logged.
            createTables(db);
        } catch (Exception e) {
            Logger.logError(e, new StringBuilder("ERROR on creating database "), false, false, false);
        }

    }
}
