package app.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import java.util.ArrayList;
import java.util.Date;

import app.epg2.AppController;
import app.format.DateFormatter;
import app.ui.ProfilePreferences;

/**
 * Schema helper for the app's SQLite store. The query methods use the public database field, not
 * getWritableDatabase(), so that field must hold an open database before any of them is called.
 */
public final class DatabaseHelper extends SQLiteOpenHelper {

    public static DateFormatter dayFormatter = null, cachedTimeFormat = null, dateTimeFormatter = null;
    public static DateFormatter serviceFormatter = null;

    public SQLiteDatabase database;
    public final Context context;

    /**
     * Upgrades run as a cumulative ladder. Each block fires for every oldVersion below its
     * threshold, top to bottom, so a device on version 150 runs the blocks for 152 through 208 in
     * that order. New steps go at the end with a higher threshold. A block may rely on tables from
     * earlier blocks: the index on iptv_m3u at 158 needs the table created at 152.
     */
    @Override
    public final void onUpgrade(final SQLiteDatabase db, final int oldVersion,
                          final int newVersion) {
        AppController.log("DatabaseHelper: Upgrading: Upgrading database from version " + oldVersion + " to " + newVersion, false, false, false);

        // A failing statement jumps to the catch, so every later block is skipped for this run.
        // The exception does not leave onUpgrade, so SQLiteOpenHelper still commits the statements
        // that did run and stores newVersion. The skipped blocks are therefore not retried on the
        // next open.
        try {
            if(oldVersion < 63) {
                db.execSQL("DROP TABLE IF EXISTS tags");
                db.execSQL("create table tags(_id integer primary key autoincrement, timestamp text, tagname text);");
            }
            if (oldVersion < 73) {
                db.execSQL("DROP TABLE IF EXISTS locations");
                db.execSQL("create table locations(_id integer, title text, pid integer, enabled integer, name text);");
            }
            if(oldVersion < 74) {
                db.execSQL("ALTER TABLE services ADD altserviceref text");
            }
            if(oldVersion < 75) {
                db.execSQL("DROP TABLE IF EXISTS autotimer");
                db.execSQL("create table autotimer(_id integer primary key autoincrement, timestamp text, aid text,title text,after text,afterevent text,before text,counter text,counterformat text,encoding text,timerfrom text,lastactivation text,lastbegin text,left text,location text,offset text,searchcase text,searchtype text,timerto text,avoidduplicate integer,justplay integer,maxduration integer,overridealtern integer,searchduplicatedesc integer,endtime integer,bouquets text,exclude text,enabled integer,series integer,vps integer,include text,servicerefs text,tags text, match text,link integer,pid integer);");
            }

            if(oldVersion < 76) {
                db.execSQL("ALTER TABLE movies ADD tags text");
            }
            if(oldVersion < 77) {
                db.execSQL("ALTER TABLE events ADD movie text");
            }
            if(oldVersion < 80) {
                db.execSQL("ALTER TABLE timer ADD movie text");
            }
            if(oldVersion < 81) {
                db.execSQL("CREATE INDEX timer_title_idx ON timer(title);");
                db.execSQL("CREATE INDEX epg_title_idx ON events(title);");
            }
            if(oldVersion < 83) {
                db.execSQL("ALTER TABLE events ADD timer text");
            }
            if(oldVersion < 84) {
                db.execSQL("CREATE INDEX timer_serviceref_idx ON timer(serviceref);");
            }
            if(oldVersion < 86) {
                db.execSQL("create table cover(_id integer primary key autoincrement, timestamp text, serviceref text,coverhq blob);");
                db.execSQL("CREATE INDEX cover_svcref_idx ON cover(serviceref);");
            }
            if(oldVersion < 87) {
                db.execSQL("ALTER TABLE timer ADD vps integer");
                db.execSQL("ALTER TABLE timer ADD vpsoverwrite integer");
                db.execSQL("ALTER TABLE timer ADD vpstime text");
            }
            if(oldVersion < 88) {
                db.execSQL("ALTER TABLE services ADD pid integer");
            }
            if(oldVersion < 92) {
                db.execSQL("ALTER TABLE movies ADD pid2 integer");
            }
            if(oldVersion < 93) {
                // CREATE VIEW without IF NOT EXISTS throws when the view is present, so each
                // redefinition drops it first. An upgrade from below 93 rebuilds
                // view_events_overview four times (93, 120, 123, 136), and only the last
                // definition remains.
                db.execSQL("DROP VIEW IF EXISTS view_events_overview");
                // The LEFT OUTER JOIN keeps services that have no events at all; their event
                // columns are NULL and pass through "events.start IS NULL". A service whose events
                // all carry another bouquet gives no row, since start is set and the bouquets
                // differ.
                db.execSQL("create view view_events_overview AS SELECT " +
                        "services.serviceref," +
                        "services.pos," +
                        "services.servicename," +
                        "services.bqid," +
                        "services.pid," +
                        "events.start," +
                        "events.end," +
                        "events.duration," +
                        "events.currenttime," +
                        "events.title," +
                        "events.description," +
                        "events.eventid," +
                        "events.servicename," +
                        "events.bouquet," +
                        "events.nextevent_title," +
                        "events.description_extended," +
                        "events.nextevent," +
                        "events.sortorder," +
                        "services._id," +
                        "events.serviceref," +
                        "events.pid as pid_events," +
                        "events.movie," +
                        "events.timer," +
                        "events.genre " +
                        "FROM services " +
                        " LEFT OUTER JOIN events ON services.serviceref = events.serviceref " +
                        "WHERE (services.bouquet = events.bouquet) " +
                        "OR events.start IS NULL");

            }
            if(oldVersion < 94) {
                db.execSQL("ALTER TABLE autotimer ADD pid integer");
            }
            if(oldVersion < 95) {
                db.execSQL("ALTER TABLE search ADD bouquet text");
            }
            if(oldVersion < 98) {
                db.execSQL("create table searchrequests(_id integer primary key autoincrement, timestamp text, fulltext integer,title text,dt_from text,lastbegin text,dt_to text,endtime integer,bouquets text,exclude text,enabled integer,type integer,include text,servicerefs text,match text,pid integer);");
                db.execSQL("ALTER TABLE events ADD sr integer");
                db.execSQL("create table provider(_id integer, ref text, title text,radio integer, pid integer);");
                db.execSQL("ALTER TABLE bouquets ADD pos integer");
                db.execSQL("ALTER TABLE services ADD pos integer");
                db.execSQL("create table searchhistory(_id integer, title text);");
                db.execSQL("create table provider_services(_id integer, ref text, title text,prov_id integer, radio integer, pid integer);");
                // UNION, not UNION ALL, removes duplicates, so a title found in both events and
                // movies is suggested once. _id is the title text itself, because Android cursor
                // adapters need an _id column.
                db.execSQL("create view view_search_suggestions AS SELECT DISTINCT(title) as _id, title FROM events WHERE title IS NOT NULL UNION SELECT DISTINCT(title) as _id, title FROM movies WHERE title IS NOT NULL UNION SELECT DISTINCT(title) as _id, title FROM timer WHERE title IS NOT NULL UNION SELECT DISTINCT(title) as _id, title FROM provider_services WHERE title IS NOT NULL UNION SELECT DISTINCT(title) as _id, title FROM searchhistory WHERE title IS NOT NULL UNION SELECT DISTINCT(servicename) as _id, servicename as title FROM services WHERE servicename IS NOT NULL;");
                // Provider services without a provider (prov_id IS NULL) appear with bouquet NULL
                // and bqid 1000. The UNION also collapses rows that are identical in all six
                // columns.
                db.execSQL("create view view_services AS SELECT _id,ref as serviceref, title,NULL AS bouquet,1000 AS bqid, null AS desc FROM provider_services WHERE prov_id IS NULL UNION SELECT _id,serviceref, servicename as title,bouquet,bqid,desc FROM services;");
            }
            if(oldVersion < 114) {
                db.execSQL("ALTER TABLE timer ADD newmarker integer");
                db.execSQL("ALTER TABLE timer ADD alwayszap integer");

                db.execSQL("ALTER TABLE movies ADD newmarker integer");
                db.execSQL("ALTER TABLE movies ADD seen integer");
            }
            if(oldVersion < 115) {
                db.execSQL("ALTER TABLE movies ADD seenpercent integer");
            }
            if(oldVersion < 116) {
                db.execSQL("ALTER TABLE timer ADD autotimer text");
                db.execSQL("ALTER TABLE autotimer ADD link integer");
            }
            if(oldVersion < 118) {
                db.execSQL("ALTER TABLE autotimer ADD tags text");
            }
            if(oldVersion < 119) {
                db.execSQL("create table servicechannels(_id integer primary key autoincrement, serviceid text, servicename text,channel text, bqid integer);");
                db.execSQL("CREATE INDEX servicechannels_idx ON servicechannels(servicename);");
            }
            if(oldVersion < 120) {
                db.execSQL("DROP VIEW IF EXISTS view_events_overview");

                db.execSQL("create view view_events_overview AS SELECT " +
                        "services.serviceref," +
                        "services.pos," +
                        "services.servicename," +
                        "services.bqid," +
                        "services.pid," +
                        "events.start," +
                        "events.end," +
                        "events.duration," +
                        "events.currenttime," +
                        "events.title," +
                        "events.description," +
                        "events.eventid," +
                        "events.servicename," +
                        "events.bouquet," +
                        "events.nextevent_title," +
                        "events.description_extended," +
                        "events.nextevent," +
                        "events.sortorder," +
                        "services._id," +
                        "events.serviceref," +
                        "events.pid as pid_events," +
                        "events.movie," +
                        "events.timer," +
                        "events.genre " +
                        "FROM services " +
                        " LEFT OUTER JOIN events ON services.serviceref = events.serviceref " +
                        "WHERE (services.bouquet = events.bouquet) " +
                        "OR events.start IS NULL");
            }
            if(oldVersion < 121) {
                db.execSQL("create table default_services(_id integer primary key autoincrement, serviceref text,player text,aspect integer,hw integer,audio integer,delay integer, subtitle integer);");
                db.execSQL("CREATE INDEX default_svcs_svcref_idx ON default_services(serviceref);");
            }
            if(oldVersion < 123) {
                db.execSQL("DROP VIEW IF EXISTS view_events_overview");

                db.execSQL("create view view_events_overview AS SELECT " +
                        "services.serviceref," +
                        "services.pos," +
                        "services.servicename," +
                        "services.bqid," +
                        "services.pid," +
                        "events.start," +
                        "events.end," +
                        "events.duration," +
                        "events.currenttime," +
                        "events.title," +
                        "events.description," +
                        "events.eventid," +
                        "events.servicename," +
                        "events.bouquet," +
                        "events.nextevent_title," +
                        "events.description_extended," +
                        "events.nextevent," +
                        "events.sortorder," +
                        "services._id," +
                        "events.serviceref," +
                        "events.pid as pid_events," +
                        "events.movie," +
                        "events.timer," +
                        "events.genre " +
                        "FROM services " +
                        " LEFT OUTER JOIN events ON services.serviceref = events.serviceref " +
                        "WHERE (services.bouquet = events.bouquet) " +
                        "OR events.start IS NULL");
            }
            if(oldVersion < 124) {
                db.execSQL("ALTER TABLE default_services ADD player text");
            }
            if(oldVersion < 125) {
                db.execSQL("CREATE INDEX evt_bq_idx ON events(bouquet);");
            }
            if(oldVersion < 130) {
                db.execSQL("create table keyvalue(_id integer primary key autoincrement, type text, key text, key2 text, value text);");
            }
            if(oldVersion < 132) {
                db.execSQL("ALTER TABLE events ADD genre integer");
                db.execSQL("ALTER TABLE movies ADD genre integer");
            }
            if(oldVersion < 136) {
                db.execSQL("DROP VIEW IF EXISTS view_events_overview");

                db.execSQL("create view view_events_overview AS SELECT " +
                        "services.serviceref," +
                        "services.pos," +
                        "services.servicename," +
                        "services.bqid," +
                        "services.pid," +
                        "events.start," +
                        "events.end," +
                        "events.duration," +
                        "events.currenttime," +
                        "events.title," +
                        "events.description," +
                        "events.eventid," +
                        "events.servicename," +
                        "events.bouquet," +
                        "events.nextevent_title," +
                        "events.description_extended," +
                        "events.nextevent," +
                        "events.sortorder," +
                        "services._id," +
                        "events.serviceref," +
                        "events.pid as pid_events," +
                        "events.movie," +
                        "events.timer," +
                        "events.genre " +
                        "FROM services " +
                        " LEFT OUTER JOIN events ON services.serviceref = events.serviceref " +
                        "WHERE (services.bouquet = events.bouquet) " +
                        "OR events.start IS NULL");
            }
            if(oldVersion < 137) {
                db.execSQL("ALTER TABLE services ADD epgurl text");
                db.execSQL("ALTER TABLE services ADD piconurl text");
            }
            if(oldVersion < 138) {
                db.execSQL("ALTER TABLE services ADD svcid text");
            }
            if(oldVersion < 152) {
                // The replace turns each statement into "create table if not exists". A table
                // already present keeps its rows, and the statement does not throw.
                db.execSQL(("create table iptv_list(_id integer primary key autoincrement, name text, url text,user text,pass text,list_type text,split_groups integer, combine integer, listid integer, update_interval integer);").replace("create table", "create table if not exists"));
                db.execSQL(("create table iptv_groups(_id integer primary key autoincrement, name text, original text, cat_id text, group_type text, enabled integer,pos integer,listid integer,loaded integer,groupid integer);").replace("create table", "create table if not exists"));
                db.execSQL(("create table iptv_channels(_id integer primary key autoincrement, name text, tvg_name text, tvg_id text, url text, piconurl text, desc text, enabled integer,pos integer,fav_link integer,channel_id integer,group_id integer);").replace("create table", "create table if not exists"));
                db.execSQL(("create table iptv_epg(_id integer primary key autoincrement, name text, timezone text, url text, enabled integer,channelid integer);").replace("create table", "create table if not exists"));
                db.execSQL(("create table iptv_m3u(name text, tvg_name text, tvg_id text, group_name text, svc_name text, url text, logo text,listid integer,epg text);").replace("create table", "create table if not exists"));
                // These ALTERs add columns that the create statements just above already define,
                // so on a table created here they meet an existing column. They go through
                // execSqlQuietly. With db.execSQL the error would reach the catch and stop every
                // later block.
                execSqlQuietly(db, "ALTER TABLE iptv_list ADD listid integer");
                execSqlQuietly(db, "ALTER TABLE iptv_list ADD listid integer");
                execSqlQuietly(db, "ALTER TABLE iptv_groups ADD listid integer");

                execSqlQuietly(db, "ALTER TABLE iptv_channels ADD fav_link integer");
                execSqlQuietly(db, "ALTER TABLE iptv_channels ADD channel_id integer");
                execSqlQuietly(db, "ALTER TABLE iptv_list ADD user text");
                execSqlQuietly(db, "ALTER TABLE iptv_list ADD pass text");
                execSqlQuietly(db, "ALTER TABLE keyvalue ADD key2 text");
                execSqlQuietly(db, "ALTER TABLE iptv_epg ADD timezone text");
                execSqlQuietly(db, "ALTER TABLE iptv_channels ADD tvg_name text");
                execSqlQuietly(db, "ALTER TABLE iptv_m3u ADD tvg_name text");
                execSqlQuietly(db, "ALTER TABLE iptv_channels ADD tvg_id text");
                execSqlQuietly(db, "ALTER TABLE iptv_m3u ADD tvg_id text");
            }
            if(oldVersion < 153) {
                execSqlQuietly(db, "ALTER TABLE movies ADD grouptitle text");
            }
            if(oldVersion < 154) {
                execSqlQuietly(db, "ALTER TABLE default_services ADD hw integer");
            }
            if(oldVersion < 155) {
                execSqlQuietly(db, "ALTER TABLE timer ADD offset_start integer");
                execSqlQuietly(db, "ALTER TABLE timer ADD offset_end integer");
            }
            if(oldVersion < 156) {
                execSqlQuietly(db, "ALTER TABLE default_services ADD delay integer");
            }
            if(oldVersion < 158) {
                db.execSQL("CREATE INDEX iptv_channel_grp_idx ON iptv_m3u(group_name);");
            }
            if(oldVersion < 159) {
                execSqlQuietly(db, "ALTER TABLE iptv_list ADD combine integer");
            }
            if(oldVersion < 160) {
                db.execSQL("create table downloads(timestamp text, title text, uid text, url text, location text, serviceref text, servicename text, timer_link integer,movie_orig_link integer,movie_link integer,status integer,statustext text,size integer,progress integer);");
            }
            if(oldVersion < 165) {
                execSqlQuietly(db, "ALTER TABLE movies ADD start text");
                execSqlQuietly(db, "ALTER TABLE movies ADD end text");
            }
            if(oldVersion < 168) {
                db.execSQL("create table hbbtv(hbbtv_id integer, url text, pos integer, title text, picon text, html integer, exp integer, enabled integer);");
                db.execSQL("create table hbbtv_channels(hbbtv_id integer, name text);");
            }
            if(oldVersion < 169) {
                db.execSQL("create table events_tmp(_id integer primary key autoincrement, timestamp text, start text,end text,duration integer,currenttime text,title text,description text,serviceref text,eventid text,servicename text,bouquet text,nextevent_title text,description_extended text,nextevent integer, sortorder integer, movie integer, sr integer, genre integer, timer integer, pid integer);");
            }
            if(oldVersion < 170) {
                db.execSQL("ALTER TABLE movies ADD seenseconds integer");
            }
            if(oldVersion < 178) {
                execSqlQuietly(db, "ALTER TABLE iptv_list ADD list_type text");

                execSqlQuietly(db, "ALTER TABLE iptv_groups ADD cat_id text");
                execSqlQuietly(db, "ALTER TABLE iptv_groups ADD group_type text");

                execSqlQuietly(db, "ALTER TABLE bouquets ADD cat_id text");
                execSqlQuietly(db, "ALTER TABLE bouquets ADD list_id integer");
                execSqlQuietly(db, "ALTER TABLE bouquets ADD bq_type text");

                createTables(db);
            }
            if(oldVersion < 188) {
                execSqlQuietly(db, "ALTER TABLE services ADD desc text");
                execSqlQuietly(db, "ALTER TABLE iptv_channels ADD desc text");
            }
            if(oldVersion < 189) {
                execSqlQuietly(db, "ALTER TABLE iptv_groups ADD original text");
            }
            if(oldVersion < 191) {
                // Runs after block 188, which adds the desc column to services that this view
                // selects.
                execSqlQuietly(db, "DROP VIEW IF EXISTS view_services");
                execSqlQuietly(db, "create view view_services AS SELECT _id,ref as serviceref, title,NULL AS bouquet,1000 AS bqid, null AS desc FROM provider_services WHERE prov_id IS NULL UNION SELECT _id,serviceref, servicename as title,bouquet,bqid,desc FROM services;");
            }
            if(oldVersion < 194) {
                execSqlQuietly(db, "create table protocol(type text, time text, summary text, details text);");
            }
            if(oldVersion < 195) {
                execSqlQuietly(db, "create table progress(event_id text, seconds integer, percent integer);");
            }
            if(oldVersion < 199) {
                // IF NOT EXISTS is spliced into both the table and the index statements, so
                // repeating them over existing objects does not throw.
                execSqlQuietly(db, "create table iptv_epg_values(channel text, title text,subtitle text,start text,stop text,url_id integer,desc text);".replace("create table", "create table IF NOT EXISTS"));
                execSqlQuietly(db, "CREATE INDEX epgvalues_channel_idx ON iptv_epg_values(channel);".replace("CREATE INDEX", "CREATE INDEX IF NOT EXISTS"));
                execSqlQuietly(db, "create table iptv_epg_mapping(channel text, url_id integer, display text PRIMARY KEY);".replace("create table", "create table IF NOT EXISTS"));
                execSqlQuietly(db, "CREATE INDEX epg_mapping_idx ON iptv_epg_mapping(display);".replace("CREATE INDEX", "CREATE INDEX IF NOT EXISTS"));
            }
            if(oldVersion < 205) {
                // This block discards every stored row of iptv_epg_values and rebuilds the table
                // and its index from scratch. SQLite drops a table's indexes together with the
                // table, so the index drop that follows relies on IF EXISTS not to throw.
                db.execSQL("DROP TABLE IF EXISTS iptv_epg_values");
                db.execSQL("DROP INDEX IF EXISTS epgvalues_channel_idx");
                db.execSQL("create table iptv_epg_values(channel text, title text,subtitle text,start text,stop text,url_id integer,desc text);");
                db.execSQL("CREATE INDEX epgvalues_channel_idx ON iptv_epg_values(channel);");
            }
            if(oldVersion < 206) {
                execSqlQuietly(db, "ALTER TABLE iptv_groups ADD loaded text");
            }
            if(oldVersion < 208) {
                execSqlQuietly(db, "ALTER TABLE iptv_m3u ADD listid integer");
            }
        } catch(Exception ex) {
            AppController.logException("Exception onUpgrade DB", ex);
            // The error text is kept in the profile preferences under "upgrade_error", prefixed
            // with "208: ".
            ProfilePreferences.getInstance().putString("upgrade_error", "208: " + ex.getMessage());
        }

        AppController.log("DatabaseHelper: Upgrade: Upgrading database from version " + oldVersion + " to " + newVersion + " finished.", false, false, false);
    }

