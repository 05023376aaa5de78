package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Date;

import app.ui.ProfilePreferences;

import app.epg2.AppController;
import app.format.DateFormatter;
import app.model2.FileInfo;
import app.model2.HbbtvEntry;
import app.model2.ServiceSettings;
import app.util.DateUtils;

public final class DatabaseHelper extends SQLiteOpenHelper {
	/**
	 * Formatters are cached here, and null means not yet built. resetFormatters sets them all back
	 * to null so the next use picks up the current "time_format".
	 */
	public static DateFormatter epgTimeFormatter = null;
	public static DateFormatter dateFormatter = null;
	public static DateFormatter dayFormatter = null;
	public static DateFormatter cachedTimeFormat = null;
	public static DateFormatter timeFormat = null;
	public static DateFormatter dateFormat = null;
	public static DateFormatter dayNameFormat = null;
	public static DateFormatter dateTimeFormatter = null;
	public static DateFormatter shortDateFormat = null;
	public static DateFormatter dateTimeFormatter2 = null;
	public static DateFormatter eventFormatter = null;
	public static DateFormatter dateOnlyFormat = null;
	public static DateFormatter dateOnlyFormatZoned = null;
	public static DateFormatter dateTimeFormatAlt = null;
	public static DateFormatter dateTimeFormatZoned = null;
	public static DateFormatter dayMonthFormat = null;
	public static DateFormatter channelFormatter = null;
	public static DateFormatter serviceFormatter = null;
	public static DateFormatter cachedDateFormat = null;
	public static DateFormatter cachedShortDateFormat = null;
	public static DateFormatter cachedLongDateFormat = null;
	public static Integer cachedCount = null;
	public static ArrayList cachedList = null;
	public SQLiteDatabase database;
	public final Context context;

	/**
	 * Returns the date/time pattern of the given type for the user's chosen "time_format" preference.
	 */
	public static String getTimePattern(int type) {
		// Type 0 gives "dd" whatever the preference is set to.
		if (type == 0) {
			return "dd";
		}
		// The default "0" is the 24-hour day.month.year style. For example, preference "1" with
		// type 5 gives "EEE MM/dd/yyyy hh:mm a".
		String s = ProfilePreferences.getDefault().getString("time_format", "0");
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
		// A preference value outside "0" to "6", or a type outside 0 to 12, ends here, so callers
		// must handle a null pattern.
		AppController.log("!!!!!!! Unknown time pattern type: " + type, false, false, false);
		return null;
	}

	/** Clears all cached formatters so they are rebuilt with the current settings. */
	public static void resetFormatters() {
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
		// The cached list and count are cleared along with the formatters.
		cachedList = null;
		cachedCount = null;
	}

