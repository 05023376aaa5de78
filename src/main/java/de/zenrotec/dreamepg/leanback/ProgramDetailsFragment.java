/*
 * Shows a leanback details screen for the static sharedEvent, with an action row whose buttons
 * depend on the event's state, on optional download info and on flags set before onCreate. Clicked
 * actions go to PlaybackActionListener. playOrShowBuyDialog either starts playback or shows a
 * premium dialog, and both paths then call startPlayback, which removes this overlay and, in movie
 * or timer mode, reopens that list. The touch and key interceptors are reinstalled on the rows
 * grid on every resume. The static event and mode flags are shared by all instances, so callers
 * set them before the fragment is created.
 */
package de.zenrotec.dreamepg.leanback;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.media.g_2;
import android.util.DisplayMetrics;
import android.view.InputEvent;
import android.view.KeyEvent;

import androidx.leanback.app.BackgroundManager;
import androidx.leanback.app.DetailsFragment;
import androidx.leanback.widget.Action;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.ClassPresenterSelector;
import androidx.leanback.widget.DetailsOverviewRow;
import androidx.leanback.widget.FullWidthDetailsOverviewRowPresenter;
import androidx.leanback.widget.FullWidthDetailsOverviewSharedElementHelper;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.SparseArrayObjectAdapter;

import de.zenrotec.dreamepg.DreamTimelineTVView;
import de.zenrotec.dreamepg.TVVideoActivity;
import de.zenrotec.dreamepg.TimelineActivity;
import de.zenrotec.dvbc.tv.player.R;

import app.background.TaskRunnable;
import app.dialog.BasePlayerActivity;
import app.dialogs.PremiumDialog;
import app.epg2.AppController;
import app.locations.MovieCursorAdapter;
import app.model2.Bouquet;
import app.model2.EpgEvent2;
import app.model2.FileInfo;
import app.model2.Service2;
import app.ui.FragmentNavigator;
import app.ui.ProfilePreferences;

import java.lang.ref.WeakReference;

public final class ProgramDetailsFragment extends DetailsFragment
{
	public final GridTouchInterceptor2 touchInterceptor;
	public final KeyInterceptRelay keyInterceptor;

	/**
	 * When set and still referenced, this activity replaces getActivity() as the host in
	 * getHostActivity.
	 */
	public WeakReference overrideActivityRef;
	public boolean showSettings;
	public boolean showInternalPlayer;
	public boolean allowStream;

	public DisplayMetrics displayMetrics;

	public FullWidthDetailsOverviewSharedElementHelper sharedElementHelper;

	public BackgroundManager backgroundManager;
	public ClassPresenterSelector presenterSelector;
	public ArrayObjectAdapter rowsAdapter;
	/**
	 * Dereferenced during onCreate and navigation, so it must be set before the fragment is
	 * created.
	 */
	public WeakReference activityRef;
	public static ProgramDetailsFragment instance;
	public static EpgEvent2 sharedEvent;

	/**
	 * A non-null value marks the event as a download; its priority chooses the actions: 9 allows
	 * streaming and the trailer, 1 offers stopping the download, and any other value offers
	 * delete.
	 */
	public FileInfo recordingInfo = null;
	/**
	 * While true, handleKeyEvent swallows key events until the next key-up arrives.
	 */
	public boolean pendingKeyUp;
	public boolean showSingleAction;
	/**
	 * Passed to the navigator when this overlay is removed and when a movie or timer list is
	 * reopened.
	 */
	public int sourceId;
	public static boolean movieMode = false;
	public static boolean timerMode = false;

