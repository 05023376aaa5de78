/*
 * Keeps track of which TV fragments are on screen, using static flags plus one field per fragment
 * kind, and switches them in and out of a container view. Each show method reuses the fragment
 * class's static instance (creating it once), sets its options and adds it under a fixed tag. The
 * matching remove method looks that tag up, removes the rows fragment and the fragment (or only
 * detaches below API 21), then clears the field and flag in every case. Showing some views first
 * removes conflicting ones, and removing the details overlay restores the view that was behind it.
 */
package app.ui;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Build;

import app.background.DataHolder;
import app.epg2.AppController;
import app.logging.Logger2;
import app.model2.Bouquet;
import app.model2.EpgEvent2;
import app.model2.FileInfo;
import app.model2.Service2;
import de.zenrotec.dreamepg.TVVideoActivity;
import de.zenrotec.dreamepg.leanback.BouquetRowsFragment;
import de.zenrotec.dreamepg.leanback.ChannelEpgFragment;
import de.zenrotec.dreamepg.leanback.ChannelListFragment;
import de.zenrotec.dreamepg.leanback.LetterIndexFragment;
import de.zenrotec.dreamepg.leanback.MainBrowseFragment;
import de.zenrotec.dreamepg.leanback.ProgramDetailsFragment;
import de.zenrotec.dreamepg.leanback.TimerBrowseFragment;
import de.zenrotec.dreamepg.leanback.TvMainFragment;
import de.zenrotec.dvbc.tv.player.R;

import java.lang.ref.WeakReference;

/**
 * Controls all major fragments of the TV UI
 */
public final class FragmentNavigator {

	/**
	 * Created lazily by getInstance; all callers share this one object.
	 */
	public static FragmentNavigator instance = null;
	/**
	 * Static visibility flags read by isAnyFragmentShown and by the show and remove methods;
	 * channelsChangedPending and timerListBehindDetails are bookkeeping, not visibility.
	 */
	public static boolean mainRowsShown = false, movieListShown = false, channelListShown = false, locationListShown = false, bouquetListShown = false, detailsOverlayShown = false, channelsChangedPending = false, timerListShown = false, timerListBehindDetails = false, channelLetterListShown = false, channelEpgShown = false;

	/**
	 * Each fragment field holds the fragment currently added for its kind and is set back to null
	 * by the matching remove method.
	 */
	public MainBrowseFragment movieListFragment = null;	
	public ChannelListFragment channelListFragment = null;	
	public TvMainFragment locationListFragment = null;
	public BouquetRowsFragment bouquetListFragment = null;
	public ProgramDetailsFragment detailsOverlayFragment = null;
	public LetterIndexFragment channelLetterListFragment = null;

	/**
	 * Cache for loadBouquet, valid for the bouquet named in bouquetName.
	 */
	public DataHolder bouquetAdapter = null;
	public String bouquetName = null;


	public ChannelEpgFragment channelEpgFragment = null;

	/**
	 * Lazily creates the shared navigator on first call and returns the same object afterwards.
	 */
	public static FragmentNavigator getInstance() {

		if (instance == null)
			instance = new FragmentNavigator();

		return instance;
	}

	/**
	 * True if any visible-view flag is set; the two bookkeeping flags do not count.
	 */
	public static boolean isAnyFragmentShown() {
		return mainRowsShown || detailsOverlayShown || channelListShown || movieListShown || locationListShown || bouquetListShown || timerListShown || channelLetterListShown || channelEpgShown;
	}

	/**
	 * Rebuilds the DataHolder only when a non-null name is given and either nothing is cached or
	 * the name differs. For example, after loading "A", a second "A" returns the cached holder and
	 * "B" builds a new one. A null name returns whatever is cached, which may be null.
	 */
	public final DataHolder loadBouquet(Activity activity, String bouquetName) {

		// Reload only if the bouquet changed
		if (bouquetAdapter == null && bouquetName != null || (bouquetName != null && !bouquetName.equals(this.bouquetName)))
		{
			bouquetAdapter = new DataHolder(activity, AppController.getInstanceWithContext(activity).getBouquetByName(bouquetName));
			this.bouquetName = bouquetName;
		}

		return bouquetAdapter;

	}