    /**
     * Returns the current profile's timers that end after now, ordered by filter: 0 start, 1 start
     * descending, 2 title, 3 title descending, 4 service then title, 5 service descending then
     * title. Any other value falls to the default, which gives the order of 0.
     */
    public final Cursor queryTimers2(final int filter) {
        // The end filter below compares text. It follows time order only when the stored end and
        // the output of getSqlDateFormat() share one layout with the largest unit first.
        String where = "disabled = 1 ", sortOrder;
        switch (filter) {
            default:
            case 0:
                sortOrder = "start";
                break;
            case 1:
                sortOrder = "start DESC";
                break;
            case 2:
                sortOrder = "title";
                break;
            case 3:
                sortOrder = "title DESC";
                break;
            case 4:
                sortOrder = "servicename,title";
                break;
            case 5:
                sortOrder = "servicename DESC,title";
                break;
        }

        where += " AND end > \"" + getSqlDateFormat().format(new Date()) + "\"";

        // While a dialog is open the filter is replaced, not extended. The disabled and end-time
        // conditions are dropped and only states -1 and -2 are selected, but the profile condition
        // is still appended below.
        if (AppController.getInstanceWithContext(context).dialogOpen) {
            where = "state = -1 OR state = -2";
        }

        // A profile id of 0 selects rows with no pid; any other id selects rows carrying that id.
        // The id is concatenated into the clause as an integer.
        if(ProfilePreferences.getInstanceFor(context).getProfileIdIfOther() == 0) {
            where += " AND pid IS NULL";
        } else {
            where += " AND pid = " + ProfilePreferences.getInstanceFor(context).getProfileIdIfOther();
        }

        return database.query("timer", null, where, null, null, null, sortOrder);
    }

