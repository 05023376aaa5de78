/*
 * Stores EPG events, bouquets and their services, timers, autotimers, recorded movies, picons,
 * downloads, HbbTV entries, IPTV lists, groups and channels, and the xtream_* tables in one SQLite
 * file; onCreate builds the schema and onUpgrade migrates it step by step. Nothing in this class
 * assigns the public database field, so it has to be set before any instance method runs.
 * Timestamps are written as "yyyy-MM-dd HH:mm:ss" text through getSqlDateFormat, which lets WHERE
 * clauses compare them as plain strings. The pid column separates profiles, with profile 0 stored
 * as NULL, and most writers wrap their work in beginTransactionNonExclusive,
 * setTransactionSuccessful and endTransaction.
 */
package app.database;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.v4.media.g_2;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import app.timers.TimerItem;
import app.ui.ProfilePreferences;
import app.epg2.AppController;
import app.model2.Bouquet;
import app.model2.Service2;
import app.model2.EpgEvent2;
import app.util.DateUtils;
import format.DateFormatter;
import android.content.ContentValues;
import android.graphics.Bitmap;
import java.io.ByteArrayOutputStream;
import java.io.File;
import app.model2.FileInfo;
import app.model2.HbbtvEntry;
import app.model2.ServiceSettings;
import comparators.EventStartComparator;
import app.logging.Logger2;
import app.model2.IptvChannel;
import app.model2.IptvGroup;
import app.model2.IptvList;
import de.zenrotec.dvbc.tv.player.R;
import app.common.KeyValue;
import app.model2.EpgEvent;
import app.model2.EpgSource;
import app.model2.LocationList;
import android.graphics.BitmapFactory;
import java.io.ByteArrayInputStream;
import autotimer.FilterEntry;
import app.search.SearchRequest;
import app.model.LiveChannel;
import app.model.Series;
import app.model.TaggedRecord;
import app.model.VodStream;
import java.util.GregorianCalendar;
import java.util.Objects;
import autotimer.AutoTimer;
import app.model2.Location;

/**
 * SQLiteOpenHelper calls onCreate when "database.db" does not exist yet and onUpgrade when the
 * stored version is lower than DATABASE_VERSION; the static formatter fields below are shared by
 * every instance and filled lazily by their getters.
 */