	/**
	 * If loadPosition is set and a movie list exists, its row selection is saved first, or null
	 * when it has no rows fragment; with no movie list the flag has no effect.
	 */
	public void showOrRefreshMovieList(int containerId, Activity activity, boolean loadPosition)
	{
		// Store current movie list position
		if (loadPosition)
		{
			if (movieListFragment != null)
				if (movieListFragment.getRowsFragment() != null)
					MainBrowseFragment.savedPosition = movieListFragment.getRowsFragment().getSelectedPosition();
				else
					MainBrowseFragment.savedPosition = null;
		}

		// An existing list only reloads its rows; otherwise a new list is added to the container.
		if (movieListFragment != null)
			movieListFragment.loadRows(true);
		else
		{
			showMovieList(activity, containerId);
		}
	}

	public void removeBouquetList(Activity activity) {
		try {

			// Nothing is committed unless the fragment manager still holds a fragment tagged
			// "BouquetList".
			if (bouquetListFragment != null) {
				FragmentTransaction transaction = activity.getFragmentManager().beginTransaction();

				Fragment bouquetListFragmentIntern = activity.getFragmentManager().findFragmentByTag("BouquetList");
				if (bouquetListFragmentIntern != null)
				{

					// The rows fragment is removed together with its host in the same transaction.
					transaction.remove(bouquetListFragment.getRowsFragment());
					transaction.remove(bouquetListFragment);
					transaction.commit();
				}			                    

			}
		} catch (Exception e) {
		}

		// Cleared in every case, including when no tagged fragment was found or the transaction
		// threw, since exceptions above are swallowed.
		bouquetListFragment = null;
		bouquetListShown = false;
	}

	public void removeChannelEpg(Activity activity) {
		try {

			if (channelEpgFragment != null) {
				FragmentTransaction transaction = activity.getFragmentManager().beginTransaction();

				Fragment channeEpgFragmentIntern = activity.getFragmentManager().findFragmentByTag("ChannelEPG");
				if (channeEpgFragmentIntern != null) {

					// Below API 21 the fragment is only detached, and showChannelEpg attaches it
					// again on those versions; on newer versions both the rows fragment and the
					// host are removed.
					if (Build.VERSION.SDK_INT < 21)
						transaction.detach(channelEpgFragment);
					else
					{
						transaction.remove(channelEpgFragment.getRowsFragment());
						transaction.remove(channelEpgFragment);
					}
					transaction.commit();
				}


			}
		} catch (Exception e) {
			AppController.logError("Exception in removeChannelEPG", e);
		}

		// Field and flag are reset even when removal threw; the exception is only logged.
		channelEpgFragment = null;
		channelEpgShown = false;
	}

	public void removeChannelLetterList(Activity activity) {
		try {

			if (channelLetterListFragment != null) {
				FragmentTransaction transaction = activity.getFragmentManager().beginTransaction();

				Fragment channelLetterListFragmentIntern = activity.getFragmentManager().findFragmentByTag("ChannelLetterList");
				if (channelLetterListFragmentIntern != null)
				{

					// Removes the rows fragment and its host together, as the other remove methods
					// do.
					transaction.remove(channelLetterListFragment.getRowsFragment());
					transaction.remove(channelLetterListFragment);
					transaction.commit();
				}

			}
		} catch (Exception e) {
		}

		channelLetterListFragment = null;
		channelLetterListShown = false;
	}

	/**
	 * Same removal pattern as removeChannelEpg, including the detach below API 21.
	 */
	public void removeChannelList(Activity activity) {
		try {

			if (channelListFragment != null) {
				FragmentTransaction transaction = activity.getFragmentManager().beginTransaction();

				Fragment channelListFragmentIntern = activity.getFragmentManager().findFragmentByTag("ChannelList");
				if (channelListFragmentIntern != null)
				{

					if (Build.VERSION.SDK_INT < 21)
						transaction.detach(channelListFragment);
					else
					{
						transaction.remove(channelListFragment.getRowsFragment());
						transaction.remove(channelListFragment);
					}
					transaction.commit();
				}

			}
		} catch (Exception e) {
			AppController.logError("Exception in removeChannelList", e);
		}

		channelListFragment = null;
		channelListShown = false;

		// Full update necessary
		if (channelsChangedPending)
			AppController.getInstanceWithContext(activity).runDeferred(null, "CHANNELS_CHANGED");
	}	

