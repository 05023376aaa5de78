/*
 * Shows the programme timeline of one channel as a leanback rows list and turns remote-control
 * keys into row jumps. loadRows reads the channel's programmes from a database cursor into
 * ChannelInfo objects. buildRows places them after a fixed header row and a one-action row, so
 * programme rows start at adapter position 2. Clicks open a settings screen, the channel list, or
 * a details overlay for the chosen programme through FragmentNavigator. AppController property
 * changes switch the channel or reload the data, and handleKeyEvent decides which keys are
 * consumed; its left and right presses move the selection by ten rows. The static channel, bouquet
 * and saved row position outlive each instance, so a recreated fragment reopens where the last one
 * left off.
 */
package de.zenrotec.dreamepg.leanback;

import android.content.Intent;
import android.database.Cursor;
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
import androidx.leanback.widget.MultiActionsProvider;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.RowPresenter;

import app.database.DatabaseHelper;
import app.dialog.BasePlayerActivity;
import app.epg2.AppController;
import app.model2.ActionList;
import app.model2.Bouquet;
import app.model2.ChannelInfo;
import app.model2.EpgEvent2;
import app.model2.Service2;
import app.ui.FragmentNavigator;
import app.ui.ProfilePreferences;
import app.ui.TvHelper;
import de.zenrotec.dreamepg.TVVideoActivity;
import de.zenrotec.dreamepg.settings.SettingsChannelEPGActivity;
import de.zenrotec.dvbc.tv.player.R;
import app.util.DateUtils;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class ChannelEpgFragment extends PlaybackControlsFragment implements
		BaseOnItemViewClickedListener, PropertyChangeListener {

	/**
	 * Cleared and refilled by every loadRows call, then handed to buildRows as the programme rows.
	 */
	public final ArrayList<ChannelInfo> rows = new ArrayList<>();
	/**
	 * Holds the header at position 0, the action list at 1 and programmes from 2 onward;
	 * onDestroyView sets it to null and buildRows creates a new one.
	 */
	public ArrayObjectAdapter rowsAdapter;
	public static ChannelEpgFragment instance = null;
	/**
	 * Static, so it survives the fragment being recreated; null means the view opens on row 2, the
	 * first programme.
	 */
	public static Integer savedRowPosition;
	/**
	 * When null, loadRows fills it with the bouquet that contains currentChannel.
	 */
	public static Bouquet currentBouquet;
	/**
	 * When null, loadRows falls back to the first service of the first bouquet.
	 */
	public static Service2 currentChannel;

	public String noDetailsText;
	/**
	 * While set, handleKeyEvent consumes every key event until an ACTION_UP arrives.
	 */
	public boolean keyUpPending;
	/**
	 * When true, the next back-type key is only consumed and the flag is cleared; left and right
	 * presses also clear it.
	 */
	public static boolean backPressPending;
	public boolean detailsEnabled;
	public int leftSteps = 0, rightSteps = 0;
	/**
	 * With 1, a jump right needs two presses (rightSteps 1 gives delta 0, rightSteps 2 gives delta
	 * 1). loadRows sets it to 0 once at least one programme row is read, so one press then jumps.
	 */
	public int stepThreshold = 1;
	public int selectedIndex;

	public final TouchListenerImpl touchInterceptor3 = new TouchListenerImpl(this);

	public final KeyListenerImpl keyInterceptor4 = new KeyListenerImpl(this);

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Paired with the removal in onDestroy, so propertyChange only reaches this fragment while
		// it exists.
		AppController.getInstanceWithContext(getHostActivity()).addListenerUnique(this);

		noDetailsText = getHostActivity().getString(R.string.no_details);
		// Builds and sets the adapter before onCreateView runs, so selectRow there has rows to
		// select.
		loadRows(true);
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {

		View view = super.onCreateView(inflater, container, savedInstanceState);

		EpgEvent2 currentEvent = TVVideoActivity.currentEvent2;

		Integer currentRow;

		// Row 2 is the first programme after the header and action rows.
		if (savedRowPosition != null) {
			currentRow = savedRowPosition;
		} else {
			currentRow = 2;
		}

		selectRow(currentRow);
		return view;
	}

	@Override
	public final void onDestroy() {
		AppController.getInstanceWithContext(getHostActivity()).removePropertyChangeListener(this);
		// handleKeyEvent treats this flag being false as submenu mode.
		FragmentNavigator.channelEpgShown = false;
		super.onDestroy();
	}

	@Override
	public final void onDestroyView() {
		// Drops all rows before the view goes away; a later buildRows creates a fresh adapter.
		if (rowsAdapter != null) {
			rowsAdapter.clear();
			rowsAdapter = null;
		}
		super.onDestroyView();
	}

	/**
	 * Parses with the SQL date pattern from DatabaseHelper. A null or empty string throws a
	 * ParseException at offset 0, which the caller in loadRows catches so the date stays unset.
	 */
	public static Date parseDate(String pToParse) throws ParseException {
		if (pToParse != null && pToParse.length() > 0) {
			return DateUtils.parseDate(pToParse, DatabaseHelper.getSqlDateFormat().pattern);
		} else {
			throw new ParseException("Null value", 0);
		}
	}

	public final void buildRows(List<ChannelInfo> info) {
		ClassPresenterSelector rowPresenterSelector = new ClassPresenterSelector();

		// ChannelInfo rows use a card configuration whose two presenters are both
		// EventDetailsPresenter with the same theme.
		CardPresenterConfig customCardPresenterConfig = new CardPresenterConfig(0);

		customCardPresenterConfig.defaultPresenter = new EventDetailsPresenter(
				TvHelper.getInstance(getHostActivity()).getThemeResId(
						getHostActivity(), false));

		customCardPresenterConfig.secondaryPresenter = new EventDetailsPresenter(
				TvHelper.getInstance(getHostActivity()).getThemeResId(
						getHostActivity(), false));

		ClassPresenterSelector customInnerSelector = rowPresenterSelector
				.addClassPresenterSelector(ChannelInfo.class,
						customCardPresenterConfig);

		// ActionList rows render with MediaItemDetailsPresenter and the header row with
		// BrandedHeaderPresenter, titled with the channel EPG string.
		ClassPresenterSelector customHeaderPresenterSelector = customInnerSelector
				.addClassPresenter(
						ActionList.class,
						new MediaItemDetailsPresenter(TvHelper.getInstance(
								getHostActivity()).getThemeResId(
								getHostActivity(), false)))
				.addClassPresenter(
						MediaHeaderRow.class,
						new BrandedHeaderPresenter(getHostActivity().getString(
								R.string.channelepg)));

		rowsAdapter = new ArrayObjectAdapter(customHeaderPresenterSelector);

		ActionList actionList = new ActionList();
		// Id 1 is the value onItemClicked checks to open the channel EPG settings.
		MultiActionsProvider.MultiAction mainAction1 = new MultiActionsProvider.MultiAction(1);
		Drawable[] drawables = new Drawable[1];
		drawables[0] = ResourcesCompat.getDrawable(getHostActivity().getResources(),
				R.drawable.icon_notification, getHostActivity().getTheme());
		mainAction1.setDrawables(drawables);
		actionList.actions = new MultiActionsProvider.MultiAction[1];
		actionList.actions[0] = mainAction1;

		// This order fixes the layout that key handling relies on: header at 0, actions at 1,
		// programmes from 2.
		rowsAdapter.add(new MediaHeaderRow());
		rowsAdapter.add(actionList);
		// Inserting at the current size appends the programmes after the two fixed rows.
		rowsAdapter.addAll(rowsAdapter.size(), info);

		setAdapter(rowsAdapter);
		// Registered again on each rebuild because setAdapter replaces the previous adapter.
		setOnItemViewClickedListener(this);
	}

	@Override
	public final void onItemClicked(Presenter.ViewHolder itemViewHolder,
	                          Object item,
	                          RowPresenter.ViewHolder rowViewHolder, Object row) {

		// In the action row, action id 1 opens the settings activity. Any other item opens the
		// channel list for the current bouquet with an event that carries only the channel path
		// and service reference.
		if (row instanceof ActionList) {
			if ((item instanceof MultiActionsProvider.MultiAction)
					&& (((MultiActionsProvider.MultiAction) item).getId() == 1)) {
				TVVideoActivity.initialized = true;
				Intent i = new Intent(getHostActivity(), SettingsChannelEPGActivity.class);
				getHostActivity().startActivity(i);
			} else {
				EpgEvent2 curEvent = new EpgEvent2();
				curEvent.setPath(currentChannel.path);
				curEvent.setServiceRef(currentChannel.getServiceRef());

				FragmentNavigator.getInstance().showChannelListInternal(getHostActivity(), selectedIndex,
						false, currentBouquet.title, true, false, true, false, curEvent);
			}

		} else {

			if (row instanceof ChannelInfo) {

				// Stays 0 if reading the selection throws; it is saved so the view reopens on this
				// row.
				int pos = 0;
				try {
					pos = getRowsFragment().getSelectedPosition();
				} catch (Exception e) {
				}

				savedRowPosition = pos;
				// Clears half-finished left or right jumps so they do not carry over past the
				// overlay.
				leftSteps = 0;
				rightSteps = 0;

				ChannelInfo ci = (ChannelInfo) row;

				EpgEvent2 curEvent = new EpgEvent2();
				// loadRows stores the cursor's title column in ChannelInfo.description, which is
				// why description feeds setTitle here.
				curEvent.setStartDate(ci.startDate);
				curEvent.setEndDate(ci.endDate);
				curEvent.setTitle(ci.description);
				curEvent.setPath(currentChannel.path);
				curEvent.setServiceRef(currentChannel.getServiceRef());
				curEvent.setDescription(ci.getDisplayName());

				FragmentNavigator.getInstance().showDetailsOverlayFull(getHostActivity(), selectedIndex, curEvent,
						false, false, false, false, null, false, false);
			}
		}
	}

	@Override
	public final void onResume() {
		super.onResume();
		// Installed on every resume because the grid view can be new after the view is recreated.
		getRowsFragment().getVerticalGridView().setOnTouchInterceptListener(
				touchInterceptor3);
		getRowsFragment().getVerticalGridView().setOnKeyInterceptListener(
				keyInterceptor4);

		leftSteps = 0;
		rightSteps = 0;
	}

	@Override
	public final void propertyChange(PropertyChangeEvent evt) {
		if ("START_CHANNEL_SELECTED".equals(evt.getPropertyName())) {
			try {
				// The event's new value must be an EpgEvent2. Its service reference selects the
				// channel; then the channel EPG is reshown and the rows are reloaded with an
				// update check. Any exception is dropped.
				currentChannel = AppController.getInstance().findChannel(null, ((EpgEvent2) evt.getNewValue()).getServiceRef());
				FragmentNavigator.getInstance().showChannelEpg(getHostActivity(), selectedIndex, true, null, currentChannel,
						false);
				loadRows(true);
			} catch (Exception e) {
			}

		} else if ("CHANNEL_DATA_AVAILABLE".equals(evt.getPropertyName())) {
			// Reloads without the update check; in that mode loadRows finally removes the channel
			// EPG.
			loadRows(false);
		}
	}

	public final void resetFocus() {
		if (getView() != null)
			getView().requestFocus();
		leftSteps = 0;
		rightSteps = 0;
	}

	@SuppressWarnings("ConstantConditions")
	public final boolean handleKeyEvent(InputEvent event) {
		boolean result = false;
		int keyCode = 0;
		boolean finalUp = false;

		boolean isInputEvent = event instanceof KeyEvent;
		if (isInputEvent) {
			keyCode = ((KeyEvent) event).getKeyCode();
			if (keyUpPending) {
				// The first key-up clears the wait and sets finalUp, which makes unlisted keys
				// report consumed. Any other action while waiting is swallowed.
				if (((KeyEvent) event).getAction() == KeyEvent.ACTION_UP) {
					finalUp = true;
					keyUpPending = false;
				} else {
					return true;
				}
			}
		}

		boolean isSubmenu = !FragmentNavigator.channelEpgShown;

		// Media keys are consumed only in submenu mode, where they also restart the hide timer;
		// either way they count as user interaction.
		if (BasePlayerActivity.isMediaKey(keyCode)) {
			result = true;

			if (!isSubmenu) {
				result = false;
			} else {
				if (getHostActivity() instanceof TVVideoActivity) {
					((TVVideoActivity) getHostActivity()).restartHideTimer();
				}
			}

			onUserInteraction();
		} else {
			switch (keyCode) {
				case KeyEvent.KEYCODE_DPAD_UP:
				case KeyEvent.KEYCODE_DPAD_DOWN:
				case KeyEvent.KEYCODE_DPAD_CENTER:
				case KeyEvent.KEYCODE_ENTER:
				case KeyEvent.KEYCODE_MENU:
				case KeyEvent.KEYCODE_BUTTON_SELECT:
				case KeyEvent.KEYCODE_NUMPAD_ENTER:
				case KeyEvent.KEYCODE_BUTTON_A:
					result = true;
					if (!isSubmenu)
						result = false;
					else {
						if (getHostActivity() instanceof TVVideoActivity) {
							((TVVideoActivity) getHostActivity()).restartHideTimer();
						}
					}
					// A key press on the header or action row clears the jump counters.
					if (getRowsFragment() != null
							&& getRowsFragment().getSelectedPosition() < 2
							&& isInputEvent
							&& (((KeyEvent) event).getAction() == KeyEvent.ACTION_DOWN)) {
						leftSteps = 0;
						rightSteps = 0;
					}
					onUserInteraction();
					break;

				case KeyEvent.KEYCODE_DPAD_LEFT:
					backPressPending = false;
					if (!isSubmenu) {
						onUserInteraction();
					}

					// Nur zurueck scrollen wenn nicht in der Uebersicht
					if ((getRowsFragment() != null)
							&& (getRowsFragment().getSelectedPosition() >= 2)) {
						if (isInputEvent
								&& (((KeyEvent) event).getAction() == KeyEvent.ACTION_DOWN)) {
							// Counters start equal, so a single press makes the difference 1 and
							// jumps. Example: selection 15 goes to 5; selection 8 gives -2, raised
							// to 2.
							leftSteps++;
							if ((leftSteps - rightSteps) > 0) {
								leftSteps = 0;
								rightSteps = 0;
								// With no saved position the jump goes straight to row 2, whatever
								// the current selection is.
								if (savedRowPosition != null) {
									savedRowPosition = getRowsFragment()
											.getSelectedPosition() - 10;

									if (savedRowPosition < 2)
										savedRowPosition = 2;
								} else {
									savedRowPosition = 2;
								}

								selectRow(savedRowPosition);
								resetFocus();
							}
						}
					}

					break;
				case KeyEvent.KEYCODE_DPAD_RIGHT:
					backPressPending = false;
					if (!isSubmenu) {
						onUserInteraction();
					}

					// Nur vorwaerts scrollen wenn nicht in der Uebersicht
					if ((getRowsFragment() != null)
							&& (getRowsFragment().getSelectedPosition() >= 2)) {
						if (isInputEvent
								&& (((KeyEvent) event).getAction() == KeyEvent.ACTION_DOWN)) {
							rightSteps++;
							// Example with stepThreshold 0: the first press gives rightSteps 1,
							// delta 1, so the jump happens at once.
							int delta = rightSteps - stepThreshold - leftSteps;
							if (delta >= 1) {
								leftSteps = 0;
								rightSteps = 0;
								if (savedRowPosition != null) {
									// Example: selection 5 moves to 15; with no saved position the
									// target is 12, ten rows past the first programme.
									savedRowPosition = getRowsFragment()
											.getSelectedPosition() + 10;
								} else {
									savedRowPosition = 12;
								}

								selectRow(savedRowPosition);
								resetFocus();
							}
						}
					}
					break;
				case KeyEvent.KEYCODE_BACK:
				case KeyEvent.KEYCODE_ESCAPE:
				case KeyEvent.KEYCODE_BUTTON_B:
					// A pending back press swallows exactly one back key. Otherwise, outside
					// submenu mode, the key closes the channel EPG; in submenu mode it is passed
					// on.
					if (backPressPending) {
						backPressPending = false;
						result = true;
						break;
					}
					if (!isSubmenu) {
						FragmentNavigator.getInstance().removeChannelEpg(getHostActivity());
						result = true;
					} else {
						result = false;
					}
					break;
				default:
					// Other keys count as consumed only when this event is the key-up that ended a
					// pending wait.
					result = finalUp;
					break;
			}
		}

		return result;
	}

	public final void loadRows(boolean checkUpdates) {
		try {
			// If the preference cannot be read, the method logs and returns before the rows are
			// touched.
			detailsEnabled = ProfilePreferences.getInstanceFor(getHostActivity()).getBoolean2(
					"channelepg_details", false);
		} catch (Exception e) {
			AppController.logException("Exception in prepareRow", e);
			return;
		}

		try {
			rows.clear();

			if (currentChannel == null) {
				currentChannel = AppController.getInstance().getBouquets().get(0).getServices().get(0);
			}

			if (currentBouquet == null) {
				currentBouquet = AppController.getInstance().findBouquetOfService(
						currentChannel.getServiceRef(), true);
			}

			ChannelInfo tmpRow;
			Cursor cursor = AppController.getInstanceWithContext(getHostActivity())
					.database.getCursorEPGTimeline2Bouquet(currentChannel, currentBouquet, false, false, false, false, false);
			try {
				// On an empty cursor, moveToFirst leaves isAfterLast true, so the loop adds no
				// programme rows. Only the title column is required to exist.
				cursor.moveToFirst();
				// Gefundene Eintraege aufsammeln
				int idxTitle = cursor.getColumnIndexOrThrow("title");
				int idxDescription = cursor.getColumnIndex("description");
				int idxDescriptionExtended = cursor.getColumnIndex("description_extended");
				int idxStart = cursor.getColumnIndex("start");
				int idxEnd = cursor.getColumnIndex("end");

				while (!cursor.isAfterLast()) {
					tmpRow = new ChannelInfo();

					// Columns map as follows: title to description, description to primaryName,
					// extended description to secondaryName.
					tmpRow.description = cursor.getString(idxTitle);
					tmpRow.primaryName = cursor.getString(idxDescription);
					tmpRow.secondaryName = cursor.getString(idxDescriptionExtended);

					try {
						// isPlayable is set false only after both dates parse. A failed parse
						// leaves the remaining dates unset and the row is still added.
						tmpRow.startDate = parseDate(cursor.getString(idxStart));
						tmpRow.endDate = parseDate(cursor.getString(idxEnd));
						tmpRow.isPlayable = false;
					} catch (Exception e) {
					}

					rows.add(tmpRow);
					cursor.moveToNext();
				}
			} finally {
				// Runs even when reading a row throws, so the cursor is always closed.
				cursor.close();
			}

			// Each programme row gets an empty action array.
			for (ChannelInfo info : rows) {
				MultiActionsProvider.MultiAction[] action;
				action = new MultiActionsProvider.MultiAction[0];
				stepThreshold = 0;
				info.actions = action;
			}

			buildRows(rows);

			if (checkUpdates) {
				long now = new Date().getTime();
				// Logs only the first row that is not playable and whose end time has already
				// passed, then stops scanning.
				for (ChannelInfo ci : rows) {
					if (ci.endDate != null) {
						if (!ci.isPlayable) {
							if (ci.endDate.getTime() < now) {
								AppController.log("Needs update " + ci.description, false, false, false);
								break;
							}
						}
					}
				}
			} else {
				FragmentNavigator.getInstance().removeChannelEpg(getHostActivity());
			}
			// A rebuilt list starts with no pending jump.
			leftSteps = 0;
			rightSteps = 0;
		} catch (Exception e) {
			AppController.logException("Exception in prepareRow", e);
		}
	}

	/**
	 * Does nothing when rowId is null or there is no rows fragment; the false argument selects
	 * without smooth scrolling.
	 */
	public final void selectRow(Integer rowId) {
		RowsFragment rows2 = getRowsFragment();

		if ((rowId != null) && (rows2 != null))
			rows2.setSelectedPosition(rowId.intValue(), false);
	}
}
