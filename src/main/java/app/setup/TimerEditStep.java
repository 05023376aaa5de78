/*
 * Lets the user create a new recording timer or edit a pending one by choosing a name, bouquet,
 * service, start and end date, and start and end time. onCreateActions builds the rows with
 * default times, and setButtonActions then fills the bouquet, service and date rows with
 * sub-actions. Those sub-actions use numbered id bands (bouquets from 2001, services from 1001,
 * start dates from 3001, end dates from 4001) that onSubGuidedActionClicked maps back to their
 * parent row. Each edit or pick re-runs isDataValid, which parses the date and time fields so that
 * Save is enabled only when start comes before end. Save builds an EpgEvent2 and passes it to
 * TVVideoActivity.addTimer, closing the activity when that returns true.
 */
package app.setup;

import android.os.Bundle;

import androidx.leanback.app.GuidedStepSupportFragment;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import de.zenrotec.dreamepg.TVVideoActivity;
import de.zenrotec.dvbc.tv.player.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import app.epg2.AppController;
import app.model2.Bouquet;
import app.model2.EpgEvent2;
import app.model2.Service2;
import app.timers.TimerItem;

public class TimerEditStep extends GuidedStepSupportFragment
{
	/**
	 * Ids of the editable name, start time and end time rows. The choice rows use 1000, 2000, 3000
	 * and 4000 so that their sub-actions can take the ids just above those.
	 */
	private static final long ID_TIMER_NAME = 3L;
	private static final long ID_TIMER_START = 5L;
	private static final long ID_TIMER_END = 7L;
	private static final long ID_SERVICE = 1000L;
	private static final long ID_BOUQUET = 2000L;
	private static final long ID_TIMER_START_DATE = 3000L;
	private static final long ID_TIMER_END_DATE = 4000L;
	/**
	 * Button ids are negative so they never fall into the positive sub-action bands.
	 */
	private static final long ACTION_ID_POSITIVE = -7L;
	private static final long ACTION_ID_BACK = -5L;

	/**
	 * Set either by the caller or by onCreateActions from timerId. When non-null, its values seed
	 * the fields, and Save passes its toTimerEntry() to addTimer.
	 */
	public TimerItem selectedTimer;
	/**
	 * Label of the pending timer to edit. Null means a new timer, and this also picks the guidance
	 * title.
	 */
	public String timerId;

	/**
	 * Returns true only when start is strictly before end. Spaces are stripped from the time
	 * fields, and each date row's title is joined with its time and parsed as dd.MM.yyyy HH:mm. On
	 * the same date, 20:00 to 21:30 gives true, while 21:30 to 20:00 or equal times give false.
	 * Missing rows, null text or a parse error all give false, and exceptions are logged.
	 */
	public boolean isDataValid() {
		if (findActionById(ID_TIMER_START) != null && findActionById(ID_TIMER_START).getEditTitle() != null && findActionById(ID_TIMER_START).getDescription() != null &&
				findActionById(ID_TIMER_END) != null && findActionById(ID_TIMER_END).getEditTitle() != null && findActionById(ID_TIMER_END).getDescription() != null) {


			try {
				final String timerstart = findActionById(ID_TIMER_START).getEditTitle().toString().replace(" ", "");
				final String timerend = findActionById(ID_TIMER_END).getEditTitle().toString().replace(" ", "");
				final String timerstartDate = findActionById(ID_TIMER_START_DATE).getTitle().toString();
				final String timerendDate = findActionById(ID_TIMER_END_DATE).getTitle().toString();

				SimpleDateFormat inputFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm");
				java.util.Date timerstartValue = inputFormat.parse(timerstartDate + " " + timerstart);
				java.util.Date timerendValue = inputFormat.parse(timerendDate + " " + timerend);

				boolean isValid = timerstartValue.before(timerendValue);

				AppController.log("isDataValid: " + isValid + "(" + timerstartDate + " " + timerstart + ") < (" + timerendDate + " " + timerend + ")", false, false, false);

				return isValid;
			}
			catch (Exception e) {
				AppController.logException("Error isDataValid", e);
			}
		}

		return false;
	}

