/*
 * Shows one bouquet's channels as leanback rows (a header at row 0, an action bar at row 1, then
 * one row per channel from row 2) and handles playing, selecting, sorting, reordering and
 * favoriting them. refreshRows rebuilds the channel list from the bouquet, attaches per-channel
 * buttons and passes it to setupRows, which installs a fresh adapter. onItemClicked and
 * handleInputEvent react to clicks and keys and edit the same channels list in place. Much state
 * is static (bouquetRef, savedPosition, editMode, sortMode, letterFilter), so it outlives one
 * instance. Edits only set hasChanges, and saveValues later writes order and favorites to the
 * database and fires reload events.
 */
package de.zenrotec.dreamepg.leanback;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.res.ResourcesCompat;
import androidx.leanback.app.RowsFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.BaseOnItemViewClickedListener;
import androidx.leanback.widget.ClassPresenterSelector;
import androidx.leanback.widget.MultiActionsProvider.MultiAction;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.RowPresenter;

import app.background.DataHolder;
import app.background.TaskHandler;
import app.epg2.AppController;
import app.dialog.BasePlayerActivity;
import app.dialog.MessageDialogFragment;
import app.dialogs.PasswordDialog;
import app.locations.MovieCursorAdapter;
import app.model2.ActionGroup;
import app.model2.ActionList;
import app.model2.Bouquet;
import model.BouquetCategory;
import app.model2.ChannelInfo;
import app.model2.EpgEvent2;
import app.model2.Service2;
import app.ui.FragmentNavigator;
import app.ui.ProfilePreferences;
import app.ui.TvHelper;

