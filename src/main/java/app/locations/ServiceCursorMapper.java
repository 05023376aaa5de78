/*
 * Builds an EpgEvent2 from the cursor's current row, using the title as both title and service
 * name, an empty description, and the serviceref and bouquet columns. Column indexes are looked up
 * again on every call and kept in static fields shared by all callers; getColumnIndexOrThrow
 * throws IllegalArgumentException when a column is missing.
 */
package app.locations;

import android.database.Cursor;

import androidx.leanback.database.CursorMapper;

import app.model2.EpgEvent2;

public abstract class ServiceCursorMapper extends
        CursorMapper {

    public static int titleColumn;
    public static int serviceRefColumn;
    public static int bouquetColumn;

    public static EpgEvent2 toServiceItem(Cursor cursor) {
        titleColumn = cursor.getColumnIndexOrThrow("title");
        serviceRefColumn = cursor.getColumnIndexOrThrow("serviceref");
        bouquetColumn = cursor.getColumnIndexOrThrow("bouquet");

        EpgEvent2 item = new EpgEvent2();
        item.setTitle(cursor.getString(titleColumn));
        item.setDescription("");
        item.setServiceName(cursor.getString(titleColumn));
        item.setServiceRef(cursor.getString(serviceRefColumn));
        item.bouquet = cursor.getString(bouquetColumn);

        return item;
    }
}