	/**
	 * Changes only the Save button, and only once it exists. Notifying its position makes the list
	 * redraw the new enabled state.
	 */
	public void setSaveEnabled(boolean enabled) {
		if (findButtonActionById(ACTION_ID_POSITIVE) != null) {
			findButtonActionById(ACTION_ID_POSITIVE).setEnabled(enabled);
			notifyButtonActionChanged(findButtonActionPositionById(ACTION_ID_POSITIVE));
		}
	}

	/**
	 * For the three editable rows, the description is set to the current edit text so the row
	 * shows what was typed, and Save is re-checked. Other actions are left untouched.
	 */
	public void refreshActionDescription(GuidedAction action)
	{
		if (action.getId() == ID_TIMER_NAME) {
			setSaveEnabled(isDataValid());
			action.setDescription(action.getEditTitle());
			notifyActionChanged(findActionPositionById(ID_TIMER_NAME));
		}
		else if (action.getId() == ID_TIMER_START) {
			setSaveEnabled(isDataValid());
			action.setDescription(action.getEditTitle());
			notifyActionChanged(findActionPositionById(ID_TIMER_START));
		}
		else if (action.getId() == ID_TIMER_END) {
			setSaveEnabled(isDataValid());
			action.setDescription(action.getEditTitle());
			notifyActionChanged(findActionPositionById(ID_TIMER_END));
		}
	}

	/**
	 * Rebuilds the service row's sub-actions from the services of bouquetName, with ids 1001, 1002
	 * and onward in list order. With no selectedName, the first service's path is shown. If
	 * AppController returns null for the bouquet, the row keeps its old title and choices.
	 */
	public void populateServiceActions(String bouquetName, String selectedName)
	{
		List<GuidedAction> subActions = new ArrayList<GuidedAction>();

		final ArrayList <Service2> services = AppController.getInstanceWithContext(getActivity()).getBouquetServices(bouquetName);

		if (selectedName == null && services != null && !services.isEmpty())
			selectedName = services.get(0).path;

		if (services != null) {
			int i = 1;

			for (Service2 service : services)
			{
				subActions.add(new GuidedAction.Builder(getContext())
						.id((1000 + i++))
						.title(service.path)
						.build());
			}

			findActionById(ID_SERVICE).setTitle(selectedName);
			findActionById(ID_SERVICE).setSubActions(subActions);
			findActionById(ID_SERVICE).setEnabled(true);
			notifyActionChanged(findActionPositionById(ID_SERVICE));
		}
	}

