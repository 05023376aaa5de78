/*
 * Builds the leanback playback screen for TVVideoActivity. onCreate reads the shared static state
 * TVVideoActivity.currentEvent2 and bouquetRef, then builds a controls row whose buttons depend on
 * whether the event is a movie or live, and on the timeshift state. When the "detail_row"
 * preference is on, it also adds a second row of movies or bouquet channels. handleInputEvent
 * decides which keys are consumed, based on whether the main rows are shown. updateChannelInfo
 * posts work to the UI thread, and the mode-0 AsyncWorker calls it once a second until
 * stopRequested is set.
 */
package de.zenrotec.dreamepg.leanback;

import android.app.Activity;
import android.os.Bundle;
import android.view.InputEvent;
import android.view.KeyEvent;

import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.ClassPresenterSelector;
import androidx.leanback.widget.ControlButtonPresenterSelector;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.PlaybackControlsRow;
import androidx.leanback.widget.PlaybackControlsRowPresenter;

import app.actions.ActionRecord;
import app.actions.AudioAction;
import app.actions.ChannelListAction;
import app.actions.ExternalPlayerAction;
import app.actions.FavoriteAction;
import app.actions.InfoAction;
import app.actions.RecordingsAction;
import app.actions.SettingsAction;
import app.actions.SlowForwardAction;
import app.actions.SlowRewindAction;
import app.actions.StopAction;
import app.actions.SubtitleAction;
import app.actions.TimeshiftAction;
import app.dialog.BasePlayerActivity;
import app.epg2.AppController;
import app.locations.EpgRowAdapter;
import app.locations.MovieCursorAdapter;
import app.model2.Bouquet;
import app.model2.EpgEvent2;
import app.model2.Service2;
import app.ui.FragmentNavigator;
import app.ui.ProfilePreferences;
import app.ui.TimeshiftManager;
import app.ui.TvHelper;

import de.zenrotec.dreamepg.TVVideoActivity;
import de.zenrotec.dvbc.tv.player.R;

import java.lang.ref.WeakReference;
import java.util.Iterator;

/*
 * Handles video playback with media controls.
 */
public final class PlaybackFragment extends PlaybackControlsFragment
{
	public static PlaybackFragment sInstance;
	/**
	 * ORed into the initial play/pause icon state in onCreate.
	 */
	public static boolean sPlayerVisible = false;

	public PlaybackControlsRow controlsRow;
	public PlaybackControlsRow.PlayPauseAction playPauseAction;
	public ArrayObjectAdapter primaryAdapter;
	public ArrayObjectAdapter secondaryAdapter;
	public ArrayObjectAdapter rowsAdapter;
	public int selectedIndex;

	public AsyncWorker asyncTask;
	/**
	 * The mode-0 AsyncWorker reads this flag before each pass; setting it to true ends that loop.
	 */
	public boolean stopRequested = false;
	/**
	 * Both forwarders hold this fragment and are attached to the grid view in onResume.
	 */
	public final TouchInterceptForwarder touchListener = new TouchInterceptForwarder(this);
	public final KeyInterceptForwarder keyListener = new KeyInterceptForwarder(this);

