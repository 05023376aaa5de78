/*
 * Turns rows of a database Cursor into model objects for Leanback rows, with the constructor's
 * mode choosing the shape: FileInfo for downloads, HbbtvEntry for HbbTV entries, and EpgEvent2 for
 * anything else. Each bind first looks up column indexes by name and stores them in static fields,
 * then reads the current row through those indexes. The index fields are static and shared by
 * every instance and by the static helpers, so each read path rebinds the columns for its own
 * cursor on every call before reading.
 */
package app.locations;

import android.database.Cursor;
import android.graphics.BitmapFactory;

import androidx.leanback.database.CursorMapper;

import app.database.DatabaseHelper;
import app.model2.EpgEvent2;
import app.model2.FileInfo;
import app.model2.HbbtvEntry;
import app.ui.ProfilePreferences;
import app.util.DateUtils;

import java.io.ByteArrayInputStream;
import java.text.ParseException;
import java.util.Date;

public final class DataCursorMapper extends CursorMapper
{
    // 0: downloads, 1: HbbTV entries, otherwise recordings
    public final int mode;

    public DataCursorMapper(int i)
    {
        this.mode = i;
    }

    @Override
    public void bindColumns(Cursor cursor)
    {
        // CursorMapper calls this when the cursor changes; it resolves only the index set for this
        // mode, and getColumnIndexOrThrow throws IllegalArgumentException if a named column is
        // missing.
        switch (mode) {
            case 0:
                bindDownloadColumns(cursor);
                return;
            case 1:
                bindHbbtvColumns(cursor);
                return;
            default:
                bindEpgColumns(cursor);
                return;
        }
    }

    @Override
    public Object bind(Cursor cursor)
    {
        switch (mode)
        {
            case 0:
            {
                // Columns are rebound on every row, not only on cursor change, because another
                // mapper may have overwritten the shared static indexes in between.
                bindDownloadColumns(cursor);
                FileInfo fileInfo = new FileInfo();
                // An empty or unparsable timestamp leaves created unset instead of failing the
                // whole row.
                try {
                    fileInfo.created = parseDate(cursor.getString(idxDlTimestamp));
                } catch (ParseException e) {
                }
                fileInfo.title = cursor.getString(idxDlTitle);
                fileInfo.extension = cursor.getString(idxDlServiceRef);
                fileInfo.mimeType = cursor.getString(idxDlServiceName);
                fileInfo.bitrate = cursor.getInt(idxDlProgress);
                fileInfo.sizeMb = cursor.getInt(idxDlSize);
                fileInfo.id = cursor.getString(idxDlUid);
                fileInfo.priority = cursor.getInt(idxDlStatus);
                fileInfo.name = cursor.getString(idxDlStatusText);
                fileInfo.bitrate = cursor.getInt(idxDlProgress);
                fileInfo.path = cursor.getString(idxDlLocation);
                return fileInfo;
            }
            case 1:
                bindHbbtvColumns(cursor);
                Integer idx = cursor.getInt(idxHbbtvId);
                // The hbbtv_id value is passed in two argument positions; html and exp become true
                // only when the column holds exactly 1, so 0 or 2 both give false.
                return new HbbtvEntry(idx, cursor.getString(idxHbbtvTitle), cursor.getString(idxHbbtvUrl),  idx, cursor.getString(idxHbbtvPicon), null,  true, cursor.getInt(idxHbbtvHtml) == 1, cursor.getInt(idxHbbtvExp) == 1);
            default:
                return mapEpgEvent(cursor);
        }
    }

    /**
     * Static so other callers can map a recording row without a mapper instance; it rebinds the
     * EPG columns itself before reading.
     */
    public static EpgEvent2 mapEpgEvent(Cursor cursor) {
        bindEpgColumns(cursor);

        EpgEvent2 event = new EpgEvent2();
        boolean timeParsed = true;

        // Start and end share one try block, so if start parses but end fails, start stays set
        // while timeParsed turns false and the length fallback below still runs.
        try {
            event.setStart(parseDate(cursor.getString(idxStart)));
            Date eventEnd = parseDate(cursor.getString(idxEnd));
            event.setEnd(eventEnd);
        }
        catch (ParseException e) {
            timeParsed = false;
        }
        event.setTitle(cursor.getString(idxTitle));
        event.setDescription(cursor.getString(idxDescription));
        event.setDescriptionExtended(cursor.getString(idxDescriptionExt));
        event.setServiceName(cursor.getString(idxServiceName));
        event.setServiceRef(cursor.getString(idxServiceRef));
        event.nextEvent = null;

        // Without start and end, the times are derived from the length
        if (!timeParsed)
        {
            event.length = cursor.getInt(idxLength);
            event.updateTimes();
        }

        event.setLocation(cursor.getString(idxEpgLocation));
        String epgServiceFile = cursor.getString(idxServiceRefFile);
        String srcFile = cursor.getString(idxFile);
        event.file = srcFile;
        // A null or empty servicereffile falls back to the file column: servicereffile "" and file
        // "a.ts" give serviceRefFile "a.ts".
        if (epgServiceFile == null || epgServiceFile.length() <= 0) {
            event.serviceRefFile = srcFile;
        } else {
            event.serviceRefFile = epgServiceFile;
        }
        // Integer division by 1048576 truncates the byte count to whole mebibytes, so 5,000,000
        // bytes gives 4.
        event.size = cursor.getLong(idxSize) / (1024 * 1024);
        event.tags = cursor.getString(idxTags);

        // Covers are decoded only when the show_cover_tv preference is on; any exception from the
        // preference lookup or the decoding is swallowed, so the event is still returned, only
        // without a cover.
        try {
            boolean showCovers = ProfilePreferences.getInstance().getBoolean2("show_cover_tv", false);
            if (showCovers) {
                byte[] data = cursor.getBlob(idxCover);
                if (data != null && data.length > 0) {
                    event.cover = BitmapFactory.decodeStream(new ByteArrayInputStream(data));
                }
            }
        } catch (Exception e) {
        }

        Integer seenValue = cursor.getInt(idxSeen);
        if (seenValue != null) {
            event.setSeen(seenValue);
        }

        Float seenPercent = cursor.getFloat(idxSeenPercent);
        if (seenPercent != null) {
            event.setSeenPercent(seenPercent);
        }

        return event;
    }

