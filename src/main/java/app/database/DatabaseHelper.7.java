package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.epg2.AppController;
import datetime.DateFormatter;
import logging.LogUtil;
import app.model2.Bouquet;
import model.EpgEvent;
import app.model2.FileInfo;
import app.model2.IptvGroup;
import app.model2.IptvList;
import model.Movie;
import app.model2.Service2;
import app.ui.ProfilePreferences;
import search.SearchRequest;
import app.timers.TimerItem;
import app.model.VodStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public final class DatabaseHelper extends SQLiteOpenHelper {

	public static DateFormatter sqlDateFormat = null;

	public SQLiteDatabase db;
	// context
	public final Context c;

	public final ArrayList changedEvnts = new ArrayList<>();

	public final Cursor getCursorEvents(String filter, EpgEvent event, boolean exact, boolean useParameter, boolean withTime) {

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
				b.append("%\" ");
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
		if (event != null && event.datetime != null) {
			Calendar c = Calendar.getInstance();
			c.setTime(event.datetime);
			c.add(Calendar.MINUTE, -10);

			b.append(" AND (start < \"");
			b.append(getSqlDateFormat().format(c.getTime()));
			b.append("\" OR start > \"");
			c.add(Calendar.MINUTE, 20);
			b.append(getSqlDateFormat().format(c.getTime()));
			b.append("\" OR serviceref != ?) ");
			selectionArgs.add(stripBouquetSuffix(event.getServiceRef()));
		}

		if (ProfilePreferences.getInstanceFor(c).getProfileIdIfOther() == 0) {
			b.append(" AND pid IS NULL ");
		} else {
			b.append(" AND pid = ");
			b.append(ProfilePreferences.getInstanceFor(c).getProfileIdIfOther());
			b.append(" ");
		}

		if (db != null) {

			Cursor c = db.query("events", null, b.toString(), selectionArgs.toArray(new String[0]), "eventid,serviceref", null, "start");
			return c;
		}

		return null;
	}

	public final Cursor getCursorChannelByGroup(int sid, String lastPicon) {
		return getCursorChannelByGroupForProfile(lastPicon, sid, ProfilePreferences.getInstanceFor(c).getProfileIdIfOther(), false);
	}

	public final Cursor getCursorChannelByGroupOrdered(int sid, String lastPicon, String orderBy, boolean detailed) {
		return queryMovies(lastPicon, sid, ProfilePreferences.getInstanceFor(c).getProfileIdIfOther(), false, detailed, orderBy);
	}

	public final Cursor getCursorChannelByGroupForProfile(String lastPicon, int sid, int pid, boolean grouped) {
		return queryMovies(lastPicon, sid, pid, grouped, false, null);
	}

	public final void insertIptvChannels2(List<VodStream> streams, String categoryId_full, IptvList list) {

		AppController.log("Xtream IPTV: Inserting " + streams.size() + " IPTV VOD details", false, false, false);

		db.beginTransactionNonExclusive();
		db.delete("iptv_channels", "group_id = " + categoryId_full, null);

		int i = 0;
		int pos = 0;

		ArrayList<ContentValues> valList = new ArrayList<>();

		for (VodStream s : streams) {

			ContentValues values = new ContentValues();
			values.put("name", escapeQuotes(s.name));
			values.put("tvg_name", escapeQuotes(s.name));
			values.put("tvg_id", escapeQuotes(s.epgChannelId));
			values.put("enabled", true);

			String streamUrl = list.serverUrl + "movie/" + list.username + "/" + list.password + "/" + s.streamId + "." + s.containerExtension;
			values.put("url", streamUrl);

			values.put("piconurl", s.iconUrl);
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
			db.insert("iptv_channels", null, val);
		}

		db.setTransactionSuccessful();
		db.endTransaction();
	}


	public final synchronized void updateIptvBouquets(List<Integer> categoryIds) {

		AppController.getInstanceWithContext(c).runDeferred(categoryIds.size(), "IPTV_GROUP_STARTED");

		AppController.log("IPTV updateIPTVChannels for Ids " + formatIds(categoryIds, false), false, false, false);

		ArrayList trefs = new ArrayList<>();
		int pos = 0;

		// groups of lists that are merged into one bouquet, keyed by list id
		HashMap mapSubGroups = new HashMap<Integer, ArrayList<IptvGroup>>();
		HashMap bCats = AppController.getInstance().database.getBouquetCategories();
		HashMap bouquetIds = AppController.getInstance().database.getBouquetIds();

		for (Integer catId : categoryIds) {

			AppController.getInstanceWithContext(c).runDeferred(pos++, "IPTV_GROUP_PROGRESS");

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

					Bouquet b = new Bouquet(Integer.parseInt(ProfilePreferences.getInstanceFor(c).getString("max_services", "100000")));

					b.setFref(resolveServiceKey(cat.key, cat.name, catId, cat.type, bCats, bouquetIds));
					b.ref = String.valueOf(cat.groupId);
					b.name = cat.name;
					b.cname = cat.fullGroupId;
					b.plid = cat.listId;
					b.typ = cat.type;

					List<IptvList> lists = loadLists(b.plid);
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
			Integer groupId_full = null;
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

			Bouquet b = new Bouquet(Integer.valueOf(ProfilePreferences.getInstanceFor(c).getString("max_services", "100000")));

			b.setFref(list.name);
			b.ref = String.valueOf(groupId);
			b.name = String.valueOf(groupId);
			b.cname = groupId_full;
			b.plid = planId;
			b.typ = "XTREAM".equalsIgnoreCase(list.type) ? "TV" : null;

			b.setServices(chnlListAll);
			saveBouquetsAndServicesFor(0, Collections.singletonList(b), true, true);

			trefs.add(b.bouquetKey);
		}

		AppController.log("IPTV updateIPTV save finished", false, false, false);

		AppController.getInstanceWithContext(c).resetBouquets();
		ArrayList<Bouquet> bqs = new ArrayList<>();

		for (Bouquet bq :
				(ArrayList<Bouquet>) AppController.getInstanceWithContext(c).getLimitedBouquets(0, false, true)) {
			if(trefs.contains(bq.bouquetKey)){
				bqs.add(bq);
			}
		}

		AppController.log("IPTV updateIPTV save finished with bqs " + trefs.size(), false, false, false);
	}

	public final Cursor getCursorEPGTimeline(Date start, Date end, Bouquet bouquet, ArrayList<String> channelFilter) {

		Context c = this.c;

		AppController.log("DB: getCursorEPGTimeline START " + start + " - " + end, false, false, false);

		try {

			int pid = ProfilePreferences.getInstanceFor(c).getProfileIdIfOther();
			int bqid = 0;

			if (bouquet != null) {

				AppController.getInstanceWithContext(c).getLimitedBouquets(pid, true, true);
				Iterator<Bouquet> iterBqs = AppController.getInstanceWithContext(c).eventListeners.iterator();

				// without premium mode the bouquet id is the bouquet's position in the list
				while (iterBqs.hasNext()) {
					Bouquet curr = iterBqs.next();

					if (bouquet.ref.equals(curr.ref)) {

						if (AppController.getInstanceWithContext(c).isPremiumMode()) {
							bqid = Integer.parseInt(bouquet.ref);
						}
						AppController.log("Bouquet ID: " + bqid, false, false, false);
						break;
					}
					bqid++;
				}

			}


			String tablename = "_id";
			if (AppController.getInstanceWithContext(c).isXmltvBackend || AppController.getInstanceWithContext(c).isWebBackend || AppController.getInstanceWithContext(c).isIptvBackend) {
				tablename = "start";
			}

			String query = "bqid=" + bqid + " AND ((end >= \"" + getSqlDateTimeWriter().format(start) + "\" "
					+ "AND start <= \"" + getSqlDateTimeParser().format(end) + "\") OR start IS NULL)";

			if (AppController.instance != null && AppController.getInstance().isSharedEpgMode) {
				query = "(pid_events IS NULL OR pid_events != 999) AND " + query;
			} else if (pid == 0) {
				query = "(pid_events IS NULL) AND " + query;
			} else {
				query = "(pid_events = " + pid + ") AND " + query;
			}

			query += " AND serviceref IN (" + joinQuotedNames(channelFilter) + ")";


			if (db != null) {

				Cursor cursor = db.query("view_events_overview", null, query, null, null, null, tablename);

				AppController.log("DB: getCursorEPGTimeline END", false, false, false);

				return cursor;
			}
		} catch (Exception exc) {
			AppController.logException("Exception in getCursorEPGTimeline()", exc);
		}

		return null;
	}

	public final void updateDownload(FileInfo fi) {
		ContentValues values = downloadToValues(fi);
		db.beginTransactionNonExclusive();
		String where = "uid = \"" + escapeQuotes(fi.uid) + "\"";
		long count = db.update("downloads", values, where, null);
		db.setTransactionSuccessful();
		db.endTransaction();
		LogUtil.logAppended(new StringBuilder("Updated download in database ").append(count).append(" query: "), where, false, false,
				false);
	}

	public final Cursor getCursorIPTVEPGTimeline(Date start, Date end, String chnl, List current_list, String orderbyWin) {
		AppController.log("DB: getCursorEPGTimeline IPTV START " + start + " - " + end, false, false, false);

		try {
			String startStr = getSqlDateTimeWriter().format(start);
			String endStr = getSqlDateTimeParser().format(end);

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


			boolean debugMode = AppController.getInstanceWithContext(c).debugMode;
			Cursor mCursor = db.rawQuery(b.toString(), selectionArgs.toArray(new String[0]));
			return mCursor;

		} catch (Exception exc) {
			AppController.logException("Exception in getCursorEPGTimeline()", exc);
			return null;
		}
	}

	public final void markEventsSr(SearchRequest sr) {
		db.beginTransactionNonExclusive();
		ContentValues v = new ContentValues();
		v.put("sr", 1);
		db.update("events", v, buildSearchQuery(sr, false), null);
		db.setTransactionSuccessful();
		db.endTransaction();
	}

	public final Cursor getCursorIPTVChannels() {
		return db.query("iptv_channels", null, null, null, null, null, "pos");
	}

	public final void vaccuum() {
		try {
			AppController.log("Database vacuum", false, false, false);
			db.execSQL("VACUUM");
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
			db.beginTransactionNonExclusive();
			db.execSQL("UPDATE autotimer SET link = NULL ");
			db.setTransactionSuccessful();
			db.endTransaction();
		} catch (Exception exc) {
			AppController.log(exc.getMessage(), false, false, false);
		}

		db.beginTransactionNonExclusive();

		StringBuilder b = new StringBuilder();
		b.append("UPDATE autotimer SET link = 1 ");
		b.append(" WHERE title IN (SELECT DISTINCT(autotimer) FROM timer WHERE disabled = 0 ");
		b.append(" AND end > \"");
		b.append(getSqlDateFormat().format(new Date()));
		b.append("\" )");

		try {
			db.execSQL(b.toString());
		} catch (Exception exc) {
			AppController.log(exc.getMessage(), false, false, false);
		}

		db.setTransactionSuccessful();
		db.endTransaction();

		AppController.log("DB Update Autotimer Timer Link End", false, false, false);
	}

	public final void updateTimerMovies() {

		AppController.log("DB Update TIMER Movie - Start", false, false, false);

		db.beginTransactionNonExclusive();

		try {
			db.execSQL("UPDATE timer SET movie = NULL "
					+ " WHERE timer.movie IS NOT NULL ");
		} catch (Exception exc) {
			AppController.log(exc.getMessage(), false, false, false);
		}

		try {
			db.execSQL("UPDATE timer SET movie = 1 WHERE EXISTS (SELECT * FROM movies WHERE timer.title = movies.title)");
		} catch (Exception exc) {
			AppController.log(exc.getMessage(), false, false, false);
		}

		db.setTransactionSuccessful();
		db.endTransaction();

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

		db.beginTransactionNonExclusive();
		try {
			db.execSQL(b.toString(), bindArgs.toArray());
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
			db.execSQL(b.toString(), bindArgs.toArray());

		} catch (Exception exc) {
			AppController.log(exc.getMessage(), false, false, false);
		}

		db.setTransactionSuccessful();
		db.endTransaction();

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

			Cursor mCursor = db.rawQuery(query, new String[] { stripBouquetSuffix(evI.servicename) });

			return mCursor;

		}

		String orderBy = "start";
		StringBuilder b = new StringBuilder();
		String[] selectionArgs = null;
		Object bsname = bouquet.bouquetKey;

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

		boolean dontShowEventsPid = AppController.getInstanceWithContext(c).dialogOpen || AppController.getInstanceWithContext(c).isTvhBackend;

		if(dontShowEventsPid){
			b.append(" AND (pid != 999 OR pid IS NULL)");
		} else if (ProfilePreferences.getInstanceFor(c).getProfileIdIfOther() == 0) {
			b.append(" AND pid IS NULL ");
		} else {
			b.append(" AND pid = ");
			b.append(ProfilePreferences.getInstanceFor(c).getProfileIdIfOther());
			b.append(" ");
		}

		// only events running at prime time (stored preference, else 20:15)
		if(primeTimeOnly){
			int hour = 20;
			int min = 15;
			long primeTimeL = ProfilePreferences.getInstanceFor(AppController.getInstanceWithContext(c).getContext(false)).getLong("prime_time", 0);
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
				AppController.getInstanceWithContext(c).isPremiumMode() ?
					"start" :
						null;

		if (db != null) {
			return db.query("events", null, b.toString(), selectionArgs, qviewEventsOverview, null, orderBy);
		}
		
		return null;
	}

	public final Cursor getCursorMovieSearch(String txt, EpgEvent exclude, boolean contains, int sortMode) {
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

		return db.query("movies", null, b.toString(), null, null, null, orderBy);
	}

	public final void updateMovie(Movie e) {
		ContentValues cv = new ContentValues();
		cv.put("tags", e.tags);
		cv.put("description", e.description);

		// size stays 0 when it is not a number
		long size = 0;
		try {
			size = Math.abs(Long.parseLong(e.size));
		} catch (Exception exc) {
		}

		cv.put("size", size);
		DateFormatter sdf = getSqlDateFormat();
		cv.put("end", sdf.format(new Date()));

		db.beginTransactionNonExclusive();
		String where = "title = \"" + escapeQuotes(e.title) + "\" AND end = \"" + e.end + "\"";
		long count = db.update("movies", cv, where, null);
		db.setTransactionSuccessful();
		db.endTransaction();

		LogUtil.logAppended(new StringBuilder("Updated movie in database:").append(count).append(" query: "), where, false, false, false);

	}

	public final void updateTimer(TimerItem timer) {
		ContentValues cv = new ContentValues();
		cv.put("state", timer.state);
		cv.put("logentries", timer.logEntries);

		db.beginTransactionNonExclusive();
		String where = "title = \"" + escapeQuotes(timer.title) + "\" AND start = \"" + getSqlDateFormat().format(timer.start) + "\"";
		long count = db.update("timer", cv, where, null);
		db.setTransactionSuccessful();
		db.endTransaction();

		LogUtil.logAppended(new StringBuilder("Updated timer in database ").append(count).append(" query: "), where, false, false, false);
	}
}