	@Override
	public final void onCreate(Bundle savedInstanceState)
	{	
		super.onCreate(savedInstanceState);

		// Publishes this fragment through a weak reference, so the activity can reach it without
		// keeping it alive.
		TVVideoActivity.activityRef = new WeakReference<>(this);
		
		this.setBackgroundType(1);
		this.setFadingEnabled(true);
		
		// Maps row classes to presenters: PlaybackControlsRow goes to the controls presenter and
		// ListRow to the selected-position presenter.
		ClassPresenterSelector selector2 = new ClassPresenterSelector();

		PlaybackActionPresenter actionPresenter = new PlaybackActionPresenter(this.getVideoActivity());
		PlaybackControlsRowPresenter playerRowPresenter = new PlaybackControlsRowPresenter(actionPresenter);
		
		Activity hostActivity = getHostActivity();
		AppController app = AppController.getInstanceWithContext(hostActivity);
		int controlsBg = app.getColor2(R.attr.playback_controls_background);
		
		playerRowPresenter.setBackgroundColor(controlsBg);
		playerRowPresenter.setOnActionClickedListener(new PlaybackActionClickListener(this));
		selector2.addClassPresenter(PlaybackControlsRow.class, playerRowPresenter);

		// For a live event, this becomes the index of the current service within the bouquet; for
		// example, a match on the third service gives 2. Movies, no match and any exception all
		// leave it at 0, including a null currentEvent2, which throws and is caught.
		int selectedPosition = 0;
		EpgEvent2 currentEvent2 = TVVideoActivity.currentEvent2;
		
		try
		{
			if (!currentEvent2.isMovie())
			{
				int i = 0;
				Iterator iterator = AppController.getInstanceWithContext(getHostActivity()).getBouquetServices(TVVideoActivity.bouquetRef).iterator();
				while (iterator.hasNext())
				{
					if (((Service2) iterator.next()).getServiceRef().equals(currentEvent2.getServiceRef()))
					{
						selectedPosition = i;
						break;
					}
					i++;
				}
			}
		}
		catch (Exception e)
		{
			selectedPosition = 0;
		}

		SelectedPositionRowPresenter rowPresenter = new SelectedPositionRowPresenter(selectedPosition);
		selector2.addClassPresenter(ListRow.class, rowPresenter);		
		rowsAdapter = new ArrayObjectAdapter(selector2);

		// The cast requires the host to be a TVVideoActivity.
		TVVideoActivity activity = (TVVideoActivity)this.getHostActivity();

		EpgEvent2 currentEvent = TVVideoActivity.currentEvent2;

		controlsRow = new PlaybackControlsRow(currentEvent);
		rowsAdapter.add(controlsRow);

		ControlButtonPresenterSelector buttonPresenterSelector = new ControlButtonPresenterSelector();
		primaryAdapter = new ArrayObjectAdapter(buttonPresenterSelector);
		controlsRow.setPrimaryActionsAdapter(primaryAdapter);

		// With no current event, the controls row gets no primary actions and no secondary
		// adapter.
		if (currentEvent != null)
		{
			if (currentEvent.isMovie())
			{
				primaryAdapter.add(new PlaybackControlsRow.SkipPreviousAction(activity));
				primaryAdapter.add(new PlaybackControlsRow.RewindAction(activity));
				playPauseAction = new PlaybackControlsRow.PlayPauseAction(activity);
				playPauseAction.setIcon(this.getVideoActivity().getResources().getDrawable(androidx.leanback.R.drawable.lb_ic_pause));
				primaryAdapter.add(playPauseAction);
				primaryAdapter.add(new PlaybackControlsRow.FastForwardAction(activity));
				primaryAdapter.add(new PlaybackControlsRow.SkipNextAction(activity));

				secondaryAdapter = new ArrayObjectAdapter(buttonPresenterSelector);
				secondaryAdapter.add(new ActionRecord(activity));
				secondaryAdapter.add(new FavoriteAction(activity));
				secondaryAdapter.add(new ChannelListAction(activity));
				secondaryAdapter.add(new RecordingsAction(activity));
				// The external-player button is left out only when global_player is "EXO"; because
				// the default is "Internal", it appears when the preference is unset.
				if (!("EXO".equals(ProfilePreferences.getInstanceFor(getHostActivity()).getString2("global_player", "Internal"))))
				{
					secondaryAdapter.add(new ExternalPlayerAction(activity));
				}
				secondaryAdapter.add(new InfoAction(activity));
				secondaryAdapter.add(new SettingsAction(activity));

				controlsRow.setSecondaryActionsAdapter(secondaryAdapter);
			}
			else
			{
				primaryAdapter.add(new TimeshiftAction(activity));
				TimeshiftManager timeshift = TimeshiftManager.getInstance(activity);
				// Timeshift counts as active only when recording and paused are both true. Active
				// timeshift uses normal rewind and fast-forward and adds Stop; otherwise slow
				// variants are used, plus Subtitle or Audio. For example, a live event that is not
				// a favorite and has no active timeshift gets Timeshift, SlowRewind, Favorite,
				// SlowForward, Audio, in that order.
				boolean tsActive = timeshift.recording && timeshift.paused;
				
				if (tsActive)
				{
					primaryAdapter.add(new PlaybackControlsRow.RewindAction(activity));
				}
				else
				{
					primaryAdapter.add(new SlowRewindAction(activity));
				}
				
				primaryAdapter.add(new FavoriteAction(activity));
				
				if (tsActive)
				{
					primaryAdapter.add(new PlaybackControlsRow.FastForwardAction(activity));
				}
				else
				{
					primaryAdapter.add(new SlowForwardAction(activity));
				}
				
				if (!tsActive)
				{
					TvHelper th = TvHelper.getInstance(activity);
					if (th.isFavorite(currentEvent.getEventRef()))
					{
						primaryAdapter.add(new SubtitleAction(activity));
					}
					else
					{
						primaryAdapter.add(new AudioAction(activity));
					}					
				}				

				if (tsActive)
				{
					primaryAdapter.add(new StopAction(activity));			
				}
				
				secondaryAdapter = new ArrayObjectAdapter(buttonPresenterSelector);
				secondaryAdapter.add(new ActionRecord(activity));
				
				// ChannelListAction is added only when the player reports at least one audio
				// track, and RecordingsAction below only when it reports a subtitle track.
				if (activity.player.getAudioTracks().size() > 0)
				{
					secondaryAdapter.add(new ChannelListAction(activity));
				}

				if (activity.player.getSubtitleTracks().size() > 0)
				{
					secondaryAdapter.add(new RecordingsAction(activity));
				}
				
				// When timeshift is not allowed, this method does not assign playPauseAction for a
				// live event.
				if (TimeshiftManager.getInstance(activity).isTimeshiftAllowed())
				{
					playPauseAction = new PlaybackControlsRow.PlayPauseAction(activity);
					playPauseAction.setIcon(getVideoActivity().getResources().getDrawable(androidx.leanback.R.drawable.lb_ic_pause));
					secondaryAdapter.add(playPauseAction);		
				}				

				if (!("EXO".equals(ProfilePreferences.getInstanceFor(getHostActivity()).getString2("global_player", "Internal"))))
				{
					secondaryAdapter.add(new ExternalPlayerAction(activity));
				}
				secondaryAdapter.add(new InfoAction(activity));
				secondaryAdapter.add(new SettingsAction(activity));

				controlsRow.setSecondaryActionsAdapter(secondaryAdapter);
			}

			controlsRow.setImageDrawable(null);

		}
		else
		{
			controlsRow.setImageDrawable(null);
		}

		// The initial icon shows pause if the player is buffering or playing, or if sPlayerVisible
		// is set.
		updatePlayPauseIcon(this.getVideoActivity().player.isBuffering() || this.getVideoActivity().player.isPlaying() || PlaybackFragment.sPlayerVisible);
		
		this.onUserInteraction();

		ProfilePreferences pref = ProfilePreferences.getInstanceFor(getHostActivity());

		// The extra content row is added only when this preference is on (it defaults to off) and
		// an event exists.
		boolean menuVisible = pref.getBoolean2("detail_row", false);
		EpgEvent2 rowEvent = TVVideoActivity.currentEvent2;
		if (rowEvent != null)
		{
			if (menuVisible)
			{
				if (rowEvent.isMovie())
				{
					Activity hostActivity2 = getHostActivity();
					CardPresenter2 moviesAdapter = new CardPresenter2(hostActivity2);
					
					String moviesTitle = getString(R.string.movies);
					HeaderItem headerItem = new HeaderItem(0L, moviesTitle);

					Object loadedFiles = MovieCursorAdapter.loadedFiles;

					// The movies row is built from the current event's location.
					String detailRef = this.getVideoActivity().currentEvent2.location;

					Activity hostActivity3 = getHostActivity();
					MovieCursorAdapter moviesRow = new MovieCursorAdapter(moviesAdapter, detailRef, hostActivity3, false, false);
					ListRow moviesRowItem = new ListRow(headerItem, moviesRow);

					rowsAdapter.add(moviesRowItem);
					setOnItemViewClickedListener(new MediaItemClickListener(this));
				}
				else
				{
					Activity hostActivity4 = getHostActivity();
					CardPresenter2 bouquetAdapter = new CardPresenter2(hostActivity4);

					AppController instance = AppController.getInstanceWithContext(getHostActivity());
					Bouquet currentBouquet = instance.getBouquetByName(TVVideoActivity.bouquetRef);
					
					// When no bouquet matches bouquetRef, the channel row is skipped, but the
					// click listener is still set.
					if (currentBouquet != null)
					{
						String bouquetName = getString(R.string.pb_channels);
						HeaderItem bouquetTitle = new HeaderItem(0L, bouquetName);

						Object bouquetEvents = EpgRowAdapter.listeners;

						Activity hostActivity5 = getHostActivity();
						EpgRowAdapter bouquetRow = new EpgRowAdapter(bouquetAdapter, currentBouquet, hostActivity5, false, false);

						ListRow bouquetItem = new ListRow(bouquetTitle, bouquetRow);
						rowsAdapter.add(bouquetItem);
					}
					setOnItemViewClickedListener(new RowItemClickListener(this));
				}
			}

		}
		
		// The adapter is set only after every row has been added, and channel info is refreshed
		// afterwards.
		setAdapter(rowsAdapter);
		updateChannelInfo();
	}