	/**
	 * Removes the overlay, then restores the view behind it, and resets the main browse view's
	 * background.
	 */
	public void removeDetailsOverlay(Activity activity, int containerId) {
		try {

			if (detailsOverlayFragment != null) {
				FragmentTransaction transaction = activity.getFragmentManager().beginTransaction();

				Fragment detailsOverlayFragmentIntern = activity.getFragmentManager().findFragmentByTag("detailsOverlayTV");
				if (detailsOverlayFragmentIntern != null)
				{

					transaction.remove(detailsOverlayFragment.getRowsFragment());
					transaction.remove(detailsOverlayFragment);

					transaction.commit();

					// onStop is called directly on the fragment right after the commit.
					detailsOverlayFragment.onStop();
					// A removed overlay is not shown again: the next one is a new fragment.
					ProgramDetailsFragment.instance = null;

				}
			}
			// Cleared before the restore branch below, so the details flag is already off when
			// other views are shown.
			detailsOverlayFragment = null;
			detailsOverlayShown = false;

			// Only one view is restored, checked in this order: channel list, channel EPG, then
			// timer list. The first two flags are still set, so those calls take their
			// already-shown branches: the channel list only refocuses its rows and the EPG resets
			// its focus. The timer list, removed by showDetailsOverlayFull, is added again with
			// the filter it had.
			if (channelListShown)
				showChannelList(activity, containerId, true, TVVideoActivity.bouquetRef, false, false, false);
			else if (channelEpgShown)
				showChannelEpg(activity, containerId, true, null, ChannelEpgFragment.currentChannel, false);
			else if (timerListBehindDetails)
			{
				// Cleared before re-adding so a later overlay does not restore the timer list
				// twice.
				timerListBehindDetails = false;
				showTimerList(containerId, activity, TimerBrowseFragment.filterMode);
			}

			// The view is looked up because it is not present in every layout.
			if (activity.findViewById(R.id.main_browse_fragment) != null)
				activity.findViewById(R.id.main_browse_fragment).setBackgroundColor(AppController.getInstanceWithContext(activity).getColor2(R.attr.main_background));

		} catch (Exception e) {
			AppController.logError("DetailsFragment: Error in remove", e);
		}
	}

	public void removeLocationList(Activity activity) {
		try {

			if (locationListFragment != null) {
				FragmentTransaction transaction = activity.getFragmentManager().beginTransaction();

				Fragment locationListFragmentIntern = activity.getFragmentManager().findFragmentByTag("LocationList");
				if (locationListFragmentIntern != null)
				{

					transaction.remove(locationListFragment.getRowsFragment());
					transaction.remove(locationListFragment);
					transaction.commit();
				}

			}
		} catch (Exception e) {	
		}

		locationListFragment = null;
		locationListShown = false;
	}

	public void removeMovieList(Activity activity) {
		try {

			if (movieListFragment != null) {
				FragmentTransaction transaction = activity.getFragmentManager().beginTransaction();

				Fragment mainBrowseFragmentIntern = activity.getFragmentManager().findFragmentByTag("MovieList");
				if (mainBrowseFragmentIntern != null)
				{

					transaction.remove(movieListFragment.getRowsFragment());
					transaction.remove(movieListFragment);
					transaction.commit();
				}

			}
		} catch (Exception e) {
		}

		movieListFragment = null;
		movieListShown = false;
	}

	public TimerBrowseFragment timerListFragment = null;	

	public void removeTimerList(Activity activity) {
		try {
			if (timerListFragment != null) {
				FragmentTransaction transaction = activity.getFragmentManager().beginTransaction();

				Fragment timerListFragmentIntern = activity.getFragmentManager().findFragmentByTag("TimerList");
				if (timerListFragmentIntern != null)
				{
					if (Build.VERSION.SDK_INT < 21)
						transaction.detach(timerListFragment);
					else
					{
						transaction.remove(timerListFragment.getRowsFragment());
						transaction.remove(timerListFragment);
					}
					transaction.commit();
				}

			}
		} catch (Exception e) {
		}

		timerListFragment = null;
		timerListShown = false;
	}	