	public static void createXtreamTables(SQLiteDatabase database) {
		AppController.getInstance();
		// Nothing is created unless Xtream is supported or allowed. Plain "create table" fails if
		// the table already exists, so this may run only once per database.
		if (!AppController.isXtreamSupported()) {
			AppController.getInstance();
			if (!AppController.xtreamAllowed) {
				return;
			}
		}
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

	public static ContentValues toContentValues(FileInfo download) {
		ContentValues values = new ContentValues();
		// A missing timestamp is stored as null. downloadFromCursor reads it back with the same
		// formatter's time zone, so a stored time comes back as the same time.
		values.put("timestamp", download.timestamp != null ? getDateTimeFormatter().format(download.timestamp) : null);
		values.put("uid", download.uid);
		values.put("title", download.title);
		values.put("url", download.url);
		values.put("location", download.location);
		values.put("movie_link", download.movieLink);
		values.put("movie_orig_link", download.movieOrigLink);
		values.put("timer_link", download.timerLink);
		values.put("status", download.getStatus());
		values.put("statustext", download.statusText);
		values.put("progress", download.progress);
		values.put("size", download.getSize());
		values.put("servicename", download.serviceName);
		values.put("serviceref", download.serviceRef);
		return values;
	}

	public static FileInfo downloadFromCursor(Cursor cursor) {
		FileInfo download = new FileInfo();
		try {
			// An empty or unreadable timestamp leaves the field null, and the other columns are
			// still read.
			download.timestamp = DateUtils.parseDate(cursor.getString(cursor.getColumnIndex("timestamp")), getDateTimeFormatter().parser.timeZone);
		} catch (Exception e) {
			// an unreadable timestamp leaves the field unset
		}
		download.title = cursor.getString(cursor.getColumnIndex("title"));
		download.uid = cursor.getString(cursor.getColumnIndex("uid"));
		download.url = cursor.getString(cursor.getColumnIndex("url"));
		download.location = cursor.getString(cursor.getColumnIndex("location"));
		download.serviceName = cursor.getString(cursor.getColumnIndex("servicename"));
		download.serviceRef = cursor.getString(cursor.getColumnIndex("serviceref"));
		download.movieLink = cursor.getInt(cursor.getColumnIndex("movie_link"));
		download.movieOrigLink = cursor.getInt(cursor.getColumnIndex("movie_orig_link"));
		download.timerLink = cursor.getInt(cursor.getColumnIndex("timer_link"));
		download.progress = cursor.getInt(cursor.getColumnIndex("progress"));
		download.size = cursor.getInt(cursor.getColumnIndex("size"));
		download.status = cursor.getInt(cursor.getColumnIndex("status"));
		download.statusText = cursor.getString(cursor.getColumnIndex("statustext"));
		return download;
	}

	public final void deleteAllDefaultServices() {
		// All rows are removed in one transaction.
		database.beginTransactionNonExclusive();
		try {
			database.delete("default_services", null, null);
		} finally {
			database.setTransactionSuccessful();
			database.endTransaction();
		}
	}

	public final void updateMovieCover(String serviceRef, Bitmap bitmap) {
		database.beginTransaction();
		ContentValues values = new ContentValues();
		byte[] bytes;
		if (bitmap != null) {
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			// PNG is lossless, so the quality value of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
			bytes = stream.toByteArray();
		} else {
			// A null bitmap clears the stored cover.
			bytes = null;
		}
		values.put("cover", bytes);
		String where = "servicereffile = \"" + escapeQuotes(serviceRef) + "\"";
		database.update("movies", values, where, null);
		if (ProfilePreferences.getDefault().getBoolean("check_use_cover_hq", false)) {
			ContentValues coverValues = new ContentValues();
			// The cover row stores the escaped reference, so lookups in "cover" must escape it the
			// same way. Every call with the preference on inserts a new row.
			coverValues.put("serviceref", escapeQuotes(serviceRef));
			coverValues.put("coverhq", bytes);
			database.insert("cover", null, coverValues);
		}
		database.setTransactionSuccessful();
		database.endTransaction();
		// The bitmap is recycled here, so the caller must not draw or reuse it after this call.
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}

	/** Removes EPG events older than the configured number of days and vacuums once a month. */
	public final void deleteOldEpgData() {
		AppController.log("Deleting old EPG data start", false, false, false);
		int days = Integer.parseInt(ProfilePreferences.getInstance(context).getString("epg_data_days", "1"));
		// Rows are kept for the "epg_data_days" preference in days (default 1), and rows with no
		// end time are always removed. The comparison is on text, so it holds only while the
		// formatter writes times that sort like the times themselves. A preference value that is
		// not a number makes parseInt throw before anything is deleted.
		String where = "end < \"" + getDateTimeFormatter().format(DateUtils.addToDate(new Date(), 5, -days)) + "\" OR end IS NULL";
		database.beginTransactionNonExclusive();
		AppController.log("Deleted old EPG data " + database.delete("events", where, null), false, false, false);
		database.setTransactionSuccessful();
		database.endTransaction();
		// The "MMyyyy" key changes once per calendar month, so vacuum runs at most once a month.
		// The key is saved before vacuum runs, so a vacuum that fails is not retried until the
		// next month.
		String month = DateFormatter.getInstance("MMyyyy").format(new Date());
		if (!month.equals(ProfilePreferences.getDefault().getString("VACUUM", ""))) {
			ProfilePreferences.getDefault().putString("VACUUM", month);
			vacuum();
		}
		AppController.log("Deleting old EPG data finished", false, false, false);
	}

	public final ArrayList getHbbtvEntriesForChannel(String channelName) {
		ArrayList list = new ArrayList<>();
		ArrayList list1 = new ArrayList<>();
		String normalizedName = AppController.normalizeName(channelName, false, true);
		// Names are matched after normalizeName, which SQL cannot do, so the whole table is read.
		Cursor cursor = database.query("hbbtv_channels", null, null, null, null, null, null);
		try {
			cursor.moveToFirst();
			int nameIndex = cursor.getColumnIndex("name");
			int idIndex = cursor.getColumnIndex("hbbtv_id");
			while (!cursor.isAfterLast()) {
				if (AppController.normalizeName(cursor.getString(nameIndex), false, true).equals(normalizedName)) {
					Integer hbbtvId = cursor.getInt(idIndex);
					// list1 holds the ids already added, so each entry appears once, in the order
					// it is first found. getHbbtvEntry can return null, so the list may hold
					// nulls.
					if (!list1.contains(hbbtvId)) {
						list1.add(hbbtvId);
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

	public final void saveServiceSettings(ServiceSettings settings) {
		database.beginTransactionNonExclusive();
		try {
			String where = "serviceref = \"" + escapeQuotes(settings.serviceRef) + "\"";
			// The old row is always deleted first. The early return below still runs the finally
			// block and commits, so saving all-default settings clears the stored row.
			database.delete("default_services", where, null);
			int aspect = settings.aspect;
			// nothing is stored when every setting has its default value
			if ((aspect == 0 || aspect == -1) && settings.audio == -1 && settings.subtitle == -1 && settings.player == null && settings.hw == -1 && settings.delay == -1) {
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

	/** Deletes the download entry and its file, including numbered parts named "file-[n]". */
	public final void deleteDownload(String location) {
		String where = "location = \"" + escapeValue(location) + "\"";
		try {
			this.database.delete("downloads", where, null);
			File file = new File(location);
			if (file.exists()) {
				file.delete();
			}
			int i = 1;
			// The loop checks "-[2]" first, because i is raised before the first check, and it
			// stops at the first number with no file, so parts after a gap stay on disk.
			while (new File(location + "-[" + ++i + "]").exists()) {
				new File(location + "-[" + i + "]").delete();
			}
		} catch (Exception e) {
			AppController.logError("Error deleting file", e);
		}
	}

	public final HbbtvEntry getHbbtvEntry(int hbbtvId) {
		String where = "hbbtv_id = " + hbbtvId;
		Cursor cursor = this.database.query("hbbtv", null, where, null, null, null, null);
		try {
			cursor.moveToFirst();
			int urlIndex = cursor.getColumnIndex("url");
			int titleIndex = cursor.getColumnIndex("title");
			int htmlIndex = cursor.getColumnIndex("html");
			int expIndex = cursor.getColumnIndex("exp");
			// Returns null when no row has this id. When several rows match, only the first is
			// used.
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

	public final void addDownload(FileInfo download) {
		ContentValues values = toContentValues(download);
		database.beginTransactionNonExclusive();
		// insert returns -1 when the row could not be written, and that value is what gets logged.
		long insert = database.insert("downloads", null, values);
		database.setTransactionSuccessful();
		database.endTransaction();
		AppController.log("Added download to database " + insert, false, false, false);
	}

	/**
	 * Deletes movies stored under the other spelling of the movie directory
	 * when the same file is also listed under the given directory.
	 */
	public final void deleteDuplicateMovies(String movieDir) {
		// The two spellings map onto each other. For movieDir "/hdd/movie", the file
		// "/media/hdd/movie/a.ts" becomes "/hdd/movie/a.ts", and if that name is also listed, the
		// "/media" row is the one deleted. Any other movieDir is compared against
		// "/media/hdd/movie".
		String otherDir = "/media/hdd/movie";
		if (movieDir.equals("/media/hdd/movie")) {
			otherDir = "/hdd/movie";
		}
		ArrayList<Integer> duplicateIds = new ArrayList<>();
		Cursor cursor = queryMovies(0, null);
		// Both cursors come from the same query, so fileIndex from the first cursor is valid for
		// the second. Every candidate rescans the whole list, so the cost grows with the square of
		// the number of movies.
		Cursor otherCursor = queryMovies(0, null);
		try {
			cursor.moveToFirst();
			int fileIndex = cursor.getColumnIndexOrThrow("file");
			int idIndex = cursor.getColumnIndexOrThrow("_id");
			while (!cursor.isAfterLast()) {
				String file = cursor.getString(fileIndex);
				if (file.startsWith(otherDir)) {
					// String.replace swaps every occurrence of the prefix, not only the leading
					// one.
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
			// Rows are deleted only after both cursors are closed, so the scan never sees its own
			// deletions.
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
}