	@Override
	public void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState)
	{
		// When timerId is set, the first pending timer whose label equals it becomes
		// selectedTimer. Without a match, selectedTimer keeps whatever value it already had.
		if (timerId != null) {
			final List<TimerItem> timers = AppController.getInstanceWithContext(getActivity()).getPendingTimers();
			for (TimerItem timer : timers) {
				if (timer.getLabel().equals(timerId)) {
					this.selectedTimer = timer;
					break;
				}
			}
		}

		// The default start is the next hour rounded down to the full hour, and the default end is
		// one hour later. At 14:37, cal becomes 15:37 and then 15:00, giving 15:00 to 16:00.
		final SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.HOUR_OF_DAY, 1);
		cal.set(Calendar.MINUTE, 0);
		String startHourMin = sdf.format(cal.getTime());
		cal.add(Calendar.HOUR_OF_DAY, 1);
		String endHourMin = sdf.format(cal.getTime());

		String timerName = getString(R.string.name);

		// An edited timer overrides the defaults with its own title and its own start and end
		// times.
		if (this.selectedTimer != null){
			timerName = this.selectedTimer.title;
			startHourMin = sdf.format(this.selectedTimer.startTime);
			endHourMin = sdf.format(this.selectedTimer.endTime);
		}

		// Rows are added in display order: name, bouquet, service, start date, start time, end
		// date, end time. The bouquet, service and date rows get their choices later, in
		// setButtonActions.
		actions.add((new GuidedAction.Builder(getContext())
				.id(ID_TIMER_NAME)
				.title(getString(R.string.name))
				.editTitle(timerName)
				.editDescription(getString(R.string.name))
				.editable(true).build()));


		actions.add((new GuidedAction.Builder(getContext())
				.id(ID_BOUQUET)
				.title(getString(R.string.menubq))
				.description(getString(R.string.menubq))
				.enabled(true)
				.build()));

		actions.add((new GuidedAction.Builder(getContext())
				.id(ID_SERVICE)
				.title(getString(R.string.service2))
				.description(getString(R.string.service2))
				.enabled(true)
				.build()));

		actions.add((new GuidedAction.Builder(getContext())
				.id(ID_TIMER_START_DATE)
				.title(getString(R.string.timer_start_date))
				.description(getString(R.string.timer_start_date))
				.enabled(true)
				.build()));

		actions.add((new GuidedAction.Builder(getContext())
				.id(ID_TIMER_START)
				.title(getString(R.string.timer_start))
				.editTitle(startHourMin)
				.editDescription(getString(R.string.timer_start))
				.editable(true).build()));

		actions.add((new GuidedAction.Builder(getContext())
				.id(ID_TIMER_END_DATE)
				.title(getString(R.string.timer_end_date))
				.description(getString(R.string.timer_end_date))
				.enabled(true)
				.build()));



		actions.add((new GuidedAction.Builder(getContext())
				.id(ID_TIMER_END)
				.title(getString(R.string.timer_end))
				.editTitle(endHourMin)
				.editDescription(getString(R.string.timer_end))
				.editable(true).build()));



	}


	@Override
	public void onCreateButtonActions(List<GuidedAction> actions, Bundle savedInstanceState) {
		actions.add(new GuidedAction.Builder(getContext()).id(ACTION_ID_POSITIVE).hasNext(true).title(getString(R.string.save)).build());
		// Save starts disabled and is enabled only by a later call to setSaveEnabled.
		actions.get(actions.size() - 1).setEnabled(false);
		actions.add(new GuidedAction.Builder(getContext()).id(ACTION_ID_BACK).title(getString(R.string.back)).build());

		// Copies each editable row's initial text into its description and runs the validity check
		// for it.
		refreshActionDescription(findActionById(ID_TIMER_NAME));
		refreshActionDescription(findActionById(ID_TIMER_START));
		refreshActionDescription(findActionById(ID_TIMER_END));
	}


	@Override
	public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
		int title = R.string.new_timer_menu;
		// An edit is signalled by timerId alone, even when no pending timer matched it.
		if (this.timerId != null)
			title = R.string.edit_timer;

		String description = getString(R.string.timer_new_hint);
		return new GuidanceStylist.Guidance(getString(title), description, null, null);
	}

	@Override
	public void onGuidedActionClicked(GuidedAction action)
	{
		if (action.getId() == ACTION_ID_POSITIVE) {
			boolean result = false;

			try {
				// Reads the same fields as isDataValid, with the service chosen by its row title,
				// whose id AppController resolves by name.
				String timerstart = findActionById(ID_TIMER_START).getEditTitle().toString().replace(" ", "");
				String timerend = findActionById(ID_TIMER_END).getEditTitle().toString().replace(" ", "");
				final String timerstartDate = findActionById(ID_TIMER_START_DATE).getTitle().toString();
				final String timerendDate = findActionById(ID_TIMER_END_DATE).getTitle().toString();
				String timerName = findActionById(ID_TIMER_NAME).getEditTitle().toString();
				String channelName = findActionById(ID_SERVICE).getTitle().toString();

				SimpleDateFormat inputFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm");
				java.util.Date timerStartValue = inputFormat.parse(timerstartDate + " " + timerstart);
				java.util.Date timerEndValue = inputFormat.parse(timerendDate + " " + timerend);
				EpgEvent2 event = new EpgEvent2();
				event.setTitle(timerName);
				event.setServiceName(channelName);
				event.setServiceRef(AppController.getInstanceWithContext(getActivity()).getServiceIdByName(channelName));
				event.setStartTime(timerStartValue);
				event.setEndTime(timerEndValue);

				// The edited timer's entry, or null for a new timer, is handed to addTimer
				// alongside the new event.
				result = TVVideoActivity.addTimer(getActivity(), event, true, false, this.selectedTimer != null ? this.selectedTimer.toTimerEntry() : null);
			}
			catch (Exception e) {
				// Any failure, such as an unparsable time, is logged and leaves result false, so
				// the screen stays open for correction.
				AppController.logException("Error saveDetails", e);
			}

			// Finish activity on success
			if (result)
				getActivity().finish();

		}
		else if (action.getId() == ACTION_ID_BACK) {
			// Back closes the activity without saving anything.
			getActivity().finish();
		}

	}

	@Override
	public void onGuidedActionEditCanceled(GuidedAction action) {
		super.onGuidedActionEditCanceled(action);
		// A cancelled edit still refreshes, keeping the description and the Save state in line
		// with the row's current edit text.
		refreshActionDescription(action);
	}

	@Override
	public long onGuidedActionEditedAndProceed(GuidedAction action)
	{
		// Returning ACTION_ID_NEXT moves focus on to the following row after an edit is confirmed.
		refreshActionDescription(action);
		return GuidedAction.ACTION_ID_NEXT;
	}

	@Override
	public boolean onSubGuidedActionClicked(GuidedAction action)
	{
		// Sub-action ids are matched by band: 2001 to 2998 for bouquets, 1001 to 1998 for
		// services, 3001 to 3998 for start dates and 4001 to 4998 for end dates. Each match copies
		// the chosen title to its parent row and re-checks Save. Branches are tested in this
		// order, so an id matched by an earlier band never reaches a later one.
		if (action.getId() > 2000 && action.getId() < 2999) {
			findActionById(ID_BOUQUET).setTitle(action.getTitle());
			findActionById(ID_BOUQUET).setEditTitle(action.getTitle());
			// Choosing a bouquet replaces the service choices and selects that bouquet's first
			// service.
			populateServiceActions((String)action.getTitle(), null);
			notifyActionChanged(findActionPositionById(ID_BOUQUET));
			setSaveEnabled(isDataValid());
		}
		else if (action.getId() > 1000 && action.getId() < 1999) {
			findActionById(ID_SERVICE).setTitle(action.getTitle());
			findActionById(ID_SERVICE).setEditTitle(action.getTitle());
			notifyActionChanged(findActionPositionById(ID_SERVICE));
			setSaveEnabled(isDataValid());
		}
		else if (action.getId() > 3000 && action.getId() < 3999) {
			findActionById(ID_TIMER_START_DATE).setTitle(action.getTitle());
			findActionById(ID_TIMER_START_DATE).setEditTitle(action.getTitle());
			notifyActionChanged(findActionPositionById(ID_TIMER_START_DATE));
			setSaveEnabled(isDataValid());
		}
		else if (action.getId() > ID_TIMER_START && action.getId() < 1004) {
			findActionById(ID_TIMER_START).setTitle(action.getTitle());
			findActionById(ID_TIMER_START).setEditTitle(action.getTitle());
			notifyActionChanged(findActionPositionById(ID_TIMER_START));
			setSaveEnabled(isDataValid());
		}
		else if (action.getId() > ID_TIMER_END && action.getId() < 1006) {
			findActionById(ID_TIMER_END).setTitle(action.getTitle());
			findActionById(ID_TIMER_END).setEditTitle(action.getTitle());
			notifyActionChanged(findActionPositionById(ID_TIMER_END));
			setSaveEnabled(isDataValid());
		}
		else if (action.getId() > 4000 && action.getId() < 4999) {
			findActionById(ID_TIMER_END_DATE).setTitle(action.getTitle());
			findActionById(ID_TIMER_END_DATE).setEditTitle(action.getTitle());
			notifyActionChanged(findActionPositionById(ID_TIMER_END_DATE));
			setSaveEnabled(isDataValid());
		}


		return super.onSubGuidedActionClicked(action);
	}

	@Override
	public void setButtonActions(List<GuidedAction> actions)
	{
		// super runs first so that the Save button exists for setSaveEnabled at the end of this
		// method.
		super.setButtonActions(actions);
		SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");

		List<GuidedAction> subActions = new ArrayList<GuidedAction>();
		// getBouquets must return at least one bouquet, because the defaults read get(0): the
		// first bouquet and, if it has any, its first service.
		final ArrayList <Bouquet> bouquets = (ArrayList<Bouquet>) AppController.getInstanceWithContext(getActivity()).getBouquets();
		String selectedBouquetName = bouquets.get(0).title;
		String selectedServiceName = "";
		if (bouquets.get(0).getServices().size() > 0)
			selectedServiceName = bouquets.get(0).getServices().get(0).path;

		// Uses the same rounding as the default times. At 22:37 the start is 23:00 today and the
		// end falls at 00:00 on the next day, and from 23:00 onward the start date moves to the
		// next day as well.
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.MINUTE, 0);
		cal.add(Calendar.HOUR_OF_DAY, 1);
		String selectedStartDate = sdf.format(cal.getTime());
		cal.add(Calendar.HOUR_OF_DAY, 1);
		String selectedEndDate = sdf.format(cal.getTime());

		// For an edited timer, its dayNames value is looked up as a channel name to pick the
		// bouquet and service. If no channel matches, the first bouquet and service stay selected,
		// and the timer's dates replace the defaults either way.
		if (this.selectedTimer != null) {
			String channelName = this.selectedTimer.dayNames;
			Service2 s = AppController.getInstanceWithContext(getActivity()).findChannelByName(channelName);
			if (s != null){
				selectedBouquetName = AppController.getInstanceWithContext(getActivity()).findBouquetOfChannel(s).title;
				selectedServiceName = channelName;
			}

			selectedStartDate = sdf.format(this.selectedTimer.startTime);
			selectedEndDate = sdf.format(this.selectedTimer.endTime);
		}

		int i = 1;
		for (Bouquet bouquet : bouquets)
			subActions.add(new GuidedAction.Builder(getContext())
					.id((2000 + i++))
					.title(bouquet.title)
					.build());

		findActionById(ID_BOUQUET).setTitle(selectedBouquetName);
		findActionById(ID_BOUQUET).setSubActions(subActions);
		findActionById(ID_BOUQUET).setEnabled(true);
		notifyActionChanged(findActionPositionById(ID_BOUQUET));

		// Services are filled after the bouquet title so both rows show a matching selection.
		populateServiceActions(selectedBouquetName, selectedServiceName);

		subActions = new ArrayList<GuidedAction>();
		final ArrayList <java.util.Date> bouquets2 = new ArrayList<>();
		// cal is reset to now, so the choices are today plus the 14 following days, 15 entries in
		// all. The same list is reused for start dates (ids 3001 to 3015) and end dates (4001 to
		// 4015).
		cal.setTime(new java.util.Date());
		bouquets2.add(cal.getTime());
		for (int j = 0; j < 14; j++) {
			cal.add(Calendar.DAY_OF_YEAR, 1);
			bouquets2.add(cal.getTime());
		}

		i = 1;
		for (java.util.Date bouquet : bouquets2)
			subActions.add(new GuidedAction.Builder(getContext())
					.id((3000 + i++))
					.title(sdf.format(bouquet))
					.build());

		// The row title is set independently of the choices, so a preselected date outside the 15
		// listed days is still shown.
		findActionById(ID_TIMER_START_DATE).setTitle(selectedStartDate);
		findActionById(ID_TIMER_START_DATE).setSubActions(subActions);
		findActionById(ID_TIMER_START_DATE).setEnabled(true);
		notifyActionChanged(findActionPositionById(ID_TIMER_START_DATE));

		subActions = new ArrayList<GuidedAction>();
		i = 1;
		for (java.util.Date bouquet : bouquets2)
			subActions.add(new GuidedAction.Builder(getContext())
					.id((4000 + i++))
					.title(sdf.format(bouquet))
					.build());

		findActionById(ID_TIMER_END_DATE).setTitle(selectedEndDate);
		findActionById(ID_TIMER_END_DATE).setSubActions(subActions);
		findActionById(ID_TIMER_END_DATE).setEnabled(true);
		notifyActionChanged(findActionPositionById(ID_TIMER_END_DATE));

		// Save is enabled here regardless of isDataValid, and later edits and picks re-check it.
		setSaveEnabled(true);

	}


}