	/**
	 * Opening the bouquet list closes any channel list first; bouquet_type is used as the
	 * container view id in the add call.
	 */
	public void showBouquetList(Activity activity, int bouquet_type, boolean allowHidden, boolean showPreviewMode, boolean showTimerSettings, boolean forPlayer) {

		if (channelListFragment != null)
			removeChannelList(activity);

		bouquetListShown = true;

		if (BouquetRowsFragment.instance == null)
			BouquetRowsFragment.instance = new BouquetRowsFragment();

		// The static instance is re-pointed at the current activity each time it is reused.
		BouquetRowsFragment.instance.setHostActivity(activity);
		bouquetListFragment = BouquetRowsFragment.instance;

		bouquetListFragment.bouquetType = bouquet_type;
		bouquetListFragment.showHidden = allowHidden;
		bouquetListFragment.showEpg = showPreviewMode;
		bouquetListFragment.selectOnly = forPlayer;
		bouquetListFragment.showTimers = showTimerSettings;
		bouquetListFragment.fadeAction = new FadeAction(0);

		FragmentTransaction transaction = activity.getFragmentManager().beginTransaction();
		transaction.add(bouquet_type, bouquetListFragment, "BouquetList").commit();
		transaction.show(bouquetListFragment);
	}

	/**
	 * If the EPG is already shown only its focus is reset; otherwise any old EPG fragment is
	 * removed and the shared instance is configured and added under "ChannelEPG".
	 */
	public void showChannelEpg(final Activity activity, final int bouquet_type, boolean keepPosition, Bouquet bouquet, Service2 channel, boolean replaceActivity) {

		// Check if fragment is already shown
		if (!channelEpgShown)
		{
			try {
				if (channelEpgFragment != null)
					removeChannelEpg(activity);

				channelEpgShown = true;

				// Without keepPosition the saved row is dropped, so the EPG starts from its first
				// row.
				if (!keepPosition)
					ChannelEpgFragment.savedRowPosition = null;

				// Channel and bouquet are stored statically before an existing instance reloads
				// its rows.
				ChannelEpgFragment.currentChannel = channel;
				ChannelEpgFragment.currentBouquet = bouquet;

				// A new instance loads its rows itself; a reused one is told to reload.
				if (ChannelEpgFragment.instance == null)
					ChannelEpgFragment.instance = new ChannelEpgFragment();
				else
					ChannelEpgFragment.instance.loadRows(true);

				ChannelEpgFragment.instance.setHostActivity(activity);
				channelEpgFragment = ChannelEpgFragment.instance;


				// bouquet_type is both stored as selectedIndex and used as the container id below;
				// replaceActivity is stored as keyUpPending.
				channelEpgFragment.selectedIndex = bouquet_type;
				channelEpgFragment.keyUpPending = replaceActivity;
				channelEpgFragment.fadeAction = new FadeAction(1);

				FragmentTransaction transaction = activity.getFragmentManager().beginTransaction();
				transaction.add(bouquet_type, channelEpgFragment, "ChannelEPG").commit();

				// Matches the detach done in removeChannelEpg below API 21.
				if (Build.VERSION.SDK_INT < 21)
					transaction.attach(channelEpgFragment);

				transaction.show(channelEpgFragment);

			} catch (final Exception e) {
				Logger2.logException(e, new StringBuilder("Exception in showChannelEPG "), false, false, false);
			}
		} else
			channelEpgFragment.resetFocus();

	}

	/**
	 * Opens the channel list with focus changes allowed and the current event from
	 * TVVideoActivity.
	 */
	public void showChannelList(Activity activity, int bouquet_type, boolean keepPosition, String bouquetRef, boolean showProgress, boolean showNumbers, boolean hideActions) {

		this.showChannelListInternal(activity, bouquet_type, keepPosition, bouquetRef, showProgress, showNumbers, hideActions, false, TVVideoActivity.currentEvent2);
	}