	public ProgramDetailsFragment()
	{
		super();

		this.touchInterceptor = new GridTouchInterceptor2(this);
		this.keyInterceptor = new KeyInterceptRelay(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		backgroundManager = BackgroundManager.getInstance(getHostActivity());
		// The background manager is attached to the host window only once and is released again in
		// onStop.
		if (!backgroundManager.isAttached())
			backgroundManager.attach(getHostActivity().getWindow());

		getHostActivity().getResources().getDrawable(R.drawable.default_background);

		displayMetrics = new DisplayMetrics();
		getHostActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

		FullWidthDetailsOverviewRowPresenter detailsOverviewRowPresenter = new FullWidthDetailsOverviewRowPresenter(
			new PlaybackActionPresenter((Activity) this.activityRef.get()));
		detailsOverviewRowPresenter.setInitialState(0);

		sharedElementHelper = new FullWidthDetailsOverviewSharedElementHelper();
		// The name here must match the transition name set on the view that opened this screen for
		// the shared-element animation to run.
		sharedElementHelper.setSharedElementEnterTransition(getHostActivity(), "t_for_transition");
		detailsOverviewRowPresenter.setListener(sharedElementHelper);
		detailsOverviewRowPresenter.setParticipatingEntranceTransition(false);

		prepareEntranceTransition();

		detailsOverviewRowPresenter.setOnActionClickedListener(new PlaybackActionListener(this));

		presenterSelector = new ClassPresenterSelector();

		presenterSelector.addClassPresenter(DetailsOverviewRow.class, detailsOverviewRowPresenter);
		presenterSelector.addClassPresenter(ListRow.class, new ListRowPresenter());
		rowsAdapter = new ArrayObjectAdapter(presenterSelector);

		final Handler handler = new Handler();

		handler.postDelayed(new TaskRunnable(this, 22), 500);

		setAdapter(rowsAdapter);

		// Without a shared event no row is added, so the details screen stays empty.
		if (sharedEvent != null)
		{
			// Setup row for details view
			DetailsOverviewRow row = new DetailsOverviewRow(sharedEvent);
			// The sparse adapter orders buttons by key, not insertion order, and each key equals
			// its Action id, so Close at 1 sits after Stream at 0 and before HbbTV at 3, and click
			// handling sees the same number.
			SparseArrayObjectAdapter rowAdapter = new SparseArrayObjectAdapter();
			boolean streamAdded = false;

			boolean inDownload = recordingInfo != null;

			// Slot 0 is Stream, either for a streamable or recorded event that is not a download,
			// or for a download of priority 9; both cases need allowStream.
			if ((sharedEvent.isStreamable() || sharedEvent.isRecording()) && this.allowStream && !inDownload)
			{
				rowAdapter.set(0, new Action(0L, this.getString(R.string.details_stream)));
				streamAdded = true;
			}
			else if (inDownload && this.allowStream && recordingInfo.getPriority() == 9)
			{
				rowAdapter.set(0, new Action(0L, this.getString(R.string.details_stream)));
				streamAdded = true;
			}

			if ((sharedEvent.isRecording() && sharedEvent.hasStream) || (inDownload && this.allowStream && recordingInfo.getPriority() == 9))
				rowAdapter.set(10, new Action(10L, this.getString(R.string.details_stream_start)));

			sharedEvent.isRecording();

			rowAdapter.set(1, new Action(1L, this.getString(R.string.details_close_1)));

			// Slot 2 appears only when slot 0 was not added, so the two stream buttons never show
			// together.
			if (!streamAdded && !sharedEvent.isRecording() && this.allowStream && !inDownload)
				rowAdapter.set(2, new Action(2L, this.getString(R.string.details_stream_svc)));

			if (!sharedEvent.isRecording() && AppController.getInstanceWithContext(getHostActivity()).hasChannelName(sharedEvent.getChannelName()) && g_2.C(this, "hbbtv", true))
				rowAdapter.set(3, new Action(3L, "HbbTV"));

			// The timer buttons need a non-recording, non-live, non-download event and g_2.C
			// allowing "use_recording": slot 4 records when no timer matches and the event is not
			// past, and slot 5 deletes a matching timer.
			if (!sharedEvent.isRecording() && !sharedEvent.isLive && !inDownload)
			{
				if (g_2.C(this, "use_recording", true))
				{
					if (AppController.getInstanceWithContext(getHostActivity()).findMatchingTimer(sharedEvent, true, true, true, true) == null)
					{
						if (!sharedEvent.isPast())
							rowAdapter.set(4, new Action(4L, this.getString(R.string.details_record_1)));
					}
					else
						rowAdapter.set(5, new Action(5L, this.getString(R.string.menu_delete)));
				}
			}

			if (this.showSettings)
				rowAdapter.set(6, new Action(6L, this.getString(R.string.details_settings)));

			String player = ProfilePreferences.getInstanceFor(getHostActivity()).getString2("global_player", "");
			// Empty, null, "Internal" or "EXO" all count as no external player, which lets the
			// internal-player button at slot 9 show when showInternalPlayer is set.
			boolean player_set = player != null && player.length() > 0;

			if ("Internal".equals(player) || "EXO".equals(player))
				player_set = false;

			if (this.showInternalPlayer && !player_set)
				rowAdapter.set(9, new Action(9L, this.getString(R.string.details_internal)));

			if (!AppController.getInstanceWithContext(getHostActivity()).isLegacyVersion3() && (!inDownload || recordingInfo.getPriority() == 9))
				rowAdapter.set(7, new Action(7L, this.getString(R.string.menu_trailer)));

			// Slot 16 is hidden when the hosting activity is a TimelineActivity.
			if (showSingleAction && !sharedEvent.isRecording() && !sharedEvent.isLive && !inDownload && sharedEvent.getServiceRef() != null && !( this.activityRef.get() instanceof TimelineActivity))
				rowAdapter.set(16, new Action(16L, this.getString(R.string.drawer_single)));

			if (sharedEvent.isRecording() && !inDownload)
				rowAdapter.set(8, new Action(8L, this.getString(R.string.menu_delete)));

			if (inDownload)
			{
				// A download in progress (priority 1) offers stop at slot 15; any other download
				// offers delete at slot 14.
				if (recordingInfo.getPriority() == 1)
					rowAdapter.set(15, new Action(15L, this.getString(R.string.stop_download)));
				else
					rowAdapter.set(14, new Action(14L, this.getString(R.string.menu_delete)));
			}

			row.setActionsAdapter(rowAdapter);
			rowsAdapter.add(row);
		}
	}

	public Activity getHostActivity()
	{
		if (this.overrideActivityRef != null && this.overrideActivityRef.get() != null)
			return (Activity) this.overrideActivityRef.get();

		return (Activity) getActivity();
	}

	/**
	 * Returns true when playback was started and false when the premium dialog was shown instead;
	 * purchase is granted outright when g_2.B() is true, and recordings are checked by their file
	 * key.
	 */
	public boolean playOrShowBuyDialog()
	{
		// check if purchased
		boolean purchase = false;

		if (g_2.B())

			purchase = true;

		else
		{
			// recordings are looked up by their file key
			if (sharedEvent.isRecording())

				purchase = MovieCursorAdapter.loadedFiles.contains(sharedEvent.file);

			else
			{
				Bouquet bouquet = DreamTimelineTVView.selectedBouquet;

				// only the first three services are checked; a shorter list counts as purchased
				purchase = true;

				int i = 0;

				// For services A, B, C and D: an event on B stops the loop with true, an event on
				// D hits the count of 3 after C and gives false, and a two-service list without a
				// match keeps true.
				for (Service2 service : bouquet.getServices())
				{
					if (service.getServiceRef().equals(sharedEvent.getServiceRef()))
					{
						purchase = true;

						break;
					}

					i++;

					if (i == 3)
					{
						purchase = false;

						break;
					}
				}
			}
		}

		if (purchase)
		{
			if (this.recordingInfo != null)
			{
				// A download replaces the shared event with a new one pointing at the local file,
				// carrying the bitrate as its progress value.
				sharedEvent = new EpgEvent2();
				sharedEvent.setTitle(this.recordingInfo.title);
				sharedEvent.fromRecording = true;
				sharedEvent.setProgress(this.recordingInfo.bitrate.intValue() * 1.0f);
				sharedEvent.url = "file://" + recordingInfo.path;
				sharedEvent.localPlayback = true;
			}

			Bouquet bouquet = DreamTimelineTVView.selectedBouquet;

			String name = "";
			if (bouquet != null)

				name = bouquet.title;

			// Inside a TVVideoActivity, the bouquet name is stored first and the running player
			// zaps to the event; otherwise a new player is started with a package chosen for this
			// event.
			if ((this.activityRef.get() != null) && (this.activityRef.get() instanceof TVVideoActivity))
			{
				TVVideoActivity.bouquetRef = name;

				( (TVVideoActivity) this.activityRef.get()).zapToCurrentEvent(sharedEvent);
			}
			else
				TVVideoActivity.startPlayer(this.getHostActivity(), sharedEvent, name, TVVideoActivity.getPlayerPackage((Context) this.activityRef.get(), sharedEvent));

			startPlayback();

			return true;
		}

		FragmentManager fm = this.getFragmentManager();

		PremiumDialog dialog = new PremiumDialog();
		dialog.activity = this.getHostActivity();
		// An exception from showing the dialog is ignored, so the overlay is still removed
		// afterwards.
		try
		{
			dialog.show(fm, "fragment_buy_dialog");
		}
		catch (Exception e)
		{
		}

		startPlayback();

		return false;
	}

	public void startPlayback()
	{
		// The channel list and channel EPG fragments get their flags only while they are shown,
		// before this overlay is removed.
		if (FragmentNavigator.channelListShown)

			ChannelListFragment.skipNextKey = true;

		if (FragmentNavigator.channelEpgShown)

			ChannelEpgFragment.backPressPending = true;

		FragmentNavigator.getInstance().removeDetailsOverlay((Activity) this.activityRef.get(), sourceId);

		// movieMode is checked first, so it wins when both mode flags are set.
		if (movieMode)
		{
			MainBrowseFragment.keyHandled = true;

			FragmentNavigator.getInstance().showMovieList((Activity) this.activityRef.get(), sourceId);
		}
		else if (timerMode)
		{
			TimerBrowseFragment.skipNextBack = true;

			FragmentNavigator.getInstance().showTimerList(sourceId, (Activity) this.activityRef.get(), TimerBrowseFragment.filterMode);
		}
	}

	@Override
	public void onDestroyView()
	{
		// Adapters and helpers are dropped with the view; onCreate builds them anew.
		rowsAdapter.clear();
		rowsAdapter = null;
		sharedElementHelper = null;
		presenterSelector = null;
		super.onDestroyView();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// The rows grid exists only once the view is created, so the interceptors are installed
		// again on each resume.
		this.getRowsFragment().getVerticalGridView().setOnTouchInterceptListener(touchInterceptor);
		this.getRowsFragment().getVerticalGridView().setOnKeyInterceptListener(keyInterceptor);
	}

	@Override
	public void onStop()
	{
		if (backgroundManager != null)
		{
			backgroundManager.release();
		}
		super.onStop();
	}

	/**
	 * Returns true to consume an event. Input that is not a KeyEvent keeps key code 0 and is
	 * passed on. With pendingKeyUp set, key-down events are swallowed and the first key-up clears
	 * the flag: a DPAD_DOWN press is eaten, and its release clears the flag but still falls to the
	 * DPAD case and is passed on.
	 */
	public boolean handleKeyEvent(InputEvent is)
	{
		boolean location_retrieved = false;
		int keyCode = 0;
		KeyEvent event = null;

		if (is instanceof KeyEvent)
		{
			event = ( (KeyEvent) is);

			keyCode = event.getKeyCode();

			if (pendingKeyUp)
			{
				if (event.getAction() == KeyEvent.ACTION_UP)
				{
					pendingKeyUp = false;

					location_retrieved = true;
				}
				else
					return true;
			}
		}

		// Media keys are always passed on, so playback controls keep working while details are
		// open.
		if (BasePlayerActivity.isMediaKey(keyCode))
			return false;

		switch (keyCode)
		{
			// Back, Escape and gamepad B close the overlay through the same path as playback and
			// are consumed.
			case KeyEvent.KEYCODE_BACK :
			case KeyEvent.KEYCODE_ESCAPE :
			case KeyEvent.KEYCODE_BUTTON_B :
				startPlayback();

				return true;

			// Navigation and confirm keys return false so the grid moves focus and triggers the
			// actions.
			case KeyEvent.KEYCODE_DPAD_UP :
			case KeyEvent.KEYCODE_DPAD_DOWN :
			case KeyEvent.KEYCODE_DPAD_LEFT :
			case KeyEvent.KEYCODE_DPAD_RIGHT :
			case KeyEvent.KEYCODE_DPAD_CENTER :
				return false;

			case KeyEvent.KEYCODE_ENTER :
			case KeyEvent.KEYCODE_MENU :
			case KeyEvent.KEYCODE_BUTTON_SELECT :
				return false;

			case KeyEvent.KEYCODE_NUMPAD_ENTER :
			case KeyEvent.KEYCODE_BUTTON_A :
				return false;
		}

		// Any other key is consumed only when it is the key-up that just cleared pendingKeyUp.
		return location_retrieved;
	}
}