    /**
     * Timers with a negative state for the current profile, earliest start first. The pid rule is
     * the same as in queryTimers2.
     */
    public final Cursor queryPendingTimers() {
        String where = "state < 0";

        String sortOrder = "start";

        if(ProfilePreferences.getInstanceFor(context).getProfileIdIfOther() == 0) {
            where += " AND pid IS NULL";
        } else {
            where += " AND pid = " + ProfilePreferences.getInstanceFor(context).getProfileIdIfOther();
        }

        return database.query("timer", null, where, null, null, null,
                sortOrder);
    }

    /**
     * Returns the distinct cat_id values of enabled IPTV groups that own at least one channel. An
     * empty result gives an empty list, since moveToFirst on an empty cursor leaves it after the
     * last row. A read error is logged and the ids collected so far are returned, and the finally
     * closes the cursor either way.
     */
    public final ArrayList getLoadedCategoryIds() {
        ArrayList cat_ids = new ArrayList();
        Cursor xtreamCursor = database.rawQuery("SELECT DISTINCT(cat_id) FROM iptv_groups WHERE enabled = 1 AND groupid IN (select DISTINCT(group_id) as groupid from iptv_channels)", null);
        try {
            xtreamCursor.getCount();
            try {
                int dup_i = xtreamCursor.getColumnIndex("cat_id");
                xtreamCursor.moveToFirst();
                while (!xtreamCursor.isAfterLast()) {
                    cat_ids.add(xtreamCursor.getString(dup_i));
                    xtreamCursor.moveToNext();
                }
            } catch (Exception duperr) {
                AppController.logException("Exception getXtreamCategoriesAlreadyLoadedFromIPTVGroups", duperr);
            }
        } finally {
            xtreamCursor.close();
        }

        return cat_ids;
    }


