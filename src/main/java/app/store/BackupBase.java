/*
 * Builds one JSON object with an optional prefs block, mapping each key to a type tag and a value,
 * and a tables block, mapping each table name to an array of row objects. It writes that object to
 * backupSource, which must be a Uri or a String path. Import reads the same shape back, rebuilds
 * typed preferences and replaces whole tables. Subclasses change what is included by overriding
 * includesPreferences, tables, header, openOutput and openInput; export and import both call
 * these, so the two sides match when the flags are set the same way.
 */
package app.store;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.preference.PreferenceManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.epg2.AppController;

/**
 * Backup of the app's data as one JSON file: the preferences and, per chosen part, the rows of
 * the tables that hold it. The file is a document the user picked (a content Uri) or a path.
 * Restoring replaces those preferences and tables.
 *
 * The static decoders stand for the app's hidden strings (scripts and texts kept encrypted in the
 * code); decoding them is not provided, and both answer an empty string.
 */
public class BackupBase {

	public static String decode(String hidden) {
		return "";
	}

	public static String decodeString(String hidden) {
		return "";
	}

	public final Object backupSource;
	/**
	 * All flags are false by default; includeSettings has no setter in this class and is set
	 * directly.
	 */
	public boolean includeSettings, includeProfiles, includeTimers, includeBouquets;

	public BackupBase(Object backupSource) {
		this.backupSource = backupSource;
	}

	public void setIncludeProfiles(boolean enabled) { includeProfiles = enabled; }
	public void setIncludeTimers(boolean enabled) { includeTimers = enabled; }
	public void setIncludeBouquets(boolean enabled) { includeBouquets = enabled; }

	/**
	 * Preferences are one block: either flag brings in all default shared preferences, not a
	 * subset of them.
	 */
	protected boolean includesPreferences() {
		return includeSettings || includeProfiles;
	}

	/**
	 * The order follows the flags: bouquets plus timers gives bouquets, services, timer,
	 * autotimer. Subclasses append to this list, so a name can appear twice.
	 */
	protected List<String> tables() {
		List<String> tables = new ArrayList<>();
		if (includeBouquets) { tables.add("bouquets"); tables.add("services"); }
		if (includeTimers) { tables.add("timer"); tables.add("autotimer"); }
		return tables;
	}

	/**
	 * The starting object that export adds prefs and tables to; it is empty here.
	 */
	protected JSONObject header() throws Exception {
		return new JSONObject();
	}

	protected OutputStream openOutput(Context context) throws IOException {
		// Any other source type fails the cast. Both export and import catch that and report
		// false.
		return backupSource instanceof Uri ? context.getContentResolver().openOutputStream((Uri) backupSource) : new FileOutputStream((String) backupSource);
	}

	protected InputStream openInput(Context context) throws IOException {
		return backupSource instanceof Uri ? context.getContentResolver().openInputStream((Uri) backupSource) : new FileInputStream((String) backupSource);
	}

	/** Writes the chosen parts; false when the file cannot be written. */
	public boolean exportBackup(Context context) {
		try {
			JSONObject backup = header();
			if (includesPreferences()) {
				JSONObject prefs = new JSONObject();
				for (Map.Entry<String, ?> entry : PreferenceManager.getDefaultSharedPreferences(context).getAll().entrySet()) {
					// A set of strings keeps its items; every other value is written as its text.
					Object value = entry.getValue();
					// Each entry becomes a two-item array of type tag and value: an int 5 becomes
					// ["Integer","5"], and a string set becomes ["Set",[...]]. Import switches on
					// that tag.
					prefs.put(entry.getKey(), value instanceof Set ? new JSONArray().put("Set").put(new JSONArray((Set<?>) value))
							: new JSONArray().put(value.getClass().getSimpleName()).put(String.valueOf(value)));
				}
				backup.put("prefs", prefs);
			}
			// The tables object is always written, even when empty.
			SQLiteDatabase db = AppController.getInstanceWithContext(context).database.database;
			JSONObject tables = new JSONObject();
			for (String table : tables()) {
				JSONArray rows = new JSONArray();
				// A query with all nulls reads every row and column. The try-with-resources block
				// closes the cursor even when building the JSON fails.
				try (Cursor cursor = db.query(table, null, null, null, null, null, null)) {
					while (cursor.moveToNext()) {
						JSONObject row = new JSONObject();
						for (int i = 0; i < cursor.getColumnCount(); i++) {
							// Every column is stored as text or JSON null; an integer 42 becomes
							// "42".
							row.put(cursor.getColumnName(i), cursor.isNull(i) ? JSONObject.NULL : cursor.getString(i));
						}
						rows.put(row);
					}
				}
				tables.put(table, rows);
			}
			backup.put("tables", tables);
			// The whole document is built in memory before the target is opened, so a failure
			// earlier leaves the target untouched.
			try (OutputStream out = openOutput(context)) {
				out.write(backup.toString().getBytes(StandardCharsets.UTF_8));
			}
			return true;
		} catch (Exception e) {
			// Any failure, opening or writing included, is logged and turned into false.
			AppController.logException("Export backup", e);
			return false;
		}
	}