    /**
     * Every EPG column is required and an absent one throws; a recordings cursor must also carry a
     * time column, even though its index is not stored.
     */
    public static void bindEpgColumns(Cursor cursor) {
        idxTitle = cursor.getColumnIndexOrThrow("title");
        idxServiceRef = cursor.getColumnIndexOrThrow("serviceref");
        idxServiceName = cursor.getColumnIndexOrThrow("servicename");
        idxDescription = cursor.getColumnIndexOrThrow("description");
        idxDescriptionExt =cursor.getColumnIndexOrThrow("descriptionext");
        idxFile = cursor.getColumnIndexOrThrow("file");
        idxSize = cursor.getColumnIndexOrThrow("size");
        idxServiceRefFile = cursor.getColumnIndexOrThrow("servicereffile");
        idxLength = cursor.getColumnIndexOrThrow("length");
        idxEpgLocation = cursor.getColumnIndexOrThrow("location");
        cursor.getColumnIndexOrThrow("time");
        idxStart = cursor.getColumnIndexOrThrow("start");
        idxEnd = cursor.getColumnIndexOrThrow("end");
        idxSeen = cursor.getColumnIndexOrThrow("seen");
        idxSeenPercent = cursor.getColumnIndexOrThrow("seenpercent");
        idxCover = cursor.getColumnIndexOrThrow("cover");
        idxTags = cursor.getColumnIndexOrThrow("tags");
    }

    /**
     * HbbTV rows use the same title column name as the other modes, but the index is stored in its
     * own field.
     */
    public static void bindHbbtvColumns(Cursor cursor) {
        idxHbbtvId = cursor.getColumnIndexOrThrow("hbbtv_id");
        idxHbbtvTitle = cursor.getColumnIndexOrThrow("title");
        idxHbbtvUrl = cursor.getColumnIndexOrThrow("url");
        idxHbbtvPicon = cursor.getColumnIndexOrThrow("picon");
        idxHbbtvHtml = cursor.getColumnIndexOrThrow("html");
        idxHbbtvExp = cursor.getColumnIndexOrThrow("exp");
    }

    /**
     * Null and empty strings raise a ParseException at offset 0, so callers handle missing and
     * malformed dates in one catch; other strings are parsed with the pattern of the database's
     * SQL date format.
     */
    public static Date parseDate(String str) throws ParseException
    {
        if (str == null || str.length() <= 0)
            throw new ParseException("Null value", 0);
        return DateUtils.parseDate(str, DatabaseHelper.getSqlDateFormat().pattern);
    }

    /**
     * bind copies serviceref and servicename into the FileInfo fields extension and mimeType.
     */
    public static void bindDownloadColumns(Cursor cursor) {
        idxDlTimestamp =  cursor.getColumnIndexOrThrow("timestamp");
        idxDlUid =  cursor.getColumnIndexOrThrow("uid");
        idxDlStatus = cursor.getColumnIndexOrThrow("status");
        idxDlStatusText = cursor.getColumnIndexOrThrow("statustext");
        idxDlTitle =  cursor.getColumnIndexOrThrow("title");
        idxDlProgress = cursor.getColumnIndexOrThrow("progress");
        idxDlServiceRef = cursor.getColumnIndexOrThrow("serviceref");
        idxDlServiceName = cursor.getColumnIndexOrThrow("servicename");
        idxDlSize =  cursor.getColumnIndexOrThrow("size");
        idxDlLocation =  cursor.getColumnIndexOrThrow("location");
    }

    /**
     * Column indexes shared by all instances and by the static mappers; they are valid only for
     * the cursor whose columns were bound most recently.
     */
    public static int idxCover;
    public static int idxDescription;
    public static int idxDescriptionExt;
    public static int idxDlLocation;
    public static int idxDlProgress;
    public static int idxDlServiceName;
    public static int idxDlServiceRef;
    public static int idxDlSize;
    public static int idxDlStatus;
    public static int idxDlStatusText;
    public static int idxDlTimestamp;
    public static int idxDlTitle;
    public static int idxDlUid;
    public static int idxEnd;
    public static int idxEpgLocation;
    public static int idxFile;
    public static int idxHbbtvExp;
    public static int idxHbbtvHtml;
    public static int idxHbbtvId;
    public static int idxHbbtvPicon;
    public static int idxHbbtvTitle;
    public static int idxHbbtvUrl;
    public static int idxLength;
    public static int idxSeen;
    public static int idxSeenPercent;
    public static int idxServiceName;
    public static int idxServiceRef;
    public static int idxServiceRefFile;
    public static int idxSize;
    public static int idxStart;
    public static int idxTags;
    public static int idxTitle;
}