	public void showChannelListInternal(Activity activity, int bouquet_type, boolean keepPosition, String bouquetRef, boolean showProgress, boolean showNumbers, boolean hideActions, boolean disableFocusChange, EpgEvent2 initialEvent) {

		// Check if fragment is already shown
		if (!channelListShown)
		{
			// Any pending channel change is dropped once a list is opened.
			channelsChangedPending = false;

			try {

				// Coming from the bouquet list always forces a refresh and discards the saved
				// position, even when keepPosition is true.
				if (bouquetListFragment != null)
				{
					removeBouquetList(activity);

					// Force an update when coming from the bouquet list
					ChannelListFragment.forceUpdate = true;
					ChannelListFragment.savedPosition = null;

				}

				if (channelLetterListFragment != null)
					removeChannelLetterList(activity);

				// Removes a leftover list fragment so it is not added twice.
				if (channelListFragment != null)
					removeChannelList(activity);


				channelListShown = true;

				if (!keepPosition)
					ChannelListFragment.savedPosition = null;

				ChannelListFragment.bouquetRef = bouquetRef;

				// A new instance builds its rows itself; a reused one refreshes them.
				if (ChannelListFragment.instance == null)
					ChannelListFragment.instance = new ChannelListFragment();
				else
					ChannelListFragment.instance.refreshRows(true);

				ChannelListFragment.instance.setHostActivity(activity);
				channelListFragment = ChannelListFragment.instance;

				// bouquet_type is saved as containerId, which refresh reads back to re-show the
				// list in the same container.
				channelListFragment.containerId = bouquet_type;
				channelListFragment.channelSelectMode = showProgress;
				channelListFragment.zapMode = showNumbers;
				ChannelListFragment.startAtTop = disableFocusChange;
				channelListFragment.actionsHidden = hideActions;
				// Hiding actions also leaves edit mode, so an edit state cannot persist without
				// its actions.
				if (hideActions)
					ChannelListFragment.editMode = false;
				channelListFragment.currentChannel = initialEvent;
				channelListFragment.fadeAction = new FadeAction(1);

				FragmentTransaction transaction = activity.getFragmentManager().beginTransaction();
				transaction.add(bouquet_type, channelListFragment, "ChannelList").commit();

				if (Build.VERSION.SDK_INT < 21)
					transaction.attach(channelListFragment);

				transaction.show(channelListFragment);

			} catch (final Exception e) {
				Logger2.logException(e, new StringBuilder("Exception in showChannelList "), false, false, false);
			}
		}else
			channelListFragment.focusRows();

	}

	/** Shows the open channel list again, so it reflects edited bouquets. */
	public void refresh(Activity activity) {
		if (channelListFragment != null) {
			// Read before removal, because removeChannelList sets channelListFragment to null.
			int containerId = channelListFragment.containerId;
			removeChannelList(activity);
			// The bouquet reference survives removal because it is a static on
			// ChannelListFragment; the list is re-shown without its saved position.
			showChannelListQuiet(activity, containerId, ChannelListFragment.bouquetRef);
		}
	}

	/**
	 * Quiet variant: no kept position, no progress or numbers, actions visible, and startAtTop
	 * set.
	 */
	public void showChannelListQuiet(Activity activity, int bouquet_type, String bouquetRef) {

		this.showChannelListInternal(activity, bouquet_type, false, bouquetRef, false, false, false, true, TVVideoActivity.currentEvent2);
	}	

	/**
	 * Defaults to no settings and no timeshift player.
	 */
	public void showDetailsOverlay(Activity activity, int bouquet_type, EpgEvent2 event, boolean enableAdditionalButtons)
	{
		this.showDetailsOverlayWithOptions(activity, bouquet_type, event, enableAdditionalButtons, false, false);
	}

	public void showDetailsOverlayWithOptions(Activity activity, int bouquet_type, EpgEvent2 event, boolean enableAdditionalButtons, boolean showSettings, boolean useTimeshiftPlayer)
	{
		// Fills the remaining options: no direct timeshift, no recording, replaceActivity false
		// and the single action shown.
		this.showDetailsOverlayFull(activity,bouquet_type, event, enableAdditionalButtons, false, showSettings, useTimeshiftPlayer, null, false, true);
	}

