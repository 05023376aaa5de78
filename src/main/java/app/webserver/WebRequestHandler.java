/*
 * Serves the app's embedded HTTP endpoints on the port AppController supplies, and dispatches each
 * request by exact URI match inside serve. For PUT and POST, serve first has NanoHTTPD parse the
 * body into a files map. replaceTempFiles then swaps temp-file paths of plain fields for their
 * text, and toMultiValueMap copies every entry into the parameter map, so getParam and
 * getParamOrDefault read form and query values alike. The static mode and subMode fields gate the
 * settings transfer routes and decide what the root path serves; nothing in this class assigns
 * them. Remaining requests become setup data or, once setup is complete, player actions posted
 * through AppController.runDeferred.
 */
package app.webserver;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;

import de.zenrotec.dreamepg.GuidedStepWizardActivity;
import de.zenrotec.dreamepg.HbbTVActivity;
import de.zenrotec.dreamepg.TVVideoActivity;
import de.zenrotec.dvbc.tv.player.R;

import app.store.BackupBase;
import app.store.PrefsBackup;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import fi.iki.elonen.NanoHTTPD;

import app.task.HbbTvUpdateTask;
import app.task.TaskManager;

import app.ui.ProfilePreferences;

import app.epg2.AppController;

import app.model2.Bouquet;
import app.model2.BouquetEntry;
import app.model2.EpgEvent2;


/**
 * A single serve override handles every route, and any request that nothing matches gets an empty
 * 200 text reply.
 */
public final class WebRequestHandler extends NanoHTTPD
{
	/**
	 * Settings transfer state. Only the value 1 opens /unlock and the settings upload and export
	 * routes; it starts at -1, which blocks them.
	 */
	public static int mode = -1;
	/**
	 * Read only when mode is 1: a subMode of 0 makes the bare root path serve the upload form, 1
	 * makes it serve the settings export, and other values let root fall through.
	 */
	public static int subMode = -1;
	/**
	 * Used for preferences, string resources and starting activities from the server's request
	 * threads.
	 */
	public final Context context;

	public WebRequestHandler(Context context) {
		// The listening port is looked up once, at construction, so a later change to the
		// configured port does not affect this instance.
		super(AppController.getInstanceWithContext(context).getWebServerPort(context));
		this.context = context;
	}