	@Override
	public final void onResume()
	{
		super.onResume();
		// Attached on every resume to the rows fragment's grid view, so the forwarders receive
		// touch and key events before the rows do.
		this.getRowsFragment().getVerticalGridView().setOnTouchInterceptListener(touchListener);
		this.getRowsFragment().getVerticalGridView().setOnKeyInterceptListener(keyListener);
	}
	

	/**
	 * Returns true to consume the event. While the rows are hidden, media keys and the navigation
	 * group open the controls and are consumed, and the back group passes through. While the rows
	 * are shown, the back group refreshes settings and is consumed, and everything else passes
	 * through. Non-key events use keyCode 0, which reaches the default case unless isMediaKey
	 * accepts 0.
	 */
	public final boolean handleInputEvent(InputEvent event)
	{
		// True while the main rows are hidden.
		boolean block = !FragmentNavigator.mainRowsShown;
		boolean bool1 = true;

		int keyCode = 0;
		if (event instanceof KeyEvent)
		{
			keyCode = ((KeyEvent)event).getKeyCode();
		}

		if (BasePlayerActivity.isMediaKey(keyCode))
		{
			if (block)
			{
				TVVideoActivity activity = (TVVideoActivity)this.getHostActivity();
				activity.showPlaybackControls();
			}
			else
			{
				bool1 = false;
			}
			this.onUserInteraction();
		}
		else
		{
			switch (keyCode)
			{
				case 4: // back
				case 97:
				case 111:
				{
					if (block)
					{
						bool1 = false;
					}
					else
					{
						this.getVideoActivity().refreshSettingsDisplay();
					}
				}
				break;

				case 19:
				case 20:
				case 23:
				case 66:
				case 82:
				case 96:
				case 109:
				case 160:
				{
					if (block)
					{
						TVVideoActivity activity = (TVVideoActivity)this.getHostActivity();
						activity.showPlaybackControls();
					}
					else
					{
						bool1 = false;
					}
					this.onUserInteraction();
				}
				break;

				// Never consumed; they count as user interaction only while the rows are shown.
				case 21:
				case 22:
				{
					if (!block)
					{
						this.onUserInteraction();
					}
					bool1 = false;
				}
				break;

				default:
				{
					bool1 = false;
				}
			}
		}
		return bool1;
	}

