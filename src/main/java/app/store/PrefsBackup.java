/*
 * BackupBase subclass that always reads and writes fileName inside the app's backup directory, so
 * it passes a null source and overrides both stream methods. Its own flags add tables on top of
 * the base ones and count settings as preferences, and header records six section names.
 * importSettings applies the same choices to an arbitrary path by wrapping them in an anonymous
 * BackupBase.
 */
package app.store;

import android.app.Activity;
import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import app.epg2.AppController;

/**
 * The settings backup file in the backup directory (BackupBase's format), with the parts the
 * settings screens, the setup wizard and the web server choose: settings, bouquets, locations,
 * groups, downloads, default services and movies.
 */
public final class PrefsBackup extends BackupBase {

	public final String fileName;
	/**
	 * Each flag adds its tables in tables(); prefsEnabled also brings in the preferences.
	 */
	public boolean prefsEnabled, bouquetsEnabled, locationsEnabled, groupsEnabled, downloadsEnabled, defaultServicesEnabled, moviesEnabled;
	/** Parts of the settings recorded in the file's header. */
	public boolean includePremium, includePortal, includePortalData, includeBackend, includeReceiver, includeExtras;

	public PrefsBackup(String fileName) {
		// The null source is never opened, because both stream methods are overridden.
		super(null);
		this.fileName = fileName;
	}

	/** A new file of that name in the backup directory; null when it cannot be created. */
	public static OutputStream openDownloadsOutput(Context context, String name) {
		try {
			// The directory string is joined directly with the name, so the directory must end
			// with a separator for the file to land inside it.
			return new FileOutputStream(AppController.getInstanceWithContext(context).getBackupDirectory(context) + name);
		} catch (FileNotFoundException e) {
			AppController.logException("Backup file", e);
			// Callers get null instead of an exception when the file cannot be created.
			return null;
		}
	}

	public void setPrefsEnabled(boolean enabled) { prefsEnabled = enabled; }
	/**
	 * Sets the same field as setPrefsEnabled.
	 */
	public void setIncludeSettings(boolean enabled) { prefsEnabled = enabled; }
	public void setBouquetsEnabled(boolean enabled) { bouquetsEnabled = enabled; }
	public void setLocationsEnabled(boolean enabled) { locationsEnabled = enabled; }
	/**
	 * Sets the same field as setLocationsEnabled.
	 */
	public void setIncludeLocations(boolean enabled) { locationsEnabled = enabled; }
	public void setIncludeGroups(boolean enabled) { groupsEnabled = enabled; }
	public void setDownloadsEnabled(boolean enabled) { downloadsEnabled = enabled; }
	public void setIncludeDownloads(boolean enabled) { downloadsEnabled = enabled; }
	/**
	 * The or-assignment can only switch downloads on: false leaves an earlier true in place.
	 */
	public void setIncludeDownloadEntries(boolean enabled) { downloadsEnabled |= enabled; }
	public void setDefaultServicesEnabled(boolean enabled) { defaultServicesEnabled = enabled; }
	public void setIncludeDefaultServices(boolean enabled) { defaultServicesEnabled = enabled; }
	public void setMoviesEnabled(boolean enabled) { moviesEnabled = enabled; }
	public void setIncludeExtras(boolean enabled) { includeExtras = enabled; }

	@Override
	protected boolean includesPreferences() {
		// True when settings are chosen here or when the base's settings or profiles flag is set.
		return prefsEnabled || super.includesPreferences();
	}

	@Override
	protected List<String> tables() {
		List<String> tables = super.tables();
		// Bouquets can also come from the base's includeBouquets, which lists bouquets and
		// services twice. Export then writes the same key again, and import refills the table
		// twice with the same result.
		if (bouquetsEnabled) { tables.add("bouquets"); tables.add("services"); }
		if (locationsEnabled) tables.add("locations");
		if (groupsEnabled) { tables.add("iptv_list"); tables.add("iptv_groups"); tables.add("iptv_channels"); }
		if (downloadsEnabled) tables.add("downloads");
		if (defaultServicesEnabled) tables.add("default_services");
		if (moviesEnabled) tables.add("movies");
		return tables;
	}

	@Override
	protected JSONObject header() throws Exception {
		// Always six items in a fixed order: the section name when its flag is on, otherwise an
		// empty entry.
		return new JSONObject().put("sections", new JSONArray().put(includePremium ? "premium" : "").put(includePortal ? "portal" : "").put(includePortalData ? "portal_data" : "").put(includeBackend ? "backend" : "").put(includeReceiver ? "receiver" : "").put(includeExtras ? "extras" : ""));
	}

	@Override
	protected OutputStream openOutput(Context context) throws IOException {
		OutputStream out = openDownloadsOutput(context, fileName);
		// Turning null into IOException lets exportBackup's catch log it and return false.
		if (out == null) {
			throw new IOException("Backup file not writable: " + fileName);
		}
		return out;
	}

	@Override
	protected InputStream openInput(Context context) throws IOException {
		// A missing file throws FileNotFoundException, which importBackup catches and reports as
		// false.
		return new java.io.FileInputStream(AppController.getInstanceWithContext(context).getBackupDirectory(context) + fileName);
	}

	/**
	 * Thin entry points over the base export and import, under the names their callers use.
	 */
	public boolean exportPreferences(Activity activity) {
		return exportBackup(activity);
	}

	public boolean exportSettings(Context context) {
		return exportBackup(context);
	}

	public boolean restorePreferences(Activity activity) {
		return importBackup(activity);
	}

	/** Restores from an uploaded file instead of the backup directory's. */
	public boolean importSettings(Context context, String path) {
		// The anonymous class reads this instance's choices at call time, so flags set on this
		// PrefsBackup apply to the uploaded file. Its header is not read on import.
		return new BackupBase(path) {
			@Override
			protected boolean includesPreferences() {
				return PrefsBackup.this.includesPreferences();
			}

			@Override
			protected List<String> tables() {
				return PrefsBackup.this.tables();
			}
		}.importBackup(context);
	}
}
