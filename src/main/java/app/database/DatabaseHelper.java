package app.database;

import android.content.Context;
import android.database.Cursor;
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
import util.DateUtils;
import dateformat.DateFormatter;

public final class DatabaseHelper extends SQLiteOpenHelper {

    public static final Locale germanLocale = new Locale("de");

    // Version
    private static final int DATABASE_VERSION = 208;
    // Database
    private static final String DATABASE_NAME = "database.db";
    private static final String STR_BIG_QUOTE = "\"";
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
    public static ArrayList cachedList = null;

    public SQLiteDatabase database;
    public HashSet knownNames;
    public ArrayList bouquets = null;
    public final HashMap piconCache = new HashMap();
    public final HashSet pendingPicons = new HashSet();
    public final ArrayList changedEvents = new ArrayList();
    public final Context context;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);

        DateFormatter.create("yyyyMMddHHmmssZ");
        DateFormatter.create("yyyyMMddHHmmss");

        // A null context is only logged, and it is still stored.
        if (context == null)
            AppController.logError("!!!!!!!!!! Context for database is NULL !!!!!!!");

        this.context = context;
    }

    public static EpgEvent2 cursorToEvent(Cursor cursor) {
        EpgEvent2 event = new EpgEvent2();
        event.currentTime = cursor.getString(cursor.getColumnIndexOrThrow("currenttime"));
        event.setTitle(cursor.getString(cursor.getColumnIndexOrThrow("title")));
        event.setDescription(cursor.getString(cursor.getColumnIndexOrThrow("description")));
        event.setDescriptionExtended(cursor.getString(cursor.getColumnIndexOrThrow("description_extended")));
        event.eventId = cursor.getString(cursor.getColumnIndexOrThrow("eventid"));

        EpgEvent2 nextEvent = new EpgEvent2();
        nextEvent.setTitle(cursor.getString(cursor.getColumnIndexOrThrow("nextevent_title")));
        event.nextEvent = nextEvent;
        event.setServiceName(cursor.getString(cursor.getColumnIndexOrThrow("servicename")));
        event.setServiceRef(cursor.getString(cursor.getColumnIndexOrThrow("serviceref")));
        event.bouquet = cursor.getString(cursor.getColumnIndexOrThrow("bouquet"));

        try {

            // A null or empty start throws here, which also skips end and duration, so the event
            // has none of the three.
            event.setStart(parseDate(cursor.getString(cursor.getColumnIndexOrThrow("start"))));

            // A non-null duration takes precedence over end. end is read only when duration is
            // null.
            if (cursor.getString(cursor.getColumnIndexOrThrow("duration")) == null) {

                String end = cursor.getString(cursor.getColumnIndexOrThrow("end"));
                event.setEnd(parseDate(end));
            } else {

                String d = cursor.getString(cursor.getColumnIndexOrThrow("duration"));

                event.setDuration(d);

            }
        } catch (ParseException pe) {
        }

        // pos is optional in the query. When present, it is stored 1-based, so 0 becomes 1.
        int pos_index = cursor.getColumnIndex("pos");

        if (pos_index != -1)
            event.position = (cursor.getInt(pos_index) + 1);

        return event;
    }

    /**
     * Each map value is a list of service strings for one group. It is sorted in place by the
     * preferred codec, which reorders the caller's lists. The first entry is kept, and every other
     * entry that differs from it is returned.
     */
    public static HashSet collectDuplicateServices(HashMap map) {
        HashSet duplicates = new HashSet();
        String preferredCodec = ProfilePreferences.getInstance().getString2("preferCodec", "FHD");
        boolean raw = "RAW".equals(preferredCodec);
        boolean is4k = "4K".equals(preferredCodec);
        boolean hevc = "HEVC".equals(preferredCodec);
        boolean fhd = "FHD".equals(preferredCodec);
        boolean hd = "HD".equals(preferredCodec);
        boolean sd = "SD".equals(preferredCodec);

        for (Iterator iterator = map.entrySet().iterator(); iterator.hasNext(); ) {
            Map.Entry entry = (Map.Entry) iterator.next();
            List items = (List) entry.getValue();
            Collections.sort(items, new StatusHolder(raw, hevc, is4k, fhd, hd, sd));
            int index = 0;

            // every entry after the preferred first one is a duplicate
            for (Iterator iterator1 = items.iterator(); iterator1.hasNext(); index++) {
                String item = (String) iterator1.next();

                // Copies equal to the kept first entry are never reported.
                if (index > 0 && !((String) items.get(0)).equals(item))
                    duplicates.add(item);

            }

        }

        return duplicates;
    }

    public static Locale getLocale() {
        // Defaults to "de" when no language is stored.
        String languageId = ProfilePreferences.getInstance().getString2("language_id", "de");

        return new Locale(languageId);
    }

    /**
     * The result maps each given service that has no non-null picon row in the cursor to its path.
     * The cursor is left after its last row.
     */
    public static HashMap mapMissingPicons(Cursor cur, ArrayList arraylist) {
        HashMap map = new HashMap();
        ArrayList arraylist1 = new ArrayList();
        ArrayList arraylist2 = new ArrayList();
        for (Iterator iterator = arraylist.iterator(); iterator.hasNext(); arraylist2.add(((Service2) iterator.next()).getServiceRef())) {
        }
        int colIndexService = cur.getColumnIndex("serviceid");
        int colIndexPicon = cur.getColumnIndex("picon");
        for (cur.moveToFirst(); !cur.isAfterLast(); cur.moveToNext()) {
            String serviceRef = cur.getString(colIndexService);
            if (arraylist2.contains(serviceRef) && cur.getBlob(colIndexPicon) != null)
                arraylist1.add(serviceRef);
        }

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
     * flag adds a leading " AND " so the result can follow an existing condition, and first
     * selects the pid2 column. pid 0 takes the IS NULL form, and any other value compares with =.
     * For example, (5, true, false) gives " AND pid = 5 ".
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
     * Longer tags go first, so "FHD", "UHD" and "HD+" are removed whole before "HD". Removal
     * matches substrings anywhere in the title, e.g. "Sport 1 HD" becomes "Sport 1".
     */
    public static String stripQualityTags(String title) {
        return title.replace("FHD", "").replace("UHD", "").replace("4K", "").replace("HEVC", "")
                .replace("HD+", "").replace("HD", "").replace("SD", "").replace("RAW", "").replace("HEVC", "").replace("(WEB)", "").replace("(HQ)", "").replace("*", "").replace("+", "")
                .trim();
    }

    /**
     * Null gives "". Text from "FROM BOUQUET" on is cut, and brackets are removed only in that
     * case. Double quotes are always removed. ["Movies"] FROM BOUQUET x gives "Movies " with its
     * trailing space.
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
     * An empty list gives "". The list 1, 2 gives 1,2, or "1","2" when quoted.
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
     * Non-strings, including null, give "". Double quotes are doubled for a double-quoted SQL
     * literal, so a"b becomes a""b.
     */
    public static String escapeQuotes(Object obj) {
        if (!(obj instanceof String))
            return "";

        return ((String) obj).replace("\"", "\"\"");
    }

    /**
     * Each name goes through stripBouquetSuffix, which removes double quotes, so no name can end
     * its quotes early. Names a and b give "a","b", and an empty list gives "".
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

    public static List getDayLabels(int labels) {
        // The list is built only on the first call and then cached. Later calls get the same 20
        // entries whatever day they pass, and a later language change is not reflected.
        if (cachedList == null) {
            cachedList = new ArrayList();
            Calendar calendar = Calendar.getInstance();
            // labels must be a Calendar day-of-week value, from 1 for Sunday to 7 for Saturday.
            // Any other value never matches, and this loop does not end.
            for (; calendar.get(7) != labels; calendar.add(7, 1)) {
            }

            for (labels = 0; labels < 7; labels++) {
                // This takes the first two characters of the day-month format for seven days from
                // the requested day. Thirteen more days in the service formatter's format follow.
                cachedList.add(getDayMonthFormat().format(calendar).substring(0, 2));
                calendar.add(7, 1);
            }

            for (labels = 0; labels < 13; labels++) {
                ArrayList arraylist = cachedList;
                if (serviceFormatter == null)
                    serviceFormatter = DateFormatter.forLocale(getTimePattern(0), getLocale());

                arraylist.add(serviceFormatter.format(calendar));
                calendar.add(7, 1);
            }

        }
        return cachedList;
    }

    /**
     * Like the other getters here, this is built once and kept in a static field, so a time zone
     * or language change after the first call is not seen. All stored dates in this class are
     * parsed with this pattern.
     */
    public static DateFormatter getSqlDateFormat() {
        if (sqlDateFormat == null)
            sqlDateFormat = DateFormatter.forTimeZone(AppController.loadTimeZone(), germanLocale, "yyyy-MM-dd HH:mm:ss");
        return sqlDateFormat;
    }

    public static DateFormatter getSecondarySqlDateFormat() {
        if (secondarySqlDateFormat == null)
            secondarySqlDateFormat = DateFormatter.forTimeZone(AppController.loadTimeZone(), germanLocale, "yyyy-MM-dd HH:mm:ss");
        return secondarySqlDateFormat;
    }

    public static DateFormatter getDateTimeParser() {
        if (dayFormatter == null)
            dayFormatter = DateFormatter.forLocale("yyyy-MM-dd HH:mm:ss", germanLocale);
        return dayFormatter;
    }

    public static DateFormatter getDateFormatter() {
        if (cachedTimeFormat == null)
            cachedTimeFormat = DateFormatter.forLocale("yyyy-MM-dd HH:mm:ss", germanLocale);
        return cachedTimeFormat;
    }

    public static DateFormatter getShortTimeFormat() {
        if (dayNameFormat == null)
            dayNameFormat = DateFormatter.forLocale(getTimePattern(2), getLocale());
        return dayNameFormat;
    }

    /**
     * Any failure is logged and swallowed, so one failing statement does not stop the caller's
     * later ones.
     */
    public static void execSqlQuietly(SQLiteDatabase database, String sql) {
        try {
            database.execSQL(sql);
        } catch (Exception e) {
            AppController.logException("Upgrade: Exception Ignoring alter table: " + sql, e);
        }
    }

    public static DateFormatter getMonthFormat() {
        if (eventFormatter == null)
            eventFormatter = DateFormatter.forLocale(getTimePattern(6), getLocale());
        return eventFormatter;
    }

    public static DateFormatter getCurrentDateFormat() {
        if (dateFormatter == null)
            dateFormatter = DateFormatter.forLocale(getTimePattern(5), getLocale());

        return dateFormatter;
    }

    public static DateFormatter getZonedDateFormat() {
        if (dateOnlyFormatZoned == null) {
            String pattern = getTimePattern(5);
            dateOnlyFormatZoned = DateFormatter.forTimeZone(AppController.loadTimeZone(), getLocale(), pattern);
        }

        return dateOnlyFormatZoned;
    }

    public static DateFormatter getDateFormat4() {
        if (shortDateFormat == null)
            shortDateFormat = DateFormatter.forLocale(getTimePattern(3), getLocale());
        return shortDateFormat;
    }

    public static DateFormatter getDateFormat3() {
        if (dateTimeFormatter2 == null)
            dateTimeFormatter2 = DateFormatter.forLocale(getTimePattern(4), getLocale());
        return dateTimeFormatter2;
    }

    public static DateFormatter getDayMonthFormat() {
        if (dayMonthFormat == null)
            dayMonthFormat = DateFormatter.forLocale(getTimePattern(10), getLocale());

        return dayMonthFormat;
    }

    public static DateFormatter getDateZoneFormat() {
        if (dateFormat == null)
            dateFormat = DateFormatter.forLocale(getTimePattern(1), getLocale());

        return dateFormat;
    }

    public static DateFormatter getDateTimeFormat() {
        if (timeFormat == null)
            timeFormat = DateFormatter.forLocale("HH:mm", germanLocale);

        return timeFormat;
    }

    public static DateFormatter getDateZoneFormatter() {
        if (dateTimeFormatZoned == null) {
            String pattern = getTimePattern(1);
            dateTimeFormatZoned = DateFormatter.forTimeZone(AppController.loadTimeZone(), getLocale(), pattern);
        }

        return dateTimeFormatZoned;
    }

    public static void checkLength(Cursor result) {

        int index = result.getColumnIndexOrThrow("size");
        result.moveToFirst();

        while (!result.isAfterLast()) {

            double size = result.getLong(index);
            result.moveToNext();
        }
    }

    public static ArrayList cursorToTimers(Cursor cursor) {

        ArrayList timers = new ArrayList();

        try {

            cursor.moveToFirst();
            TimerItem timer = null;
            while (!cursor.isAfterLast()) {
                timer = new TimerItem();

                try {

                    // Each of these steps depends on the one before it. If start fails to parse,
                    // end and startprepare are skipped too, and those fields keep their defaults.
                    timer.durationMs = TimerItem.toMinuteMillis(timer.startTime = DateUtils.parse(cursor.getString(cursor.getColumnIndex("start")), getSqlDateFormat().parser.pattern));
                    timer.margin = TimerItem.toMinuteMillis(timer.endTime = DateUtils.parse(cursor.getString(cursor.getColumnIndex("end")), getSqlDateFormat().parser.pattern));
                    timer.createdDate = DateUtils.parse(cursor.getString(cursor.getColumnIndex("startprepare")), getSqlDateFormat().parser.pattern);

                } catch (Exception pe) {
                }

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
                        // Integer division by 60, so "150" gives 2 and "59" gives 0.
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

                        // Unlike most numeric fields here, a bad value is reset to 0 rather than
                        // left at its default.
                        timer.priorityLevel = 0;
                    }

                    String location = cursor.getString(cursor.getColumnIndex("location"));

                    // A literal "None", in any letter case, is stored as an empty location.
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

                    timer.dayNames = EpgEvent2.cleanText(cursor.getString(cursor.getColumnIndex("servicename")));
                    timer.daysSpec = cursor.getString(cursor.getColumnIndex("serviceref"));

                    String alwayszap = cursor.getString(cursor.getColumnIndex("alwayszap"));

                    try {
                        timer.sortOrder = Integer.parseInt(alwayszap);
                    } catch (Exception pe) {

                        timer.sortOrder = 0;
                    }

                    timer.setStatus(cursor.getString(cursor.getColumnIndex("state")));

                    timer.channelName = cursor.getString(cursor.getColumnIndex("tags"));

                    timer.title = EpgEvent2.cleanText(cursor.getString(cursor.getColumnIndex("title")));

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

                    // The timer is added to the list before vpstime is parsed, so a bad vpstime
                    // keeps the timer. Any uncaught failure above this point in the block logs the
                    // row and drops it.
                    timers.add(timer);

                    try {
                        timer.rangeStart = DateUtils.parse(cursor.getString(cursor.getColumnIndex("vpstime")), getSqlDateFormat().parser.pattern);
                    } catch (Exception pe) {

                    }

                } catch (Exception pe) {
                    AppController.logException("Parseexception timer", pe);
                }

                cursor.moveToNext();
            }
        } catch (Exception pe) {

        } finally {
            // The cursor is closed here in every case, so callers must not use it afterwards.
            if (cursor != null)
                cursor.close();
        }

        return timers;
    }

    /**
     * Titles compare case-insensitively, and a null type on either side matches any type. A taken
     * "News" gives "News (2)", then "News (3)", each time numbered from the original title.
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
     * upperNames must hold upper-case names, because the check compares against
     * name.toUpperCase(). Numbering always starts at 2. "Sport" becomes "Sport (2)", and a taken
     * "Sport (5)" also becomes "Sport (2)".
     */
    public static String makeUniqueName(String name, ArrayList upperNames) {
        int i = 2;
        while (upperNames.contains(name.toUpperCase())) {
            // replace an existing "(...)" suffix with the next number
            if (name.contains("(") && name.lastIndexOf("(") > 0) {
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
     * Names are resolved in this order: the name itself if it already maps to this reference, then
     * any name mapped to this reference, then the same two checks by number. A new name is made
     * and stored in refsByName only when all of these miss. numbersByName is only read.
     */
    public static String resolveUniqueName(String name, String reference, Integer number, String type, HashMap refsByName, HashMap numbersByName) {
        if (refsByName.containsKey(name)) {
            String knownRef = (String) refsByName.get(name);
            if (knownRef != null && knownRef.equals(reference))
                return name;
        }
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
        // A clashing name whose type is not TV gets the type appended first. For example, "ZDF"
        // with type "Radio" becomes "ZDF [Radio]", and it is numbered only if that is also taken.
        String uniqueName = makeUniqueName(upperNames.contains(name.toUpperCase()) && type != null && !"TV".equals(type) ? name + " [" + type + "]" : name, upperNames);
        refsByName.put(uniqueName, reference);
        return uniqueName;
    }

    public static String buildRepeatWhere(String repeated) {
        StringBuilder where = new StringBuilder();
        try {
            ArrayList days = new ArrayList();
            if ("weekend".equals(repeated)) {
                // In Calendar day-of-week numbers, 7 is Saturday and 1 is Sunday.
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
                if (day < 5) {
                    day += 2;
                } else if (day == 5) {
                    day = 7;
                } else if (day == 6) {
                    day = 1;
                }
                days.add(Integer.valueOf(day));
            }
            // This scans 30 days from today and adds one LIKE term per matching date. For example,
            // "weekend" gives eight or nine terms joined by OR.
            Calendar calendar = Calendar.getInstance();
            int count = 0;
            for (int i = 0; i < 30; i++) {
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
        // A non-numeric repeat value throws inside the try, so the caller gets an empty string
        // instead of a clause.
        if (where.toString().length() > 0) {
            return "(" + where + ")";
        }
        return "";
    }

    /**
     * Null or empty input throws a ParseException at offset 0, so callers handle a missing date
     * the same way as a malformed one.
     */
    public static Date parseDate(String dateStr) throws ParseException {
        Date date = null;

        if (dateStr != null && dateStr.length() > 0) {
            date = DateUtils.parse(dateStr, getSqlDateFormat().parser.pattern);
        }
        else
            throw new ParseException("Null value", 0);

        return date;
    }
}