    /**
     * Rebuilds the favorites bouquet's EPG from the events of its services in five steps: clear
     * the old favorites rows, empty events_tmp, copy the events of favorites services into
     * events_tmp, relabel them with the favorites bouquet title, and insert them back into events.
     * The favorites markers depend on is_Dreambox_Neutrino_Enigma2. When it is set they are
     * bouquetid 'Favoriten' and bqid 0; otherwise bouquetid -1 and bqid -1.
     */
    public final void copyEpgForFavorites() {
        Context context = this.context;

        try {
            AppController.log("DB: Database deleting EPG data for favorites", false, false, false);

            // Each step commits in its own transaction, so an exception midway leaves the earlier
            // steps applied. For instance, the old favorites rows can be gone before the new ones
            // are inserted. An exception goes to the catch, which only logs it.
            database.beginTransactionNonExclusive();
            // When no bouquet matches, the subquery yields NULL, and "bouquet = NULL" deletes
            // nothing.
            int count = database.delete("events", (AppController.getInstanceWithContext(context).is_Dreambox_Neutrino_Enigma2) ? "bouquet = (SELECT title FROM bouquets WHERE bouquetid = 'Favoriten')" :
                    "bouquet = (SELECT title FROM bouquets WHERE bouquetid = -1)", null);
            AppController.log("DB: Database deleted EPG data for favorites: " + count, false, false, false);
            database.setTransactionSuccessful();
            database.endTransaction();

            database.beginTransactionNonExclusive();
            // events_tmp is emptied first so rows left from an earlier run are not copied back
            // into events.
            database.delete("events_tmp", null, null);
            database.setTransactionSuccessful();
            database.endTransaction();

            AppController.log("DB: Database copying EPG data for favorites", false, false, false);
            database.beginTransactionNonExclusive();
            // The column list leaves out _id, so events_tmp assigns fresh ids and the copied rows
            // cannot collide with earlier ones.
            database.execSQL((AppController.getInstanceWithContext(context).is_Dreambox_Neutrino_Enigma2) ? "INSERT INTO events_tmp (timestamp,start,end,duration,currenttime,title,description,serviceref,eventid,servicename,bouquet,nextevent_title,description_extended,nextevent, sortorder, movie, sr, genre, timer, pid) SELECT timestamp,start,end,duration,currenttime,title,description,serviceref,eventid,servicename,bouquet,nextevent_title,description_extended,nextevent, sortorder, movie, sr, genre, timer, pid from events WHERE serviceref IN (SELECT serviceref FROM services where bqid = 0)" :
                    "INSERT INTO events_tmp (timestamp,start,end,duration,currenttime,title,description,serviceref,eventid,servicename,bouquet,nextevent_title,description_extended,nextevent, sortorder, movie, sr, genre, timer, pid) SELECT timestamp,start,end,duration,currenttime,title,description,serviceref,eventid,servicename,bouquet,nextevent_title,description_extended,nextevent, sortorder, movie, sr, genre, timer, pid from events WHERE serviceref IN (SELECT serviceref FROM services where bqid = -1)");

            database.setTransactionSuccessful();
            database.endTransaction();

            database.beginTransactionNonExclusive();
            // Every row in events_tmp gets the favorites bouquet title; without a matching bouquet
            // it becomes NULL.
            database.execSQL((AppController.getInstanceWithContext(context).is_Dreambox_Neutrino_Enigma2) ? "UPDATE events_tmp SET bouquet = (SELECT title FROM bouquets WHERE bouquetid = 'Favoriten')" :
                    "UPDATE events_tmp SET bouquet = (SELECT title FROM bouquets WHERE bouquetid = -1)");
            database.setTransactionSuccessful();
            database.endTransaction();

            database.beginTransactionNonExclusive();
            // The deletion at the start removed the previous favorites rows, so this insert does
            // not stack a second set on top of them. _id is again omitted, so events assigns its
            // own.
            database.execSQL((AppController.getInstanceWithContext(context).is_Dreambox_Neutrino_Enigma2) ? "INSERT INTO events (timestamp,start,end,duration,currenttime,title,description,serviceref,eventid,servicename,bouquet,nextevent_title,description_extended,nextevent, sortorder, movie, sr, genre, timer, pid) SELECT timestamp,start,end,duration,currenttime,title,description,serviceref,eventid,servicename,bouquet,nextevent_title,description_extended,nextevent, sortorder, movie, sr, genre, timer, pid from events_tmp where serviceref IN (SELECT serviceref FROM services where bqid = 0)" :
                    "INSERT INTO events (timestamp,start,end,duration,currenttime,title,description,serviceref,eventid,servicename,bouquet,nextevent_title,description_extended,nextevent, sortorder, movie, sr, genre, timer, pid) SELECT timestamp,start,end,duration,currenttime,title,description,serviceref,eventid,servicename,bouquet,nextevent_title,description_extended,nextevent, sortorder, movie, sr, genre, timer, pid from events_tmp where serviceref IN (SELECT serviceref FROM services where bqid = -1)");
            database.setTransactionSuccessful();
            database.endTransaction();
        } catch (Exception ex) {
            AppController.logException("DB: Error in copyAndRemoveEPGForFavorites", ex);
        }
    }

}
