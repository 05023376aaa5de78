/*
 * Works out how many tuners a stream may use, then starts the stream. doInBackground runs on the
 * worker thread: with no service given, it finds the service running on the receiver, takes a
 * tuner count from the about data or the number_tuners preference, and subtracts one for each
 * running timer on another service and one if another service is being watched. With a service
 * given it uses four. onPostExecute runs on the UI thread and uses failed, service and tunerCount
 * to show an error or a disabled notice, to offer a transcoding choice, or to start the stream.
 */
package app.epg2;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.dialogs.TranscodeDialog;
import app.database.DatabaseHelper;
import app.model2.Category2;
import app.model2.EpgEvent2;
import app.model2.Service2;
import app.ui.ProfilePreferences;

import de.zenrotec.dvbc.tv.player.R;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

// Asynchronous task that counts the free tuners before streaming
public final class StreamCheckTask extends AsyncTask<String, Void, Boolean> {

	public final Activity context;
	public final AppController fragment;
	public final String channelName;
	/**
	 * Always true from the constructor, so a given service skips the device checks in
	 * doInBackground.
	 */
	public final boolean preset;
	public final boolean forceTranscode;
	public final AppController owner;
	public final EpgEvent2 event;

	/**
	 * Written by doInBackground and read in onPostExecute, which AsyncTask runs afterwards on the
	 * UI thread.
	 */
	public int tunerCount = 0;
	public Service2 service;
	/**
	 * Set only when no service could be found; onPostExecute reads this instead of the result
	 * passed to it.
	 */
	public boolean failed = false;

	public StreamCheckTask(AppController logFragment, Activity logContext, AppController parentFragment, Service2 selectedService, boolean selectedForceTranscode, EpgEvent2 selectedEvent) {
		owner = logFragment;
		fragment = parentFragment;
		service = selectedService;
		channelName = null;
		context = logContext;
		forceTranscode = selectedForceTranscode;
		preset = true;
		event = selectedEvent;
	}

	// Runs in background - counts the tuners that are free for streaming
	@Override
	public final Boolean doInBackground(String... params) {
		// Check for tunercount
		if (!preset || service == null) {
			String serviceRef = null;

			// Without about data from the receiver, the count falls back to two tuners.
			Category2 about = DreamEpgConnection.getInstance().getDeviceAbout();
			if (about != null) {
				// The running service is matched first by its status value, then by the id that
				// getServiceIdByName returns for it; if both fail, the task ends with failed set.
				if (service == null) {
					// Use currently running service name
					serviceRef = DreamEpgConnection.getInstance().getDeviceStatus();

					// Use the service name for search
					service = AppController.getInstance(owner.getContext(false)).findChannel(null, serviceRef);

					// Channel not found then search again with service ID
					if (service == null) {
						String id = AppController.getInstance(owner.getContext(false)).getServiceIdByName(serviceRef);
						service = AppController.getInstance(owner.getContext(false)).findChannel(null, id);
					}

					// Still not found then we can't stream it
					if (service == null) {
						failed = true;
						return false;
					}
				}

				// Use the tuners of the device by default
				tunerCount = about.routes.size();

				// Check preference for the number
				if (ProfilePreferences.getInstanceFor(context).getIntValue(0, "number_tuners") > 0) {
					// A positive number_tuners preference overrides the receiver's count.
					tunerCount = ProfilePreferences.getInstanceFor(context).getIntValue(0, "number_tuners");
				}

				AppController.log("Tuner count: " + tunerCount, false, false, false);

				// Fall back to two tuners
				if (tunerCount < 1) {
					// The fallback applies before any subtraction, so the final count can still
					// drop to zero or below: two routes, one running timer on another service and
					// another service on screen give 2 - 1 - 1 = 0.
					tunerCount = 2;
				}

				// Every running timer on another service takes one tuner
				DatabaseHelper db = fragment.database;
				ArrayList<EpgEvent2> timers = new ArrayList<>();
				String now = DatabaseHelper.getDateFormatter().format(new Date());
				// Selects enabled timers that are running now, meaning they start at or before now
				// and end after it, comparing the values as text in the date formatter's form.
				String selection = "disabled = 0  AND end > \"" + now + "\" AND start <= \"" + now + "\"";
				Context dbContext = db.context;
				// Profile 0 matches timers with no pid, and any other profile matches its own pid.
				String where = ProfilePreferences.getInstanceFor(dbContext).getActiveProfile() == 0 ? selection + " AND pid IS NULL"
						: selection + " AND pid = " + ProfilePreferences.getInstanceFor(dbContext).getActiveProfile();
				// try-with-resources closes the cursor even when a column lookup throws.
				try (Cursor cursor = db.database.query("timer", null, where, null, null, null, "start")) {
					if (cursor.getCount() > 0) {
						cursor.moveToFirst();
						while (!cursor.isAfterLast()) {
							EpgEvent2 timer = new EpgEvent2();
							timer.isTimer = true;
							timer.setTitle(cursor.getString(cursor.getColumnIndexOrThrow("title")));
							timer.setDescription(cursor.getString(cursor.getColumnIndexOrThrow("description")));
							timer.setDescriptionExtended(cursor.getString(cursor.getColumnIndexOrThrow("description_extended")));
							timer.additionalInfo = null;
							timer.setServiceName(cursor.getString(cursor.getColumnIndexOrThrow("servicename")));
							timer.setServiceRef(cursor.getString(cursor.getColumnIndexOrThrow("serviceref")));
							try {
								timer.setStart(DatabaseHelper.parseDate(cursor.getString(cursor.getColumnIndexOrThrow("start"))));
							} catch (ParseException e) {
								// Keep the start unset
							}
							timer.setDuration(cursor.getString(cursor.getColumnIndexOrThrow("duration")));
							timer.setLocation(cursor.getString(cursor.getColumnIndexOrThrow("location")));
							timer.tags = cursor.getString(cursor.getColumnIndexOrThrow("tags"));
							timer.eventId = cursor.getString(cursor.getColumnIndexOrThrow("eit"));
							timer.eit = cursor.getString(cursor.getColumnIndexOrThrow("eit"));
							timer.justPlay = cursor.getString(cursor.getColumnIndexOrThrow("justplay"));
							timer.alwaysZap = cursor.getString(cursor.getColumnIndexOrThrow("alwayszap"));
							timer.afterEvent = cursor.getString(cursor.getColumnIndexOrThrow("afterevent"));
							timer.repeated = cursor.getString(cursor.getColumnIndexOrThrow("repeated"));
							timer.disabled = cursor.getString(cursor.getColumnIndexOrThrow("disabled"));
							timers.add(timer);
							cursor.moveToNext();
						}
					} else {
						// Empty placeholder entry
						EpgEvent2 timer = new EpgEvent2();
						// With no running timer, a single entry with a null reference is added,
						// and the loop below skips it because of its null check.
						timer.isTimer = true;
						timer.setServiceRef(null);
						timer.setServiceName(null);
						timer.setTitle(null);
						timers.add(timer);
					}
				}
				for (EpgEvent2 t : timers) {
					// A timer costs a tuner only when its reference differs from the stream's
					// service and its timer info is not empty.
					if (t.getServiceRef() != null && !t.getServiceRef().equals(service.getServiceRef()) && t.getTimerInfo() != null && t.getTimerInfo() != null && t.getTimerInfo().length() > 0) {
						tunerCount--;
					}
				}

				AppController.log("Tuner count after timer: " + tunerCount, false, false, false);

				// Watching another service takes one more tuner
				String currentRef = fragment.getServiceIdByName(about.imageUrl);
				// The about data's imageUrl is resolved to a service id; if it names a service
				// other than the one being streamed, that watched service holds a tuner too.
				if (currentRef != null && !currentRef.equals(service.getServiceRef())) {
					tunerCount--;
				}

				AppController.log("Tuner count after svc: " + tunerCount, false, false, false);
			} else {
				tunerCount = 2;
			}
		} else if (preset) {
			// Always allow 4 tuners for preset
			tunerCount = 4;
		}

		// Every path except the failed lookup returns null here.
		return null;
	}