	/**
	 * Clears the movie list and timer list before adding the overlay under "detailsOverlayTV".
	 */
	public void showDetailsOverlayFull(Activity activity, int bouquet_type, EpgEvent2 event, boolean enableAdditionalButtons, boolean directVideoTimeshift, boolean showSettings, boolean useTimeshiftPlayer, FileInfo recording, boolean replaceActivity, boolean showTimerButton)
	{
		FragmentNavigator.getInstance().removeMovieList(activity);
		// Remembered so that removeDetailsOverlay adds the timer list again.
		timerListBehindDetails = timerListShown;
		FragmentNavigator.getInstance().removeTimerList(activity);
		FragmentNavigator.detailsOverlayShown = true;

		// Event and modes are static and shared by whichever ProgramDetailsFragment instance is
		// current; useTimeshiftPlayer sets timerMode.
		ProgramDetailsFragment.sharedEvent = event;
		ProgramDetailsFragment.movieMode = false;
		ProgramDetailsFragment.timerMode = useTimeshiftPlayer;

		if (ProgramDetailsFragment.instance == null)
			ProgramDetailsFragment.instance = new ProgramDetailsFragment();

		// The activity is held through weak references, so the long-lived static fragment does not
		// keep it reachable.
		ProgramDetailsFragment.instance.overrideActivityRef = new WeakReference<>(activity);

		detailsOverlayFragment = ProgramDetailsFragment.instance;
		detailsOverlayFragment.sourceId = bouquet_type;
		detailsOverlayFragment.activityRef = new WeakReference<>(activity);
		detailsOverlayFragment.allowStream = enableAdditionalButtons;
		detailsOverlayFragment.showSettings = showSettings;
		// showTimerButton maps to showSingleAction and directVideoTimeshift maps to
		// showInternalPlayer.
		detailsOverlayFragment.showSingleAction = showTimerButton;
		detailsOverlayFragment.showInternalPlayer = directVideoTimeshift;
		detailsOverlayFragment.recordingInfo = recording;

		FragmentTransaction transaction = activity.getFragmentManager().beginTransaction();
		transaction.add(bouquet_type, detailsOverlayFragment, "detailsOverlayTV").commit();

		transaction.show(detailsOverlayFragment);
	}

	/**
	 * The movie list and location list share the container, so both are removed before the movie
	 * list is added again.
	 */
	public void showMovieList(Activity activity, int bouquet_type) {

		// Remove other fragments
		if (movieListFragment != null)
			removeMovieList(activity);

		if (locationListFragment != null)
			removeLocationList(activity);

		movieListShown = true;

		if (MainBrowseFragment.instance == null)
			MainBrowseFragment.instance = new MainBrowseFragment();

		MainBrowseFragment.instance.setHostActivity(activity);
		movieListFragment = MainBrowseFragment.instance;
		movieListFragment.currentIndex = bouquet_type;
		// The movie, bouquet and timer lists use FadeAction(0); the channel list and EPG use
		// FadeAction(1).
		movieListFragment.fadeAction = new FadeAction(0);

		FragmentTransaction transaction = activity.getFragmentManager().beginTransaction();
		transaction.add(bouquet_type, movieListFragment, "MovieList").commit();
		transaction.show(movieListFragment);
	}

	/**
	 * Removes nothing first; the filter is stored statically so removeDetailsOverlay can re-show
	 * the list with the same filter.
	 */
	public void showTimerList(int bouquet_type, Activity activity, int filterMode) {


		timerListShown = true;
		TimerBrowseFragment.filterMode = filterMode;

		if (TimerBrowseFragment.instance == null)
			TimerBrowseFragment.instance = new TimerBrowseFragment();

		TimerBrowseFragment.instance.setHostActivity(activity);
		timerListFragment = TimerBrowseFragment.instance;
		timerListFragment.detailsIndex = bouquet_type;
		timerListFragment.fadeAction = new FadeAction(0);

		FragmentTransaction transaction = activity.getFragmentManager().beginTransaction();
		transaction.add(bouquet_type, timerListFragment, "TimerList").commit();

		// Matches the detach done in removeTimerList below API 21.
		if (Build.VERSION.SDK_INT < 21)
			transaction.attach(timerListFragment);

		transaction.show(timerListFragment);
	}

}
