/*
 * Timer edit screen that builds a TimerItem from the event placed in the static editEvent and
 * binds its fields to the fragment_timer_edit_tvh layout. initViews runs when the view is created
 * and on every refresh, so each refresh rebuilds the timer and drops unsaved changes. Channel and
 * location picks come back through the BouquetPicker callbacks, which update currentTimer or
 * location and rebind only their own text. The save button writes the pending values into the
 * timer, queues an AddTimerTask through TaskManager and leaves the screen. The state is static, so
 * getInstance and getCurrentTimer reach the latest fragment and timer.
 */
package app.timers;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.util.List;

import app.database.DatabaseHelper;
import app.epg2.AppController;
import app.imports.DreamFragment;
import app.model2.Bouquet;
import app.model2.EpgEvent2;
import app.model2.Service2;
import app.task.AddTimerTask;
import app.task.TaskManager;
import de.zenrotec.dvbc.tv.player.R;

/**
 * Edits one receiver timer: its event, channel, times, repetition and recording location. The
 * event being edited is handed over in editEvent (originalEvent keeps it as it was), and saving
 * sends the timer to the receiver.
 */
public class BaseTimerFragment extends DreamFragment implements BouquetPicker {
    /**
     * Static, so it must be set before the view is created; loadTimer reads it every time
     * initViews runs.
     */
    public static EpgEvent2 editEvent;
    public static EpgEvent2 originalEvent;
    public static boolean createNew;
    public static BaseTimerFragment current;
    public static TimerItem currentTimer;

    public View rootView;
    public boolean offsetsEnabled;
    public String location;
    public int locationIndex;

    public BaseTimerFragment() {
        // Each construction replaces the shared instance, so getInstance returns the fragment made
        // last, even when it is no longer shown.
        current = this;
    }

    public static BaseTimerFragment getInstance() {
        return current;
    }

    public static TimerItem getCurrentTimer() {
        return currentTimer;
    }

    public final TextView findTextView(int id) {
        return rootView.findViewById(id);
    }

    public final TimerItem getEditedTimer() {
        return currentTimer;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_timer_edit_tvh, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
    }

    public void initViews() {
        // loadTimer has to run first: all the bind methods read currentTimer and location, which
        // it replaces.
        loadTimer();
        bindHeader();
        ((Switch) rootView.findViewById(R.id.switchTimerState)).setChecked(!getEditedTimer().isEnabled());
        bindTimes();
        bindServiceName();
        bindLocation();
        bindButtons();
    }

    public void loadTimer() {
        // Without an editEvent an empty EpgEvent2 is wrapped, giving a timer with no preset
        // values.
        currentTimer = new TimerItem(editEvent != null ? editEvent : new EpgEvent2());
        // The location is edited apart from the timer: selectPath changes only this field, and
        // save copies it back into currentTimer.
        location = currentTimer.location;
    }

    public void bindHeader() {
        findTextView(R.id.textViewEventTitle).setText(currentTimer.title);
    }

    public void bindTimes() {
        // A missing start or end time shows as empty text instead of a formatted date.
        findTextView(R.id.textViewStart).setText(currentTimer.startTime != null ? DatabaseHelper.getDateTimeFormat().format(currentTimer.startTime) : "");
        findTextView(R.id.textViewEnd).setText(currentTimer.endTime != null ? DatabaseHelper.getDateTimeFormat().format(currentTimer.endTime) : "");
    }

    public void bindServiceName() {
        findTextView(R.id.textViewEventService).setText(currentTimer.dayNames);
    }

    public void bindLocation() {
        // Null or empty means the default location text; otherwise formatLocation shortens the
        // path to its last folder.
        findTextView(R.id.textViewLocation).setText(location == null || location.length() == 0 ? getString(R.string.location_default_long) : BouquetPicker.formatLocation(location));
    }

    /** Saving sends the edited timer (state, channel and location included) to the receiver. */
    public void bindButtons() {
        rootView.findViewById(R.id.buttonSave).setOnClickListener(view -> {
            currentTimer.beforeMinutes = ((Switch) rootView.findViewById(R.id.switchTimerState)).isChecked() ? 1 : 0;
            currentTimer.location = location;
            // The task is queued before the screen is left through the activity's back handling.
            TaskManager.getInstanceForActivity(getActivity()).addTask(new AddTimerTask(currentTimer.toTimerEntry()));
            getActivity().onBackPressed();
        });
    }

    /** Shows the chosen repetition: the labels of the picked entries, or the first label for none. */
    public final void updateRepeat(int viewId, List labels, List picked, int mode) {
        StringBuilder text = new StringBuilder();
        for (Object entry : picked) {
            // Picks found in labels are written as the label, others as they are. Example: labels
            // [Once, Mon, Tue] with picked [Mon, Tue] give "Mon, Tue", and no picks give "Once".
            int index = labels.indexOf(entry);
            text.append(text.length() > 0 ? ", " : "").append(index >= 0 ? labels.get(index) : entry);
        }
        // With no picks and an empty labels list the view is set to empty text.
        findTextView(viewId).setText(text.length() > 0 ? text.toString() : String.valueOf(labels.isEmpty() ? "" : labels.get(0)));
    }

    @Override
    public void selectService(Service2 service) {
        // Both the service reference and the shown name go into the timer; then only the channel
        // text is rebound.
        currentTimer.daysSpec = service.getServiceRef();
        currentTimer.dayNames = service.path;
        bindServiceName();
    }

    @Override
    public void selectPath(String path) {
        location = path;
        bindLocation();
    }

    /** The bouquet's channels are offered next; the one picked becomes the timer's channel. */
    @Override
    public void selectBouquet(Bouquet bouquet) {
        List<Service2> services = bouquet.getServices();
        // Dialog entries are the services' path values in bouquet order, so the clicked index maps
        // straight back to the same Service2.
        String[] names = new String[services.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = services.get(i).path;
        }
        new AlertDialog.Builder(getActivity(), AppController.getInstanceWithContext(getActivity()).getDialogTheme()).setTitle(bouquet.title)
                .setItems(names, (dialog, which) -> selectService(services.get(which))).show();
    }

    @Override
    public void refreshContent() {
        // Before onCreateView has run there is no view to bind, so a refresh is ignored.
        if (rootView != null) {
            initViews();
        }
    }

    @Override
    public EpgEvent2 getTimerEvent() {
        return editEvent;
    }

    @Override
    public View getRefreshContainer() {
        return rootView;
    }

    @Override
    public void updateView() {
        refreshContent();
    }
}