	@Override
	public final void onPostExecute(final Boolean success) {
		AppController.log("onStreamCheckTaskCompleted", false, false, false);

		// Drop the reference to a running stream check
		AsyncTask runningTask = fragment.streamCheckTask;
		// The fragment's pending check is cancelled and cleared so that a later request can start
		// a new one.
		if (runningTask != null) {
			runningTask.cancel(true);
			fragment.streamCheckTask = null;
		}

		// When failed is set, service is still null, so nothing further starts after the toast.
		if (failed && context != null) {
			try {
				Toast.makeText(context, context.getString(R.string.stream_not_possible), Toast.LENGTH_LONG).show();
			} catch (Exception e) {
				// Ignore
			}
		}

		if (service != null) {
			// The streaming_disabled preference takes precedence over every other setting and only
			// shows a notice.
			if (ProfilePreferences.getInstanceFor(context).getBoolean2("streaming_disabled", false)) {
				AlertDialog.Builder builder = new AlertDialog.Builder(context, fragment.getDialogTheme());
				builder.setTitle(R.string.stream_disabled_title);
				builder.setMessage(R.string.stream_disabled_msg);
				builder.setPositiveButton(R.string.ok, null);
				try {
					builder.create().show();
				} catch (Exception e) {
					// Ignore
				}
			} else if (channelName != null) {
				fragment.startStream(context, tunerCount, service, false,
						ProfilePreferences.getInstanceFor(context).getBoolean2("check_always_zap", false)
								|| ProfilePreferences.getInstanceFor(context).getBoolean2("check_always_zap_profile", false),
						forceTranscode, channelName, event);
			} else {
				boolean transcoding = ProfilePreferences.getInstanceFor(context).getBoolean2("transcoding_enabled", false);
				boolean alwaysZap = ProfilePreferences.getInstanceFor(context).getBoolean2("check_always_zap", false)
						|| ProfilePreferences.getInstanceFor(context).getBoolean2("check_always_zap_profile", false);
				// Transcoding behaviour 1 lets the user choose in TranscodeDialog; the tuner count
				// is handed over in its eventId field.
				if (transcoding && 1 == ProfilePreferences.getInstanceFor(context).getIntValue(0, "transcoding_behaviour")) {
					// Let the user choose the transcoding
					TranscodeDialog dialog = new TranscodeDialog();
					dialog.activity = context;
					dialog.eventId = tunerCount;
					dialog.service = service;
					dialog.streamOnly = alwaysZap;
					dialog.transcodeEnabled = forceTranscode;
					try {
						dialog.show(context.getFragmentManager(), "fragment_transcoding_dialog");
					} catch (Exception e) {
						AppController.logError("Exception", e);
					}
				} else {
					// Otherwise the stream starts directly, with the transcoding preference and
					// the combined always-zap flag.
					fragment.startStream(context, tunerCount, service, transcoding, alwaysZap, forceTranscode, null, event);
				}
			}
		}
	}
}