import de.zenrotec.dreamepg.MainActivityTV;
import de.zenrotec.dreamepg.TVVideoActivity;
import de.zenrotec.dreamepg.settings.SettingsChannellistActivity;
import de.zenrotec.dvbc.tv.player.R;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ChannelListFragment extends PlaybackControlsFragment implements BaseOnItemViewClickedListener, PropertyChangeListener {

	/**
	 * Event used to find and mark the playing channel. When it is null,
	 * TVVideoActivity.currentEvent2 is used in its place.
	 */
	public EpgEvent2 currentChannel;
	/**
	 * Must already point at this fragment before onCreate runs, because refreshRows reads its
	 * preferences through this static field.
	 */
	public static ChannelListFragment instance;
	/**
	 * When set, picking a channel or backing out fires START_CHANNEL_SELECTED instead of starting
	 * playback.
	 */
	public boolean channelSelectMode;
	/**
	 * Inside TVVideoActivity, a picked channel is opened with startPip instead of zapToEvent.
	 */
	public boolean zapMode;
	/**
	 * Hides the action bar contents and every per-channel button. refreshRows then sets stepLimit
	 * to 0.
	 */
	public boolean actionsHidden;
	/**
	 * Set by any move or favorite toggle. saveValues and confirmSave do nothing while it is false,
	 * and refreshRows(true) clears it.
	 */
	public boolean hasChanges;
	public boolean showPicons;
	public boolean showProgress;
	public boolean showNumbers;
	public boolean showChannelName;
	public boolean showDetails;
	public boolean showNext;
	public boolean showEpgToggle;
	public String nextLabel;
	public String noDetailsText;
	/**
	 * Cycles together with sortMode through the sort action. SortComparator gets this fragment, so
	 * it can read the flag.
	 */
	public boolean sortReversed;
	public boolean hybridTv;
	public boolean piconTransparent;
	public static boolean noHighlight;
	public int containerId;
	/**
	 * ChannelInfo entries in display order. The move code assumes each entry's type is its 1-based
	 * position, so entry i has type i + 1 and sits at adapter row i + 2.
	 */
	public CopyOnWriteArrayList channels;
	public ArrayObjectAdapter rowAdapter;
	/**
	 * Adapter row to restore, shared across instances. Null means no row was chosen yet, and
	 * onCreateView then falls back to the playing channel.
	 */
	public static Integer savedPosition = null;
	/**
	 * Makes the next refreshRows(true) start a bouquet data task even when no entry has expired.
	 * The flag is cleared when it is used.
	 */
	public static boolean forceUpdate = false;
	/**
	 * Passed to setItems so a reorder is applied as a diff against the current rows rather than a
	 * full reset.
	 */
	public final ItemDiffCallback itemDiff = new ItemDiffCallback();
	/**
	 * Both interceptors are attached to the vertical grid in onResume.
	 */
	public final GridTouchInterceptor touchListener = new GridTouchInterceptor(this);

	public final GridKeyInterceptor keyListener = new GridKeyInterceptor(this);

	/**
	 * Id of the per-channel button that opens the details overlay. refreshRows sets it to 3 in
	 * edit mode and to 0 otherwise.
	 */
	public static int actionIndex = 3;

	// Name des Bouquets
	public static String bouquetRef;

	/**
	 * When set, the next back key is swallowed and the flag cleared. A left or right key also
	 * clears it.
	 */
	public static boolean skipNextKey = false;

	/**
	 * Prefix chosen in the letter index. While it is set, onCreateView selects the first channel
	 * whose upper-cased name starts with it. onDestroyView clears it.
	 */
	public static String letterFilter;
	/**
	 * Edit mode swaps the action bar for Done/Reset and gives each channel favorite, up and down
	 * buttons. It is switched off on resume, on destroy and by resetBouquets.
	 */
	public static boolean editMode = false;
	public static boolean sortMode = false;
	/**
	 * Makes onCreateView select row 2 and store that row as savedPosition.
	 */
	public static boolean startAtTop = false;

	/**
	 * Count horizontal presses on channel rows since the last reset. Their difference tracks which
	 * button in a row is focused; once it goes past the buttons it triggers paging by ten rows.
	 */
	public int leftSteps = 0;
	public int rightSteps = 0;

	/**
	 * refreshRows sets this to the number of buttons on a channel row: 3 in edit mode, otherwise 1
	 * or 0.
	 */
	public int stepLimit = 3; // Anzahl der Schritte pro Aktion

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The registration is paired with removePropertyChangeListener in onDestroy.
		AppController.getInstanceWithContext(getHostActivity()).addListenerUnique(this);

		this.nextLabel = getHostActivity().getString(R.string.after2);
		this.noDetailsText = getHostActivity().getString(R.string.no_details);
		// Passing true clears hasChanges and afterwards checks the loaded entries for expired
		// data.
		refreshRows(true);
		// The flag is stored before the dialog opens, so the hint appears only once per profile.
		if (!ProfilePreferences.getInstanceFor(getHostActivity()).getBoolean2("edit_mode_help_shown", false)) {
			ProfilePreferences.getInstanceFor(getHostActivity()).putBoolean("edit_mode_help_shown", true);
			MessageDialogFragment.showWithOptionalButtons(getHostActivity(), R.string.help_didyouknow, R.string.edit_mode_help, R.string.ok, null, null, null);
		}

	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Row 2 is the first channel row, because rows 0 and 1 hold the header and the action bar.
		int idx = 2;
		final View v = super.onCreateView(inflater, container, savedInstanceState);
		final EpgEvent2 curEvent = this.currentChannel != null ? this.currentChannel : TVVideoActivity.currentEvent2;

		if (ChannelListFragment.letterFilter != null) {

			// The letter index can open this view before any refreshRows, so the channel list is
			// built here on demand.
			if (this.channels == null) {
				final DataHolder l = FragmentNavigator.getInstance().loadBouquet(getHostActivity(), ChannelListFragment.bouquetRef);

				final Bouquet bouquet = AppController.getInstanceWithContext(getHostActivity()).getBouquetByName(ChannelListFragment.bouquetRef);
				this.channels = l.buildChannelInfos(bouquet, this.currentChannel != null ? this.currentChannel : TVVideoActivity.currentEvent2);
			}

			// The index of the first match is added to 2. For example, a match at list index 5
			// gives idx 7, which is that channel's adapter row.
			for (int i = 0; i < this.channels.size(); i++) {
				if (((ChannelInfo) this.channels.get(i)).name != null && ((ChannelInfo) this.channels.get(i)).name.toUpperCase().startsWith(ChannelListFragment.letterFilter)) {
					idx += i;
					break;
				}
			}
			if (getRowsFragment() != null) {
				getRowsFragment().setSelectedPosition(idx, false);
			}
		} else {
			// The branches are checked in priority order: explicit top, then a remembered row,
			// then the playing channel.
			if (ChannelListFragment.startAtTop) {
				idx = ChannelListFragment.savedPosition = 2;
			} else if (ChannelListFragment.savedPosition != null) {
				idx = ChannelListFragment.savedPosition;
			} else {
				// Looks up the playing channel in the bouquet's services. i starts at 1 and is
				// increased before the comparison, so the first service maps to row 2. Movies are
				// skipped, and any failure, such as a null current event, leaves idx at 2.
				try {

					if (!curEvent.isMovie()) {
						int i = 1;
						for (final Service2 curCI2 : (ArrayList<Service2>) AppController.getInstanceWithContext(getHostActivity()).getBouquetServices(bouquetRef)) {
							i++;
							if (curCI2.getServiceRef().equals(curEvent.getServiceRef())) {
								idx = ChannelListFragment.savedPosition = i;
								break;
							}
						}
					}
				} catch (final Exception e) {
				}
			}

			selectPosition(idx);
		}
		return v;
	}

	@Override
	public final void onDestroy() {
		AppController.getInstanceWithContext(getHostActivity()).removePropertyChangeListener(this);
		// Clearing these flags lets the navigator and the next instance start with the list hidden
		// and outside edit mode.
		FragmentNavigator.channelListShown = false;
		ChannelListFragment.editMode = false;
		super.onDestroy();
	}

	@Override
	public final void onDestroyView() {
		if (this.rowAdapter != null) {
			this.rowAdapter.clear();
			this.rowAdapter = null;
		}
		// Leaving sort mode drops the navigator's cached adapter and the channel list, so the next
		// display rebuilds them. It also turns sort mode off for later instances.
		if (ChannelListFragment.sortMode) {
			FragmentNavigator.getInstance().bouquetAdapter = null;
			this.channels = null;
			ChannelListFragment.sortMode = false;
		}
		// Without this, the next onCreateView would select by letter instead of by saved position.
		ChannelListFragment.letterFilter = null;
		super.onDestroyView();
	}

	// Klick Listener
	@Override
	public final void onItemClicked(final Presenter.ViewHolder v, final Object item, final RowPresenter.ViewHolder rowViewHolder, final Object row) {

		// Dispatch is by row type: ActionGroup is the edit-mode bar, ActionList the normal bar,
		// and ChannelInfo a channel row.
		if (row instanceof ActionGroup) {
			if (item instanceof MultiAction) {
				final MultiAction action = (MultiAction) item;
				if (action.getId() == 6) {
					// Done
					ChannelListFragment.editMode = false;
					// Edit mode is switched off before saving, and the list is removed only after
					// saveValues has finished.
					saveValues();
					FragmentNavigator.getInstance().removeChannelList(getHostActivity());

				} else if (action.getId() == 7) {
					// Reset
					resetBouquets();
				}
			} else {
				// Confirm
				confirmSave();
			}

		} else if (row instanceof ActionList) {
			if (item instanceof MultiAction) {
				final MultiAction action = (MultiAction) item;

				// The stored preference is inverted and saved. refreshRows reads it back, which
				// changes showEpgToggle and the number of buttons on each channel row.
				if (action.getId() == 5) {
					// Toggle EPG
					this.showEpgToggle = !ProfilePreferences.getInstanceFor(getHostActivity()).getBoolean2("tv_menu_toggle_epg", true);
					ProfilePreferences.getInstanceFor(getHostActivity()).putBoolean("tv_menu_toggle_epg", this.showEpgToggle);
					refreshRows(false);
					// Focus returns to the first channel row, because the rebuilt adapter loses
					// the old selection.
					selectPosition(2);
				} else if (action.getId() == 8) {
					// Settings
					TVVideoActivity.initialized = true;
					final Intent i = new Intent(getHostActivity(), SettingsChannellistActivity.class);
					getHostActivity().startActivity(i);
				} else if (action.getId() == 4) {
					// Edit mode
					if (ProfilePreferences.getInstanceFor(getHostActivity()).getBoolean2("check_password_protection", false) && ProfilePreferences.getInstanceFor(getHostActivity()).getBoolean2("check_password_protect_settings", false)
							&& !ProfilePreferences.getInstanceFor(getHostActivity()).getBoolean2("pin_success", false)) {
						// Password protection covers settings and no PIN has succeeded yet, so a
						// PIN dialog in mode 2 is shown and edit mode stays unchanged.
						final PasswordDialog frag = new PasswordDialog();
						frag.mode = 2;
						frag.pinIndex = -1;
						frag.activity = getHostActivity();
						try {
							frag.show(getFragmentManager(), "fragment_change_pin_dialog");
						} catch (final Exception e) {
						}
						return;
					}

					// Entering edit mode also clears the navigator's cached bouquet adapter.
					// refreshRows then adds the edit buttons and skips sorting.
					ChannelListFragment.editMode = !ChannelListFragment.editMode;
					if (ChannelListFragment.editMode) {
						FragmentNavigator.getInstance().bouquetAdapter = null;
					}
					refreshRows(false);
					selectPosition(2);
				} else if (action.getId() == 9) {
					// Sort
					ChannelListFragment.letterFilter = null;
					// The sort action steps through three states: off, then sortMode with
					// sortReversed, then sortMode without sortReversed, then off again.
					if (!ChannelListFragment.sortMode) {
						ChannelListFragment.sortMode = true;
						this.sortReversed = true;
					} else if (!this.sortReversed) {
						ChannelListFragment.sortMode = false;
					} else {
						this.sortReversed = false;
					}
					// The cached bouquet adapter is dropped and refreshRows(true) reloads, so the
					// new order takes effect.
					FragmentNavigator.getInstance().bouquetAdapter = null;
					refreshRows(true);
				} else if (action.getId() == 10) {
					// Letter channels
					this.sortReversed = true;
					// The letter index starts with the list sorted and reversed. Navigator,
					// activity, container and list are captured before removeChannelList runs.
					ChannelListFragment.sortMode = true;
					final FragmentNavigator navigator = FragmentNavigator.getInstance();
					final Activity activity = getHostActivity();
					final int letterContainerId = this.containerId;
					final CopyOnWriteArrayList list = this.channels;
					// The channel list is removed first, so the letter index takes its place in
					// the same container.
					if (navigator.channelListFragment != null) {
						navigator.removeChannelList(activity);
					}
					FragmentNavigator.channelLetterListShown = true;
					// A single LetterIndexFragment instance is reused across openings and
					// re-pointed at the current host.
					if (LetterIndexFragment.instance == null) {
						LetterIndexFragment.instance = new LetterIndexFragment();
					}
					LetterIndexFragment.instance.setHostActivity(activity);
					final LetterIndexFragment letterList = LetterIndexFragment.instance;
					navigator.channelLetterListFragment = letterList;
					// The index receives the current channels list together with the container id.
					letterList.entries = list;
					letterList.selectedIndex = letterContainerId;
					final FragmentTransaction transaction = activity.getFragmentManager().beginTransaction();
					transaction.add(letterContainerId, navigator.channelLetterListFragment, "ChannelLetterList").commit();
					transaction.show(navigator.channelLetterListFragment);
				}
			} else {
				// Bouquet list
				FragmentNavigator.getInstance().showBouquetList(getHostActivity(), this.containerId, this.channelSelectMode, this.zapMode, this.actionsHidden, false);
			}

		} else if (row instanceof ChannelInfo) {
			// The bouquet is recorded for TVVideoActivity before any branch below starts playback
			// or selection.
			TVVideoActivity.bouquetRef = ChannelListFragment.bouquetRef;
			final ChannelInfo channel = (ChannelInfo) row;
			// In select mode any click on a channel row, on a button or not, closes the list and
			// announces the linked service.
			if (this.channelSelectMode) {
				FragmentNavigator.getInstance().removeChannelList(getHostActivity());
				final AppController a = AppController.getInstanceWithContext(getHostActivity());
				a.runDeferred(channel.getLinkedService(), "START_CHANNEL_SELECTED");
			} else if (item instanceof MultiAction) {
				final MultiAction action = (MultiAction) item;
				// This check comes before the id-based branches. Outside edit mode actionIndex is
				// 0, so the single id-0 button opens the overlay. In edit mode actionIndex is 3,
				// which no channel button carries, so id 0 reaches the favorite branch.
				if (action.getId() == ChannelListFragment.actionIndex) {

					// Show overlay for channel action
					ChannelListFragment.savedPosition = currentPosition();
					// The step counters restart so horizontal navigation is counted afresh once
					// the overlay closes.
					this.leftSteps = 0;
					this.rightSteps = 0;
					FragmentNavigator.getInstance().showDetailsOverlay(getHostActivity(), this.containerId, channel.getLinkedService(), true);
				} else if (action.getId() == 1) {

					// Move up
					if (channel.type > 1) {
						// The previous entry is at index type - 2. For example, type 4 (index 3)
						// swaps with index 2 (type 3), and the numbers end up as 3 and 4.
						ChannelListFragment.savedPosition = currentPosition();
						this.hasChanges = true;
						final ChannelInfo otherChannel = (ChannelInfo) this.channels.get(channel.type - 2);
						channel.type--;
						otherChannel.type++;

						final int idx = this.channels.indexOf(channel);

						// Removing the entry and reinserting it one slot earlier keeps the list
						// order in step with the swapped numbers.
						this.channels.remove(channel);
						this.channels.add(idx - 1, channel);

						// The full row list (header, edit bar, channels) is rebuilt and diffed
						// against the adapter's current rows.
						final ArrayList rows = new ArrayList();
						final ActionGroup group = new ActionGroup();
						if (this.actionsHidden) {
							group.actions = new MultiAction[0];
						} else {
							group.actions = buildEditActions();
						}
						rows.add(new PlaceholderRow2());
						rows.add(group);
						rows.addAll(this.channels);

						this.rowAdapter.setItems(rows, this.itemDiff);
						// Selection follows the channel one row up. Rows p - 1 and p are then
						// re-bound so both show their new numbers.
						selectPosition(ChannelListFragment.savedPosition - 1);

						this.rowAdapter.notifyArrayItemRangeChanged(ChannelListFragment.savedPosition - 1, 2);

					}

				} else if (action.getId() == 2) {

					// Move down
					if (channel.type < this.channels.size()) {
						// This runs only if another channel follows, meaning type is below the
						// list size. For example, type 2 (index 1) in a list of 5 swaps with index
						// 2, the entry of type 3.
						ChannelListFragment.savedPosition = currentPosition();
						this.hasChanges = true;
						final ChannelInfo otherChannel = (ChannelInfo) this.channels.get(channel.type);
						channel.type++;
						otherChannel.type--;

						final int idx = this.channels.indexOf(channel);

						this.channels.remove(channel);
						// The entry is reinserted one slot later, matching its increased number.
						this.channels.add(idx + 1, channel);

						final ArrayList rows = new ArrayList();
						final ActionGroup group = new ActionGroup();
						if (this.actionsHidden) {
							group.actions = new MultiAction[0];
						} else {
							group.actions = buildEditActions();
						}
						rows.add(new PlaceholderRow2());
						rows.add(group);
						rows.addAll(this.channels);
						this.rowAdapter.setItems(rows, this.itemDiff);
						// Selection moves to row p + 1, and rows p and p + 1 are re-bound.
						selectPosition(ChannelListFragment.savedPosition + 1);
						this.rowAdapter.notifyArrayItemRangeChanged(ChannelListFragment.savedPosition, 2);

					}

				} else if (action.getId() == 0) {
					// Favorite
					this.hasChanges = true;
					// Only the in-memory flag changes. saveValues later compares it with TvHelper
					// and updates the favorites bouquet to match.
					channel.isFavorite = !channel.isFavorite;
					this.rowAdapter.notifyArrayItemRangeChanged(currentPosition(), 1);
				}

			} else {
				// A click on the row itself, with no button item, starts playback outside edit
				// mode. In edit mode such clicks do nothing.
				if (item == null && !ChannelListFragment.editMode) {
					// Start zapping
					FragmentNavigator.getInstance().removeChannelList(getHostActivity());
					if (getHostActivity() instanceof TVVideoActivity) {
						// Playback is allowed when the first check passes, when a movie's file is
						// in MovieCursorAdapter.loadedFiles, or when channel.locked is set.
						// Otherwise MainActivityTV is opened with the BUY action.
						boolean isUnlocked = false;
						if (android.support.v4.media.g_2.B()) {
							isUnlocked = true;
						} else if (channel.getLinkedService().isMovie()) {
							isUnlocked = MovieCursorAdapter.loadedFiles.contains(channel.getLinkedService().file);
						} else if (channel.locked) {
							isUnlocked = true;
						}

						if (!isUnlocked) {
							final Intent i = new Intent(getHostActivity(), MainActivityTV.class);
							i.setAction("BUY");
							startActivity(i);
						} else if (this.zapMode) {
							((TVVideoActivity) getHostActivity()).startPip(channel.getLinkedService(), ChannelListFragment.bouquetRef);
						} else {
							((TVVideoActivity) getHostActivity()).zapToEvent(channel.getLinkedService(), false);
						}

					} else {
						// Same unlock rule as above, for hosts other than TVVideoActivity, which
						// start the player or announce the selection.
						boolean isUnlocked = false;
						if (android.support.v4.media.g_2.B()) {
							isUnlocked = true;
						} else if (channel.getLinkedService().isMovie()) {
							isUnlocked = MovieCursorAdapter.loadedFiles.contains(channel.getLinkedService().file);
						} else if (channel.locked) {
							isUnlocked = true;
						}

						if (!isUnlocked) {
							final Intent i = new Intent(getHostActivity(), MainActivityTV.class);
							i.setAction("BUY");
							startActivity(i);
						} else if (this.channelSelectMode) {
							final AppController a = AppController.getInstanceWithContext(getHostActivity());
							a.runDeferred(channel.getLinkedService(), "START_CHANNEL_SELECTED");
						} else {
							// Start player
							TVVideoActivity.startPlayer(getHostActivity(), channel.getLinkedService(), ChannelListFragment.bouquetRef, TVVideoActivity.getPlayerPackage(getHostActivity(), channel.getLinkedService()));
						}
					}
				}
			}
		}
	}

	@Override
	public final void onResume() {
		super.onResume();
		// The interceptors are set again on every resume so the grid view shown now carries them.
		getRowsFragment().getVerticalGridView().setOnTouchInterceptListener(this.touchListener);
		getRowsFragment().getVerticalGridView().setOnKeyInterceptListener(this.keyListener);
		this.leftSteps = 0;
		this.rightSteps = 0;
		// Edit mode never survives a resume, while hasChanges and the in-memory channels are kept.
		ChannelListFragment.editMode = false;

	}

	/**
	 * Rows are added in a fixed order: the PlaceholderRow2 header at 0, the action row at 1 and
	 * the given channels from 2 onward. All the position arithmetic in this class relies on that
	 * order. Each call builds a new selector and adapter, and any exception is only logged.
	 */
	public final void setupRows(final List l) {
		try {

			final ClassPresenterSelector classPresenterSelector = new ClassPresenterSelector();
			final CardPresenterConfig presenter = new CardPresenterConfig(1);

			presenter.defaultPresenter = new EpgEventPresenter(TvHelper.getInstance(getHostActivity()).getThemeResId(getHostActivity(), false));
			presenter.secondaryPresenter = new EpgEventPresenter(TvHelper.getInstance(getHostActivity()).getThemeResId(getHostActivity(), false));
			classPresenterSelector.addClassPresenterSelector(ChannelInfo.class, presenter);
			final Presenter bouquetMediaItemPresenter = new BouquetMediaItemPresenter(getHostActivity(), TvHelper.getInstance(getHostActivity()).getThemeResId(getHostActivity(), false));
			classPresenterSelector.addClassPresenter(ActionList.class, bouquetMediaItemPresenter);
			final Presenter actionGroupPresenter = new BouquetItemPresenter(getHostActivity(), TvHelper.getInstance(getHostActivity()).getThemeResId(getHostActivity(), false));
			classPresenterSelector.addClassPresenter(ActionGroup.class, actionGroupPresenter);
			// The header text tells the user whether the list is in edit mode.
			String headerName;
			if (ChannelListFragment.editMode) {
				headerName = getHostActivity().getString(R.string.edit_bq_help);
			} else {
				headerName = getHostActivity().getString(R.string.channels);
			}
			classPresenterSelector.addClassPresenter(PlaceholderRow2.class, new HeaderPresenter(headerName));
			this.rowAdapter = new ArrayObjectAdapter(classPresenterSelector);

			// Edit mode uses an ActionGroup, whose clicks onItemClicked sends to Done/Reset.
			// Otherwise an ActionList is used, which is empty when actionsHidden is set.
			if (ChannelListFragment.editMode) {
				final ActionGroup group = new ActionGroup();
				group.actions = buildEditActions();
				this.rowAdapter.add(new PlaceholderRow2());
				this.rowAdapter.add(group);
			} else if (this.actionsHidden) {
				final ActionList sec = new ActionList();
				sec.actions = new MultiAction[0];
				this.rowAdapter.add(new PlaceholderRow2());
				this.rowAdapter.add(sec);
			} else {
				final ActionList sec = new ActionList();
				sec.actions = buildPlaybackActions();
				this.rowAdapter.add(new PlaceholderRow2());
				this.rowAdapter.add(sec);
			}

			// Channels are appended after the two fixed rows.
			this.rowAdapter.addAll(this.rowAdapter.size(), l);
			setAdapter(this.rowAdapter);
			setOnItemViewClickedListener(this);

		} catch (final Exception e) {
			AppController.logException("Exception in addPlaybackControlsRow", e);
		}
	}

	// Aktionen und zugehörige Icons erstellen
	public final MultiAction[] buildPlaybackActions() {
		// Display order is edit (4), sort (9), letters (10), settings (8), EPG toggle (5).
		// onItemClicked matches the ids, not the positions.
		final MultiAction[] actions = new MultiAction[5];
		int privateEpgId = R.drawable.ic_tv_off_white_24dp;

		// The icon shows the stored toggle state: ic_tv while it is enabled, ic_tv_off otherwise.
		if (ProfilePreferences.getInstanceFor(getHostActivity()).getBoolean2("tv_menu_toggle_epg", true)) {
			privateEpgId = R.drawable.ic_tv_white_24dp;
		}
		final MultiAction act = new MultiAction(5);
		Drawable[] drawables = {
				ResourcesCompat.getDrawable(getHostActivity().getResources(), privateEpgId, getHostActivity().getTheme())
		};
		act.setDrawables(drawables);

		drawables = new Drawable[]{
				ResourcesCompat.getDrawable(getHostActivity().getResources(), R.drawable.ac_settings, getHostActivity().getTheme())
		};
		final MultiAction sett = new MultiAction(8);
		sett.setDrawables(drawables);

		drawables = new Drawable[] {
				ResourcesCompat.getDrawable(getHostActivity().getResources(), R.drawable.ic_edit_white_24dp, getHostActivity().getTheme()),
		};

		final MultiAction edit = new MultiAction(4);
		edit.setDrawables(drawables);

		int sortId = R.drawable.ic_sort_white_24dp;
		// The reversed sort icon appears whenever sortMode is on, whatever sortReversed holds.
		if (sortMode) {
			sortId = R.drawable.ic_sort_reversed_white_24dp;
		}
		drawables = new Drawable[] {
				ResourcesCompat.getDrawable(getHostActivity().getResources(), sortId, getHostActivity().getTheme())
		};
		final MultiAction sort = new MultiAction(9);
		sort.setDrawables(drawables);

		drawables = new Drawable[] {
				ResourcesCompat.getDrawable(getHostActivity().getResources(), R.drawable.ic_action_alphabetically_black, getHostActivity().getTheme())
		};
		final MultiAction alphabet = new MultiAction(10);
		alphabet.setDrawables(drawables);
		actions[0] = edit;
		actions[1] = sort;
		actions[2] = alphabet;
		actions[3] = sett;
		actions[4] = act;
		return actions;
	}

	public final MultiAction[] buildEditActions() {
		// Done (6) and Reset (7). The move handlers rebuild the edit bar from these when they
		// reset the rows.
		final MultiAction[] actions = new MultiAction[2];

		Drawable[] drawables = {
				ResourcesCompat.getDrawable(getHostActivity().getResources(), R.drawable.ic_done_white_24dp, getHostActivity().getTheme()),
		};
		final MultiAction quit = new MultiAction(6);
		quit.setDrawables(drawables);

		drawables = new Drawable[] {
				ResourcesCompat.getDrawable(getHostActivity().getResources(), R.drawable.ic_action_name, getHostActivity().getTheme())
		};
		final MultiAction abc = new MultiAction(7);
		abc.setDrawables(drawables);
		actions[0] = quit;
		actions[1] = abc;

		return actions;
	}

	// Observer
	@Override
	public final void propertyChange(final PropertyChangeEvent evt) {
		// CHANNEL_DATA_AVAILABLE only rebuilds the rows. FAVORITES_REFRESHED first rebuilds the
		// channel list and marks entries whose name is among TvHelper's favorite service refs,
		// then rebuilds.
		if ("CHANNEL_DATA_AVAILABLE".equals(evt.getPropertyName())) {
			this.refreshRows(false);
		} else if ("FAVORITES_REFRESHED".equals(evt.getPropertyName())) {
			// Reload & redisplay
			final Bouquet bouquet = AppController.getInstanceWithContext(getHostActivity()).getBouquetByName(TVVideoActivity.bouquetRef);
			final DataHolder l = FragmentNavigator.getInstance().loadBouquet(getHostActivity(), ChannelListFragment.bouquetRef);
			this.channels = l.buildChannelInfos(bouquet, TVVideoActivity.currentEvent2);

			final List<String> l2 = TvHelper.getInstance(getHostActivity()).getFavoriteServiceRefs();

			for (final ChannelInfo curCI : (CopyOnWriteArrayList<ChannelInfo>)this.channels) {
				final String name = curCI.name;
				curCI.isFavorite = l2.contains(name);

			}

			refreshRows(false);
		}

	}

	// Fokus logik
	public final void focusRows() {
		if (getView() != null) {
			getView().requestFocus();
		}
		// Focusing again restarts horizontal counting from the first button.
		this.leftSteps = 0;
		this.rightSteps = 0;
	}

	public final void resetBouquets() {
		// Clears TvHelper's state, leaves edit mode and drops unsaved changes. The rebuilt list
		// keeps the currently selected row.
		TvHelper.getInstance(getHostActivity()).reset();
		ChannelListFragment.editMode = false;
		this.hasChanges = false;
		refreshRows(false);
		selectPosition(currentPosition());
	}

	public final int currentPosition() {
		try {
			// Fails over to row 0, the header. That position fails the row checks of the
			// key-driven moves, so nothing moves.
			return getRowsFragment().getSelectedPosition();
		} catch (final Exception e) {
			return 0;
		}
	}

	/**
	 * Returns true when the event is consumed. Events that are not key events leave keyCode and
	 * action at 0.
	 */
	public final boolean handleInputEvent(final InputEvent event) {
		boolean consumed = false;
		// isLeanback means the channel list is not marked as shown, so keys act on the video
		// state.
		final boolean isLeanback = !FragmentNavigator.channelListShown;
		int keyCode = 0;
		int action = 0;

		if (event instanceof KeyEvent) {
			final KeyEvent keyEvent = (KeyEvent) event;
			keyCode = keyEvent.getKeyCode();
			action = keyEvent.getAction();
		}

		if (BasePlayerActivity.isMediaKey(keyCode)) {
			// Media-Key: Video in den Vordergrund holen
			if (isLeanback) {
				if (getHostActivity() instanceof TVVideoActivity) {
					((TVVideoActivity) getHostActivity()).player.showVideoSurface();
				}

				consumed = true;
			}
			// In edit mode, a media key press on key down moves the selected channel when the
			// focused button position matches.
			if (ChannelListFragment.editMode && event instanceof KeyEvent && ((KeyEvent) event).getAction() == KeyEvent.ACTION_DOWN) {

				// Element nach unten verschieben
				if (currentPosition() >= 2 && this.rightSteps - this.leftSteps == this.stepLimit && currentPosition() < this.channels.size() + 1) {
					// Moves the selection down when the net right count equals stepLimit and a
					// channel follows row p (p below channels.size() + 1). The selected entry is
					// index p - 2 and the next one is p - 1. For example, p = 4 swaps indices 2
					// and 3, and selection goes to row 5.
					ChannelListFragment.savedPosition = currentPosition();
					this.hasChanges = true;
					final ChannelInfo curChannel = (ChannelInfo) this.channels.get(ChannelListFragment.savedPosition - 1);
					final ChannelInfo upperChannel = (ChannelInfo) this.channels.get(ChannelListFragment.savedPosition - 2);
					upperChannel.type++;
					curChannel.type--;

					final int idx = this.channels.indexOf(upperChannel);

					this.channels.remove(upperChannel);
					this.channels.add(idx + 1, upperChannel);

					final ArrayList rows = new ArrayList();
					final ActionGroup group = new ActionGroup();
					if (this.actionsHidden) {
						group.actions = new MultiAction[0];
					} else {
						group.actions = buildEditActions();
					}
					rows.add(new PlaceholderRow2());
					rows.add(group);
					rows.addAll(this.channels);
					this.rowAdapter.setItems(rows, this.itemDiff);
					selectPosition(ChannelListFragment.savedPosition + 1);

					this.rowAdapter.notifyArrayItemRangeChanged(ChannelListFragment.savedPosition, 2);
					return true;
				} else if (currentPosition() >= 3 && this.rightSteps - this.leftSteps == this.stepLimit - 1) {
					// Element nach oben verschieben
					ChannelListFragment.savedPosition = currentPosition();
					// Moving up needs row 3 or lower and a net right count of stepLimit - 1. The
					// selected entry is index p - 2 and the previous one is p - 3. For example, p
					// = 5 swaps indices 3 and 2, and selection goes to row 4.
					this.hasChanges = true;
					final ChannelInfo upperChannel = (ChannelInfo) this.channels.get(ChannelListFragment.savedPosition - 3);
					final ChannelInfo curChannel = (ChannelInfo) this.channels.get(ChannelListFragment.savedPosition - 2);
					curChannel.type--;
					upperChannel.type++;

					final int idx = this.channels.indexOf(curChannel);

					this.channels.remove(curChannel);
					this.channels.add(idx - 1, curChannel);

					final ArrayList rows = new ArrayList();
					final ActionGroup group = new ActionGroup();
					if (this.actionsHidden) {
						group.actions = new MultiAction[0];
					} else {
						group.actions = buildEditActions();
					}
					rows.add(new PlaceholderRow2());
					rows.add(group);
					rows.addAll(this.channels);
					this.rowAdapter.setItems(rows, this.itemDiff);

					selectPosition(ChannelListFragment.savedPosition - 1);
					this.rowAdapter.notifyArrayItemRangeChanged(ChannelListFragment.savedPosition - 1, 2);
					return true;
				}

			} else {
				// Other media key events, including key up in edit mode, only count as user
				// interaction.
				onUserInteraction();
			}

		} else {
			// Tasten im Listenmodus
			switch (keyCode) {
				case KeyEvent.KEYCODE_BACK:
				case KeyEvent.KEYCODE_ESCAPE:
				case KeyEvent.KEYCODE_BUTTON_B:
					// One pending back key is swallowed here and nothing else happens for it.
					if (ChannelListFragment.skipNextKey) {
						ChannelListFragment.skipNextKey = false;
						consumed = true;
						break;
					}
					// In select mode, backing out announces the current channel, on both key down
					// and key up.
					if (this.channelSelectMode) {
						final AppController a = AppController.getInstanceWithContext(getHostActivity());
						a.runDeferred((this.currentChannel != null ? this.currentChannel : TVVideoActivity.currentEvent2), "START_CHANNEL_SELECTED");
					}

					// This applies only while the list is shown and on key down. With unsaved
					// edits the save dialog opens and the list stays open; otherwise the list
					// closes.
					if (!isLeanback && action == KeyEvent.ACTION_DOWN) {
						if (this.hasChanges) {
							confirmSave();
						} else {
							// Kanalliste beenden
							FragmentNavigator.getInstance().removeChannelList(getHostActivity());
						}
						consumed = true;
					}

					break;
				case KeyEvent.KEYCODE_ENTER:
				case KeyEvent.KEYCODE_MENU:
				case KeyEvent.KEYCODE_BUTTON_SELECT:
				case KeyEvent.KEYCODE_NUMPAD_ENTER:
				case KeyEvent.KEYCODE_BUTTON_A:
				case KeyEvent.KEYCODE_DPAD_UP:
				case KeyEvent.KEYCODE_DPAD_DOWN:
				case KeyEvent.KEYCODE_DPAD_CENTER:
					// In the video state these keys only bring the video forward. With the list
					// shown they return false so the grid handles them.
					if (isLeanback) {
						// Video in den Vordergrund holen
						if (getHostActivity() instanceof TVVideoActivity) {
							((TVVideoActivity) getHostActivity()).player.showVideoSurface();
						}

						consumed = true;
					} else {
						consumed = false;
					}
					// Vertical and select keys on the header or action rows reset the horizontal
					// counters.
					if (getRowsFragment() != null && getRowsFragment().getSelectedPosition() < 2 && event instanceof KeyEvent && ((KeyEvent) event).getAction() == KeyEvent.ACTION_DOWN) {
						this.leftSteps = 0;
						this.rightSteps = 0;
					}
					onUserInteraction();
					break;
				case KeyEvent.KEYCODE_DPAD_RIGHT:
					ChannelListFragment.skipNextKey = false;
					if (!isLeanback) {
						onUserInteraction();
					}
					// Right on a channel row increases rightSteps. Once it exceeds leftSteps by
					// more than stepLimit, selection jumps ten rows down: with stepLimit 1 that is
					// the second net press, with stepLimit 0 the first. Without a saved position
					// the jump goes to row 12.
					if (getRowsFragment() != null && getRowsFragment().getSelectedPosition() >= 2 && event instanceof KeyEvent && ((KeyEvent) event).getAction() == KeyEvent.ACTION_DOWN) {
						this.rightSteps++;
						if (this.rightSteps - this.stepLimit - this.leftSteps >= 1) {
							this.leftSteps = 0;
							this.rightSteps = 0;
							if (ChannelListFragment.savedPosition != null) {
								ChannelListFragment.savedPosition = getRowsFragment().getSelectedPosition() + 10;
							} else {
								ChannelListFragment.savedPosition = 12;
							}
							selectPosition(ChannelListFragment.savedPosition);
							focusRows();
						}
					}
					break;
				case KeyEvent.KEYCODE_DPAD_LEFT:
					ChannelListFragment.skipNextKey = false;
					if (!isLeanback) {
						onUserInteraction();
					}
					// Left increases leftSteps. As soon as it exceeds rightSteps, selection jumps
					// ten rows up, never above row 2.
					if (getRowsFragment() != null && getRowsFragment().getSelectedPosition() >= 2 && event instanceof KeyEvent && ((KeyEvent) event).getAction() == KeyEvent.ACTION_DOWN) {
						this.leftSteps++;
						if (this.leftSteps - this.rightSteps > 0) {
							this.leftSteps = 0;
							this.rightSteps = 0;
							if (ChannelListFragment.savedPosition != null) {
								ChannelListFragment.savedPosition = getRowsFragment().getSelectedPosition() - 10;
								if (ChannelListFragment.savedPosition < 2) {
									ChannelListFragment.savedPosition = 2;
								}
							} else {
								ChannelListFragment.savedPosition = 2;
							}
							selectPosition(ChannelListFragment.savedPosition);
							focusRows();
						}
					}
					break;
				default:

					break;
			}
		}

		return consumed;
	}

	// Kanalliste aufbauen
	public final void refreshRows(final boolean doUpdateCheck) {
		boolean needsUpdate = false;

		// A true argument marks a fresh load: it discards unsaved edits and, after the rebuild,
		// checks for expired entries.
		if (doUpdateCheck) {
			this.hasChanges = false;
		}

		try {
			// Preferences are read through the static instance, which must already refer to this
			// fragment.
			ChannelListFragment.this.showPicons = ProfilePreferences.getInstanceFor(instance.getHostActivity()).getBoolean2("check_usepicons", true) && ProfilePreferences.getInstanceFor(instance.getHostActivity()).getBoolean2("channellist_picons", true);
			ChannelListFragment.this.showProgress = ProfilePreferences.getInstanceFor(instance.getHostActivity()).getBoolean2("channellist_progress", true);
			ChannelListFragment.this.showNumbers = ProfilePreferences.getInstanceFor(instance.getHostActivity()).getBoolean2("channellist_numbers", true);
			ChannelListFragment.this.showChannelName = ProfilePreferences.getInstanceFor(instance.getHostActivity()).getBoolean2("channellist_channelname", true);
			ChannelListFragment.this.showDetails = ProfilePreferences.getInstanceFor(instance.getHostActivity()).getBoolean2("channellist_details", false);
			ChannelListFragment.this.showNext = ProfilePreferences.getInstanceFor(instance.getHostActivity()).getBoolean2("channellist_next", false);

			// The EPG toggle button is never offered in edit mode.
			this.showEpgToggle = !ChannelListFragment.editMode && ProfilePreferences.getInstanceFor(getHostActivity()).getBoolean2("tv_menu_toggle_epg", true);

			// buttonCount is 1 or 0 and gives the number of buttons on a channel row outside edit
			// mode.
			int buttonCount = 0;
			if (this.showEpgToggle) {
				buttonCount++;
			}

			final Bouquet bouquet = AppController.getInstanceWithContext(getHostActivity()).getBouquetByName(ChannelListFragment.bouquetRef);

			if (bouquet != null) {
				final DataHolder l = FragmentNavigator.getInstance().loadBouquet(getHostActivity(), ChannelListFragment.bouquetRef);
				// Rebuilding replaces channels, so any unsaved order or favorite changes held
				// there are lost.
				this.channels = l.buildChannelInfos(bouquet, this.currentChannel != null ? this.currentChannel : TVVideoActivity.currentEvent2);

				// Kanäle sortieren
				if (ChannelListFragment.sortMode && !ChannelListFragment.editMode) {

					// Sorting is skipped in edit mode so moves act on the stored order.
					Collections.sort(this.channels, new SortComparator(this, 0));
				}

				for (final ChannelInfo curCI : (CopyOnWriteArrayList<ChannelInfo>)this.channels) {

					MultiAction[] actions = null;

					// Each channel gets its own MultiAction objects. Edit mode gives favorite (0),
					// up (1) and down (2) with actionIndex 3. Otherwise there is one id-0 button,
					// which onItemClicked treats as the overlay button because actionIndex is 0.
					if (ChannelListFragment.editMode || buttonCount > 0) {
						actions = new MultiAction[ChannelListFragment.editMode ? 3 : buttonCount];

						// a1 is created in both cases but only placed in the array in edit mode.
						final MultiAction a1 = new MultiAction(0);
						final Drawable[] drawables1 = {
								ResourcesCompat.getDrawable(getHostActivity().getResources(), R.drawable.ic_favorite_grey600_24dp, getHostActivity().getTheme()),
								ResourcesCompat.getDrawable(getHostActivity().getResources(), R.drawable.ic_favorite_outline_grey600_24dp, getHostActivity().getTheme())
						};
						a1.setDrawables(drawables1);

						if (ChannelListFragment.editMode) {
							final MultiAction a2 = new MultiAction(1);
							final Drawable[] drawables2 = {
									ResourcesCompat.getDrawable(getHostActivity().getResources(), R.drawable.ic_arrow_up_white_24dp, getHostActivity().getTheme()),
									ResourcesCompat.getDrawable(getHostActivity().getResources(), R.drawable.ic_arrow_up_outline_white_24dp, getHostActivity().getTheme())
							};
							a2.setDrawables(drawables2);

							final MultiAction a3 = new MultiAction(2);
							final Drawable[] drawables3 = {
									ResourcesCompat.getDrawable(getHostActivity().getResources(), R.drawable.ic_arrow_down_white_24dp, getHostActivity().getTheme()),
									ResourcesCompat.getDrawable(getHostActivity().getResources(), R.drawable.ic_arrow_down_outline_white_24dp, getHostActivity().getTheme())
							};
							a3.setDrawables(drawables3);
							ChannelListFragment.actionIndex = 3;
							actions[0] = a1;
							actions[1] = a2;
							actions[2] = a3;
						} else {
							ChannelListFragment.actionIndex = 0;
							final MultiAction ac = new MultiAction(0);
							final Drawable[] drawables = {
									ResourcesCompat.getDrawable(getHostActivity().getResources(), R.drawable.ic_tv_off_white_24dp, getHostActivity().getTheme())
							};
							ac.setDrawables(drawables);
							actions[ChannelListFragment.actionIndex] = ac;
						}

						// stepLimit matches the number of buttons placed, so the paging checks in
						// handleInputEvent fire just past the last button.
						this.stepLimit = ChannelListFragment.editMode ? 3 : buttonCount;
					}

					// Hidden actions, or no buttons outside edit mode, give an empty array and
					// stepLimit 0. One right press on a row then already pages down.
					if (this.actionsHidden || (buttonCount == 0 && !ChannelListFragment.editMode)) {
						actions = new MultiAction[0];
						this.stepLimit = 0;
					}

					curCI.actions = actions;
				}

				// Update rows
				setupRows(this.channels);

				if (doUpdateCheck) {
					// An entry counts as expired when its endDate lies before now and it is not
					// playable. The first one found is enough.
					final long now = new Date().getTime();
					// Veraltete Einträge prüfen
					for (final ChannelInfo curInfo : (CopyOnWriteArrayList<ChannelInfo>)this.channels) {
						if (curInfo.endDate != null && !curInfo.isPlayable && curInfo.endDate.getTime() < now) {
							needsUpdate = true;
							AppController.log("Needs update " + curInfo.description, false, false, false);
							break;
						}
					}

					// forceUpdate is consumed here, and the bouquet's DataHolder task is started
					// for the current bouquet.
					if (needsUpdate || ChannelListFragment.forceUpdate) {
						ChannelListFragment.forceUpdate = false;
						final DataHolder l2 = FragmentNavigator.getInstance().loadBouquet(getHostActivity(), ChannelListFragment.bouquetRef);

						AppController.log("Needs update for channellist " + bouquet.title, false, false, false);

						l2.executeTask(getHostActivity(), bouquet, true);
					}
				}

			} else {
				// When no bouquet has that name, the list is closed rather than shown empty.
				FragmentNavigator.getInstance().removeChannelList(getHostActivity());
			}

			// The counters restart because the rebuilt rows have no focused button.
			this.leftSteps = 0;
			this.rightSteps = 0;
		} catch (final Exception e) {
			// Any failure stops the rest of the rebuild and is only logged.
			AppController.logException("Exception in prepareRow", e);
		}
	}

	// Nachträgliche Sortierung berücksichtigen und Favoriten speichern
	public final void saveValues() {
		// Runs only with unsaved changes. It writes the new order into the bouquet's services,
		// syncs the favorites bouquet with the isFavorite flags, saves all bouquets and fires
		// reload events. An exception is logged and stops the save part-way.
		if (this.hasChanges) {
			try {

				final ArrayList<Bouquet> bouquets = AppController.getInstanceWithContext(getHostActivity()).database.getBouquets(0, false, false);
				Bouquet bouquet = null;

				// There is no break, so the last bouquet with that title wins. If none matches,
				// bouquet stays null and the method ends in the catch block.
				for (final Bouquet curBouquet : bouquets) {
					if (curBouquet.title.equals(ChannelListFragment.bouquetRef)) {
						bouquet = curBouquet;
					}
				}

				// Services are keyed by service ref for the order update below.
				final HashMap<String, Service2> serviceMap = new HashMap<String, Service2>();
				for (final Service2 curService : (ArrayList<Service2>) bouquet.getServices()) {
					serviceMap.put(curService.getServiceRef(), curService);
				}

				final ArrayList<ChannelInfo> add = new ArrayList<ChannelInfo>();
				final ArrayList<ChannelInfo> remove = new ArrayList<ChannelInfo>();

				// Favoritenstatus aktualisieren
				for (final ChannelInfo curCI : (CopyOnWriteArrayList<ChannelInfo>)this.channels) {
					TvHelper.getInstance(getHostActivity()).reset();

					// Wird der Kanal aktuell als Favorit behandelt?
					if (curCI.isFavorite != TvHelper.getInstance(getHostActivity()).isFavorite(curCI.name)) {
						if (curCI.isFavorite) {
							add.add(curCI);
						} else {
							remove.add(curCI);
						}

						this.hasChanges = true;
					}
				}

				// Sortierung aktualisieren
				for (final ChannelInfo curCI : (CopyOnWriteArrayList<ChannelInfo>)this.channels) {
					// Service aktualisieren
					serviceMap.get(curCI.firstName).number = curCI.type - 1;
				}

				// Above, the 1-based type becomes a 0-based number (type 3 gives number 2).
				// SortComparator mode 1 then reorders the service list.
				Collections.sort(bouquet.getServices(), new SortComparator(this, 1));

				// The favorites bouquet is picked by its id, not its title.
				Bouquet favBouquet = null;
				// Favoritenliste suchen
				for (final Bouquet curBouquet : bouquets) {
					// The favorites bouquet is found by its id "Favoriten".
					if ("Favoriten".equals(curBouquet.id)) {
						favBouquet = curBouquet;
						break;
					}
				}

				// Neue Favoriten hinzufügen
				for (int i = 0; i < add.size(); i++) {
					// New favorites are looked up by channel name and appended at the end.
					final Service2 curS = AppController.getInstanceWithContext(getHostActivity()).findChannelByName(add.get(i).name);
					favBouquet.getServices().add(curS);
				}

				// Each removed favorite drops one entry whose path equals the channel name,
				// searching from the end.
				for (int i = 0; i < remove.size(); i++) {
					final ArrayList<Service2> l = favBouquet.getServices();

					// Favoriten entfernen
					for (int j = l.size() - 1; j >= 0; j--) {
						if (l.get(j).path.equals(remove.get(i).name)) {
							l.remove(j);
							break;
						}
					}
				}

				// DB aktualisieren
				AppController.getInstanceWithContext(getHostActivity()).database.saveBouquetsAndServices(0, bouquets);

				// EPG data is copied only when the set of favorites actually changed.
				if (add.size() > 0 || remove.size() > 0) {
					// DB + Liste aktualisieren
					AppController.getInstanceWithContext(getHostActivity()).database.copyEpgForFavorites();
				}

				// Caches are reset and bouquets reloaded before the deferred events below are
				// queued.
				TvHelper.getInstance(getHostActivity()).reset();
				AppController.getInstanceWithContext(getHostActivity()).resetBouquets();

				// Neue Bouquets laden
				AppController.getInstanceWithContext(getHostActivity()).reloadBouquets(true);
				// These events are queued through runDeferred, and the last one asks for now/next
				// data of the edited bouquet.
				AppController.getInstanceWithContext(getHostActivity()).runDeferred(null, "BOUQUET_RELOAD");
				AppController.getInstanceWithContext(getHostActivity()).runDeferred(null, "BOUQUET_DATA_AVAILABLE");
				AppController.getInstanceWithContext(getHostActivity()).runDeferred(null, "FAVORITES_REFRESHED");
				AppController.getInstanceWithContext(getHostActivity()).runDeferred(null, "REFRESH_ALL_ROWS");

				// Update rows
				AppController.getInstanceWithContext(getHostActivity()).runDeferred(AppController.getInstanceWithContext(getHostActivity()).getBouquetByName(ChannelListFragment.bouquetRef), "EVENTLIST_NOW_NEXT");

				if (this.hasChanges) {
					// Also refreshes now/next for the first bouquet category, or for the bouquet
					// named Favorites when there are no categories.
					final ArrayList<BouquetCategory> categories = AppController.getInstanceWithContext(getHostActivity()).database.getBouquetCategories(null, -1, false);
					AppController.getInstanceWithContext(getHostActivity()).runDeferred(AppController.getInstanceWithContext(getHostActivity()).getBouquetByName(
							categories.size() > 0 ? categories.get(0).name : "Favorites"), "EVENTLIST_NOW_NEXT");

				}
			} catch (final Exception e) {
				AppController.logException("Error in saveValues", e);

			}
		}
	}

	public final void selectPosition(final Integer position) {
		final RowsFragment r = getRowsFragment();
		// A null position or a missing rows fragment is ignored, and the jump is not animated.
		if (position != null && r != null) {
			r.setSelectedPosition(position, false);
		}
	}

	// Änderungen noch übernehmen?
	public final void confirmSave() {
		// Without changes nothing happens, so callers close the list themselves in that case. The
		// answer goes to a TaskHandler built with this fragment and code 27.
		if (this.hasChanges) {
			MessageDialogFragment.showWithOptionalButtons(getHostActivity(), R.string.edit_bq, R.string.save_changes_question, R.string.yes, null, R.string.cancel, new TaskHandler(this, 27));
		}
	}

}