	/**
	 * Routes are tested in a fixed order and the first match returns. The order matters: the root
	 * path can stand in for the upload or export branch depending on mode and subMode, and
	 * anything not matched earlier reaches the setup and player sections. Exceptions are logged
	 * and answered with the empty 200 reply rather than an error status.
	 */
	@Override
	public final Response serve(IHTTPSession session) {

		String uri = session.getUri();
		// The session's parameter map is the one read throughout; posted fields are merged into it
		// below.
		Map<String, List<String>> params = session.getParameters();

		Context context = this.context;
		// Stays OK for the whole method; other statuses are passed literally where a branch needs
		// them.
		Response.Status status = Response.Status.OK;
		// Filled by parseBody with field names mapped to values or temp file paths; the setup
		// section reads it directly.
		HashMap<String, String> files = new HashMap<String, String>();

		try {
			AppController.logMessage("Webservice call: " + uri);
			Method method = session.getMethod();
			// Request bodies carry form fields and uploads; merge them into the query parameters
			if (Method.PUT.equals(method) || Method.POST.equals(method)) {
		        session.parseBody(files);
		        // Must run before toMultiValueMap so that params receive the field text rather
		        // than a temp path.
		        replaceTempFiles(files);
		        toMultiValueMap(files, params);
			}
			
			if ("/available".equals(uri)) {
				// A fixed OK body lets clients detect that the server is up.
				return newFixedLengthResponse(status, "text/plain", "OK");
			}
			
			if ("/picon".equals(uri)) {
				// Picon call
				String sref = getParam("sref", params);
				// The first lookup passes false; only if it yields nothing is the picon requested
				// again with true.
				Bitmap b = AppController.getInstanceWithContext(context).getPicon(sref, false);
				if (b == null) {
					b = AppController.getInstanceWithContext(context).getPicon(sref, true);
				}

				if (b == null) {
					// When neither lookup finds a picon, the reply is an empty image/png body of
					// length 0 rather than an error status.
					try (ByteArrayInputStream reader = new ByteArrayInputStream(new byte[0])) {
						AppController.logMessage("Picon call image loaded. No image found.");
						return newFixedLengthResponse(status, "image/png", reader, 0L);
					}
				} else {
					try (ByteArrayOutputStream stream = new ByteArrayOutputStream()) {
						// PNG is lossless, so the compressor ignores the quality argument of 0.
						b.compress(Bitmap.CompressFormat.PNG, 0, stream);
						byte[] byteArray = stream.toByteArray();

						try (ByteArrayInputStream reader = new ByteArrayInputStream(byteArray)) {
							AppController.logMessage("Picon call image loaded");
							// The declared length is the encoded PNG byte count, which matches the
							// stream exactly.
							return newFixedLengthResponse(status, "image/png", reader, byteArray.length);
						}
					}
				}
			}

			if ("/purchase".equals(uri)) {
				// Returns the stored purchase token as plain text, or an empty body when none is
				// saved.
				return newFixedLengthResponse(status, "text/plain", ProfilePreferences.getInstance().getString2("PURCHASE_TOKEN", ""));
			}
			
			if ("/pip".equals(uri)) {
				return newFixedLengthResponse(status, "text/plain", "");
			}
			
			if ("/hbbtvupdate".equals(uri)) {
				// Both stored update preferences are emptied before HbbTvUpdateTask(false) is
				// queued. The reply is empty and does not wait for the task.
				ProfilePreferences.getInstanceFor(context).putString("hbbtv_update", "");
				ProfilePreferences.getInstanceFor(context).putString("last_hbbtv_update", "");

				TaskManager.getInstanceForContext(context).addTask(new HbbTvUpdateTask(false));
				return newFixedLengthResponse(status, "text/plain", "");
			}
			
			if ("/hbbtvupdatepublic".equals(uri)) {
				// This does the same reset as /hbbtvupdate but queues the no-argument task, and
				// only once AppController reports ready. Otherwise the request falls through to
				// the later checks.
				if (AppController.getInstanceWithContext(context).getReady()){
					ProfilePreferences.getInstanceFor(context).putString("hbbtv_update", "");
					ProfilePreferences.getInstanceFor(context).putString("last_hbbtv_update", "");

					TaskManager.getInstanceForContext(context).addTask(new HbbTvUpdateTask());
					return newFixedLengthResponse(status, "text/plain", "");
				}
			}
			
			if ("/dc".equals(uri)) {
				if (AppController.getInstanceWithContext(context).getReady()){
					// Spaces are turned back into '+' before decoding, because query decoding
					// turns '+' into a space. Literal backslash-n pairs in the decoded text become
					// <br> for HTML display.
					String decoded = BackupBase.decodeString(getParamOrDefault("s", "", params).replace(" ", "+"));
					return newFixedLengthResponse(status, "text/html", decoded.replace("\\n", "<br>"));
				}
			}
			
			if ("/hbbtvenc".equals(uri)) {
				// Like /hbbtvupdatepublic, but it queues HbbTvUpdateTask(true).
				if (AppController.getInstanceWithContext(context).getReady()){
					ProfilePreferences.getInstanceFor(context).putString("hbbtv_update", "");
					ProfilePreferences.getInstanceFor(context).putString("last_hbbtv_update", "");

					TaskManager.getInstanceForContext(context).addTask(new HbbTvUpdateTask(true));
					return newFixedLengthResponse(status, "text/plain", "");
				}
			}
			
			if ("/hbbtv".equals(uri)) {
				// HbbTVActivity starts only when url is present; html and exp go along as extras
				// and may be null. FLAG_ACTIVITY_NEW_TASK is required because the context here
				// need not be an activity.
				if (getParamOrDefault("url", null, params) != null) {
					Intent intent = new Intent(context, HbbTVActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("hbbtv_url", getParamOrDefault("url", null, params));
					intent.putExtra("hbbtv_html", getParamOrDefault("html", null, params));
					intent.putExtra("hbbtv_exp", getParamOrDefault("exp", null, params));
					context.startActivity(intent);
				}
				return newFixedLengthResponse(status, "text/plain", "");
			}

			if ("/debug".equals(uri)) {
				// Debug is switched on in three places: the static flag, the persisted
				// file-logging preference, and AppController's debug mode applied to the activity
				// held by GuidedStepWizardActivity.instance.
				AppController.debugEnabled = true;
				ProfilePreferences.getInstanceFor(context).putBoolean("logToFileNew", true);
				AppController.getInstanceWithContext(context).applyDebugMode((Activity) GuidedStepWizardActivity.instance.get());
				return newFixedLengthResponse(status, "text/plain", "DEBUG OK");
			}

			if ("/enablelog".equals(uri)) {
				AppController.setFileLogging((Context) GuidedStepWizardActivity.instance.get(), true);
				return newFixedLengthResponse(status, "text/plain", "LOG ENABLED");
			}

			if ("/download".equals(uri)) {
				return newFixedLengthResponse(status, "text/html", buildDownloadForm(context));
			}
			if ("/downloadsave".equals(uri)) {
				AppController.logMessage("Add download url: " + getParamOrDefault("url", null, params));
				// The url and name fields, either possibly null, are wrapped in a BouquetEntry and
				// posted as DOWNLOAD_URL_RECEIVED. The redirect then sends the browser back to the
				// form with dialog parameters so the page shows a confirmation.
				AppController.getInstanceWithContext(context).runDeferred(new BouquetEntry(getParamOrDefault("url", null, params), getParamOrDefault("name", null, params)), "DOWNLOAD_URL_RECEIVED");
				Response response = newFixedLengthResponse(Response.Status.REDIRECT, "text/html", "OK");
				// The relative Location '../download', resolved from /downloadsave, lands on
				// /download.
				response.addHeader("Location", "../download?showDialog&dialogTitle=" + URLEncoder.encode(context.getString(R.string.download)) + "&dialogMessage=" + URLEncoder.encode(context.getString(R.string.download_added)));
				return response;
			}

			if ("/unlock".equals(uri)) {
				// Only while the settings transfer screen is open on the device, as for the uploads.
				if (mode != 1) {
					AppController.logWarning("Invalid call 1 = " + mode);
					return newFixedLengthResponse(Response.Status.FORBIDDEN, "text/plain", "");
				}
				// Turns off the password-protection check preference, so this route only opens
				// while mode is 1.
				ProfilePreferences.getInstanceFor(context).putBoolean("check_password_protection", false);
				return newFixedLengthResponse(status, "text/plain", "");
			}

			// A null, blank or "/" path counts as root. Root serves nothing of its own; it can
			// only stand in for the settings pages below.
			boolean rootCall = uri == null || uri.trim().length() == 0 || "/".equals(uri);

			// Reached through its own path at any mode, or through root when mode is 1 and subMode
			// is 0. Outside mode 1 the path answers with a hint text instead of the form.
			if ("/upload/settings".equals(uri) || rootCall && mode == 1 && subMode == 0) {
				if (mode != 1) {
					AppController.logWarning("Invalid call 1 = " + mode);
					return newFixedLengthResponse(status, "text/html", context.getString(R.string.upload_settings_hint));
				}
				return newFixedLengthResponse(status, "text/html", buildUploadForm(context));
			}

			if ("/upload/settings/internal".equals(uri)) {
				if (mode != 1) {
					AppController.logWarning("Invalid call 1 = " + mode);
					return newFixedLengthResponse(status, "text/html", "");
				}
				// The uploaded file's temp path sits under the key "file", which replaceTempFiles
				// leaves alone. A missing or blank path redirects back with the failure dialog.
				if (files.get("file") == null || files.get("file").trim().length() <= 0) {
					Response response = newFixedLengthResponse(Response.Status.REDIRECT, "text/html", "OK");
					response.addHeader("Location", "../../upload/settings?showDialog&dialogTitle=" + URLEncoder.encode(context.getString(R.string.upload_settings_title)) + "&dialogMessage=" + URLEncoder.encode(context.getString(R.string.upload_settings_failed)));
					return response;
				}
				// The import is flagged and START_IMPORT is posted before the backup is read, so
				// both happen even if the import then fails.
				GuidedStepWizardActivity.importStarted = true;
				AppController.getInstanceWithContext(context).runDeferred(null, "START_IMPORT");
				String uploadedFile = files.get("file");

				// Each section needs its checkbox field to be present (its value is ignored) plus
				// a matching app capability. For example, import_locations counts only when the
				// app is neither full nor lite and lacks download-list support. import_downloads
				// feeds two flags: downloads, which need service support, and download entries,
				// which need download-list support or the full flavor.
				PrefsBackup backup = new PrefsBackup(AppController.getBackupFileName());
				backup.setIncludeSettings(getParamOrDefault("import_settings", null, params) != null);
				backup.setIncludeLocations(getParamOrDefault("import_locations", null, params) != null
						&& !AppController.getInstanceWithContext(context).isFullFlavor()
						&& !AppController.getInstanceWithContext(context).hasDownloadListSupport()
						&& !AppController.getInstanceWithContext(context).isLiteFlavor());
				backup.setIncludeGroups(getParamOrDefault("import_groups", null, params) != null
						&& (AppController.getInstanceWithContext(context).isFullFlavor()
						|| AppController.getInstanceWithContext(context).hasGroupSupport()));
				backup.setIncludeDownloads(getParamOrDefault("import_downloads", null, params) != null
						&& AppController.getInstanceWithContext(context).hasServiceSupport());
				backup.setIncludeDownloadEntries(getParamOrDefault("import_downloads", null, params) != null
						&& (AppController.getInstanceWithContext(context).hasDownloadListSupport()
						|| AppController.getInstanceWithContext(context).isFullFlavor()));
				backup.setIncludeDefaultServices(getParamOrDefault("import_default_services", null, params) != null
						&& AppController.getInstanceWithContext(context).hasServiceSupport());
				// Extras are never imported through the web form.
				backup.setIncludeExtras(false);

				// On success SETTINGS_IMPORTED and then RESTART_APP are posted, in that order, and
				// the browser is redirected with the started message. On failure the same redirect
				// carries the failed message.
				if (backup.importSettings(context, uploadedFile)) {
					AppController.getInstanceWithContext(context).runDeferred(null, "SETTINGS_IMPORTED");
					AppController.getInstanceWithContext(context).runDeferred(null, "RESTART_APP");
					Response response = newFixedLengthResponse(Response.Status.REDIRECT, "text/html", "OK");
					response.addHeader("Location", "../../upload/settings?showDialog&dialogTitle=" + URLEncoder.encode(context.getString(R.string.upload_settings_title)) + "&dialogMessage=" + URLEncoder.encode(context.getString(R.string.upload_settings_started)));
					return response;
				}
				Response response = newFixedLengthResponse(Response.Status.REDIRECT, "text/html", "OK");
				response.addHeader("Location", "../../upload/settings?showDialog&dialogTitle=" + URLEncoder.encode(context.getString(R.string.upload_settings_title)) + "&dialogMessage=" + URLEncoder.encode(context.getString(R.string.upload_settings_failed)));
				return response;
			}

			// The export applies the same capability rules as the import but offers no form
			// choices; settings are always included, and groups are added for the full flavor or
			// with group support.
			if ("/download/settings".equals(uri) || rootCall && mode == 1 && subMode == 1) {
				if (mode != 1) {
					AppController.logWarning("Invalid call 1 = " + mode);
					return newFixedLengthResponse(Response.Status.REDIRECT, "text/html", context.getString(R.string.download_settings_hint));
				}
				PrefsBackup backup = new PrefsBackup(AppController.getBackupFileName());
				backup.setIncludeSettings(true);
				backup.setIncludeGroups(AppController.getInstanceWithContext(context).isFullFlavor()
						|| AppController.getInstanceWithContext(context).hasGroupSupport());
				backup.setIncludeDefaultServices(AppController.getInstanceWithContext(context).hasServiceSupport());
				backup.setIncludeDownloads(AppController.getInstanceWithContext(context).hasServiceSupport());
				backup.setIncludeDownloadEntries(AppController.getInstanceWithContext(context).hasDownloadListSupport()
						|| AppController.getInstanceWithContext(context).isFullFlavor());
				backup.setIncludeLocations(!AppController.getInstanceWithContext(context).isFullFlavor()
						&& !AppController.getInstanceWithContext(context).hasDownloadListSupport()
						&& !AppController.getInstanceWithContext(context).isLiteFlavor());

				if (backup.exportSettings(context)) {
					// The path is a plain concatenation, so it assumes getBackupDirectory ends
					// with a separator.
					String filename = AppController.getInstanceWithContext(context).getBackupDirectory(context) + AppController.getBackupFileName();
					FileInputStream reader = new FileInputStream(filename);
					// The file is sent chunked because its length is never read.
					// Content-Disposition has browsers save it under the backup file name.
					Response result = newChunkedResponse(status, "text/plain", reader);
					result.addHeader("Content-Disposition", "attachment; filename=".concat(AppController.getBackupFileName()));
					return result;
				}
				return newFixedLengthResponse(Response.Status.REDIRECT, "text/plain", "N/A");
			}

			if ("/unlimited".equals(uri)) {
				return newFixedLengthResponse(Response.Status.REDIRECT, "text/plain", "Channel limit is now unlimited. Please run setup wizard again.");
			}

			if ("/log".equals(uri)) {
				String filename = AppController.getLogFilePath();

				File f = new File(filename);
				// A missing log file means file logging has not produced one yet, so the reply
				// asks the user to enable it.
				if (!f.exists()) {
					return newFixedLengthResponse(status, "text/plain", "Please enable logging in More settings first"); 
				}
				FileInputStream reader = new FileInputStream(f);
				AppController.logMessage("Logfile called");
				Response result = newChunkedResponse(status, "text/plain", reader);
				result.addHeader("Content-Disposition", "attachment; filename=".concat(AppController.getLogFileName()));
				return result;
			}

			// The database dump is offered only when isSmallScreen is true; otherwise /db falls
			// through to the later sections.
			if ("/db".equals(uri) && AppController.isSmallScreen()) {
				String filename = "/data/data/" + context.getPackageName() + "/databases/database.db";

				File f = new File(filename);
				if (!f.exists()) {
					return newFixedLengthResponse(status, "text/plain", "Please enable logging in More settings first"); 
				}
				FileInputStream reader = new FileInputStream(f);
				AppController.logMessage("DB Dump called");

				Response result = newChunkedResponse(status, "application/octet-stream", reader);
				result.addHeader("Content-Disposition", "attachment; filename=database.db");
				return result;
			}

			if ("/setup".equals(uri)) {
				// Answers TRUE or FALSE as text, and FALSE when setup_complete has never been
				// stored.
				if (ProfilePreferences.getInstanceFor(context).getBoolean2("setup_complete", false))
					return newFixedLengthResponse(status, "text/plain", "TRUE");
				else
					return newFixedLengthResponse(status, "text/plain", "FALSE");
			}

			// Any post carrying a "setup" field, on a path not matched above, stores the
			// connection settings. Each boolean is true only for a case-insensitive "true"; any
			// other value, or none, stores false.
			if (files.containsKey("setup")){
				AppController.logMessage("Received setup data.");
				
				ProfilePreferences.getInstanceFor(context).putString("edittext_host_internal", files.get("edittext_host_internal"));
				ProfilePreferences.getInstanceFor(context).putString("edittext_port_internal", files.get("edittext_port_internal"));
				ProfilePreferences.getInstanceFor(context).putBoolean("check_https_internal", "true".equalsIgnoreCase(files.get("check_https_internal")));
				ProfilePreferences.getInstanceFor(context).putBoolean("check_useauthentication_internal", "true".equalsIgnoreCase(files.get("check_useauthentication_internal")));
				ProfilePreferences.getInstanceFor(context).putString("edittext_user_internal", files.get("edittext_user_internal"));
				ProfilePreferences.getInstanceFor(context).putString("edittext_password_internal", files.get("edittext_password_internal"));
				ProfilePreferences.getInstanceFor(context).putString("edittext_host_streaming", files.get("edittext_host_streaming"));
				ProfilePreferences.getInstanceFor(context).putString("edittext_port_streaming_service", files.get("edittext_port_streaming_service"));
				ProfilePreferences.getInstanceFor(context).putString("edittext_port_streaming_movie", files.get("edittext_port_streaming_movie"));
				ProfilePreferences.getInstanceFor(context).putBoolean("check_usepicons", "true".equalsIgnoreCase(files.get("check_usepicons")));

				// An empty FTP host sets ftp_disabled, which is never cleared here. The
				// saveSettingOrDefault call below still stores the internal host as the FTP host
				// whenever that host is non-blank.
				if (files.get("edittext_host_ftp") == null || files.get("edittext_host_ftp").length() == 0)
					ProfilePreferences.getInstanceFor(context).putBoolean("ftp_disabled", true);
				
				saveSetting("edittext_picon_dir", files);
					
				saveSettingOrDefault("edittext_host_ftp", files.get("edittext_host_internal"), files);
				// A blank port falls back to 21 and a blank user to root. The password and picon
				// directory are written only when non-blank; otherwise their old values stay.
				saveSettingOrDefault("edittext_portftp", "21", files);
				saveSettingOrDefault("edittext_user_ftp", "root", files);
				saveSetting("edittext_password_ftp", files);
				saveSetting("edittext_picon_dir", files);

				// START_SETUP is posted only after every value has been saved.
				AppController.getInstanceWithContext(context).runDeferred(null, "START_SETUP");
				return newFixedLengthResponse(status, "text/plain", "");
			}
			
		    // Player control runs only after setup is complete. A missing or unknown action
		    // matches no branch and ends in the empty default reply.
		    if (ProfilePreferences.getInstanceFor(context).getBoolean2("setup_complete", false)) {
				String action = getParam("action", params);
				AppController.logMessage("Received mediaplayer request: Action " + action);
				// PLAY_MOVIE_PAUSE and PLAY_MOVIE_PLAY both post PLAY_MOVIE_PAUSE and differ only
				// in the payload, TRUE versus FALSE.
				if ("PLAY_MOVIE_PAUSE".equalsIgnoreCase(action))
					AppController.getInstanceWithContext(context).runDeferred(Boolean.TRUE, "PLAY_MOVIE_PAUSE");
				else if ("PLAY_MOVIE_PLAY".equalsIgnoreCase(action))
					AppController.getInstanceWithContext(context).runDeferred(Boolean.FALSE, "PLAY_MOVIE_PAUSE");
				else if ("SKIP_FWD_SHORT".equalsIgnoreCase(action) || "SKIP_FWD_LONG".equalsIgnoreCase(action) || "SKIP_PREV_SHORT".equalsIgnoreCase(action)
						|| "SKIP_PREV_LONG".equalsIgnoreCase(action))
					AppController.getInstanceWithContext(context).runDeferred(action, "PLAY_MOVIE_ACTION");
				else if ("PLAY_MOVIE_POSITION".equalsIgnoreCase(action) && getParam("pos", params) != null)
					AppController.getInstanceWithContext(context).runDeferred(Integer.valueOf(getParam("pos", params)), "PLAY_MOVIE_POSITION");
				else if ("PLAY_MOVIE".equalsIgnoreCase(action)) {
					// A missing or non-integer pos or event_duration throws inside this block, and
					// the exception is logged before the empty default reply. event_duration is
					// read as minutes, so 90 becomes 5400 seconds; movie_svcref feeds both the
					// movie service ref and the file ref.
					try {
						EpgEvent2 event = new EpgEvent2();
						event.setServiceRef(getParam("svcref", params));
						event.setMovieServiceRef(getParam("movie_svcref", params));
						event.setMovieFileRef(getParam("movie_svcref", params));
						event.setTitle(getParam("event_title", params));
						event.setDescription(getParam("event_desc", params));
						event.setStartTime(getParam("event_start", params));
						event.setDurationSeconds(Integer.valueOf(getParam("event_duration", params)) * 60);
						
						// The event goes into a static field before any player is chosen, and the
						// launch intent below carries no extras.
						TVVideoActivity.currentEvent2 = event;
						
					    String player = ProfilePreferences.getInstanceFor(context).getString2("global_player", null);
					    // Any non-empty player value other than SOFTWARE, Internal or EXO goes to
					    // TVVideoActivity.startPlayer. Otherwise a visible TVVideoActivity gets
					    // PLAY_MOVIE_DIRECT, and a hidden one is launched.
					    if (player != null && player.length() > 0 && !player.equals("SOFTWARE") && !player.equals("Internal") && !"EXO".equals(player))
					    {
					    	TVVideoActivity.startPlayer(context, event, null, player);
					    }
					    else
					    {
							if (TVVideoActivity.activityVisible) {
								AppController.getInstanceWithContext(context).runDeferred(event, "PLAY_MOVIE_DIRECT");
							}
							else {
								Intent intent = new Intent(context, TVVideoActivity.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								context.startActivity(intent);
							} 
					    }
					    return newFixedLengthResponse(status, "text/plain", "OK");
					} catch (Exception e) {
						AppController.logException("Exception in webserver: ", e);
					}
				}
				else if ("PLAY_SVC".equalsIgnoreCase(action)) {
					try {
						EpgEvent2 event = new EpgEvent2();
						event.setServiceRef(getParam("svcref", params));
						event.setTitle(getParam("event_title", params));
						event.setDescription(getParam("event_desc", params));
						event.setStartTime(getParam("event_start", params));
						String duration = getParam("event_duration", params);
						// Unlike PLAY_MOVIE, the duration is stored as given, and a parse failure
						// is swallowed so that playback still goes ahead.
						try {
							event.duration = Integer.parseInt(duration);
						} catch (Exception e1) {
							// missing or invalid duration leaves the event's default
						}
						// The end time is derived only after the duration has been set.
						event.calculateEndTime();
						// If findBouquetOfService returns null, the next line throws, and the
						// catch below logs it before the empty default reply.
						Bouquet bouquet = AppController.getInstanceWithContext(context).findBouquetOfService(event.getServiceRef(), true);
						String nameBouquet = bouquet.getTitle();
						event.setBouquetTitle(bouquet.getTitle());
						event.setBouquetReference(bouquet.getServiceRef());
						
						// The next event is optional; when one is found, both its title and the
						// event itself are attached.
						EpgEvent2 nextEvent = TVVideoActivity.findNextEvent(context);
						if (nextEvent != null) {
							event.setNextTitle(nextEvent.getTitle());
							event.setNextEvent(nextEvent);
						}
						TVVideoActivity.currentEvent2 = event;
						TVVideoActivity.bouquetRef = nameBouquet;
						
					    String player = TVVideoActivity.getPlayerPackage(context, event);
					    // The player comes from getPlayerPackage. Only SOFTWARE and EXO select the
					    // built-in path here, so an "Internal" value goes to startPlayer.
					    if (player != null && player.length() > 0 && !player.equals("SOFTWARE") && !"EXO".equals(player))
					    {
					    	TVVideoActivity.startPlayer(context, event, nameBouquet, player);
					    }
					    else if (TVVideoActivity.activityVisible) {
							AppController.getInstanceWithContext(context).runDeferred(event, "PLAY_SERVICE_DIRECT");
						}
						else {
							Intent intent = new Intent(context, TVVideoActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(intent);
						}
						// The success reply appends the device SDK level, for example OK[30].
						return newFixedLengthResponse(status, "text/plain", "OK" + "[" + Build.VERSION.SDK_INT + "]");
					} catch (Exception e) {
						AppController.logException("Exception in webserver: ", e);
					}
				}
	      	}
		} catch (Exception e) {
			// Any failure in routing is logged here; the caller still receives the empty 200 reply
			// below.
			AppController.logException("Exception in server " + e.getMessage(), e);
		}

		return newFixedLengthResponse(status, "text/plain", "");
	}

	/**
	 * Each posted field becomes a one-element list that replaces any existing list for that key,
	 * so a posted value overrides a query value with the same name.
	 */
	public static void toMultiValueMap(HashMap<String,String> fromFormPost, Map<String, List<String>> map) {
		for (Map.Entry<String, String> entry : fromFormPost.entrySet()) {
			List<String> valList =  new ArrayList<>();
			valList.add(entry.getValue());
			map.put(entry.getKey(), valList);
		}
	}

	/**
	 * Returns the first value for key. A missing key, a null list or an empty list all yield def.
	 */
	public static String getParamOrDefault(String key, String def, Map<String, List<String>> params){
		if (params.containsKey(key) && params.get(key) != null && params.get(key).size() > 0)
			return params.get(key).get(0);
		return def;
	}

	public static String getParam(String key, Map<String, List<String>> params){
		return getParamOrDefault(key, null, params);
	}

	// Uploaded non-file fields arrive as temp file paths; replace them with the file content
	public static void replaceTempFiles(HashMap<String, String> files){
		// A value containing "NanoHTTPD" is taken as a temp file path. The keys "file" and
		// "filename" are skipped, so the uploaded file keeps its path for the import route.
		for (Map.Entry<String, String> entry : files.entrySet()) {
			if (entry.getValue() != null && entry.getValue().contains("NanoHTTPD")) {
				if (!"filename".equals(entry.getKey()) && !"file".equals(entry.getKey())) {
					File file = new File(entry.getValue());
					StringBuilder b = new StringBuilder();
					if (file.exists()) {
						try {
							try (InputStream input = new FileInputStream(file)) {
								// Reads one byte at a time and casts each byte to a char, so every
								// byte becomes one character in the range 0 to 255.
								int data = input.read();
								while (data != -1){
									b.append((char) data);
									data = input.read();
								}
								// The value is replaced only after a complete read. A missing file
								// or a read error leaves the path in place; a read error is also
								// logged.
								entry.setValue(b.toString());
							}
						} catch (Exception e) {
							AppController.logException("Error in replaceTempFile", e);
						}
					}
				}
			}
		}
	}

	/**
	 * Reads the raw template through readLicenseText and replaces each listed $STRING.…$
	 * placeholder literally with a localized string; any other placeholder stays as it is.
	 */
	public final String buildUploadForm(Context context) {
		String templateContentRaw = AppController.getInstanceWithContext(context).readLicenseText(this.context, R.raw.form_upload_settings);
		String templateContent = templateContentRaw;	
		templateContent = templateContent.replace("$STRING.SETTINGS_UPLOAD_TITLE$", context.getString(R.string.upload_settings_title));
		templateContent = templateContent.replace("$STRING.SETTINGS_UPLOAD_LABEL$", context.getString(R.string.upload_settings_label));
		templateContent = templateContent.replace("$STRING.IMPORT_SETTINGS$", context.getString(R.string.import_form_settings));
		templateContent = templateContent.replace("$STRING.IMPORT_LOCATIONS$", context.getString(R.string.import_form_locations));
		templateContent = templateContent.replace("$STRING.IMPORT_DOWNLOADS$", context.getString(R.string.import_form_downloads));
		
		templateContent = templateContent.replace("$STRING.IMPORT_DEFAULT_SERVICES$", context.getString(R.string.import_form_default_services));
		templateContent = templateContent.replace("$STRING.IMPORT_GROUPS$", context.getString(R.string.import_form_groups));

		templateContent = templateContent.replace("$STRING.BUTTON_SAVE$", context.getString(R.string.upload_settings_save));
		templateContent = templateContent.replace("$STRING.CLOSE_DIALOG$", context.getString(R.string.close));

		return templateContent;    
	}
	public final String buildDownloadForm(Context context) {
		// Uses the same literal placeholder replacement as buildUploadForm, applied to the
		// download form template.
		String templateContentRaw = AppController.getInstanceWithContext(context).readLicenseText(this.context, R.raw.form_download);
		String templateContent = templateContentRaw;	
		templateContent = templateContent.replace("$STRING.DOWNLOAD_TITLE$", context.getString(R.string.download_direct_title));
		templateContent = templateContent.replace("$STRING.DOWNLOAD_TITLE_URL$", context.getString(R.string.download_direct_desc));
		templateContent = templateContent.replace("$STRING.URL_HINT$", context.getString(R.string.download_direct_hint));
		templateContent = templateContent.replace("$STRING.URL_NAME$", context.getString(R.string.name));
		templateContent = templateContent.replace("$STRING.BUTTON_SAVE$", context.getString(R.string.save));
		templateContent = templateContent.replace("$STRING.CLOSE_DIALOG$", context.getString(R.string.close));

		return templateContent;    
	}
	
	/**
	 * A non-blank value is stored untrimmed; failing that, a non-empty def is stored; failing
	 * both, the existing preference stays. For example, a blank edittext_portftp with def "21"
	 * stores "21".
	 */
	public final void saveSettingOrDefault(String key, String def, HashMap<String, String> params){
		String value = params.get(key);
		if (value != null && value.trim().length() != 0) {
			ProfilePreferences.getInstanceFor(context).putString(key, value);
		} else if (def != null && def.length() > 0){
			ProfilePreferences.getInstanceFor(context).putString(key, def);
		}
	}

	public final void saveSetting(String key, HashMap<String, String> params){
		// With no default, a blank or missing value changes nothing.
		saveSettingOrDefault(key, null, params);
	}
}