	/** Restores the chosen parts; false when the file is missing or unreadable. */
	public boolean importBackup(Context context) {
		try {
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			try (InputStream in = openInput(context)) {
				byte[] buffer = new byte[8192];
				// Reads until read returns -1 or 0. The chunks collect in memory so the whole file
				// is parsed at once.
				for (int read; (read = in.read(buffer)) > 0; ) {
					data.write(buffer, 0, read);
				}
			}
			JSONObject backup = new JSONObject(new String(data.toByteArray(), StandardCharsets.UTF_8));
			// Preferences are restored only when this backup asks for them and the file has them.
			if (includesPreferences() && backup.has("prefs")) {
				JSONObject prefs = backup.getJSONObject("prefs");
				SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
				for (Iterator<String> keys = prefs.keys(); keys.hasNext(); ) {
					String key = keys.next();
					String type = prefs.getJSONArray(key).getString(0);
					// For a set entry this yields the array's text, which goes unused because sets
					// re-read index 1 as an array.
					String value = prefs.getJSONArray(key).getString(1);
					// The tags match getSimpleName from export: ["Long","123"] goes through
					// putLong, and any other tag, String included, is stored as text.
					if ("Set".equals(type)) {
						JSONArray saved = prefs.getJSONArray(key).getJSONArray(1);
						Set<String> items = new HashSet<>();
						for (int i = 0; i < saved.length(); i++) items.add(saved.getString(i));
						editor.putStringSet(key, items);
					}
					else if ("Boolean".equals(type)) editor.putBoolean(key, Boolean.parseBoolean(value));
					else if ("Integer".equals(type)) editor.putInt(key, Integer.parseInt(value));
					else if ("Long".equals(type)) editor.putLong(key, Long.parseLong(value));
					else if ("Float".equals(type)) editor.putFloat(key, Float.parseFloat(value));
					else editor.putString(key, value);
				}
				// commit writes synchronously, so the restored values are in place when this
				// returns. Keys not in the file are kept, not removed.
				editor.commit();
			}
			// optJSONObject gives null when the file has no tables block, and then every table is
			// skipped.
			JSONObject tables = backup.optJSONObject("tables");
			SQLiteDatabase db = AppController.getInstanceWithContext(context).database.database;
			for (String table : tables()) {
				// Only tables that are both chosen now and present in the file are touched; a
				// chosen table missing from the file keeps its rows.
				if (tables == null || !tables.has(table)) {
					continue;
				}
				JSONArray rows = tables.getJSONArray(table);
				// Existing rows are removed first, so the table ends with exactly the file's rows.
				// A table listed twice is cleared and refilled twice, with the same end state.
				db.delete(table, null, null);
				for (int i = 0; i < rows.length(); i++) {
					JSONObject row = rows.getJSONObject(i);
					ContentValues values = new ContentValues();
					for (Iterator<String> columns = row.keys(); columns.hasNext(); ) {
						String column = columns.next();
						// Values go back as text or null. insert returns -1 for a row it cannot
						// store, and the loop moves on to the next row.
						values.put(column, row.isNull(column) ? null : row.getString(column));
					}
					db.insert(table, null, values);
				}
			}
			return true;
		} catch (Exception e) {
			AppController.logException("Import backup", e);
			return false;
		}
	}
}