	/**
	 * Row 0 is the controls row, because onCreate adds it first, so notifying that single item
	 * makes it redraw. The notify runs even when there is no play/pause action.
	 */
	public final void updatePlayPauseIcon(boolean playing)
	{
		if(this.playPauseAction != null)
		{
			if (playing)
			{
				this.playPauseAction.setIcon(this.getVideoActivity().getResources().getDrawable(androidx.leanback.R.drawable.lb_ic_pause));
			}
			else
			{
				this.playPauseAction.setIcon(this.getVideoActivity().getResources().getDrawable(androidx.leanback.R.drawable.lb_ic_play));
			}
		}
		if (this.getAdapter() != null) this.getAdapter().notifyItemRangeChanged(0, 1);
	}

	/**
	 * Returns quietly when the activity or its event is null, and swallows any exception. The work
	 * is posted with runOnUiThread because the mode-0 AsyncWorker calls this from its background
	 * thread.
	 */
	public final void updateChannelInfo()
	{
		try
		{
			TVVideoActivity activity = this.getVideoActivity();
			if (activity == null) return;
			EpgEvent2 currentEvent = activity.currentEvent2;
			if (currentEvent == null) return;
			// Posts an object built from this fragment, the current event and the value 16.
			this.getVideoActivity().runOnUiThread(new android.support.v4.media.m_2(this, currentEvent, 16));
		}
		catch (Exception e)
		{
		}
	}

}