public final class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * The fixed locale keeps the SQL timestamp and "HH:mm" patterns independent of the language
     * chosen in the preferences, which getLocale feeds into the display formatters instead.
     */
    public static final Locale germanLocale = new Locale("de");

    // Version
    private static final int DATABASE_VERSION = 208;
    // Database
    private static final String DATABASE_NAME = "database.db";
    /**
     * The double quote that stripBouquetSuffix removes from service references.
     */
    private static final String STR_BIG_QUOTE = "\"";
    /**
     * Each formatter field starts null and is built by its getter on first use; resetFormatters
     * nulls most of them so the next call rebuilds them from the current time_format, language and
     * time zone settings, but the two SQL date formats here are not among them and keep the zone
     * they were first built with.
     */
    public static DateFormatter sqlDateFormat = null;
    public static DateFormatter secondarySqlDateFormat = null;
    public static DateFormatter dayFormatter = null;
    public static DateFormatter cachedTimeFormat = null;
    public static DateFormatter timeFormat = null;
    public static DateFormatter dateFormat = null;
    public static DateFormatter fullDateFormatter = null;
    public static DateFormatter dayNameFormat = null;
    public static DateFormatter shortDateFormat = null;
    public static DateFormatter dateTimeFormatter2 = null;
    public static DateFormatter eventFormatter = null;
    public static DateFormatter dateFormatter = null;
    public static DateFormatter dateOnlyFormatZoned = null;
    public static DateFormatter dateTimeFormatter = null;
    public static DateFormatter longDateFormatter = null;
    public static DateFormatter dayMonthFormat = null;
    public static DateFormatter monthFormatter = null;
    public static DateFormatter serviceFormatter = null;
    public static DateFormatter weekdayFormatter = null;
    public static DateFormatter dateTimeFormatZoned = null;
    public static DateFormatter shortTimeFormatter = null;
    public static Integer cachedValue = null;
    /**
     * The label list built by getDayLabels; after the first call it is returned unchanged until
     * resetFormatters clears it.
     */
    public static ArrayList cachedList = null;
    public static DateFormatter zonedTimeFullFormat = null;

    /**
     * The open database every instance method works on; nothing in this class opens or assigns it.
     */
    public SQLiteDatabase database;
    public HashSet knownNames;
    /**
     * Cache of the bouquet list kept by getBouquets(int, boolean, boolean); it is only replaced by
     * a call that is neither a full refresh nor skips services.
     */
    public ArrayList bouquets = null;
    /**
     * Picon keys whose lookup in loadPicon found no image or failed; loadPicon returns null for
     * them without querying again, and savePicon removes the key it saves.
     */
    public final HashSet pendingPicons = new HashSet();
    /**
     * Holds the keys put into piconCache in the order they were added; loadPicon drops the first
     * one from both when the cache has reached 20 entries.
     */
    public final ArrayList changedEvents = new ArrayList();
    /**
     * Context used for preferences and for reaching the AppController instance; the constructor
     * only logs when it is null.
     */
    public final Context context;

    /**
     * The name and version given to the superclass decide whether onCreate or onUpgrade runs when
     * the database is first opened.
     */
    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);

        // The returned formatters are discarded; only the work getInstance does for these two
        // patterns takes place here.
        DateFormatter.getInstance("yyyyMMddHHmmssZ");
        DateFormatter.getInstance("yyyyMMddHHmmss");

        // A null context does not stop construction; it is logged and stored as it is.
        if (context == null)
            AppController.logError("!!!!!!!!!! Context for database is NULL !!!!!!!");

        this.context = context;
    }

    /**
     * Reads the current row of an events-shaped cursor without moving it. getColumnIndexOrThrow
     * makes every listed column mandatory, so a cursor missing one throws
     * IllegalArgumentException; only "pos" is optional.
     */
    public static EpgEvent2 cursorToEvent(Cursor cursor) {
        EpgEvent2 event = new EpgEvent2();
        event.currentTime = cursor.getString(cursor.getColumnIndexOrThrow("currenttime"));
        event.setTitle(cursor.getString(cursor.getColumnIndexOrThrow("title")));
        event.setDescription(cursor.getString(cursor.getColumnIndexOrThrow("description")));
        event.setDescriptionExtended(cursor.getString(cursor.getColumnIndexOrThrow("description_extended")));
        event.eventId = cursor.getString(cursor.getColumnIndexOrThrow("eventid"));

        // The next event is built only to carry nextevent_title; when that column is NULL the
        // event gets no next event at all.
        EpgEvent2 nextEvent = new EpgEvent2();
        nextEvent.setTitle(cursor.getString(cursor.getColumnIndexOrThrow("nextevent_title")));
        // A row without a next title (the last event stored for a channel) has no next event.
        event.nextEvent = nextEvent.getTitle() != null ? nextEvent : null;
        event.setServiceName(cursor.getString(cursor.getColumnIndexOrThrow("servicename")));
        event.setServiceRef(cursor.getString(cursor.getColumnIndexOrThrow("serviceref")));
        event.bouquet = cursor.getString(cursor.getColumnIndexOrThrow("bouquet"));

        // parseDate throws for a null or empty start, which skips the end and duration reads as
        // well, so such an event keeps no times; the exception is swallowed and the event is still
        // returned.
        try {

            event.setStart(parseDate(cursor.getString(cursor.getColumnIndexOrThrow("start"))));

            // Rows written by saveEvents always carry a duration in minutes, so the end column is
            // only parsed for rows whose duration is NULL.
            if (cursor.getString(cursor.getColumnIndexOrThrow("duration")) == null) {

                String end = cursor.getString(cursor.getColumnIndexOrThrow("end"));
                event.setEnd(parseDate(end));
            } else {

                String d = cursor.getString(cursor.getColumnIndexOrThrow("duration"));

                event.setDuration(d);

            }
        } catch (ParseException pe) {
        }

        // getColumnIndex returns -1 when the query did not select pos, for example a plain events
        // query without the services join, and the position is then left unset.
        int pos_index = cursor.getColumnIndex("pos");

        // Stored positions count from 0 and the event's position from 1: a pos of 4 becomes 5.
        if (pos_index != -1)
            event.position = (cursor.getInt(pos_index) + 1);

        return event;
    }

    /**
     * Takes a map from a normalised channel key to the list of channel names sharing that key and
     * returns the names to treat as duplicates. Each list is sorted in place with a StatusHolder
     * configured from the preferCodec preference, "FHD" by default, and whichever name sorts first
     * is kept.
     */
    public static HashSet collectDuplicateServices(HashMap map) {
        HashSet duplicates = new HashSet();
        String preferredCodec = ProfilePreferences.getInstance().getString2("preferCodec", "FHD");
        // At most one of these flags is true, the one whose text equals the preference exactly; an
        // unknown value leaves all of them false.
        boolean raw = "RAW".equals(preferredCodec);
        boolean is4k = "4K".equals(preferredCodec);
        boolean hevc = "HEVC".equals(preferredCodec);
        boolean fhd = "FHD".equals(preferredCodec);
        boolean hd = "HD".equals(preferredCodec);
        boolean sd = "SD".equals(preferredCodec);

        for (Iterator iterator = map.entrySet().iterator(); iterator.hasNext(); ) {
            Map.Entry entry = (Map.Entry) iterator.next();
            List items = (List) entry.getValue();
            // The sort reorders the caller's lists, so after this call the first entry of every
            // list is the name that was kept.
            Collections.sort(items, new StatusHolder(raw, hevc, is4k, fhd, hd, sd));
            int index = 0;

            // every entry after the preferred first one is a duplicate
            for (Iterator iterator1 = items.iterator(); iterator1.hasNext(); index++) {
                String item = (String) iterator1.next();

                // A name equal to the kept one is never reported, so the same name listed twice
                // survives: a list sorted to ["A HD", "A HD", "A SD"] reports only "A SD".
                if (index > 0 && !((String) items.get(0)).equals(item))
                    duplicates.add(item);

            }

        }

        return duplicates;
    }

    /**
     * Builds a new Locale on every call from the language_id preference, "de" by default; the
     * display formatters only take it when they are first built.
     */
    public static Locale getLocale() {
        String languageId = ProfilePreferences.getInstance().getString2("language_id", "de");

        return new Locale(languageId);
    }

    /**
     * Returns, for each service whose reference has no non-NULL picon blob among the cursor rows,
     * a mapping from that reference to the service's path; services that already have an image are
     * left out. The cursor must select serviceid and picon, and it is walked from the first row
     * but not closed.
     */
    public static HashMap mapMissingPicons(Cursor cur, ArrayList arraylist) {
        HashMap map = new HashMap();
        ArrayList arraylist1 = new ArrayList();
        ArrayList arraylist2 = new ArrayList();
        // The empty-bodied loop collects the references of all services in list order.
        for (Iterator iterator = arraylist.iterator(); iterator.hasNext(); arraylist2.add(((Service2) iterator.next()).getServiceRef())) {
        }
        int colIndexService = cur.getColumnIndex("serviceid");
        int colIndexPicon = cur.getColumnIndex("picon");
        // Membership tests use ArrayList.contains, so the cost grows with the number of services
        // times the number of rows.
        for (cur.moveToFirst(); !cur.isAfterLast(); cur.moveToNext()) {
            String serviceRef = cur.getString(colIndexService);
            if (arraylist2.contains(serviceRef) && cur.getBlob(colIndexPicon) != null)
                arraylist1.add(serviceRef);
        }

        // A reference listed twice is mapped once, to the path of the first service carrying it.
        for (Iterator iterator = arraylist2.iterator(); iterator.hasNext(); ) {
            String serviceRef = (String) iterator.next();
            if (!arraylist1.contains(serviceRef)) {
                String location = null;
                for (Iterator iterator1 = arraylist.iterator(); iterator1.hasNext(); ) {
                    Service2 service = (Service2) iterator1.next();
                    if (serviceRef.equals(service.getServiceRef())) {
                        location = service.path;
                        break;
                    }
                }

                map.put(serviceRef, location);
            }
        }

        return map;
    }

    /**
     * Builds a profile condition fragment: first selects the movies column pid2 instead of pid,
     * flag prefixes " AND ", and for pid 0 the " IS NULL " text is used instead of a comparison.
     * For pid 3, flag true and first false the result is " AND pid = 3 ".
     */
    public static String buildPidWhere(int pid, boolean flag, boolean first) {
        String s;
        if (first)
            s = "pid2";
        else
            s = "pid";
        String s1 = "";
        if (flag)
            s1 = " AND ";
        if (pid == 0)
            s1 = g_2.n(new StringBuilder(), s1, s, " IS NULL ");
        else
            s1 = (new StringBuilder()).append(s1).append(s).append(" = ").append(pid).append(" ").toString();
        return s1;
    }

    /**
     * Removes quality markers anywhere in the text, also inside words, so "HDTV" keeps only "TV".
     * Longer markers go first so "FHD" and "HD+" vanish whole instead of leaving "F" or "+";
     * matching is case-sensitive, so callers upper-case the text first when case should not
     * matter. "Das Erste FHD" becomes "Das Erste".
     */
    public static String stripQualityTags(String title) {
        return title.replace("FHD", "").replace("UHD", "").replace("4K", "").replace("HEVC", "")
                .replace("HD+", "").replace("HD", "").replace("SD", "").replace("RAW", "").replace("HEVC", "").replace("(WEB)", "").replace("(HQ)", "").replace("*", "").replace("+", "")
                .trim();
    }

    /**
     * Cuts a reference at "FROM BOUQUET", removes square brackets from the kept part and then all
     * double quotes; null gives "". The result is not trimmed: "ABC [x] FROM BOUQUET y" becomes
     * "ABC x " with its trailing space.
     */
    public static String stripBouquetSuffix(String bouquetStr) {
        if (bouquetStr != null) {
            // Bouquets
            if (bouquetStr.contains("FROM BOUQUET"))
                bouquetStr = bouquetStr.substring(0, bouquetStr.indexOf("FROM BOUQUET")).replace("[", "").replace(
                    "]", "");
            bouquetStr = bouquetStr.replace(STR_BIG_QUOTE, "");
        }
        else
            bouquetStr = "";

        return bouquetStr;
    }

    /**
     * Joins Integers with commas, wrapping each in double quotes when quoted is true: [1, 2] gives
     * 1,2 or "1","2". An empty list gives an empty string, and any element that is not an Integer
     * throws ClassCastException inside the loop.
     */
    public static String joinIntegers(List items, boolean quoted) {
        StringBuilder text = new StringBuilder();

        for (Integer item : (List<Integer>) items) {
            if (text.length() == 0) {
                text = quoted ? new StringBuilder("\"" + item + "\"") : new StringBuilder(String.valueOf(item));
            } else {
                if (quoted) {
                    text.append(",\"");
                    text.append(item);
                    text.append("\"");
                } else {
                    text.append(",");
                    text.append(item);
                }
            }
        }
        return text.toString();
    }

    /**
     * Doubles every double quote so the value can sit inside a "..." SQL literal: He said "hi"
     * becomes He said ""hi"". Anything that is not a String, null included, becomes "", so a null
     * value is matched as an empty string and never as NULL.
     */
    public static String escapeQuotes(Object obj) {
        if (!(obj instanceof String))
            return "";

        return ((String) obj).replace("\"", "\"\"");
    }

    /**
     * Joins names into a quoted, comma-separated IN list, each passed through stripBouquetSuffix
     * first; that step removes any double quotes, so the result needs no further escaping. An
     * empty list gives "".
     */
    public static String joinQuotedNames(List items) {
        StringBuilder joined = new StringBuilder();

        for (String item : (List<String>) items) {
            String text = stripBouquetSuffix(item);

            if (joined.length() == 0) {
                joined = new StringBuilder("\"" + text + "\"");
            } else {
                joined.append(",");
                joined.append("\"");
                joined.append(text);
                joined.append("\"");
            }
        }
        return joined.toString();
    }

    /**
     * The argument is a java.util.Calendar DAY_OF_WEEK value, Sunday 1 to Saturday 7. The first
     * call steps today forward to that weekday, adds seven two-character weekday labels from
     * getDayMonthFormat and then thirteen day-of-month numbers ("dd") for the following days, 20
     * labels in all.
     */
    public static List getDayLabels(int labels) {
        // The list is built once; later calls return it whatever weekday they pass, until
        // resetFormatters clears it.
        if (cachedList == null) {
            cachedList = new ArrayList();
            Calendar calendar = Calendar.getInstance();
            // Field 7 is Calendar.DAY_OF_WEEK; the loop ends within seven steps because every
            // weekday comes round.
            for (; calendar.get(7) != labels; calendar.add(7, 1)) {
            }

            // The parameter is reused as the loop counter from here on.
            for (labels = 0; labels < 7; labels++) {
                // substring(0, 2) keeps the first two characters of the abbreviated weekday name.
                cachedList.add(getDayMonthFormat().format(calendar).substring(0, 2));
                calendar.add(7, 1);
            }

            for (labels = 0; labels < 13; labels++) {
                ArrayList arraylist = cachedList;
                // serviceFormatter is filled lazily here with pattern type 0, which is always
                // "dd".
                if (serviceFormatter == null)
                    serviceFormatter = DateFormatter.getInstance(getTimePattern(0), getLocale());

                arraylist.add(serviceFormatter.format(calendar));
                calendar.add(7, 1);
            }

        }
        return cachedList;
    }

    /**
     * The one format for every timestamp stored in or compared with the database. Its fixed
     * "yyyy-MM-dd HH:mm:ss" pattern makes string order equal time order, and its time zone comes
     * from AppController.loadTimeZone at first use; resetFormatters does not clear it.
     */
    public static DateFormatter getSqlDateFormat() {
        if (sqlDateFormat == null)
            sqlDateFormat = DateFormatter.forTimeZone(AppController.loadTimeZone(), germanLocale, "yyyy-MM-dd HH:mm:ss");
        return sqlDateFormat;
    }

    /**
     * Same pattern and zone as getSqlDateFormat, held in a separate instance.
     */
    public static DateFormatter getSecondarySqlDateFormat() {
        if (secondarySqlDateFormat == null)
            secondarySqlDateFormat = DateFormatter.forTimeZone(AppController.loadTimeZone(), germanLocale, "yyyy-MM-dd HH:mm:ss");
        return secondarySqlDateFormat;
    }

    /**
     * Same pattern as the SQL format, but built without the loaded time zone.
     */
    public static DateFormatter getDateTimeParser() {
        if (dayFormatter == null)
            dayFormatter = DateFormatter.getInstance("yyyy-MM-dd HH:mm:ss", germanLocale);
        return dayFormatter;
    }

    /**
     * Used for download timestamps and the EPG cleanup cutoff; like getDateTimeParser it carries
     * no explicit time zone.
     */
    public static DateFormatter getDateFormatter() {
        if (cachedTimeFormat == null)
            cachedTimeFormat = DateFormatter.getInstance("yyyy-MM-dd HH:mm:ss", germanLocale);
        return cachedTimeFormat;
    }

    /**
     * Pattern type 2, which is the plain date, "dd.MM.yyyy" with time_format "0".
     */
    public static DateFormatter getShortTimeFormat() {
        if (dayNameFormat == null)
            dayNameFormat = DateFormatter.getInstance(getTimePattern(2), getLocale());
        return dayNameFormat;
    }

    /**
     * Used by upgrade steps that may already be applied, such as ALTER TABLE ADD for a column that
     * exists; the failure is logged and the upgrade goes on with the next statement.
     */
    public static void execSqlQuietly(SQLiteDatabase database, String sql) {
        try {
            database.execSQL(sql);
        } catch (Exception e) {
            AppController.logException("Upgrade: Exception Ignoring alter table: " + sql, e);
        }
    }

    /**
     * Pattern type 6, "dd.MM. HH:mm" with time_format "0".
     */
    public static DateFormatter getMonthFormat() {
        if (eventFormatter == null)
            eventFormatter = DateFormatter.getInstance(getTimePattern(6), getLocale());
        return eventFormatter;
    }

    /**
     * Pattern type 5, "EEE dd.MM.yyyy HH:mm" with time_format "0".
     */
    public static DateFormatter getDateOnlyFormat() {
        if (dateFormatter == null)
            dateFormatter = DateFormatter.getInstance(getTimePattern(5), getLocale());

        return dateFormatter;
    }

    /**
     * Same pattern type 5 as getDateOnlyFormat, but in the time zone from
     * AppController.loadTimeZone.
     */
    public static DateFormatter getDateOnlyFormatZoned() {
        if (dateOnlyFormatZoned == null) {
            String pattern = getTimePattern(5);
            dateOnlyFormatZoned = DateFormatter.forTimeZone(AppController.loadTimeZone(), getLocale(), pattern);
        }

        return dateOnlyFormatZoned;
    }

    /**
     * Pattern type 3, "EEE dd.MM.yyyy" with time_format "0".
     */
    public static DateFormatter getShortDateFormat() {
        if (shortDateFormat == null)
            shortDateFormat = DateFormatter.getInstance(getTimePattern(3), getLocale());
        return shortDateFormat;
    }

    /**
     * Pattern type 4, "EEEE dd.MM.yyyy" with time_format "0".
     */
    public static DateFormatter getWeekdayFormat() {
        if (dateTimeFormatter2 == null)
            dateTimeFormatter2 = DateFormatter.getInstance(getTimePattern(4), getLocale());
        return dateTimeFormatter2;
    }

    /**
     * Pattern type 10, the abbreviated weekday "EEE" in every setting.
     */
    public static DateFormatter getDayMonthFormat() {
        if (dayMonthFormat == null)
            dayMonthFormat = DateFormatter.getInstance(getTimePattern(10), getLocale());

        return dayMonthFormat;
    }

    /**
     * Pattern type 1, the clock time, "HH:mm" or "hh:mm a" depending on time_format;
     * buildSearchQuery parses and re-formats a request's time window with it.
     */
    public static DateFormatter getDateFormat() {
        if (dateFormat == null)
            dateFormat = DateFormatter.getInstance(getTimePattern(1), getLocale());

        return dateFormat;
    }

    /**
     * Always "HH:mm" in the fixed locale, whatever time_format says.
     */
    public static DateFormatter getDateTimeFormat() {
        if (timeFormat == null)
            timeFormat = DateFormatter.getInstance("HH:mm", germanLocale);

        return timeFormat;
    }

    /**
     * Pattern type 1 in the time zone from AppController.loadTimeZone.
     */
    public static DateFormatter getDateZoneFormatter() {
        if (dateTimeFormatZoned == null) {
            String pattern = getTimePattern(1);
            dateTimeFormatZoned = DateFormatter.forTimeZone(AppController.loadTimeZone(), getLocale(), pattern);
        }

        return dateTimeFormatZoned;
    }

    /**
     * Reads the size column of every row and leaves the cursor after the last one; the values are
     * not kept and the cursor is not closed.
     */
    public static void checkLength(Cursor result) {

        int index = result.getColumnIndexOrThrow("size");
        result.moveToFirst();

        while (!result.isAfterLast()) {

            double size = result.getLong(index);
            result.moveToNext();
        }
    }

    /**
     * Converts every row of a timer cursor into a TimerItem, starting at the first row, and closes
     * the cursor when done, so callers must not use it afterwards. Columns land in fields with
     * other names (disabled into beforeMinutes, dontsave into flags, tags into channelName and so
     * on); saveTimers writes the same fields back into the same columns.
     */
    public static ArrayList cursorToTimers(Cursor cursor) {

        ArrayList timers = new ArrayList();

        try {

            cursor.moveToFirst();
            TimerItem timer = null;
            while (!cursor.isAfterLast()) {
                timer = new TimerItem();

                // The three dates share one try, so an unparsable start also leaves end and
                // startprepare unset; the timer itself is still read.
                try {

                    // The assignment inside the call stores the parsed start first and then hands
                    // it to TimerItem.toMinuteMillis for durationMs.
                    timer.durationMs = TimerItem.toMinuteMillis(timer.startTime = DateUtils.parseDate(cursor.getString(cursor.getColumnIndex("start")), getSqlDateFormat().pattern));
                    timer.margin = TimerItem.toMinuteMillis(timer.endTime = DateUtils.parseDate(cursor.getString(cursor.getColumnIndex("end")), getSqlDateFormat().pattern));
                    timer.createdDate = DateUtils.parseDate(cursor.getString(cursor.getColumnIndex("startprepare")), getSqlDateFormat().pattern);

                } catch (Exception pe) {
                }

                // Each number is parsed in its own try, so a NULL or non-numeric column leaves
                // only that field at its default.
                try {

                    String afterevent = cursor.getString(cursor.getColumnIndex("afterevent"));
                    try {
                        timer.hourValue = Integer.parseInt(afterevent);
                    } catch (Exception pe) {

                    }
                    timer.weekdays = cursor.getString(cursor.getColumnIndex("cancelled"));
                    timer.setDescription(cursor.getString(cursor.getColumnIndex("description")));
                    timer.setExtendedDescription(cursor.getString(cursor.getColumnIndex("description_extended")));

                    String disabled = cursor.getString(cursor.getColumnIndex("disabled"));

                    try {
                        timer.beforeMinutes = Integer.parseInt(disabled);
                    } catch (Exception pe) {

                    }
                    String dontsave = cursor.getString(cursor.getColumnIndex("dontsave"));
                    try {
                        timer.flags = Integer.parseInt(dontsave);
                    } catch (Exception pe) {

                    }

                    String length = cursor.getString(cursor.getColumnIndex("duration"));

                    try {
                        // Integer division: a stored duration of 90 gives lengthHours 1, and 59
                        // gives 0.
                        timer.lengthHours = Integer.parseInt(length) / 60;
                    } catch (Exception pe) {
                    }
                    timer.serviceId = cursor.getString(cursor.getColumnIndex("eit"));
                    timer.sourceId = cursor.getString(cursor.getColumnIndex("filename"));
                    timer.sourceTag = cursor.getString(cursor.getColumnIndex("firsttryprepare"));

                    String justplay = cursor.getString(cursor.getColumnIndex("justplay"));
                    try {
                        timer.priorityLevel = Integer.parseInt(justplay);
                    } catch (Exception pe) {

                        // justplay and alwayszap are explicitly reset to 0 when unreadable, unlike
                        // the other numeric fields.
                        timer.priorityLevel = 0;
                    }

                    String location = cursor.getString(cursor.getColumnIndex("location"));

                    // The text "None", in any letter case, stands for no location and becomes "".
                    if ("None".equalsIgnoreCase(location))
                        timer.location = "";
                    else timer.location = location;

                    timer.extraInfo = cursor.getString(cursor.getColumnIndex("logentries"));
                    timer.sourceName = cursor.getString(cursor.getColumnIndex("nextactivation"));
                    String repeated = cursor.getString(cursor.getColumnIndex("repeated"));

                    try {
                        timer.repeatMode = Integer.parseInt(repeated);
                    } catch (Exception pe) {

                    }

                    timer.dayNames = EpgEvent2.normalizeText(cursor.getString(cursor.getColumnIndex("servicename")));
                    timer.daysSpec = cursor.getString(cursor.getColumnIndex("serviceref"));

                    String alwayszap = cursor.getString(cursor.getColumnIndex("alwayszap"));

                    try {
                        timer.sortOrder = Integer.parseInt(alwayszap);
                    } catch (Exception pe) {

                        timer.sortOrder = 0;
                    }

                    // Passes the raw state text; how it becomes a status is decided by setStatus.
                    timer.setStatus(cursor.getString(cursor.getColumnIndex("state")));

                    timer.channelName = cursor.getString(cursor.getColumnIndex("tags"));

                    timer.title = EpgEvent2.normalizeText(cursor.getString(cursor.getColumnIndex("title")));

                    String toggledisabled = cursor.getString(cursor.getColumnIndex("toggledisabled"));

                    try {
                        timer.repeatCount = Integer.parseInt(toggledisabled);
                    } catch (Exception pe) {

                    }

                    timer.targetName = cursor.getString(cursor.getColumnIndex("toggledisabledimg"));
                    timer.setPaused(cursor.getString(cursor.getColumnIndex("vps")));
                    timer.setSilent(cursor.getString(cursor.getColumnIndex("vpsoverwrite")));

                    timer.beforeOffset = cursor.getInt(cursor.getColumnIndex("offset_start"));
                    timer.afterOffset = cursor.getInt(cursor.getColumnIndex("offset_end"));

                    // The timer joins the result before vpstime is read, so a bad vpstime cannot
                    // drop it; an exception anywhere above this line skips the row after logging
                    // it.
                    timers.add(timer);

                    try {
                        timer.rangeStart = DateUtils.parseDate(cursor.getString(cursor.getColumnIndex("vpstime")), getSqlDateFormat().pattern);
                    } catch (Exception pe) {

                    }

                } catch (Exception pe) {
                    AppController.logException("Parseexception timer", pe);
                }

                cursor.moveToNext();
            }
        } catch (Exception pe) {

        } finally {
            // Closing in finally covers both a normal end and an exception that stops the walk
            // part way, in which case the timers read so far are returned.
            if (cursor != null)
                cursor.close();
        }

        return timers;
    }

    /**
     * Returns title unchanged when no bouquet in the list has it, else the first free "title (n)"
     * counting from 2. Titles compare case-insensitively, and a bouquet clashes when either type
     * is null or both types are equal: with TV bouquets "News" and "News (2)" present, a new TV
     * "news" becomes "news (3)".
     */
    public static String uniqueTitle(String type, String title, ArrayList arraylist) {
        int i = 2;
        String s = title;

        while (true) {
            boolean flag = false;
            Iterator iterator = arraylist.iterator();

            while (iterator.hasNext()) {
                Bouquet bouquet = (Bouquet) iterator.next();
                if (bouquet.title.equalsIgnoreCase(s) && (type == null || bouquet.getType() == null || type.equals(bouquet.getType()))) {
                    flag = true;
                    break;
                }
            }

            if (!flag)
                return s;

            s = title + " (" + i + ")";
            i++;
        }
    }

    /**
     * upperNames must hold upper-cased names; the loop runs until the candidate's upper-case form
     * is absent, and the list itself is not changed, so the caller records the result. i counts
     * the suffix number from 2.
     */
    public static String makeUniqueName(String name, ArrayList upperNames) {
        int i = 2;
        while (upperNames.contains(name.toUpperCase())) {
            // replace an existing "(...)" suffix with the next number
            if (name.contains("(") && name.lastIndexOf("(") > 0) {
                // A name with "(" after its first character has everything from one character
                // before its last "(" cut off: "Film (2)" keeps "Film", the space going too.
                String numbered = g_2.m(new StringBuilder().append(name.substring(0, name.lastIndexOf("(") - 1)).append(" ("), i,
                        ")");
                i++;
                name = numbered;
                continue;
            }
            name = g_2.r(name, " (").append(i).append(")").toString();
            i++;
        }
        return name;
    }

    /**
     * Finds a bouquet title for an IPTV group: refsByName maps titles to references and
     * numbersByName titles to numbers. An existing title for the same reference wins, then one for
     * the same number; only otherwise is a new unique name made and recorded in refsByName, which
     * the caller's map keeps.
     */
    public static String resolveUniqueName(String name, String reference, Integer number, String type, HashMap refsByName, HashMap numbersByName) {
        if (refsByName.containsKey(name)) {
            String knownRef = (String) refsByName.get(name);
            if (knownRef != null && knownRef.equals(reference))
                return name;
        }
        // HashMap iteration order decides which title is returned when several titles share the
        // reference.
        for (Map.Entry entry : (Set<Map.Entry>) refsByName.entrySet()) {
            if (reference != null && reference.equals(entry.getValue()))
                return (String) entry.getKey();
        }
        if (numbersByName.containsKey(name)) {
            Integer knownNumber = (Integer) numbersByName.get(name);
            if (knownNumber != null && knownNumber.equals(number))
                return name;
        }
        for (Map.Entry entry : (Set<Map.Entry>) numbersByName.entrySet()) {
            if (number != null && number.equals(entry.getValue()))
                return (String) entry.getKey();
        }
        ArrayList upperNames = new ArrayList();
        for (Map.Entry entry : (Set<Map.Entry>) refsByName.entrySet()) {
            upperNames.add(((String) entry.getKey()).toUpperCase());
        }
        // A clashing name of a non-TV type first gets its type appended, "Kids" of type "VOD"
        // becoming "Kids [VOD]", and makeUniqueName then numbers it only if that is taken as well.
        // numbersByName is not updated.
        String uniqueName = makeUniqueName(upperNames.contains(name.toUpperCase()) && type != null && !"TV".equals(type) ? name + " [" + type + "]" : name, upperNames);
        refsByName.put(uniqueName, reference);
        return uniqueName;
    }

    /**
     * Returns rather than throws so callers can write "throw rethrowUnchecked(t)", which the
     * compiler accepts as ending the method: RuntimeExceptions come back as they are, Errors are
     * thrown right here, and checked exceptions are wrapped.
     */
    public static RuntimeException rethrowUnchecked(Throwable thrown) {
        if (thrown instanceof RuntimeException)
            return (RuntimeException) thrown;
        if (thrown instanceof Error)
            throw (Error) thrown;
        return new RuntimeException(thrown);
    }

    /**
     * Turns a weekday filter into an OR of "start LIKE" tests, one per matching date in the next
     * 30 days, wrapped in parentheses. It accepts "weekend", "weekday" or a digit from 0 (Monday)
     * to 6 (Sunday); unparsable text yields "" because the exception is swallowed.
     */
    public static String buildRepeatWhere(String repeated) {
        StringBuilder where = new StringBuilder();
        try {
            ArrayList days = new ArrayList();
            // The numbers are java.util.Calendar DAY_OF_WEEK values, Sunday being 1 and Saturday
            // 7.
            if ("weekend".equals(repeated)) {
                days.add(Integer.valueOf(7));
                days.add(Integer.valueOf(1));
            } else if ("weekday".equals(repeated)) {
                days.add(Integer.valueOf(2));
                days.add(Integer.valueOf(3));
                days.add(Integer.valueOf(4));
                days.add(Integer.valueOf(5));
                days.add(Integer.valueOf(6));
            } else {
                // 0..4 are Monday..Friday, 5 is Saturday, 6 is Sunday
                int day = Integer.parseInt(repeated);
                // "0" gives 2 (Monday) and "4" gives 6 (Friday); numbers above 6 pass unchanged,
                // so "7" selects Saturday.
                if (day < 5) {
                    day += 2;
                } else if (day == 5) {
                    day = 7;
                } else if (day == 6) {
                    day = 1;
                }
                days.add(Integer.valueOf(day));
            }
            // The scan starts from today, so today is included when its weekday matches.
            Calendar calendar = Calendar.getInstance();
            int count = 0;
            // Thirty days are checked; "weekend" yields eight to ten dates, and each term uses the
            // first ten characters of the SQL timestamp, its "yyyy-MM-dd" part, as a LIKE prefix.
            for (int i = 0; i < 30; i++) {
                // Field 7 is DAY_OF_WEEK; field 6, used below, is DAY_OF_YEAR, so each pass moves
                // one day on.
                if (days.contains(calendar.get(7))) {
                    if (count > 0) {
                        where.append(" OR ");
                    }
                    where.append("start");
                    where.append(" LIKE \"");
                    where.append(getSqlDateFormat().format(calendar).substring(0, 10));
                    where.append("%\"");
                    count++;
                }
                calendar.add(6, 1);
            }
        } catch (Exception e) {
        }
        // An empty builder means nothing matched or parsing failed; buildSearchQuery then falls
        // back to "1==1".
        if (where.toString().length() > 0) {
            return "(" + where + ")";
        }
        return "";
    }

    /**
     * A null or empty text is reported as a ParseException with offset 0 rather than returning
     * null; other text is parsed with the SQL pattern.
     */
    public static Date parseDate(String dateStr) throws ParseException {
        Date date = null;

        if (dateStr != null && dateStr.length() > 0) {
            date = DateUtils.parseDate(dateStr, getSqlDateFormat().pattern);
        }
        else
            throw new ParseException("Null value", 0);

        return date;
    }

	/**
	 * More formatter caches; resetFormatters clears each of these together with cachedCount.
	 */
	public static DateFormatter epgTimeFormatter = null;
	public static DateFormatter dateOnlyFormat = null;
	public static DateFormatter dateTimeFormatAlt = null;
	public static DateFormatter channelFormatter = null;
	public static DateFormatter cachedDateFormat = null;
	public static DateFormatter cachedShortDateFormat = null;
	public static DateFormatter cachedLongDateFormat = null;
	public static Integer cachedCount = null;

	/**
	 * Returns the date/time pattern of the given type for the user's chosen "time_format" preference.
	 */
	public static String getTimePattern(int type) {
		// Type 0 is the day of month in every setting, so it is answered before the preference is
		// read.
		if (type == 0) {
			return "dd";
		}
		// The preference is read on every call, but the getters cache the formatters, so a changed
		// time_format only shows after resetFormatters. Setting "0" is 24-hour, day first with
		// dots; "1" 12-hour, month first; "2" 12-hour, day first with slashes; "3" 24-hour, month
		// first; "4" and "5" dashed year-month-day in 24 and 12 hours; "6" 24-hour, day first with
		// slashes.
		String s = ProfilePreferences.getInstance().getString2("time_format", "0");
		if ("0".equals(s)) {
			if (type == 1) {
				return "HH:mm";
			}
			if (type == 2) {
				return "dd.MM.yyyy";
			}
			if (type == 3) {
				return "EEE dd.MM.yyyy";
			}
			if (type == 4) {
				return "EEEE dd.MM.yyyy";
			}
			if (type == 5) {
				return "EEE dd.MM.yyyy HH:mm";
			}
			if (type == 6) {
				return "dd.MM. HH:mm";
			}
			if (type == 7) {
				return "EEE dd.MM.";
			}
			if (type == 8) {
				return "EE dd.MM.";
			}
			if (type == 9) {
				return "EEEE dd.MM.";
			}
			if (type == 10) {
				return "EEE";
			}
			if (type == 11) {
				return "dd.MM.";
			}
			if (type == 12) {
				return "HH:mm";
			}
		} else if ("1".equals(s)) {
			// Setting "1" with type 5, for example, gives "EEE MM/dd/yyyy hh:mm a".
			if (type == 1) {
				return "hh:mm a";
			}
			if (type == 2) {
				return "MM/dd/yyyy";
			}
			if (type == 3) {
				return "EEE MM/dd/yyyy";
			}
			if (type == 4) {
				return "EEEE MM/dd/yyyy";
			}
			if (type == 5) {
				return "EEE MM/dd/yyyy hh:mm a";
			}
			if (type == 6) {
				return "MM/dd hh:mm a";
			}
			if (type == 7) {
				return "EEE MM/dd";
			}
			if (type == 8) {
				return "EE MM/dd";
			}
			if (type == 9) {
				return "EEEE dd.MM.";
			}
			if (type == 10) {
				return "EEE";
			}
			if (type == 11) {
				return "MM/dd";
			}
			if (type == 12) {
				return "hh:mm";
			}
		} else if ("2".equals(s)) {
			if (type == 1) {
				return "hh:mm a";
			}
			if (type == 2) {
				return "dd/MM/yyyy";
			}
			if (type == 3) {
				return "EEE dd/MM/yyyy";
			}
			if (type == 4) {
				return "EEEE dd/MM/yyyy";
			}
			if (type == 5) {
				return "dd/MM hh:mm a";
			}
			if (type == 6) {
				return "EEE dd/MM/yyyy hh:mm a";
			}
			if (type == 7) {
				return "EEE dd/MM";
			}
			if (type == 8) {
				return "EE dd/MM";
			}
			if (type == 9) {
				return "EEEE dd.MM.";
			}
			if (type == 10) {
				return "EEE";
			}
			if (type == 11) {
				return "dd/MM";
			}
			if (type == 12) {
				return "hh:mm";
			}
		} else if ("3".equals(s)) {
			if (type == 1) {
				return "HH:mm";
			}
			if (type == 2) {
				return "MM/dd/yyyy";
			}
			if (type == 3) {
				return "EEE MM/dd/yyyy";
			}
			if (type == 4) {
				return "EEEE MM/dd/yyyy";
			}
			if (type == 5) {
				return "MM/dd HH:mm";
			}
			if (type == 6) {
				return "EEE MM/dd/yyyy HH:mm";
			}
			if (type == 7) {
				return "EEE MM/dd";
			}
			if (type == 8) {
				return "EE MM/dd";
			}
			if (type == 9) {
				return "EEEE dd.MM.";
			}
			if (type == 10) {
				return "EEE";
			}
			if (type == 11) {
				return "dd.MM.";
			}
			if (type == 12) {
				return "HH:mm";
			}
		} else if ("4".equals(s)) {
			if (type == 1) {
				return "HH:mm";
			}
			if (type == 2) {
				return "yyyy-MM-dd";
			}
			if (type == 3) {
				return "EEE yyyy-MM-dd";
			}
			if (type == 4) {
				return "EEEE yyyy-MM-dd";
			}
			if (type == 5) {
				return "MM-dd HH:mm";
			}
			if (type == 6) {
				return "EEE yyyy-MM-dd HH:mm";
			}
			if (type == 7) {
				return "EEE MM-dd";
			}
			if (type == 8) {
				return "EE MM-dd";
			}
			if (type == 9) {
				return "EEEE MM-dd";
			}
			if (type == 10) {
				return "EEE";
			}
			if (type == 11) {
				return "MM-dd";
			}
			if (type == 12) {
				return "HH:mm";
			}
		} else if ("5".equals(s)) {
			if (type == 1) {
				return "hh:mm a";
			}
			if (type == 2) {
				return "yyyy-MM-dd";
			}
			if (type == 3) {
				return "MM-dd hh:mm a";
			}
			if (type == 4) {
				return "EEE yyyy-MM-dd";
			}
			if (type == 5) {
				return "EEEE yyyy-MM-dd";
			}
			if (type == 6) {
				return "EEE yyyy-MM-dd hh:mm a";
			}
			if (type == 7) {
				return "EEE MM-dd";
			}
			if (type == 8) {
				return "EE MM-dd";
			}
			if (type == 9) {
				return "EEEE MM-dd";
			}
			if (type == 10) {
				return "EEE";
			}
			if (type == 11) {
				return "MM-dd";
			}
			if (type == 12) {
				return "hh:mm";
			}
		} else if ("6".equals(s)) {
			if (type == 1) {
				return "HH:mm";
			}
			if (type == 2) {
				return "dd/MM/yyyy";
			}
			if (type == 3) {
				return "EEE dd/MM/yyyy";
			}
			if (type == 4) {
				return "EEEE dd/MM/yyyy";
			}
			if (type == 5) {
				return "dd/MM HH:mm";
			}
			if (type == 6) {
				return "EEE dd/MM/yyyy HH:mm";
			}
			if (type == 7) {
				return "EEE dd/MM";
			}
			if (type == 8) {
				return "EE dd/MM";
			}
			if (type == 9) {
				return "EEEE dd/MM";
			}
			if (type == 10) {
				return "EEE";
			}
			if (type == 11) {
				return "dd/MM.";
			}
			if (type == 12) {
				return "HH:mm";
			}
		}
		// Any type outside 1 to 12, or a time_format outside "0" to "6", ends here and returns
		// null after logging.
		AppController.log("!!!!!!! Unknown time pattern type: " + type, false, false, false);
		return null;
	}

	/** Clears all cached formatters so they are rebuilt with the current settings. */
	public static void resetFormatters() {
		// sqlDateFormat and secondarySqlDateFormat are not cleared, so stored timestamps keep one
		// format and zone; the display formatters, the day labels and cachedCount are rebuilt on
		// next use.
		epgTimeFormatter = null;
		cachedTimeFormat = null;
		dateFormatter = null;
		dayFormatter = null;
		timeFormat = null;
		dateFormat = null;
		dayNameFormat = null;
		dateTimeFormatter = null;
		shortDateFormat = null;
		dateTimeFormatter2 = null;
		eventFormatter = null;
		dateOnlyFormat = null;
		dateTimeFormatAlt = null;
		dateTimeFormatZoned = null;
		dayMonthFormat = null;
		channelFormatter = null;
		serviceFormatter = null;
		cachedDateFormat = null;
		cachedShortDateFormat = null;
		cachedLongDateFormat = null;
		dateOnlyFormatZoned = null;
		cachedList = null;
		cachedCount = null;
	}

	/**
	 * Creates the nine xtream_* tables, or nothing when AppController reports neither support nor
	 * permission. Plain CREATE TABLE fails when a table already exists; onCreate catches and logs
	 * that.
	 */
	public static void createXtreamTables(SQLiteDatabase database) {
		AppController.getInstance();
		// Both checks must fail for the early return; either one is enough to create the tables.
		if (!AppController.isXtreamSupported()) {
			AppController.getInstance();
			if (!AppController.xtreamAllowed) {
				return;
			}
		}
		// The three category tables share one layout; list_id ties rows to an IPTV list so one
		// list's rows can be replaced alone.
		database.execSQL("create table xtream_live_cat(_id integer primary key autoincrement, category_id text, category_name text, parent_id integer, loaded integer, list_id integer);");
		database.execSQL("create table xtream_vod_cat(_id integer primary key autoincrement, category_id text, category_name text, parent_id integer, loaded integer, list_id integer);");
		database.execSQL("create table xtream_series_cat(_id integer primary key autoincrement, category_id text, category_name text, parent_id integer, loaded integer, list_id integer);");
		database.execSQL("create table xtream_live(_id integer primary key autoincrement, num integer, name text, streamtype text, icon text, epg text, added text, adult text, category_id text, sid text, tva integer, duration integer, list_id integer, direct text, streamid integer);");
		database.execSQL("create table xtream_vod(_id integer primary key autoincrement, num integer, name text, streamtype text, icon text, rating text, rating_five text, added text, adult text, category_id text, sid text, direct text, extension text, list_id integer, streamid integer);");
		database.execSQL("create table xtream_series(_id integer primary key autoincrement, num integer, name text, seriesid integer, cover text, rating text, rating_five text, plot text, cast text, director text, genre text, trailer text, release text, category_id text, modified text, list_id integer, loaded integer, runtime text);");
		database.execSQL("create table xtream_seasons(_id integer primary key autoincrement, num integer, series_id integer, season_id integer, name text, overview text, cover text, cover_big text, episodes integer, list_id integer, air_date text);");
		database.execSQL("create table xtream_episodes(_id integer primary key autoincrement, series_id integer, episode_id integer, num integer, title text, extension text, sid text, added text, season integer, list_id integer, direct text, image text, image_fallback text, plot text, rating text, release text);");
		database.execSQL("create table xtream_backdrop(_id integer primary key autoincrement, series_id integer, list_id integer, path text);");
	}

	/**
	 * Maps a FileInfo onto the downloads columns, whose names differ from the fields (description
	 * into url, endOffset into movie_link, bitrate into progress and so on); downloadFromCursor
	 * reads them back into the same fields.
	 */
	public static ContentValues toContentValues(FileInfo download) {
		ContentValues values = new ContentValues();
		// A null created date stores NULL; otherwise the default-zone "yyyy-MM-dd HH:mm:ss" format
		// is used, the one downloadFromCursor parses with.
		values.put("timestamp", download.created != null ? getDateFormatter().format(download.created) : null);
		values.put("uid", download.id);
		values.put("title", download.title);
		values.put("url", download.description);
		values.put("location", download.path);
		values.put("movie_link", download.endOffset);
		values.put("movie_orig_link", download.startOffset);
		values.put("timer_link", download.durationSeconds);
		values.put("status", download.getPriority());
		values.put("statustext", download.name);
		values.put("progress", download.bitrate);
		// The size written comes from getNonZeroSize, while downloadFromCursor reads the column
		// back into sizeMb.
		values.put("size", download.getNonZeroSize());
		values.put("servicename", download.mimeType);
		values.put("serviceref", download.extension);
		return values;
	}

	/**
	 * Reads the current row without moving the cursor; columns are looked up with getColumnIndex,
	 * so the cursor should select the downloads columns.
	 */
	public static FileInfo downloadFromCursor(Cursor cursor) {
		FileInfo download = new FileInfo();
		try {
			download.created = DateUtils.parseDate(cursor.getString(cursor.getColumnIndex("timestamp")), getDateFormatter().pattern);
		} catch (Exception e) {
			// an unreadable timestamp leaves the field unset
		}
		download.title = cursor.getString(cursor.getColumnIndex("title"));
		download.id = cursor.getString(cursor.getColumnIndex("uid"));
		download.description = cursor.getString(cursor.getColumnIndex("url"));
		download.path = cursor.getString(cursor.getColumnIndex("location"));
		download.mimeType = cursor.getString(cursor.getColumnIndex("servicename"));
		download.extension = cursor.getString(cursor.getColumnIndex("serviceref"));
		download.endOffset = cursor.getInt(cursor.getColumnIndex("movie_link"));
		download.startOffset = cursor.getInt(cursor.getColumnIndex("movie_orig_link"));
		download.durationSeconds = cursor.getInt(cursor.getColumnIndex("timer_link"));
		download.bitrate = cursor.getInt(cursor.getColumnIndex("progress"));
		download.sizeMb = cursor.getInt(cursor.getColumnIndex("size"));
		// status is written from getPriority and read back into priority.
		download.priority = cursor.getInt(cursor.getColumnIndex("status"));
		download.name = cursor.getString(cursor.getColumnIndex("statustext"));
		return download;
	}

	/**
	 * Deletes the stored playback settings of every channel.
	 */
	public final void deleteAllDefaultServices() {
		database.beginTransactionNonExclusive();
		try {
			database.delete("default_services", null, null);
		} finally {
			// The finally block marks the transaction successful even when delete throws, so the
			// exception still propagates after the transaction has ended.
			database.setTransactionSuccessful();
			database.endTransaction();
		}
	}

	/**
	 * Stores a cover image for every movie row whose servicereffile equals the reference, or
	 * clears it when bitmap is null. The bitmap is recycled afterwards, so the caller must not
	 * draw it again.
	 */
	public final void updateMovieCover(String serviceRef, Bitmap bitmap) {
		// beginTransaction takes an exclusive lock, unlike the non-exclusive transactions used by
		// most methods here.
		database.beginTransaction();
		ContentValues values = new ContentValues();
		byte[] bytes;
		if (bitmap != null) {
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			// Encoded as PNG, so the stored bytes are lossless.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
			bytes = stream.toByteArray();
		} else {
			bytes = null;
		}
		values.put("cover", bytes);
		String where = "servicereffile = \"" + escapeQuotes(serviceRef) + "\"";
		database.update("movies", values, where, null);
		// With check_use_cover_hq set, the same bytes also go to the cover table as a new row; its
		// serviceref is the escaped text, so a reference containing quotes is kept with them
		// doubled.
		if (ProfilePreferences.getInstance().getBoolean2("check_use_cover_hq", false)) {
			ContentValues coverValues = new ContentValues();
			coverValues.put("serviceref", escapeQuotes(serviceRef));
			coverValues.put("coverhq", bytes);
			database.insert("cover", null, coverValues);
		}
		database.setTransactionSuccessful();
		database.endTransaction();
		// isRecycled is checked so a bitmap already recycled by the caller is not recycled twice.
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}

	/** Removes EPG events older than the configured number of days and vacuums once a month. */
	public final void deleteOldEpgData() {
		AppController.log("Deleting old EPG data start", false, false, false);
		// epg_data_days is parsed with Integer.parseInt, so a non-numeric value throws
		// NumberFormatException before anything is deleted.
		int days = Integer.parseInt(ProfilePreferences.getInstanceFor(context).getString2("epg_data_days", "1"));
		// Rows are deleted when their end lies before now moved back by that count through
		// DateUtils.addToDate, or when they have no end at all.
		String where = "end < \"" + getDateFormatter().format(DateUtils.addToDate(new Date(), 5, -days)) + "\" OR end IS NULL";
		database.beginTransactionNonExclusive();
		AppController.log("Deleted old EPG data " + database.delete("events", where, null), false, false, false);
		database.setTransactionSuccessful();
		database.endTransaction();
		// The month key "MMyyyy" stored under VACUUM limits vacuuming to the first cleanup of each
		// month.
		String month = DateFormatter.getInstance("MMyyyy").format(new Date());
		if (!month.equals(ProfilePreferences.getInstance().getString2("VACUUM", ""))) {
			// The key is saved before vacuuming, so a failed vacuum is not retried until the next
			// month.
			ProfilePreferences.getInstance().putString("VACUUM", month);
			// Runs after endTransaction because SQLite cannot VACUUM inside a transaction.
			vaccuum();
		}
		AppController.log("Deleting old EPG data finished", false, false, false);
	}

	/**
	 * Collects the HbbTV entries linked to a channel name. Names are compared after
	 * AppController.normalizeName, and every hbbtv_channels row is read and compared in Java.
	 */
	public final ArrayList getHbbtvEntriesForChannel(String channelName) {
		ArrayList list = new ArrayList<>();
		ArrayList list1 = new ArrayList<>();
		String normalizedName = AppController.normalizeName(channelName, false, true);
		Cursor cursor = database.query("hbbtv_channels", null, null, null, null, null, null);
		try {
			cursor.moveToFirst();
			int nameIndex = cursor.getColumnIndex("name");
			int idIndex = cursor.getColumnIndex("hbbtv_id");
			while (!cursor.isAfterLast()) {
				if (AppController.normalizeName(cursor.getString(nameIndex), false, true).equals(normalizedName)) {
					Integer hbbtvId = cursor.getInt(idIndex);
					// list1 holds the ids already added, so an entry linked twice under matching
					// names is returned once.
					if (!list1.contains(hbbtvId)) {
						list1.add(hbbtvId);
						// Each match costs one more query through getHbbtvEntry, which yields null
						// when the hbbtv table has no row for the id; such nulls are added as
						// well.
						list.add(getHbbtvEntry(hbbtvId.intValue()));
					}
				}
				cursor.moveToNext();
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}

	/**
	 * Replaces the stored playback settings of one channel: the old row is always deleted, and a
	 * new one is written only when some value differs from its default.
	 */
	public final void saveServiceSettings(ServiceSettings settings) {
		database.beginTransactionNonExclusive();
		try {
			String where = "serviceref = \"" + escapeQuotes(settings.serviceRef) + "\"";
			database.delete("default_services", where, null);
			// An aspect of 0 or -1, -1 for audio, subtitle, hw and delay, and no player all count
			// as defaults; a settings object holding only those leaves the channel without a row.
			int aspect = settings.aspect;
			// nothing is stored when every setting has its default value
			if ((aspect == 0 || aspect == -1) && settings.audio == -1 && settings.subtitle == -1 && settings.player == null && settings.hw == -1 && settings.delay == -1) {
				// Returning inside try still runs finally, so the delete is committed.
				return;
			}
			ContentValues values = new ContentValues();
			values.put("serviceref", settings.serviceRef);
			values.put("aspect", Integer.valueOf(settings.aspect));
			values.put("audio", Integer.valueOf(settings.audio));
			values.put("subtitle", Integer.valueOf(settings.subtitle));
			values.put("player", settings.player);
			values.put("hw", Integer.valueOf(settings.hw));
			values.put("delay", Integer.valueOf(settings.delay));
			database.insert("default_services", null, values);
		} finally {
			database.setTransactionSuccessful();
			database.endTransaction();
		}
	}

	/** The settings stored for one channel, or null when none are stored. */
	public final ServiceSettings getServiceSettings(String serviceRef) {
		// Only the first matching row is read if several exist.
		Cursor cursor = database.query("default_services", null, "serviceref = ?", new String[]{serviceRef}, null, null, null);
		try {
			if (!cursor.moveToFirst())
				return null;
			return new ServiceSettings(serviceRef, cursor.getInt(cursor.getColumnIndexOrThrow("aspect")), cursor.getInt(cursor.getColumnIndexOrThrow("audio")),
					cursor.getInt(cursor.getColumnIndexOrThrow("subtitle")), cursor.getString(cursor.getColumnIndexOrThrow("player")),
					cursor.getInt(cursor.getColumnIndexOrThrow("hw")), cursor.getInt(cursor.getColumnIndexOrThrow("delay")));
		} finally {
			cursor.close();
		}
	}

	public final void deleteServiceSettings(String serviceRef) {
		// Runs outside a transaction and removes every row for the reference.
		database.delete("default_services", "serviceref = ?", new String[]{serviceRef});
	}

	public final int getMovieCount() {
		// Counts the rows of every profile and location.
		return (int) DatabaseUtils.queryNumEntries(database, "movies");
	}

	/** The movie query with the default grouping and no series filter. */
	public final Cursor queryMovies(String filter, int sortKey, int pid, boolean cover) {
		// Passes group false and no series, so each movie comes back as its own row.
		return queryMovies(filter, sortKey, pid, cover, false, null);
	}

	/** Deletes the download entry and its file, including numbered parts named "file-[n]". */
	public final void deleteDownload(String location) {
		// The same text is matched in the table and used as the file path.
		String where = "location = \"" + escapeQuotes(location) + "\"";
		try {
			this.database.delete("downloads", where, null);
			File file = new File(location);
			if (file.exists()) {
				file.delete();
			}
			// Numbered parts are checked from "-[2]" upward because i is pre-incremented from 1;
			// "-[1]" is never looked at, and the loop stops at the first missing number, so
			// "name-[2]" and "name-[3]" are deleted but a "name-[5]" after a gap stays.
			int i = 1;
			while (new File(location + "-[" + ++i + "]").exists()) {
				new File(location + "-[" + i + "]").delete();
			}
		} catch (Exception e) {
			// Any failure, database or file, is logged and not passed on, so parts after the
			// failing one may remain.
			AppController.logError("Error deleting file", e);
		}
	}

	/**
	 * Returns the entry stored under the id, or null when there is none; html and exp are true
	 * only when they hold 1, and the entry is always built as enabled with its three optional
	 * values left null.
	 */
	public final HbbtvEntry getHbbtvEntry(int hbbtvId) {
		String where = "hbbtv_id = " + hbbtvId;
		Cursor cursor = this.database.query("hbbtv", null, where, null, null, null, null);
		try {
			cursor.moveToFirst();
			int urlIndex = cursor.getColumnIndex("url");
			int titleIndex = cursor.getColumnIndex("title");
			int htmlIndex = cursor.getColumnIndex("html");
			int expIndex = cursor.getColumnIndex("exp");
			// The indexes are looked up before the emptiness check; the finally block still closes
			// the cursor on the early return.
			if (cursor.isAfterLast()) {
				return null;
			}
			return new HbbtvEntry(hbbtvId, cursor.getString(titleIndex), cursor.getString(urlIndex), null, null, null,
					true, cursor.getInt(htmlIndex) == 1, cursor.getInt(expIndex) == 1);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Inserts a new row on every call; updateDownload changes an existing one, matched by uid.
	 */
	public final void addDownload(FileInfo download) {
		ContentValues values = toContentValues(download);
		database.beginTransactionNonExclusive();
		long insert = database.insert("downloads", null, values);
		database.setTransactionSuccessful();
		database.endTransaction();
		// insert returns the new row id, or -1 when Android's SQLiteDatabase.insert fails, which
		// it reports instead of throwing.
		AppController.log("Added download to database " + insert, false, false, false);
	}

	/**
	 * Deletes movies stored under the other spelling of the movie directory
	 * when the same file is also listed under the given directory.
	 */
	public final void deleteDuplicateMovies(String movieDir) {
		String otherDir = "/media/hdd/movie";
		if (movieDir.equals("/media/hdd/movie")) {
			otherDir = "/hdd/movie";
		}
		ArrayList<Integer> duplicateIds = new ArrayList<>();
		Cursor cursor = queryMovies(null, 0, ProfilePreferences.getInstanceFor(context).getActiveProfileIfOther(), false);
		Cursor otherCursor = queryMovies(null, 0, ProfilePreferences.getInstanceFor(context).getActiveProfileIfOther(), false);
		try {
			cursor.moveToFirst();
			int fileIndex = cursor.getColumnIndexOrThrow("file");
			int idIndex = cursor.getColumnIndexOrThrow("_id");
			while (!cursor.isAfterLast()) {
				String file = cursor.getString(fileIndex);
				if (file.startsWith(otherDir)) {
					String movedFile = file.replace(otherDir, movieDir);
					boolean found = false;
					otherCursor.moveToFirst();
					while (!otherCursor.isAfterLast()) {
						String otherFile = otherCursor.getString(fileIndex);
						if (otherFile != null && otherFile.equals(movedFile)) {
							found = true;
							break;
						}
						otherCursor.moveToNext();
					}
					if (found) {
						duplicateIds.add(Integer.valueOf(cursor.getInt(idIndex)));
					}
				}
				cursor.moveToNext();
			}
		} finally {
			cursor.close();
			otherCursor.close();
		}
		try {
			if (duplicateIds.size() > 0) {
				AppController.log("Movies: Deleting duplicate movies: " + duplicateIds.size(), false, false, false);
				this.database.beginTransactionNonExclusive();
				for (Integer id : duplicateIds) {
					this.database.delete("movies", "_id=" + id, null);
				}
				this.database.setTransactionSuccessful();
				this.database.endTransaction();
			}
		} catch (Exception e) {
			AppController.logError("Exception while deleting movies", e);
		}
	}

    /*
    * SQLite helper for the EPG, IPTV and HbbTV tables.
    */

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

            if (!deleteRest) {
                builder.append(" AND (end IS NULL OR end >= \"");
                builder.append(nowStr);
                builder.append("\" OR end < \"");

                DateFormatter fmtCutoff = DatabaseHelper.getSqlDateFormat();
                String cutoffStr = fmtCutoff.format(DateUtils.addToDate(new Date(), 5, -days));

                builder.append(cutoffStr);
                builder.append("\")");
            }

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
                        this.database.setTransactionSuccessful();
                        this.database.endTransaction();
                        return;
                    }
                    Date pivotDate = null;

                    Iterator iter = eventList.iterator();
                    while (iter.hasNext()) {
                        Object obj = iter.next();
                        EpgEvent2 incoming = (EpgEvent2) obj;

                        AppController appCtrl = AppController.getInstanceWithContext(ctx);

                        if (appCtrl.debugBuild) {
                            String incomingTitle = incoming.getTitle();
                            String labeled = "*" + incomingTitle;
                            incoming.setTitle(labeled);
                        }

                        if (pivotDate != null) {
                            Date incomingEnd = incoming.endTime;
                            if (incomingEnd == null) {
                                continue;
                            }
                            if (!incomingEnd.after(pivotDate)) {
                                continue;
                            }
                        }
                        pivotDate = incoming.endTime;
                    }

                    String queryString = builder.toString();

                    // 刪除開始時間早於最晚結束時間的舊事件
                    DateFormatter fmtDel = DatabaseHelper.getSqlDateFormat();
                    builder.append(" AND start < \"").append(fmtDel.format(pivotDate)).append("\"");
                    this.database.delete("events", builder.toString(), whereArgs);

                    int listSize = eventList.size();
                    EpgEvent2 lastEvent2 = (EpgEvent2) eventList.get(listSize - 1);

                    if (lastEvent2.nextEvent == null) {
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
                        sbDel2.append(" AND (");
                        sbDel2.append("eventid");
                        sbDel2.append(" IN (");

                        int n = 0;
                        while (n < eventList.size()) {
                            sbDel2.append("'");
                            Object itemObj = eventList.get(n);
                            EpgEvent2 evt2 = (EpgEvent2) itemObj;
                            String evId = String.valueOf(evt2.eventId).replace("'", "''");
                            sbDel2.append(evId);
                            sbDel2.append("'");

                            if (n < eventList.size() - 1 && n % 500 != 499) {
                                sbDel2.append(",");
                            } else if (n < eventList.size() - 1) {
                                sbDel2.append(") OR eventid IN (");
                            }
                            n = n + 1;
                        }

                        sbDel2.append("))");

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
                        thisEvent.startTime = new Date(lastEndMillis);
                        thisEvent.startText = EpgEvent2.formatDate(thisEvent.startTime);
                        Date end1 = thisEvent.endTime;
                        if (end1 != null && thisEvent.startTime != null) {
                            thisEvent.duration = (int) ((end1.getTime() - thisEvent.startTime.getTime()) / 1000L);
                        }
                        drop = false;
                    }
                }

                if (thisEvent.getStartMillis() == lastEndMillis && thisEvent.getEndMillis() == lastEndMillis) {
                    if (doSort && index > 0) {
                        thisEvent.markConflict();
                        ((EpgEvent2) eventList.get(index - 1)).markConflict();
                    }
                    drop = true;
                }

                if (drop == false) {
                    // 將時間與事件資料放入 ContentValues
                    DateFormatter fmtSql = DatabaseHelper.getSqlDateFormat();
                    String updateTimeString = fmtSql.format(updateTime);
                    cv.put("timestamp", updateTimeString);
                    cv.put("eventid", thisEvent.eventId);

                    Date sdate = thisEvent.startTime;
                    if (sdate != null) {
                        DateFormatter startFmt = DatabaseHelper.getSqlDateFormat();
                        String startStr = startFmt.format(sdate);
                        cv.put("start", startStr);
                    } else if (doSort) {
                        thisEvent.markConflict();
                    }

                    Date eend = thisEvent.endTime;
                    if (eend != null) {
                        DateFormatter endFmt = DatabaseHelper.getSqlDateFormat();
                        String endStr = endFmt.format(eend);
                        cv.put("end", endStr);
                        lastEndMillis = thisEvent.getEndMillis();
                    }

                    int durationSec = thisEvent.duration;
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
                    String checkDate = fmtCheck.format(thisEvent.startTime);
                    if (starts.contains(checkDate)) {
                        cv.put("sr", Integer.valueOf(1));
                    }

                    // 若有下一個事件，補上 nextevent 與 nextevent_title
                    if (index < eventList.size() - 1) {
                        EpgEvent2 nextEvent = (EpgEvent2) eventList.get(index + 1);
                        String nextEventId = nextEvent.eventId;
                        try {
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

            Logger2.log(new StringBuilder("Saved ").append(eventsToInsert.size()).append(" events to database for service "),
                    service.name, false, false, false);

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

            String deleteWhere = g_2.r(prefix, "group_id IN (").append(DatabaseHelper.joinIntegers(new ArrayList(groupIds), false))
                    .append(")").toString();

            if (groupIds.size() > 0) {
                this.database.delete("iptv_channels", deleteWhere, null);
            }
        } else {
            this.database.delete("iptv_channels", whereClauseBase, null);
        }

        this.database.setTransactionSuccessful();
        this.database.endTransaction();

        ArrayList toInsert = new ArrayList();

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
                list.combine = combineVal != 0;

                int updateIntIdx = cursor.getColumnIndex("update_interval");
                list.updateInterval = Integer.valueOf(cursor.getInt(updateIntIdx));

                int listTypeIdx = cursor.getColumnIndex("list_type");
                list.listType = cursor.getString(listTypeIdx);

                int userIdx = cursor.getColumnIndex("user");
                list.user = cursor.getString(userIdx);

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

    public final void replaceEpgSources(ArrayList<EpgSource> arrayList) {
        arrayList.size();
        database.beginTransactionNonExclusive();
        database.delete("iptv_epg", null, null);

        HashSet<String> hashSet = new HashSet<String>();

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
            database.delete("locations", "title=? OR title=?", new String[]{next, next + "\\"});
        }
        database.setTransactionSuccessful();
        database.endTransaction();
    }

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
            database.setTransactionSuccessful();
            database.endTransaction();
        }
    }

    public final void replaceLists(ArrayList<IptvList> arrayList) {
        arrayList.size();
        int nextListId = getMaxId("listid", "iptv_list") + 1;
        for (IptvList list : arrayList) {
            if (list.listId != null && list.listId >= nextListId) nextListId = list.listId + 1;
        }
        database.beginTransactionNonExclusive();
        database.delete("iptv_list", null, null);
        ArrayList<ContentValues> arrayList2 = new ArrayList<ContentValues>();
        Iterator<IptvList> it = arrayList.iterator();
        while (it.hasNext()) {
            IptvList next = it.next();
            ContentValues contentValues = new ContentValues();
            next.listId = Integer.valueOf(next.listId == null ? (nextListId++) : next.listId);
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
            contentValues.put("pass", next.password);
            arrayList2.add(contentValues);
        }
        Iterator<ContentValues> it2 = arrayList2.iterator();
        while (it2.hasNext()) {
            database.insert("iptv_list", null, it2.next());
        }
        database.setTransactionSuccessful();
        database.endTransaction();
    }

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

    public final void saveLocations(LocationList locationList, int i) {
        if (database != null && locationList.locations.size() > 0) {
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
            DatabaseHelper databaseHelper = AppController.getInstance().database;
            databaseHelper.database.beginTransactionNonExclusive();
            try {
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

    public final int getMaxId(String str, String str2) {
        Cursor rawQuery = database.rawQuery("SELECT MAX(" + str + ") FROM " + str2, null);
        try {
            rawQuery.moveToFirst();
            return rawQuery.isAfterLast() ? 0 : rawQuery.getInt(0);
        } finally {
            rawQuery.close();
        }
    }

    public final void saveMovieProgress(String str, Integer num, Float f) {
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

    public final void saveMovies(List list, String str, int i, boolean z) {
        String str2;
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
            if (str != null && str.endsWith("/")) {
                str = str.substring(0, str.length() - 1);
            }
        }
        Cursor queryEventsFiltered = queryMovies(str, 0, i, false);
        try {
            queryEventsFiltered.getCount();
            queryEventsFiltered.moveToFirst();
            while (!queryEventsFiltered.isAfterLast()) {
                String string = queryEventsFiltered.getString(queryEventsFiltered.getColumnIndex(str4));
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
        String k = (str == null || !str.startsWith("/hdd/movie")) ? "" : " OR location = \"" + escapeQuotes(str.replace("/hdd/movie", "/media/hdd/movie")) + "\"";
        String str6 = "(location = \"" + escapeQuotes(str) + "\" OR location IS NULL " + k + ")";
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
            contentValues.put("start", epgEvent2.language);
            contentValues.put("end", epgEvent2.imageUrl);
            contentValues.put("description", epgEvent2.genre);
            contentValues.put("descriptionext", epgEvent2.provider);
            contentValues.put("file", epgEvent2.reference);
            long size = 0L;
            try {
                size = Math.abs(Long.parseLong(epgEvent2.shortText));
            } catch (Exception unused) {
            }
            contentValues.put("size", Long.valueOf(size));
            contentValues.put("length", Integer.valueOf(epgEvent2.getDurationMinutes()));
            contentValues.put("location", epgEvent2.rating);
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
            // Updates are matched on the mode's key column, using the value the row holds in that
            // column.
            String str9 = str4 + " = \"" + escapeQuotes(contentValues2.get(str4)) + "\"";
            database.update("movies", contentValues2, str9, null);
            AppController.log("Movies Update SQL: " + str9, false, false, false);
        }
        database.setTransactionSuccessful();
        database.endTransaction();
    }

    public final void deleteExpiredTimers() {
        String str = "disabled = 0  AND end < \"" + getSqlDateFormat().format(new Date()) + "\"";
        database.beginTransactionNonExclusive();
        database.delete("timer", str, null);
        database.setTransactionSuccessful();
        database.endTransaction();
    }

    public final EpgEvent2 getNowPlayingEvent(String serviceRef, String serviceName, String skipTitle, boolean noPidFilter) {
        try {
            String now = getSqlDateFormat().format(new Date());
            String str = "serviceref IN (?) AND ((start <= ? AND end > ?) OR start IS NULL) AND title !=\"*****\" ";
            String[] selectionArgs = new String[]{stripBouquetSuffix(serviceRef), now, now};
            if (noPidFilter) {
                str = str + " AND pid IS NULL ";
            }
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
                        epgEvent22.setTitle(query.getString(query.getColumnIndexOrThrow("nextevent_title")));
                        epgEvent2.nextEvent = epgEvent22;
                        epgEvent2.setServiceName(query.getString(query.getColumnIndexOrThrow("servicename")));
                        epgEvent2.setServiceRef(query.getString(query.getColumnIndexOrThrow("serviceref")));
                        epgEvent2.bouquet = query.getString(query.getColumnIndexOrThrow("bouquet"));
                        try {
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


    public final HashMap<String, Bitmap> piconCache = new HashMap<String, Bitmap>();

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

    public final Bitmap loadPicon(String serviceRef, boolean darkMode) {
        String cacheKey;
        if (darkMode) {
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
                        if (imgData != null) {
                            // Keep at most 20 decoded picons, dropping the oldest first
                            if (changedEvents.size() > 0) {
                                if (piconCache.size() >= 20) {
                                    piconCache.remove(changedEvents.get(0));
                                    changedEvents.remove(0);
                                }
                            }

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
        pendingPicons.remove(serviceRef);
        return width;
    }

    /**
     * The categories of the bouquets, in bouquet order: those of one profile (pid -1 for all),
     * of radio or TV bouquets (type "TV" or none), and with a name containing the filter when one is given.
     */
    public final ArrayList<model.BouquetCategory> getBouquetCategories(String filter, int pid, boolean radio) {
        ArrayList<model.BouquetCategory> categories = new ArrayList<>();
        ArrayList<String> args = new ArrayList<>();
        StringBuilder where = new StringBuilder("cat_id IS NOT NULL AND " + (radio ? "bq_type != ?" : "(bq_type = ? OR bq_type IS NULL)"));
        args.add("TV");
        if (pid >= 0) {
            where.append(pid == 0 ? " AND pid IS NULL" : " AND pid = ?");
            if (pid != 0)
                args.add(String.valueOf(pid));
        }
        if (filter != null) {
            where.append(" AND cat_id LIKE ?");
            args.add("%" + filter + "%");
        }
        Cursor cursor = database.query(true, "bouquets", new String[]{"cat_id"}, where.toString(), args.toArray(new String[0]), null, null, "pos", null);
        try {
            while (cursor.moveToNext())
                categories.add(new model.BouquetCategory(cursor.getString(0)));
        } finally {
            cursor.close();
        }
        return categories;
    }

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

    public final void saveProviders(int pid, ArrayList<Service2> services) {
        if (services.size() > 0) {
            HashMap<String, Integer> serviceMap = new HashMap<String, Integer>();

            database.beginTransactionNonExclusive();
            String where = "pid IS NULL";
            if (pid != 0) {
                where = g_2.f("pid = ", pid);
            }
            database.delete("provider", where, null);
            database.delete("provider_services", where, null);
            database.setTransactionSuccessful();
            database.endTransaction();

            ArrayList<ContentValues> providers = new ArrayList<ContentValues>();
            ArrayList<ContentValues> providerServices = new ArrayList<ContentValues>();
            int transactionCount = 0;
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
                    if (transactionCount > 100) {
                        insertRows("provider", providers);
                        providers.clear();
                        transactionCount = 0;
                    }
                }
            }

            insertRows("provider", providers);
            providers.clear();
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

    public final synchronized ArrayList<Bouquet> getBouquets(int profileId, boolean fullRefresh, boolean skipServices) {
        ArrayList<Bouquet> result = new ArrayList<Bouquet>();

        if (bouquets == null || bouquets.size() == 0 || fullRefresh) {
            AppController.log("Recreating bouquet list", false, false, false);

            try {
                String orderBy = "_id";
                if (AppController.getInstanceWithContext(context).isPremiumMode()) {
                    orderBy = "pos";
                }

                if (database != null) {
                    String where = "pid IS NULL";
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
                            bouquet.id = cursor.getString(bouquetIdIdx);
                            bouquet.position = cursor.getInt(posIdx);
                            bouquet.type = cursor.getString(bqTypeIdx);
                            String rawTitle = cursor.getString(titleIdx);
                            String finalTitle = uniqueTitle(bouquet.getType(), rawTitle, result);
                            bouquet.setTitle(finalTitle);
                            bouquet.listId = cursor.getInt(listIdIdx);
                            bouquet.catId = cursor.getString(catIdIdx);
                            bouquet.rowId = cursor.getInt(idIdx);
                            if (!skipServices) {
                                ArrayList<Service2> services = getServicesOfBouquet(profileId, fullRefresh, orderBy, bouquet);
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
                AppController.logException("Exception in getBouquets", ex);
                return result;
            }

            ArrayList<Bouquet> resultCopy = new ArrayList<Bouquet>(result);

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

    public final String getBouquetFilter(boolean ignoreProfile) {
        int profileId = ProfilePreferences.getInstanceFor(context).getActiveProfileIfOther();
        return buildPidWhere(profileId, true, ignoreProfile);
    }

    public final void saveSearchHistory(String query) {
        database.beginTransactionNonExclusive();
        ContentValues values = new ContentValues();
        values.put("title", escapeQuotes(query));
        database.insert("searchhistory", null, values);
        database.setTransactionSuccessful();
        database.endTransaction();
    }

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
            String where = g_2.l("(end > \"", getSqlDateFormat().format(new Date()), "\" OR (disabled = 1)) AND state != -100");
            String selection = deleteAll ? null : where;

            int deleted = database.delete("timer", selection, null);
            AppController.log("Deleted old timer data: " + deleted, false, false, false);
        }

        Date timestamp = new Date();
        ArrayList<ContentValues> rows = new ArrayList<ContentValues>();
        for (Iterator<TimerItem> iterator = timers.iterator(); iterator.hasNext();) {
            TimerItem timerItem = iterator.next();

            ContentValues values = new ContentValues();
            values.put("timestamp", getSqlDateFormat().format(timestamp));
            if (timerItem.startTime != null)
                values.put("start", getSqlDateFormat().format(timerItem.startTime));
            if (timerItem.createdDate != null)
                values.put("startprepare", getSqlDateFormat().format(timerItem.createdDate));
            if (timerItem.endTime != null)
                values.put("end", getSqlDateFormat().format(timerItem.endTime));

            values.put("afterevent", Integer.valueOf(timerItem.hourValue));
            values.put("backoff", Integer.valueOf(0));
            values.put("cancelled", timerItem.weekdays);
            values.put("description", timerItem.description);
            values.put("description_extended", timerItem.extendedDescription);
            values.put("disabled", Integer.valueOf(timerItem.beforeMinutes));
            values.put("dontsave", Integer.valueOf(timerItem.flags));
            values.put("duration", Integer.valueOf(timerItem.lengthHours));
            values.put("eit", timerItem.serviceId);
            values.put("filename", timerItem.sourceId);
            values.put("firsttryprepare", timerItem.sourceTag);
            values.put("justplay", Integer.valueOf(timerItem.priorityLevel));
            values.put("alwayszap", Integer.valueOf(timerItem.sortOrder));
            values.put("location", timerItem.location);
            values.put("logentries", timerItem.extraInfo);
            values.put("nextactivation", timerItem.sourceName);
            values.put("repeated", Integer.valueOf(timerItem.repeatMode));
            values.put("servicename", timerItem.dayNames);
            values.put("serviceref", timerItem.getDaysSpecOrEmpty());
            values.put("state", Integer.valueOf(timerItem.status));
            values.put("tags", timerItem.channelName);
            values.put("title", timerItem.title);
            values.put("toggledisabled", Integer.valueOf(timerItem.repeatCount));
            values.put("toggledisabledimg", timerItem.targetName);
            values.put("vps", Integer.valueOf(timerItem.isPaused ? 1 : 0));
            values.put("vpsoverwrite", Integer.valueOf(timerItem.isSilent ? 1 : 0));
            values.put("autotimer", timerItem.lastMessage);
            values.put("offset_start", timerItem.beforeOffset);
            values.put("offset_end", timerItem.afterOffset);
            if (timerItem.rangeStart != null)
                values.put("vpstime", getSqlDateFormat().format(timerItem.rangeStart));
            if (pid != 0)
                values.put("pid", Integer.valueOf(pid));

            rows.add(values);
        }

        for (Iterator<ContentValues> iterator1 = rows.iterator(); iterator1.hasNext(); database.insert("timer", null, iterator1.next()))
            ;
        database.setTransactionSuccessful();
        database.endTransaction();
        updateAutotimerReferences();
    }

    public final String buildSearchQuery(SearchRequest request, boolean includeBouquetFilter) {
        StringBuilder builder = new StringBuilder();
        String matchText = escapeQuotes(request.match);
        // Build the match condition from the search text
        if(request.type == 3) {
            builder.append("(");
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
                final String startTime = DatabaseHelper.getDateFormat().format(DateUtils.parseDate(request.dateFrom,
                        DatabaseHelper.getDateFormat().pattern));
                final String stopTime = DatabaseHelper.getDateFormat().format(DateUtils.parseDate(request.dateTo,
                        DatabaseHelper.getDateFormat().pattern));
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
                Logger2.log(new StringBuilder("Time formatting problem TIME: ").append(e.getMessage())
                        .append("Values: ").append(request.dateFrom).append(" / "), request.dateTo, false, false, false);
            }
        }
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
                if(includeCount > 0 && filter.getType() != 3) {
                    builder.append(" AND ");
                }
                if(filter.getType() == 0) {
                    builder.append("title");
                    builder.append(" LIKE \"%");
                    builder.append(escapeQuotes(filter.getValue()));
                    builder.append("%\"");
                } else if(filter.getType() == 1) {
                    builder.append("description_extended");
                    builder.append(" LIKE \"%");
                    builder.append(escapeQuotes(filter.getValue()));
                    builder.append("%\"");
                } else if(filter.getType() == 2) {
                    builder.append("description");
                    builder.append(" LIKE \"%");
                    builder.append(escapeQuotes(filter.getValue()));
                    builder.append("%\"");
                } else {
                    // Weekday filters are combined separately and do not count as conditions here
                    if(filter.getType() == 3) {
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
                    String dayFilter = buildRepeatWhere(filter.getValue());
                    if(dayFilter != null && dayFilter.trim().length() > 0) {
                        builder.append(dayFilter);
                    } else {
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
                if(filter.getType() == 0) {
                    builder.append("title");
                    builder.append(" NOT LIKE \"%");
                    builder.append(escapeQuotes(filter.getValue()));
                    builder.append("%\"");
                } else if(filter.getType() == 1) {
                    builder.append("description_extended");
                    builder.append(" NOT LIKE \"%");
                    builder.append(escapeQuotes(filter.getValue()));
                    builder.append("%\"");
                } else if(filter.getType() == 2) {
                    builder.append("description");
                    builder.append(" NOT LIKE \"%");
                    builder.append(escapeQuotes(filter.getValue()));
                    builder.append("%\"");
                } else if(filter.getType() == 3) {
                    String dayFilter = buildRepeatWhere(filter.getValue());
                    if(dayFilter != null && dayFilter.trim().length() > 0) {
                        builder.append(" NOT ");
                        builder.append(dayFilter);
                    } else {
                        builder.append("1==1 ");
                    }
                }
                excludeCount++;
            }
            builder.append(" )");
        }
        // Always exclude events that are in the past.
        final String startUTC = getSqlDateFormat().format(new Date());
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
     * Returns the row count of queryMovies for the current profile, or 0 when it returns
     * no cursor. The cursor is always closed.
     */
    public final int getServiceCount() {
        Cursor cursor = null;
        try {
            cursor = AppController.getInstanceWithContext(context).database.queryMovies(
                    null, 3, ProfilePreferences.getInstanceFor(context).getActiveProfileIfOther(), true);
            if (cursor == null)
                return 0;

            return cursor.getCount();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }


    // -------------------------------------------------------------------------
    // IPTV / Xtream
    // -------------------------------------------------------------------------

    public final HashMap getServiceNames() {
        HashMap map = new HashMap();
        Cursor cursor = this.database.query("servicechannels", null, null, null, null, null, null);
        try {
            int idColumn = cursor.getColumnIndexOrThrow("serviceid");
            int nameColumn = cursor.getColumnIndexOrThrow("servicename");
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                map.put(cursor.getString(idColumn), cursor.getString(nameColumn));
                cursor.moveToNext();
            }
        } catch (Throwable th) {
            if (cursor != null) {
                cursor.close();
            }
            throw th;
        }
        cursor.close();
        return map;
    }

    public final void insertCategories(int listId, String table, List list) {
        AppController.log("Xtream: Inserting " + list.size() + " IPTV Categories for " + table, false, false, false);
        ArrayList usedNames = new ArrayList();
        ArrayList usedKeys = new ArrayList();
        Iterator iterator = list.iterator();
        while (iterator.hasNext()) {
            TaggedRecord category = (TaggedRecord) iterator.next();
            // Category names must be unique per table
            if (usedKeys.contains(g_2.o(table).append(category.tag.toUpperCase()).toString())) {
                category.tag = makeUniqueName(category.tag, usedNames);
            }
            usedNames.add(category.tag.toUpperCase());
            usedKeys.add(table + category.tag.toUpperCase());
        }
        this.database.beginTransactionNonExclusive();
        this.database.delete(table, "list_id = " + listId, null);
        ArrayList rows = new ArrayList();
        Iterator categoryIterator = list.iterator();
        while (categoryIterator.hasNext()) {
            TaggedRecord category = (TaggedRecord) categoryIterator.next();
            ContentValues contentValues = new ContentValues();
            contentValues.put("category_id", category.name);
            contentValues.put("category_name", category.tag);
            contentValues.put("parent_id", category.appId);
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
        return this.database.query("autotimer", null, ProfilePreferences.getInstanceFor(context).getActiveProfileIfOther() != 0 ? "pid = " + ProfilePreferences.getInstanceFor(context).getActiveProfileIfOther() : "pid IS NULL", null, null, null, "title");
    }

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
            int position = 0;
            while (!cursor.isAfterLast()) {
                if (cursor.getInt(enabledColumn) == 1) {
                    Service2 service = new Service2();
                    service.setPath(cursor.getString(nameColumn));
                    service.setServiceRef(cursor.getString(urlColumn));
                    service.subtitle = String.valueOf(cursor.getInt(channelIdColumn));
                    service.ref = cursor.getString(piconColumn);
                    service.setDescription(cursor.getString(descColumn));
                    // A sort value of -1 numbers the channels by their order in the result
                    if (groupSort != null && groupSort.intValue() == -1) {
                        service.number = position;
                        position++;
                    } else {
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
            contentValues.put("enabled", Boolean.valueOf(!duplicates.contains(liveChannel.name)));
            contentValues.put("url", iptvList.url + "live/" + iptvList.user + "/" + iptvList.password + "/" + liveChannel.streamId + ".ts");
            contentValues.put("piconurl", liveChannel.icon);
            contentValues.put("group_id", groupId);
            contentValues.put("pos", Integer.valueOf(position));
            contentValues.put("desc", "Archive: " + liveChannel.tvArchive);
            contentValues.put("fav_link", liveChannel.streamId);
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

    public final Cursor getDownloads(List list) {
        String selection = list != null && list.size() > 0 ? "status IN (" + joinIntegers(list, false) + ")" : null;
        Cursor cursor = this.database.query("downloads", null, selection, null, null, null, "timestamp DESC");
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
        String bouquetName = stripBouquetSuffix(bouquet);
        String bouquetFilter = "e.bouquet=?";
        String eventFilter = g_2.k(g_2.k("Movie".equalsIgnoreCase(bouquet) ? "e.bouquet = ?" : bouquetFilter,
                " AND e.serviceref NOT LIKE \"1:64:%\"  AND e.serviceref NOT LIKE \"1:832:%\"  AND e.servicename NOT LIKE \"####%\"  AND e.servicename NOT LIKE \"====%\"  AND e.servicename NOT LIKE '----%' "),
                " AND (e.pid != 999 OR e.pid IS NULL)");
        SQLiteDatabase db = this.database;
        Cursor cursor = null;
        if (db != null) {
            Context context = this.context;
            int profileId = ProfilePreferences.getInstanceFor(context).getActiveProfileIfOther();
            String profileFilter = profileId != 0 ? "AND s.pid = " + profileId + " AND (e.pid = " + profileId + "  OR e.pid = 999) "
                    : "AND (s.pid = 0 or s.pid IS NULL) AND (e.pid = 0 or e.pid IS NULL OR e.pid = 999) ";
            if (iptvEpg) {
                String currentQuery = "SELECT null as _id,null as timestamp,e.title,e.start,e.stop as end,null as duration,null as currenttime,e.desc as description,s.desc as description_extended,s.serviceref,s.servicename,null as eventid,s.bouquet,null as nextevent_title,null as nextevent,null as sortorder,null as movie,null as sr,null as timer,null as pid,em.channel as genre,s.pos FROM iptv_epg_values e INNER JOIN iptv_epg_mapping em ON em.channel = e.channel INNER JOIN services s on em.display = s.servicename AND s.bouquet = ? ";
                String selectColumns = "null as _id,null as timestamp,e.title,e.start,e.stop as end,null as duration,null as currenttime,e.desc as description,s.desc as description_extended,s.serviceref,s.servicename,null as eventid,s.bouquet,null as nextevent_title,null as nextevent,null as sortorder,null as movie,null as sr,null as timer,null as pid,em.channel as genre,s.pos";
                if (iptvEpg) {
                    // Also select the title of the following event
                    selectColumns = selectColumns.replace("null as nextevent_title", "next.title as nextevent_title");
                    currentQuery = g_2.k(currentQuery.replace("null as nextevent_title", "next.title as nextevent_title"),
                            "LEFT JOIN iptv_epg_values next on next.channel = e.channel AND next.start = e.stop");
                }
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
                cursor = this.database.rawQuery(query, new String[]{bouquetName, bouquetName, bouquetName});
            } else {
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
        Context context = this.context;
        try {
            AppController controller = AppController.getInstanceWithContext(context);
            controller.getLimitedBouquets(ProfilePreferences.getInstanceFor(context).getActiveProfileIfOther(), true, true);
            // The position of the bouquet in the loaded list is its bqid
            Iterator iterator = controller.loadedBouquets.iterator();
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
            if (!found) {
                String title = bouquet.title;
                bouquetIndex = 0;
            }
            String time = getSqlDateFormat().format(date);
            String timeFilter = "bqid=" + bouquetIndex + " AND ((start <= \"" + time + "\" AND end > \"" + time + "\") OR start IS NULL)";
            int profileId = ProfilePreferences.getInstanceFor(context).getActiveProfileIfOther();
            String profileFilter;
            String serviceProfileFilter;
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
                return db.query("view_events_overview", null, selection, null, "serviceref", null, "pos ASC,serviceref DESC");
            }
        } catch (Exception e) {
            AppController.logException("Exception in getCursorEPGOverview()", e);
            // Recreate the overview view once if the query fails
            if (this.database != null && !ProfilePreferences.getInstance().getBoolean2("fix_db", false)) {
                this.database.execSQL("DROP VIEW IF EXISTS view_events_overview");
                this.database.execSQL("create view view_events_overview AS SELECT services.serviceref,services.pos,services.servicename,services.bqid,services.pid,events.start,events.end,events.duration,events.currenttime,events.title,events.description,events.eventid,events.servicename,events.bouquet,events.nextevent_title,events.description_extended,events.nextevent,events.sortorder,services._id,events.serviceref,events.pid as pid_events,events.movie,events.timer,events.genre FROM services  LEFT OUTER JOIN events ON services.serviceref = events.serviceref WHERE (services.bouquet = events.bouquet) OR events.start IS NULL");
                ProfilePreferences.getInstance().putBoolean("fix_db", true);
            }
        }
        return null;
    }

	// context

	public final Cursor getCursorEvents(String filter, EpgEvent2 event, boolean exact, boolean useParameter, boolean withTime) {

		Objects.toString(event);
		StringBuilder b = new StringBuilder();
		ArrayList<String> selectionArgs = new ArrayList<>();

		filter = escapeQuotes(filter);

		if (useParameter) {

			b.append("(servicename LIKE \"%");
			b.append(filter);
			b.append("%\" OR ");
		}

		if (exact == true) {

			b.append("title LIKE \"%");
			b.append(filter);
			if(useParameter){
				b.append("%\") ");
			}else{
				b.append("%\" ");
			}

		} else {

			if (withTime) {
				b.append("title LIKE \"");
				b.append(filter);
				if(useParameter){
					b.append("%\") ");
				}else{
					b.append("%\" ");
				}
			} else {

				b.append("title LIKE \"");
				b.append(filter);
				if(useParameter){
					b.append("\") ");
				}else{
					b.append("\" ");
				}
			}
		}

		b.append("AND end >= \"");
		b.append(getSqlDateFormat().format(new Date()));
		b.append("\"");

		// leave out events of the same service starting within 10 minutes of the given event
		if (event != null && event.startTime != null) {
			Calendar c = Calendar.getInstance();
			c.setTime(event.startTime);
			c.add(Calendar.MINUTE, -10);

			b.append(" AND (start < \"");
			b.append(getSqlDateFormat().format(c.getTime()));
			b.append("\" OR start > \"");
			c.add(Calendar.MINUTE, 20);
			b.append(getSqlDateFormat().format(c.getTime()));
			b.append("\" OR serviceref != ?) ");
			selectionArgs.add(stripBouquetSuffix(event.getServiceRef()));
		}

		if (ProfilePreferences.getInstanceFor(context).getActiveProfileIfOther() == 0) {
			b.append(" AND pid IS NULL ");
		} else {
			b.append(" AND pid = ");
			b.append(ProfilePreferences.getInstanceFor(context).getActiveProfileIfOther());
			b.append(" ");
		}

		if (database != null) {

			Cursor c = database.query("events", null, b.toString(), selectionArgs.toArray(new String[0]), "eventid,serviceref", null, "start");
			return c;
		}

		return null;
	}

	public final Cursor getCursorChannelByGroup(int sid, String lastPicon) {
		return getCursorChannelByGroupForProfile(lastPicon, sid, ProfilePreferences.getInstanceFor(context).getActiveProfileIfOther(), false);
	}

	public final Cursor getCursorChannelByGroupOrdered(int sid, String lastPicon, String orderBy, boolean detailed) {
		return queryMovies(lastPicon, sid, ProfilePreferences.getInstanceFor(context).getActiveProfileIfOther(), false, detailed, orderBy);
	}

	public final Cursor getCursorChannelByGroupForProfile(String lastPicon, int sid, int pid, boolean grouped) {
		return queryMovies(lastPicon, sid, pid, grouped, false, null);
	}

	public final void insertIptvChannels2(List<VodStream> streams, String categoryId_full, IptvList list) {

		AppController.log("Xtream IPTV: Inserting " + streams.size() + " IPTV VOD details", false, false, false);

		database.beginTransactionNonExclusive();
		database.delete("iptv_channels", "group_id = " + categoryId_full, null);

		int i = 0;
		int pos = 0;

		ArrayList<ContentValues> valList = new ArrayList<>();

		for (VodStream s : streams) {

			ContentValues values = new ContentValues();
			values.put("name", escapeQuotes(s.name));
			values.put("tvg_name", escapeQuotes(s.name));
			values.put("tvg_id", escapeQuotes(s.epgChannelId));
			values.put("enabled", true);

			String streamUrl = list.url + "movie/" + list.user + "/" + list.password + "/" + s.streamId + "." + s.extension;
			values.put("url", streamUrl);

			values.put("piconurl", s.icon);
			values.put("group_id", categoryId_full);

			values.put("pos", pos);

			pos++;

			if (s.rating != null && s.rating.length() > 0) {
				values.put("desc", "R#" + s.rating);
			} else {
				values.put("desc", (String) null);
			}

			values.put("fav_link", s.streamId);

			values.put("channel_id", i);
			i++;
			valList.add(values);
		}

		for (ContentValues val : valList) {
			database.insert("iptv_channels", null, val);
		}

		database.setTransactionSuccessful();
		database.endTransaction();
	}

	public final synchronized void updateIptvBouquets(List<Integer> categoryIds) {

		AppController.getInstanceWithContext(context).runDeferred(categoryIds.size(), "IPTV_GROUP_STARTED");

		AppController.log("IPTV updateIPTVChannels for Ids " + joinIntegers(categoryIds, false), false, false, false);

		ArrayList trefs = new ArrayList<>();
		int pos = 0;

		// groups of lists that are merged into one bouquet, keyed by list id
		HashMap mapSubGroups = new HashMap<Integer, ArrayList<IptvGroup>>();
		HashMap bCats = AppController.getInstance().database.getBouquetCategories();
		HashMap bouquetIds = AppController.getInstance().database.getBouquetIds();

		for (Integer catId : categoryIds) {

			AppController.getInstanceWithContext(context).runDeferred(pos++, "IPTV_GROUP_PROGRESS");

			List<IptvGroup> groups = loadGroups(null, catId, false);

			if (groups.size() != 1) {
				AppController.logError("IPTV groupId " + catId + " resulted in different size " + groups.size());
			}

			for (IptvGroup cat : groups) {

				if(loadLists(cat.listId).size() > 0 && !((IptvList) loadLists(cat.listId).get(0)).separateGroups) {

					if(!mapSubGroups.containsKey(cat.listId)) {
						ArrayList<IptvGroup> subGroups = new ArrayList<>();
						mapSubGroups.put(cat.listId, subGroups);
					}
					ArrayList<IptvGroup> temp = (ArrayList<IptvGroup>) mapSubGroups.get(cat.listId);
					temp.add(cat);

				} else if (cat.enabled) {

					Bouquet b = new Bouquet(Integer.parseInt(ProfilePreferences.getInstanceFor(context).getString2("max_services", "100000")));

					b.setTitle(resolveUniqueName(cat.key, cat.name, catId, cat.type, bCats, bouquetIds));
					b.serviceRef = String.valueOf(cat.groupId);
					b.name = cat.name;
					b.catId = cat.fullGroupId;
					b.listId = cat.listId;
					b.type = cat.type;

					List<IptvList> lists = loadLists(b.listId);
					boolean overrideEpg = lists.size() == 1 ? lists.get(0).overrideEpg : false;
					ArrayList chnlList = getChannelsByGroup(catId, cat, overrideEpg);
					b.setServices(chnlList);
					saveBouquetsAndServicesFor(0, Collections.singletonList(b), true, true);

					trefs.add(b.bouquetKey);
				}
			}

		}

		mapSubGroups.size();
		for(Map.Entry<Integer, ArrayList<IptvGroup>> pair : (Set<Map.Entry<Integer, ArrayList<IptvGroup>>>)mapSubGroups.entrySet()) {

			ArrayList chnlListAll = new ArrayList<>();
			IptvList list = (IptvList) loadLists(pair.getKey()).get(0);

			Integer groupId = null;
			String groupId_full = null;
			Integer planId = null;

			for(IptvGroup cat : pair.getValue()){

				planId = cat.listId;

				if(groupId == null) {
					groupId = cat.groupId;
					groupId_full = cat.fullGroupId;
				}

				Integer group = cat.groupId;
				List<IptvList> lists = loadLists(planId);
				boolean overrideEpg = lists.size() == 1 ? lists.get(0).overrideEpg : false;

				ArrayList chnlList = getChannelsByGroup(group, cat, overrideEpg);

				chnlListAll.addAll(chnlList);
			}

			Bouquet b = new Bouquet(Integer.valueOf(ProfilePreferences.getInstanceFor(context).getString2("max_services", "100000")));

			b.setTitle(list.name);
			b.serviceRef = String.valueOf(groupId);
			b.name = String.valueOf(groupId);
			b.catId = groupId_full;
			b.listId = planId;
			b.type = "XTREAM".equalsIgnoreCase(list.type) ? "TV" : null;

			b.setServices(chnlListAll);
			saveBouquetsAndServicesFor(0, Collections.singletonList(b), true, true);

			trefs.add(b.bouquetKey);
		}

		AppController.log("IPTV updateIPTV save finished", false, false, false);

		AppController.getInstanceWithContext(context).resetBouquets();
		ArrayList<Bouquet> bqs = new ArrayList<>();

		for (Bouquet bq :
				(ArrayList<Bouquet>) AppController.getInstanceWithContext(context).getLimitedBouquets(0, false, true)) {
			if(trefs.contains(bq.bouquetKey)){
				bqs.add(bq);
			}
		}

		AppController.log("IPTV updateIPTV save finished with bqs " + trefs.size(), false, false, false);
	}

	public final Cursor getCursorEPGTimeline(Date start, Date end, Bouquet bouquet, ArrayList<String> channelFilter) {

		Context context = this.context;

		AppController.log("DB: getCursorEPGTimeline START " + start + " - " + end, false, false, false);

		try {

			int pid = ProfilePreferences.getInstanceFor(context).getActiveProfileIfOther();
			int bqid = 0;

			if (bouquet != null) {

				AppController.getInstanceWithContext(context).getLimitedBouquets(pid, true, true);
				Iterator<Bouquet> iterBqs = AppController.getInstanceWithContext(context).loadedBouquets.iterator();

				// without premium mode the bouquet id is the bouquet's position in the list
				// Bouquets read back from the database keep their unique title, not their reference.
				while (iterBqs.hasNext()) {
					Bouquet curr = iterBqs.next();

					if (bouquet.title.equals(curr.title)) {

						if (AppController.getInstanceWithContext(context).isPremiumMode()) {
							bqid = Integer.parseInt(bouquet.serviceRef);
						}
						AppController.log("Bouquet ID: " + bqid, false, false, false);
						break;
					}
					bqid++;
				}

			}

			String tablename = "_id";
			if (AppController.getInstanceWithContext(context).isXmltvBackend || AppController.getInstanceWithContext(context).isWebBackend || AppController.getInstanceWithContext(context).isIptvBackend) {
				tablename = "start";
			}

			String query = "bqid=" + bqid + " AND ((end >= \"" + getSqlDateFormat().format(start) + "\" "
					+ "AND start <= \"" + getSqlDateFormat().format(end) + "\") OR start IS NULL)";

			if (AppController.instance != null && AppController.getInstance().isSharedEpgMode) {
				query = "(pid_events IS NULL OR pid_events != 999) AND " + query;
			} else if (pid == 0) {
				query = "(pid_events IS NULL) AND " + query;
			} else {
				query = "(pid_events = " + pid + ") AND " + query;
			}

			query += " AND serviceref IN (" + joinQuotedNames(channelFilter) + ")";

			if (database != null) {

				Cursor cursor = database.query("view_events_overview", null, query, null, null, null, tablename);

				AppController.log("DB: getCursorEPGTimeline END", false, false, false);

				return cursor;
			}
		} catch (Exception exc) {
			AppController.logException("Exception in getCursorEPGTimeline()", exc);
		}

		return null;
	}

	public final void updateDownload(FileInfo fi) {
		ContentValues values = toContentValues(fi);
		database.beginTransactionNonExclusive();
		String where = "uid = \"" + escapeQuotes(fi.id) + "\"";
		long count = database.update("downloads", values, where, null);
		database.setTransactionSuccessful();
		database.endTransaction();
		Logger2.log(new StringBuilder("Updated download in database ").append(count).append(" query: "), where, false, false,
				false);
	}

	public final Cursor getCursorIPTVEPGTimeline(Date start, Date end, String chnl, List current_list, String orderbyWin) {
		AppController.log("DB: getCursorEPGTimeline IPTV START " + start + " - " + end, false, false, false);

		try {
			String startStr = getSqlDateFormat().format(start);
			String endStr = getSqlDateFormat().format(end);

			StringBuilder b = new StringBuilder();
			ArrayList<String> selectionArgs = new ArrayList<>();
			b.append("SELECT _id,timestamp,title,start,end,duration,currenttime,description,description_extended,serviceref,servicename,eventid,bouquet,nextevent_title,nextevent,sortorder,movie,sr,timer,pid,genre,pos FROM ");
			b.append("(SELECT null as _id,null as timestamp,e.title,e.start,e.stop as end,null as duration,null as currenttime,e.desc as description,null as description_extended,s.serviceref,s.servicename,null as eventid,s.bouquet,null as nextevent_title,null as nextevent,null as sortorder,null as movie,null as sr,null as timer,null as pid,null as genre,s.pos FROM iptv_epg_values e ");
			b.append("INNER JOIN iptv_epg_mapping em ON em.channel = e.channel INNER JOIN services s on em.display = s.servicename ");

			if (chnl != null) {
				b.append("AND s.bouquet = ? ");
				selectionArgs.add(stripBouquetSuffix(chnl));
			}

			b.append(" WHERE start <= '");
			b.append(endStr);
			b.append("'");

			b.append(" AND end >= '");
			b.append(startStr);
			b.append("'");

			if (current_list != null) {
				b.append(" AND serviceref IN (");
				b.append(joinQuotedNames(current_list));
				b.append(")");
			}
			b.append(") ");

			b.append("ORDER BY ");
			b.append(orderbyWin);

			boolean debugMode = AppController.getInstanceWithContext(context).debugEnabled;
			Cursor mCursor = database.rawQuery(b.toString(), selectionArgs.toArray(new String[0]));
			return mCursor;

		} catch (Exception exc) {
			AppController.logException("Exception in getCursorEPGTimeline()", exc);
			return null;
		}
	}

	public final void markEventsSr(SearchRequest sr) {
		database.beginTransactionNonExclusive();
		ContentValues v = new ContentValues();
		v.put("sr", 1);
		database.update("events", v, buildSearchQuery(sr, false), null);
		database.setTransactionSuccessful();
		database.endTransaction();
	}

	public final Cursor getCursorIPTVChannels() {
		return database.query("iptv_channels", null, null, null, null, null, "pos");
	}

	public final void vaccuum() {
		try {
			AppController.log("Database vacuum", false, false, false);
			database.execSQL("VACUUM");
			AppController.log("Database vacuum finished", false, false, false);
		} catch (Exception e) {
			AppController.logException("Error vaccuum", e);
		}
	}

	public final void updateAutotimerReferences() {
		if (AppController.instance != null) {
			if (AppController.getInstance().isStreamOnlyMode || AppController.getInstance().isSharedEpgMode || AppController.getInstance().isWebBackend || AppController.getInstance().isXmltvBackend) {
				return;
			}
		}

		AppController.log("DB Update Autotimer Timer Link - Start", false, false, false);

		try {
			database.beginTransactionNonExclusive();
			database.execSQL("UPDATE autotimer SET link = NULL ");
			database.setTransactionSuccessful();
			database.endTransaction();
		} catch (Exception exc) {
			AppController.log(exc.getMessage(), false, false, false);
		}

		database.beginTransactionNonExclusive();

		StringBuilder b = new StringBuilder();
		b.append("UPDATE autotimer SET link = 1 ");
		b.append(" WHERE title IN (SELECT DISTINCT(autotimer) FROM timer WHERE disabled = 0 ");
		b.append(" AND end > \"");
		b.append(getSqlDateFormat().format(new Date()));
		b.append("\" )");

		try {
			database.execSQL(b.toString());
		} catch (Exception exc) {
			AppController.log(exc.getMessage(), false, false, false);
		}

		database.setTransactionSuccessful();
		database.endTransaction();

		AppController.log("DB Update Autotimer Timer Link End", false, false, false);
	}

	public final void updateTimerMovies() {

		AppController.log("DB Update TIMER Movie - Start", false, false, false);

		database.beginTransactionNonExclusive();

		try {
			database.execSQL("UPDATE timer SET movie = NULL "
					+ " WHERE timer.movie IS NOT NULL ");
		} catch (Exception exc) {
			AppController.log(exc.getMessage(), false, false, false);
		}

		try {
			database.execSQL("UPDATE timer SET movie = 1 WHERE EXISTS (SELECT * FROM movies WHERE timer.title = movies.title)");
		} catch (Exception exc) {
			AppController.log(exc.getMessage(), false, false, false);
		}

		database.setTransactionSuccessful();
		database.endTransaction();

		AppController.log("DB Update TIMER Movie - End", false, false, false);
	}

	public final void updateEPGMovies(String ref, String title) {

		AppController.log("DB Update EPG Movie - Start", false, false, false);

		StringBuilder b = new StringBuilder();
		ArrayList<Object> bindArgs = new ArrayList<>();

		b.append("UPDATE events SET movie = NULL ");

		if (ref != null && ref.length() > 0) {
			b.append(" WHERE events.movie IS NOT NULL ");
			b.append(" AND serviceref = ?");
			bindArgs.add(stripBouquetSuffix(ref));
		} else if (title != null) {
			b.append(" WHERE events.movie IS NOT NULL ");
			b.append(" AND title = \"");
			b.append(escapeQuotes(title));
			b.append("\"");

		} else {

			b.append(" WHERE events.movie IS NOT NULL ");
		}

		database.beginTransactionNonExclusive();
		try {
			database.execSQL(b.toString(), bindArgs.toArray());
		} catch (Exception exc) {
			AppController.log(exc.getMessage(), false, false, false);
		}

		b = new StringBuilder();
		bindArgs = new ArrayList<>();
		b.append("UPDATE events SET movie = 1 WHERE ");

		if (ref != null && ref.length() > 0) {
			b.append("serviceref = ? AND ");
			bindArgs.add(stripBouquetSuffix(ref));
		} else if (title != null) {
			b.append("title = \"");
			b.append(escapeQuotes(title));
			b.append("\" AND ");
		}

		b.append("EXISTS (SELECT * FROM movies WHERE events.title = movies.title)");

		try {
			database.execSQL(b.toString(), bindArgs.toArray());

		} catch (Exception exc) {
			AppController.log(exc.getMessage(), false, false, false);
		}

		database.setTransactionSuccessful();
		database.endTransaction();

		AppController.log("DB Update EPG Movie - End", false, false, false);

	}

	public final Cursor getCursorEPGTimeline2Bouquet(Service2 evI, Bouquet bouquet, boolean sortByTitle, boolean removeDuplicatesInList, boolean groupByDescription, boolean primeTimeOnly, boolean sortByGenre) {

		AppController controller = AppController.getInstance();

		if(controller.isIptvBackend){

			String inner = "INNER JOIN services s on em.display = s.servicename AND em.display = ?";
			String order = " WHERE e.stop > '" + getSqlDateFormat().format(new Date()) + "'";

			String joins = "e INNER JOIN iptv_epg_mapping em ON em.channel = e.channel ";
			String constr =  "null as _id,null as timestamp,e.title,e.start,e.stop as end,null as duration,null as currenttime,e.desc as description,s.desc as description_extended," +
					"s.serviceref,s.servicename,null as eventid,s.bouquet,null as nextevent_title,null as nextevent,null as sortorder,null as movie,null as sr,null as timer," +
					"null as pid,em.channel as genre,s.pos";

			order += " ORDER BY e.start";
			String query = "SELECT " + constr + " FROM iptv_epg_values " + joins + inner + order;

			Cursor mCursor = database.rawQuery(query, new String[] { stripBouquetSuffix(evI.serviceName) });

			return mCursor;

		}

		String orderBy = "start";
		StringBuilder b = new StringBuilder();
		String[] selectionArgs = null;
		Object bsname = bouquet.title; // the events' bouquet column holds the bouquet's title

		b.append("bouquet=\"");
		b.append(escapeQuotes(bsname));
		b.append("\" AND ");

		if (evI != null) {
			b.append("serviceref=? AND ");
			String serviceRef = evI.getServiceRef(); // making sure it is about the real servicereference
			serviceRef = stripBouquetSuffix(serviceRef);

			selectionArgs = new String[] { serviceRef };
		} else {
			b.append("title !=\"*****\" AND ");
		}

		b.append("end >= \"");
		b.append(getSqlDateFormat().format(new Date()));
		b.append("\"");

		boolean dontShowEventsPid = AppController.getInstanceWithContext(context).dialogOpen || AppController.getInstanceWithContext(context).isTvhBackend;

		if(dontShowEventsPid){
			b.append(" AND (pid != 999 OR pid IS NULL)");
		} else if (ProfilePreferences.getInstanceFor(context).getActiveProfileIfOther() == 0) {
			b.append(" AND pid IS NULL ");
		} else {
			b.append(" AND pid = ");
			b.append(ProfilePreferences.getInstanceFor(context).getActiveProfileIfOther());
			b.append(" ");
		}

		// only events running at prime time (stored preference, else 20:15)
		if(primeTimeOnly){
			int hour = 20;
			int min = 15;
			long primeTimeL = ProfilePreferences.getInstanceFor(AppController.getInstanceWithContext(context).getContext(false)).getLong2("prime_time", 0);
			if(primeTimeL > 0){
				GregorianCalendar cal = new GregorianCalendar();
				cal.setTimeInMillis(primeTimeL);
				cal.setTimeZone(AppController.loadTimeZone());
				hour = cal.get(Calendar.HOUR_OF_DAY);
				min = cal.get(Calendar.MINUTE);
			}
			int primeTime = hour * 60 + min;
			b.append(" AND ((strftime('%H',start) * 60) + strftime('%M',start) <= ");
			b.append(primeTime);

			b.append(") AND ((strftime('%H',start) * 60) + strftime('%M',start) + duration");
			b.append(" > ");
			b.append(primeTime);
			b.append(") ");
		}

		orderBy = sortByGenre ?
				"genre,start" :
				(sortByTitle) ?
						"title,start" :
						"start";

		String qviewEventsOverview = removeDuplicatesInList ?
				(groupByDescription ?
					"title,description,description_extended" :
					"title") :
				AppController.getInstanceWithContext(context).isPremiumMode() ?
					"start" :
						null;

		if (database != null) {
			return database.query("events", null, b.toString(), selectionArgs, qviewEventsOverview, null, orderBy);
		}
		
		return null;
	}

	public final Cursor getCursorMovieSearch(String txt, EpgEvent2 exclude, boolean contains, int sortMode) {
		if (exclude != null) {
			exclude.getTitle();
		}

		String orderBy = sortMode == 1 ? "title DESC,time"
				: sortMode == 2 ? "time ASC"
				: sortMode == 3 ? "time DESC"
				: sortMode == 6 ? "servicename ASC,time" : sortMode == 7 ? "servicename DESC,time" : "title,time";

		String filter = escapeQuotes(txt);
		StringBuilder b = new StringBuilder("(");
		String containsClause = "title LIKE \"%" + filter + "%\"";
		b.append(!contains ? "title LIKE \"" + filter + "%\"" : containsClause);

		if (exclude != null) {
			b.append(") AND file != \"");
			b.append(escapeQuotes(exclude.file));
			b.append("\"");
		} else {
			b.append(")");
		}

		return database.query("movies", null, b.toString(), null, null, null, orderBy);
	}

	/** The recorded movie's row (by title and end) gets the recording's description and its size in MB, stored in bytes. */
	public final void updateMovie(EpgEvent e) {
		ContentValues cv = new ContentValues();
		cv.put("description", e.description);
		try {
			cv.put("size", (long) (Double.parseDouble(e.shortText) * 1024 * 1024));
		} catch (Exception exc) {
		}
		database.update("movies", cv, "title = ? AND end = ?", new String[]{e.title, e.imageUrl});
	}

	public final void updateMovie(EpgEvent2 e) {
		ContentValues cv = new ContentValues();
		cv.put("tags", e.tags);
		cv.put("description", e.description);

		// size stays 0 when it is not a number
		long size = 0;
		try {
			size = Math.abs(Long.parseLong(String.valueOf(e.size)));
		} catch (Exception exc) {
		}

		cv.put("size", size);
		DateFormatter sdf = getSqlDateFormat();
		cv.put("end", sdf.format(new Date()));

		database.beginTransactionNonExclusive();
		String where = "title = \"" + escapeQuotes(e.title) + "\" AND end = \"" + EpgEvent2.formatDate(e.endTime) + "\"";
		long count = database.update("movies", cv, where, null);
		database.setTransactionSuccessful();
		database.endTransaction();

		Logger2.log(new StringBuilder("Updated movie in database:").append(count).append(" query: "), where, false, false, false);

	}

	public final void updateTimer(TimerItem timer) {
		ContentValues cv = new ContentValues();
		cv.put("state", timer.status);
		cv.put("logentries", timer.extraInfo);

		database.beginTransactionNonExclusive();
		String where = "title = \"" + escapeQuotes(timer.title) + "\" AND start = \"" + getSqlDateFormat().format(timer.startTime) + "\"";
		long count = database.update("timer", cv, where, null);
		database.setTransactionSuccessful();
		database.endTransaction();

		Logger2.log(new StringBuilder("Updated timer in database ").append(count).append(" query: "), where, false, false, false);
	}

    /**
    * SQLite helper holding the tables for services, events, timers, movies and IPTV data.
    */

    /**
     * Sets the enabled flag of the given movie locations. Locations get a trailing slash if missing.
     */
    public final void setLocationsEnabled(ArrayList<String> list, boolean enable) {
        StringBuilder builder = new StringBuilder();
        if (list.size() > 0) {
            for (String location : list) {
                if (location != null && !location.endsWith("/")) {
                    location = location.concat("/");
                }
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
        if (cover && sortKey != 2)
            sortKeyForQuery = sortKeyForQuery + ",time DESC";

        if (pid != 0)
            wherePidLocation = "pid2 = " + pid;
        else
            wherePidLocation = "pid2 IS NULL";

        if (null != filter) {
            wherePidLocation = wherePidLocation + " AND location = \"" + escapeQuotes(filter) + "\"";
        } else {
            wherePidLocation = wherePidLocation + " AND (location IS NULL OR location NOT IN (SELECT title FROM locations WHERE enabled = 0)) ";
        }

        if (cover) {
            query = "SELECT _id,timestamp,title,servicereffile,serviceref,servicename,description,descriptionext,time,length,file,size,location,cover,tags,pid2,pid,seen,seenpercent, upper(title) as titlesort, genre, start, end FROM movies WHERE " + wherePidLocation + " ORDER BY " + sortKeyForQuery;
            return database.rawQuery(query, null);
        } else if (group) {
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
        int pid = ProfilePreferences.getInstanceFor(context).getActiveProfile();

        if (pid != 0) {
            wherePid = "pid = " + ProfilePreferences.getInstanceFor(context).getActiveProfile();
        } else {
            wherePid = "pid IS NULL";
        }

        return database.query("searchrequests", null, wherePid, null, null, null, "title");
    }

    public final Cursor queryServices(final String query) {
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

        String where = "disabled = 0  AND end > " + "\""
                + getSqlDateFormat().format(new Date()) + "\"";

        if (AppController.getInstanceWithContext(context).dialogOpen) {
            where = "state = 2";
        }
        if (AppController.getInstanceWithContext(context).timerStateFilter || AppController.getInstanceWithContext(context).isIptvBackend) {
            where += " AND state >= 0";
        }

        if (ProfilePreferences.getInstanceFor(context).getActiveProfile() == 0) {
            wherePid = where + " AND pid IS NULL";
        } else {
            wherePid = where + " AND pid = " + ProfilePreferences.getInstanceFor(context).getActiveProfile();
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
    public final Cursor queryConflictingTimers(EpgEvent2 curEvent) {
        String start_time = getSqlDateFormat().format(curEvent.startTime);
        String end_time = getSqlDateFormat().format(curEvent.endTime);
        String serviceRef = curEvent.getServiceRef();
        String where = "disabled = 0 AND ((start <= " + "\"" + start_time + "\" AND end >= \""
                + end_time + "\") OR (start >= " + "\"" + start_time + "\" AND start <= \""
                + end_time + "\") OR (end >= \"" + start_time + "\" AND end <= \"" + end_time
                + "\"))"
                + " AND (serviceref != \"" + escapeQuotes(serviceRef) + "\" OR start != \""
                + start_time + "\")";

        String wherePid;
        if (ProfilePreferences.getInstanceFor(context).getActiveProfile() == 0) {
            wherePid = where + " AND pid IS NULL";
        } else {
            wherePid = where + " AND pid = " + ProfilePreferences.getInstanceFor(context).getActiveProfile();
        }

        Cursor mCursor = database.query("timer", null, wherePid, null, null, null,
                "start");
        return mCursor;
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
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
            db.execSQL("create view view_search_suggestions AS SELECT DISTINCT(title) as _id, title FROM events WHERE title IS NOT NULL UNION SELECT DISTINCT(title) as _id, title FROM movies WHERE title IS NOT NULL UNION SELECT DISTINCT(title) as _id, title FROM timer WHERE title IS NOT NULL UNION SELECT DISTINCT(title) as _id, title FROM provider_services WHERE title IS NOT NULL UNION SELECT DISTINCT(title) as _id, title FROM searchhistory WHERE title IS NOT NULL UNION SELECT DISTINCT(servicename) as _id, servicename as title FROM services WHERE servicename IS NOT NULL;");
            db.execSQL("create view view_services AS SELECT _id,ref as serviceref, title,NULL AS bouquet,1000 AS bqid, null AS desc FROM provider_services WHERE prov_id IS NULL UNION SELECT _id,serviceref, servicename as title,bouquet,bqid,desc FROM services;");
            db.execSQL("CREATE INDEX evt_bq_idx ON events(bouquet);");
            db.execSQL("create table keyvalue(_id integer primary key autoincrement, type text, key text, key2 text, value text);");
            db.execSQL("create table iptv_list(_id integer primary key autoincrement, name text, url text,user text,pass text,list_type text,split_groups integer, combine integer, listid integer, update_interval integer);");
            db.execSQL("create table iptv_groups(_id integer primary key autoincrement, name text, original text, cat_id text, group_type text, enabled integer,pos integer,listid integer,loaded integer,groupid integer);");
            db.execSQL("create table iptv_channels(_id integer primary key autoincrement, name text, tvg_name text, tvg_id text, url text, piconurl text, desc text, enabled integer,pos integer,fav_link integer,channel_id integer,group_id integer);");
            db.execSQL("create table iptv_epg(_id integer primary key autoincrement, name text, timezone text, url text, enabled integer,channelid integer);");
            db.execSQL("create table iptv_epg_values(channel text, title text,subtitle text,start text,stop text,url_id integer,desc text);");
            db.execSQL("CREATE INDEX epgvalues_channel_idx ON iptv_epg_values(channel);");
            db.execSQL("create table iptv_epg_mapping(channel text, url_id integer, display text PRIMARY KEY);");
            db.execSQL("CREATE INDEX epg_mapping_idx ON iptv_epg_mapping(display);");
            db.execSQL("create table iptv_m3u(name text, tvg_name text, tvg_id text, group_name text, svc_name text, url text, logo text,listid integer,epg text);");
            db.execSQL("CREATE INDEX iptv_channel_grp_idx ON iptv_m3u(group_name);");
            db.execSQL("create table downloads(timestamp text, title text, uid text, url text, location text, serviceref text, servicename text, timer_link integer,movie_orig_link integer,movie_link integer,status integer,statustext text,size integer,progress integer);");
            db.execSQL("create table hbbtv(hbbtv_id integer, url text, pos integer, title text, picon text, html integer, exp integer, enabled integer);");
            db.execSQL("create table hbbtv_channels(hbbtv_id integer, name text);");
            db.execSQL("create table events_tmp(_id integer primary key autoincrement, timestamp text, start text,end text,duration integer,currenttime text,title text,description text,serviceref text,eventid text,servicename text,bouquet text,nextevent_title text,description_extended text,nextevent integer, sortorder integer, movie integer, sr integer, genre integer, timer integer, pid integer);");
            db.execSQL("create table protocol(type text, time text, summary text, details text);");
            db.execSQL("create table progress(event_id text, seconds integer, percent integer);");
            createXtreamTables(db);
        } catch (Exception e) {
            Logger2.logException(e, new StringBuilder("ERROR on creating database "), false, false, false);
        }

    }


    @Override
    public final void onUpgrade(final SQLiteDatabase db, final int oldVersion,
                          final int newVersion) {
        AppController.log("DatabaseHelper: Upgrading: Upgrading database from version " + oldVersion + " to " + newVersion, false, false, false);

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
                db.execSQL("create view view_search_suggestions AS SELECT DISTINCT(title) as _id, title FROM events WHERE title IS NOT NULL UNION SELECT DISTINCT(title) as _id, title FROM movies WHERE title IS NOT NULL UNION SELECT DISTINCT(title) as _id, title FROM timer WHERE title IS NOT NULL UNION SELECT DISTINCT(title) as _id, title FROM provider_services WHERE title IS NOT NULL UNION SELECT DISTINCT(title) as _id, title FROM searchhistory WHERE title IS NOT NULL UNION SELECT DISTINCT(servicename) as _id, servicename as title FROM services WHERE servicename IS NOT NULL;");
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
                execSqlQuietly(db, "ALTER TABLE default_services ADD player text");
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
                db.execSQL(("create table iptv_list(_id integer primary key autoincrement, name text, url text,user text,pass text,list_type text,split_groups integer, combine integer, listid integer, update_interval integer);").replace("create table", "create table if not exists"));
                db.execSQL(("create table iptv_groups(_id integer primary key autoincrement, name text, original text, cat_id text, group_type text, enabled integer,pos integer,listid integer,loaded integer,groupid integer);").replace("create table", "create table if not exists"));
                db.execSQL(("create table iptv_channels(_id integer primary key autoincrement, name text, tvg_name text, tvg_id text, url text, piconurl text, desc text, enabled integer,pos integer,fav_link integer,channel_id integer,group_id integer);").replace("create table", "create table if not exists"));
                db.execSQL(("create table iptv_epg(_id integer primary key autoincrement, name text, timezone text, url text, enabled integer,channelid integer);").replace("create table", "create table if not exists"));
                db.execSQL(("create table iptv_m3u(name text, tvg_name text, tvg_id text, group_name text, svc_name text, url text, logo text,listid integer,epg text);").replace("create table", "create table if not exists"));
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

                createXtreamTables(db);
            }
            if(oldVersion < 188) {
                execSqlQuietly(db, "ALTER TABLE services ADD desc text");
                execSqlQuietly(db, "ALTER TABLE iptv_channels ADD desc text");
            }
            if(oldVersion < 189) {
                execSqlQuietly(db, "ALTER TABLE iptv_groups ADD original text");
            }
            if(oldVersion < 191) {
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
                execSqlQuietly(db, "create table iptv_epg_values(channel text, title text,subtitle text,start text,stop text,url_id integer,desc text);".replace("create table", "create table IF NOT EXISTS"));
                execSqlQuietly(db, "CREATE INDEX epgvalues_channel_idx ON iptv_epg_values(channel);".replace("CREATE INDEX", "CREATE INDEX IF NOT EXISTS"));
                execSqlQuietly(db, "create table iptv_epg_mapping(channel text, url_id integer, display text PRIMARY KEY);".replace("create table", "create table IF NOT EXISTS"));
                execSqlQuietly(db, "CREATE INDEX epg_mapping_idx ON iptv_epg_mapping(display);".replace("CREATE INDEX", "CREATE INDEX IF NOT EXISTS"));
            }
            if(oldVersion < 205) {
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
            ProfilePreferences.getInstance().putString("upgrade_error", "208: " + ex.getMessage());
        }

        AppController.log("DatabaseHelper: Upgrade: Upgrading database from version " + oldVersion + " to " + newVersion + " finished.", false, false, false);
    }

    public final Cursor queryTimers2(final int filter) {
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

        if (AppController.getInstanceWithContext(context).dialogOpen) {
            where = "state = -1 OR state = -2";
        }

        if(ProfilePreferences.getInstanceFor(context).getActiveProfileIfOther() == 0) {
            where += " AND pid IS NULL";
        } else {
            where += " AND pid = " + ProfilePreferences.getInstanceFor(context).getActiveProfileIfOther();
        }

        return database.query("timer", null, where, null, null, null, sortOrder);
    }

    public final Cursor queryPendingTimers() {
        String where = "state < 0";

        String sortOrder = "start";

        if(ProfilePreferences.getInstanceFor(context).getActiveProfileIfOther() == 0) {
            where += " AND pid IS NULL";
        } else {
            where += " AND pid = " + ProfilePreferences.getInstanceFor(context).getActiveProfileIfOther();
        }

        return database.query("timer", null, where, null, null, null,
                sortOrder);
    }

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

    public final void copyEpgForFavorites() {
        Context context = this.context;

        try {
            AppController.log("DB: Database deleting EPG data for favorites", false, false, false);

            database.beginTransactionNonExclusive();
            int count = database.delete("events", (AppController.getInstanceWithContext(context).is_Dreambox_Neutrino_Enigma2) ? "bouquet = (SELECT title FROM bouquets WHERE bouquetid = 'Favoriten')" :
                    "bouquet = (SELECT title FROM bouquets WHERE bouquetid = -1)", null);
            AppController.log("DB: Database deleted EPG data for favorites: " + count, false, false, false);
            database.setTransactionSuccessful();
            database.endTransaction();

            database.beginTransactionNonExclusive();
            database.delete("events_tmp", null, null);
            database.setTransactionSuccessful();
            database.endTransaction();

            AppController.log("DB: Database copying EPG data for favorites", false, false, false);
            database.beginTransactionNonExclusive();
            database.execSQL((AppController.getInstanceWithContext(context).is_Dreambox_Neutrino_Enigma2) ? "INSERT INTO events_tmp (timestamp,start,end,duration,currenttime,title,description,serviceref,eventid,servicename,bouquet,nextevent_title,description_extended,nextevent, sortorder, movie, sr, genre, timer, pid) SELECT timestamp,start,end,duration,currenttime,title,description,serviceref,eventid,servicename,bouquet,nextevent_title,description_extended,nextevent, sortorder, movie, sr, genre, timer, pid from events WHERE serviceref IN (SELECT serviceref FROM services where bqid = 0)" :
                    "INSERT INTO events_tmp (timestamp,start,end,duration,currenttime,title,description,serviceref,eventid,servicename,bouquet,nextevent_title,description_extended,nextevent, sortorder, movie, sr, genre, timer, pid) SELECT timestamp,start,end,duration,currenttime,title,description,serviceref,eventid,servicename,bouquet,nextevent_title,description_extended,nextevent, sortorder, movie, sr, genre, timer, pid from events WHERE serviceref IN (SELECT serviceref FROM services where bqid = -1)");

            database.setTransactionSuccessful();
            database.endTransaction();

            database.beginTransactionNonExclusive();
            database.execSQL((AppController.getInstanceWithContext(context).is_Dreambox_Neutrino_Enigma2) ? "UPDATE events_tmp SET bouquet = (SELECT title FROM bouquets WHERE bouquetid = 'Favoriten')" :
                    "UPDATE events_tmp SET bouquet = (SELECT title FROM bouquets WHERE bouquetid = -1)");
            database.setTransactionSuccessful();
            database.endTransaction();

            database.beginTransactionNonExclusive();
            database.execSQL((AppController.getInstanceWithContext(context).is_Dreambox_Neutrino_Enigma2) ? "INSERT INTO events (timestamp,start,end,duration,currenttime,title,description,serviceref,eventid,servicename,bouquet,nextevent_title,description_extended,nextevent, sortorder, movie, sr, genre, timer, pid) SELECT timestamp,start,end,duration,currenttime,title,description,serviceref,eventid,servicename,bouquet,nextevent_title,description_extended,nextevent, sortorder, movie, sr, genre, timer, pid from events_tmp where serviceref IN (SELECT serviceref FROM services where bqid = 0)" :
                    "INSERT INTO events (timestamp,start,end,duration,currenttime,title,description,serviceref,eventid,servicename,bouquet,nextevent_title,description_extended,nextevent, sortorder, movie, sr, genre, timer, pid) SELECT timestamp,start,end,duration,currenttime,title,description,serviceref,eventid,servicename,bouquet,nextevent_title,description_extended,nextevent, sortorder, movie, sr, genre, timer, pid from events_tmp where serviceref IN (SELECT serviceref FROM services where bqid = -1)");
            database.setTransactionSuccessful();
            database.endTransaction();
        } catch (Exception ex) {
            AppController.logException("DB: Error in copyAndRemoveEPGForFavorites", ex);
        }
    }

  public static DateFormatter sqlDateFormatter = null;
  public static DateFormatter timeFormatter = null;

  public final Cursor queryTimers() {
    String where = "disabled = 0  AND end < \"" +
            getSqlDateFormat().format(new Date()) + "\"";

    Context mContext = context;
    AppController.getInstanceWithContext(mContext);
    boolean dialogOpen = AppController.dialogOpen;
    String state = "state = 1";
    if (dialogOpen)
      where = state;

    if (ProfilePreferences.getInstanceFor(mContext).getActiveProfileIfOther() == 0)
      where = where + " AND pid IS NULL";
    else
      where = where + " AND pid = " + ProfilePreferences.getInstanceFor(mContext).getActiveProfileIfOther();

    Cursor cursor = database.query("timer", null, where, null, "title,start", null, "start DESC");

    return cursor;
  }

  public final void saveLocations(int pid, List locations) {
    database.beginTransactionNonExclusive();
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
    if (search != null && search.startsWith("Autotimer:")) {
      builder.append("disabled = 0  AND end > \"");
      builder.append(now);
      builder.append("\"  AND autotimer=\"");
      builder.append(search.replace("Autotimer:", ""));
      builder.append("\" ");
    } else {
      String contains = " LIKE \"%" + search + "%\"";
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
    String selection = "bqid = " + parent.rowId;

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
        if (str1 != null)
          str1 = str1.replace("'", "\"");
        service.bouquetName = str1;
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
    Cursor cursor = getBouquets(pid);
    try {
      cursor.moveToFirst();
      while (!cursor.isAfterLast()) {
        Bouquet bqo = new Bouquet(AppController.getInstanceWithContext(context).getMaxServices());
        bqo.rowId = cursor.getInt(cursor.getColumnIndex("_id"));
        bqo.id = cursor.getString(cursor.getColumnIndex("bouquetid"));
        bqo.position = cursor.getInt(cursor.getColumnIndex("pos"));
        bqo.setTitle(cursor.getString(cursor.getColumnIndex("title")));
        bqo.listId = cursor.getInt(cursor.getColumnIndex("list_id"));
        bqo.catId = cursor.getString(cursor.getColumnIndex("cat_id"));
        bqo.type = cursor.getString(cursor.getColumnIndex("bq_type"));
        if (bqo.id.equals(bouquet.id))
          bouquets.add(bouquet);
        else
          bouquets.add(bqo);
        cursor.moveToNext();
      }
    } finally {
      cursor.close();
    }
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
      // Only _id, pos, bouquetid, title, list_id, cat_id, bq_type and pid are written back for each bouquet.
      db.delete("bouquets", where, null);
      List<ContentValues> c = new ArrayList<ContentValues>();
      List<Integer> ids = new ArrayList<Integer>();
      Iterator<Bouquet> bouquetIterator = bouquets.iterator();
      while (bouquetIterator.hasNext()) {
        final Bouquet bouquet2 = bouquetIterator.next();

        if (ids.contains(bouquet2.rowId)) {
          AppController.log("Ignoring duplicate bouquet id: " + bouquet2.rowId, false, false, false);
          continue;
        }

        ids.add(bouquet2.rowId);

        ContentValues contentValues = new ContentValues();
        contentValues.put("_id", bouquet2.rowId);
        contentValues.put("pos", bouquet2.position);
        contentValues.put("bouquetid", bouquet2.id);
        contentValues.put("title", bouquet2.title);
        contentValues.put("list_id", bouquet2.listId);
        contentValues.put("cat_id", bouquet2.catId);
        contentValues.put("bq_type", bouquet2.type);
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
    Cursor cursor = getServices(bouquet.rowId, pid);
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
        entry.filePath = cursor.getString(cursor.getColumnIndex("epgurl"));
        entry.ref = cursor.getString(cursor.getColumnIndex("piconurl"));
        entry.subtitle = cursor.getString(cursor.getColumnIndex("svcid"));
        entry.description = cursor.getString(cursor.getColumnIndex("desc"));
        if (svcitem.getServiceRef().equals(entry.getServiceRef())) {
          svcitem.bouquetTitle = bouquet.title;
          svcitem.description = entry.description;
          svcitem.setPath(svcitem.path);
          services.add(svcitem);
        } else
          services.add(entry);
        cursor.moveToNext();
      }
    } finally {
      cursor.close();
    }
    services.remove(svcitem.number);
    services.add(offset, svcitem);

    Iterator s = services.iterator();
    int i = 0;
    while (s.hasNext()) {
      Service2 entry = (Service2)s.next();
      entry.number = i;
      i ++;
    }

    int bqid = bouquet.rowId;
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
        contentValues.put("epgurl", service.filePath);
        contentValues.put("piconurl", service.ref);
        contentValues.put("svcid", service.subtitle);
        contentValues.put("desc", service.description);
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
        FileInfo fileInfo = downloadFromCursor(cursor);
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
      con.put("timerfrom", autoTimer.getFrom());
      con.put("lastactivation", autoTimer.lastActivation);
      con.put("lastbegin", autoTimer.getLastBegin());
      con.put("left", autoTimer.left);
      con.put("location", autoTimer.getLocation());
      con.put("offset", autoTimer.offset);
      con.put("searchcase", autoTimer.getSearchCase());
      con.put("searchtype", autoTimer.getSearchType());
      con.put("timerto", autoTimer.getTo());
      con.put("avoidduplicate", autoTimer.avoidDuplicateDescription);
      con.put("maxduration", autoTimer.maxDuration);
      con.put("overridealtern", autoTimer.overrideAlternatives);
      con.put("searchduplicatedesc", autoTimer.searchForDuplicateDescription);
      con.put("endtime", autoTimer.setEndTime);
      con.put("bouquets", autoTimer.getBouquetRefs());
      con.put("tags", autoTimer.getTags());
      con.put("exclude", autoTimer.getExclude());
      con.put("include", autoTimer.getInclude());
      con.put("servicerefs", autoTimer.getServiceRefs());

      if (pid != 0)
        con.put("pid", pid);

      if (autoTimer.isEnabled())
        con.put("enabled", 1);
      else
        con.put("enabled", 0);

      if (autoTimer.justPlay)
        con.put("justplay", 1);
      else
        con.put("justplay", 0);

      if (autoTimer.seriesLabeling)
        con.put("series", 1);
      else
        con.put("series", 0);

      if (autoTimer.vpsEnabled)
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
    updateAutotimerReferences();
  }

  public final void clearBouquetsAndServices(){
    database.beginTransactionNonExclusive();
    database.delete("bouquets", null, null);
    database.delete("services", null, null);

    database.setTransactionSuccessful();
    database.endTransaction();
  }

  /** Clears the bouquets and services of one profile (0: the rows without a profile); other profiles keep theirs. */
  public final void clearBouquetsAndServices(int pid) {
    String where = pid != 0 ? "pid = ?" : "pid IS NULL";
    String[] args = pid != 0 ? new String[]{String.valueOf(pid)} : null;
    database.beginTransactionNonExclusive();
    database.delete("bouquets", where, args);
    database.delete("services", where, args);
    database.setTransactionSuccessful();
    database.endTransaction();
  }

  public final synchronized void saveBouquetsAndServices
          (int pid, List bouquets) {
    saveBouquetsAndServicesFor(pid, bouquets, false, false);
  }

  public final void deleteIptvListEntries(Integer listId) {
    database.beginTransactionNonExclusive();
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

  public final ArrayList<FileInfo> loadDownloads(List locations) {
    ArrayList cols = new ArrayList();
    try {
      Cursor cursor = getDownloads(locations);
      try {
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
          FileInfo fileInfo = downloadFromCursor(cursor);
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

  public final synchronized void writeBouquetsAndServices(List bouquets, int pid, boolean append, final boolean sync) {
    ArrayList<ContentValues> pks = new ArrayList<ContentValues>();
    ArrayList<ContentValues> values = new ArrayList<ContentValues>();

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

        if (append) {

          List<Integer> idsToDelete = new ArrayList<Integer>();

          for (Iterator bouquetIterator = bouquets.iterator(); bouquetIterator.hasNext(); ) {
            final Bouquet bouquet = (Bouquet) bouquetIterator.next();

            if (!idsToDelete.contains(Integer.valueOf(bouquet.id)))
              idsToDelete.add(Integer.valueOf(bouquet.id));
          }

          String where = pidWhere + " AND bouquetid IN(" + joinIntegers(idsToDelete, true) + ")";

          // Delete services as well
          String serviceWhere = pidWhere + " AND bqid IN(" + joinIntegers(idsToDelete, false) + ")";

          AppController.log("saveBouquetsAndServicesToDatabase deleting bqs: " + joinIntegers(idsToDelete, false), false, false, false);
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
        db.setTransactionSuccessful();
        db.endTransaction();
      }

      ArrayList<String> checkTitles = new ArrayList<String>();

      if (append) {
        for (Bouquet bouquet2 : (ArrayList<Bouquet>) getBouquets(ProfilePreferences.getInstanceFor(context).getActiveProfileIfOther(),
                false, true))
          checkTitles.add(bouquet2.title.toUpperCase());
      }

      Iterator<Bouquet> titleIterator = bouquets.iterator();
      while (titleIterator.hasNext()) {
        final Bouquet bouquet = (Bouquet) titleIterator.next();

        // Initialize services on demand
        if (!bouquet.servicesInitialized)
          bouquet.loadServices();

        if (!append && checkTitles.contains(bouquet.title.toUpperCase()))
          bouquet.setTitle(makeUniqueName(bouquet.title, checkTitles));
        checkTitles.add(bouquet.title.toUpperCase());
      }

      int bqId = 0;

      if (append)
        bqId = getMaxId("_id", "bouquets") + 1;
      int count = 0;

      final Iterator<Bouquet> bouquets1 = bouquets.iterator();
      while (bouquets1.hasNext()) {
        Bouquet bouquet = (Bouquet) bouquets1.next();
        ContentValues contentValues = new ContentValues();
        int rowId = bqId;
        if (premium && bouquet.id != null)
          rowId = Integer.parseInt(bouquet.id);
        contentValues.put("_id", rowId);
        contentValues.put("pos", bouquet.position);
        contentValues.put("bouquetid", bouquet.id);
        contentValues.put("title", bouquet.title);
        contentValues.put("list_id", bouquet.listId);
        contentValues.put("cat_id", bouquet.catId);
        contentValues.put("bq_type", bouquet.getType());
        if (pid != 0)
          contentValues.put("pid", pid);

        values.add(contentValues);

        int serviceIdx = 0;

        for (Service2 service : (ArrayList<Service2>) bouquet.getServices()) {

          if ((service.serviceRef != null && service.serviceRef.startsWith("1:832:")) ||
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
          if (service.bouquetName != null)
            apID = service.bouquetName.replace("\"", "'");
          contentValues2.put("altserviceref", apID);
          contentValues2.put("epgurl", service.filePath);
          contentValues2.put("svcid", service.subtitle);
          contentValues2.put("piconurl", service.ref);
          contentValues2.put("desc", service.description);
          pks.add(contentValues2);

          // Markers only take a position when shown or in premium mode
          if (EpgEvent2.isMarkerService(service.getServiceRef(), service.serviceName)) {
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

          if (wait >= 100) {
            count += wait;
            wait = 0;

            if (sync) {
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
      AppController.log("saveBouquetsAndServicesToDatabase finished bqs " + values.size() + " svcs " + (count+wait), false, false, false);
    }

  }
}
