/*
 * Maps a now/next EPG cursor row into an EpgEvent2 for the current programme. A second EpgEvent2
 * is attached as nextEvent; it carries only the next title and, when the end column is set, a
 * start equal to the current end. bindColumns and mapNowNext both resolve column indexes into
 * static fields shared by all instances before any read. The bouquet passed to the constructor
 * fills in rows whose bouquet column is empty.
 */
package app.locations;

import android.database.Cursor;

import androidx.leanback.database.CursorMapper;

import app.database.DatabaseHelper;
import app.model2.EpgEvent2;
import app.util.DateUtils;

import java.text.ParseException;

public final class EpgNowNextMapper extends CursorMapper
{
    /**
     * Used when a row's bouquet column is null or empty.
     */
    public final String fallbackBouquet;

    public static int idxBouquet;
    public static int idxCurrentTime;
    public static int idxDescription;
    public static int idxDescriptionExt;
    public static int idxDuration;
    public static int idxEnd;
    public static int idxEventId;
    public static int idxNextTitle;
    public static int idxServiceName;
    public static int idxServiceRef;
    public static int idxStart;
    public static int idxTitle;
    public static int idxPos;

    public EpgNowNextMapper(String str)
    {
        fallbackBouquet = str;
    }

    @Override
    public void bindColumns(Cursor cursor) {
        bindNowNextColumns(cursor);
    }

    /**
     * Every column except pos is required and throws if absent; pos uses getColumnIndex, which
     * returns -1 when the column is missing, and mapNowNext checks for that.
     */
    public static void bindNowNextColumns(Cursor cursor) {
        idxCurrentTime = cursor.getColumnIndexOrThrow("currenttime");
        idxTitle = cursor.getColumnIndexOrThrow("title");
        idxDescription = cursor.getColumnIndexOrThrow("description");
        idxDescriptionExt = cursor.getColumnIndexOrThrow("description_extended");
        idxEventId = cursor.getColumnIndexOrThrow("eventid");
        idxNextTitle = cursor.getColumnIndexOrThrow("nextevent_title");
        idxServiceName = cursor.getColumnIndexOrThrow("servicename");
        idxServiceRef = cursor.getColumnIndexOrThrow("serviceref");
        idxStart = cursor.getColumnIndexOrThrow("start");
        idxEnd = cursor.getColumnIndexOrThrow("end");
        idxDuration = cursor.getColumnIndexOrThrow("duration");
        idxBouquet = cursor.getColumnIndexOrThrow("bouquet");
        idxPos = cursor.getColumnIndex("pos");
    }

    @Override
    public Object bind(Cursor cursor)
    {
        return mapNowNext(cursor, fallbackBouquet);
    }

    /**
     * Static so callers can map a row without an instance; it rebinds the columns on each call
     * because the index fields are shared.
     */
    public static EpgEvent2 mapNowNext(Cursor cursor, String fallbackBouquet) {
        bindNowNextColumns(cursor);

        EpgEvent2 current = new EpgEvent2();
        current.currentTime = cursor.getString(idxCurrentTime);
        current.setTitle(cursor.getString(idxTitle));
        current.setDescription(cursor.getString(idxDescription));
        current.setDescriptionExtended(cursor.getString(idxDescriptionExt));
        current.eventId = cursor.getString(idxEventId);

        // The next event starts when the current one ends
        EpgEvent2 next = new EpgEvent2();
        next.setTitle(cursor.getString(idxNextTitle));
        // A null end leaves the next event's start unset, and an unparsable end is ignored the
        // same way.
        try {
            String endValue = cursor.getString(idxEnd);
            if (endValue != null) {
                next.setStart(DatabaseHelper.getSqlDateFormat().parse(endValue));
            }
        } catch (ParseException ignored) {
        }
        current.nextEvent = next;

        current.setServiceName(cursor.getString(idxServiceName));
        current.setServiceRef(cursor.getString(idxServiceRef));
        // A null or empty start is routed into the same catch as a parse failure, leaving the
        // current start unset.
        try {
            String startValue = cursor.getString(idxStart);
            if (startValue != null && startValue.length() > 0) {
                current.setStart(DateUtils.parseDate(startValue, DatabaseHelper.getSqlDateFormat().pattern));
            } else {
                throw new ParseException("Null value", 0);
            }
        } catch (ParseException ignored) {
        }
        // Duration is passed on as the raw string from the cursor.
        current.setDuration(cursor.getString(idxDuration));

        String bouquetValue = cursor.getString(idxBouquet);
        current.bouquet = (bouquetValue == null || bouquetValue.length() == 0) ? fallbackBouquet : bouquetValue;

        // pos is zero-based in the cursor and stored one-based, so pos 0 gives position 1; without
        // the column, position keeps its default.
        if (idxPos >= 0) {
            current.position = cursor.getInt(idxPos) + 1;
        }

        return current;
    }
}
