package app.store;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.Map;

import app.epg2.AppController;

/**
 * Backup of the app's settings as one JSON file in the backup directory: the preferences and,
 * per enabled part, the rows of the tables that hold it (bouquets, locations, groups, downloads,
 * default services, movies). Restoring replaces those preferences and tables.
 */
public final class PrefsBackup {

	public final String fileName;
	public boolean prefsEnabled, bouquetsEnabled, locationsEnabled, groupsEnabled, downloadsEnabled, defaultServicesEnabled, moviesEnabled;
	/** Parts of the settings recorded in the file's header. */
	public boolean includeSettings, includePremium, includePortal, includePortalData, includeBackend, includeReceiver, includeExtras;

	public PrefsBackup(String fileName) {
		this.fileName = fileName;
	}

	public static OutputStream openDownloadsOutput(Context context, String name) throws FileNotFoundException {
		return new FileOutputStream(AppController.getInstanceWithContext(context).getBackupDirectory(context) + name);
	}

	public void setPrefsEnabled(boolean enabled) { prefsEnabled = enabled; }
	public void setIncludeSettings(boolean enabled) { prefsEnabled = enabled; }
	public void setBouquetsEnabled(boolean enabled) { bouquetsEnabled = enabled; }
	public void setLocationsEnabled(boolean enabled) { locationsEnabled = enabled; }
	public void setIncludeLocations(boolean enabled) { locationsEnabled = enabled; }
	public void setIncludeGroups(boolean enabled) { groupsEnabled = enabled; }
	public void setDownloadsEnabled(boolean enabled) { downloadsEnabled = enabled; }
	public void setIncludeDownloads(boolean enabled) { downloadsEnabled = enabled; }
	public void setIncludeDownloadEntries(boolean enabled) { downloadsEnabled |= enabled; }
	public void setDefaultServicesEnabled(boolean enabled) { defaultServicesEnabled = enabled; }
	public void setIncludeDefaultServices(boolean enabled) { defaultServicesEnabled = enabled; }
	public void setMoviesEnabled(boolean enabled) { moviesEnabled = enabled; }
	public void setIncludeExtras(boolean enabled) { includeExtras = enabled; }

	private String[] tables() {
		StringBuilder names = new StringBuilder();
		if (bouquetsEnabled) names.append("bouquets,services,");
		if (locationsEnabled) names.append("locations,");
		if (groupsEnabled) names.append("iptv_list,iptv_groups,iptv_channels,");
		if (downloadsEnabled) names.append("downloads,");
		if (defaultServicesEnabled) names.append("default_services,");
		if (moviesEnabled) names.append("movies,");
		return names.length() == 0 ? new String[0] : names.toString().split(",");
	}

	public boolean exportPreferences(Activity activity) {
		prefsEnabled |= includeSettings;
		return exportSettings(activity);
	}

	/** Writes the enabled parts to the backup file; false when it cannot be written. */
	public boolean exportSettings(Context context) {
		try {
			JSONObject backup = new JSONObject();
			backup.put("sections", new JSONArray().put(includePremium ? "premium" : "").put(includePortal ? "portal" : "").put(includePortalData ? "portal_data" : "").put(includeBackend ? "backend" : "").put(includeReceiver ? "receiver" : "").put(includeExtras ? "extras" : ""));
			if (prefsEnabled) {
				JSONObject prefs = new JSONObject();
				for (Map.Entry<String, ?> entry : PreferenceManager.getDefaultSharedPreferences(context).getAll().entrySet()) {
					prefs.put(entry.getKey(), new JSONArray().put(entry.getValue().getClass().getSimpleName()).put(String.valueOf(entry.getValue())));
				}
				backup.put("prefs", prefs);
			}
			SQLiteDatabase db = AppController.getInstanceWithContext(context).database.database;
			JSONObject tables = new JSONObject();
			for (String table : tables()) {
				JSONArray rows = new JSONArray();
				try (Cursor cursor = db.query(table, null, null, null, null, null, null)) {
					while (cursor.moveToNext()) {
						JSONObject row = new JSONObject();
						for (int i = 0; i < cursor.getColumnCount(); i++) {
							row.put(cursor.getColumnName(i), cursor.isNull(i) ? JSONObject.NULL : cursor.getString(i));
						}
						rows.put(row);
					}
				}
				tables.put(table, rows);
			}
			backup.put("tables", tables);
			try (OutputStream out = openDownloadsOutput(context, fileName)) {
				out.write(backup.toString().getBytes(StandardCharsets.UTF_8));
			}
			return true;
		} catch (Exception e) {
			AppController.logException("Export settings", e);
			return false;
		}
	}

	public boolean restorePreferences(Activity activity) {
		return importSettings(activity, AppController.getInstanceWithContext(activity).getBackupDirectory(activity) + fileName);
	}

	/** Restores the enabled parts from a backup file; false when it is missing or unreadable. */
	public boolean importSettings(Context context, String path) {
		try {
			byte[] data;
			try (FileInputStream in = new FileInputStream(new File(path))) {
				data = new byte[(int) in.getChannel().size()];
				int read = 0;
				while (read < data.length) {
					read += in.read(data, read, data.length - read);
				}
			}
			JSONObject backup = new JSONObject(new String(data, StandardCharsets.UTF_8));
			if (prefsEnabled && backup.has("prefs")) {
				JSONObject prefs = backup.getJSONObject("prefs");
				SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
				for (Iterator<String> keys = prefs.keys(); keys.hasNext(); ) {
					String key = keys.next();
					String type = prefs.getJSONArray(key).getString(0);
					String value = prefs.getJSONArray(key).getString(1);
					if ("Boolean".equals(type)) editor.putBoolean(key, Boolean.parseBoolean(value));
					else if ("Integer".equals(type)) editor.putInt(key, Integer.parseInt(value));
					else if ("Long".equals(type)) editor.putLong(key, Long.parseLong(value));
					else if ("Float".equals(type)) editor.putFloat(key, Float.parseFloat(value));
					else editor.putString(key, value);
				}
				editor.commit();
			}
			JSONObject tables = backup.optJSONObject("tables");
			SQLiteDatabase db = AppController.getInstanceWithContext(context).database.database;
			for (String table : tables()) {
				if (tables == null || !tables.has(table)) {
					continue;
				}
				JSONArray rows = tables.getJSONArray(table);
				db.delete(table, null, null);
				for (int i = 0; i < rows.length(); i++) {
					JSONObject row = rows.getJSONObject(i);
					ContentValues values = new ContentValues();
					for (Iterator<String> columns = row.keys(); columns.hasNext(); ) {
						String column = columns.next();
						values.put(column, row.isNull(column) ? null : row.getString(column));
					}
					db.insert(table, null, values);
				}
			}
			return true;
		} catch (Exception e) {
			AppController.logException("Import settings", e);
			return false;
		}
	}
}
