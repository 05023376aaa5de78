/*
 * Fills the timer edit screen from the timer being edited. onCreateView inflates the layout into
 * rootView, which initViews then uses to bind the header, enable switch, times, service name, DVR
 * location and before/after offset labels before wiring the buttons. Offsets may be replaced from
 * profile preferences before their labels are drawn, and each offset label gets its own click
 * listener.
 */
package app.timers;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import app.common.KeyValue;
import app.epg2.AppController;
import app.ui.ProfilePreferences;

import de.zenrotec.dvbc.tv.player.R;

import java.util.ArrayList;

import listeners.LocationClickListener;

/**
 * Fragment for editing a timer with the fragment_timer_edit_tvh layout.
 */
public final class TimerEditFragment extends BaseTimerFragment
{
    public static final int DEFAULT_VALUE = 0;

    /**
     * Binds the location/DVR config selector.
     */
    @Override
    public final void bindLocation()
    {
        TextView textViewLocation = findTextView(R.id.textViewLocation);
        String currentLocation = getEditedTimer().sourceId;
        // The long default label is set first, so it stays when the location is null or no DVR
        // config key matches it.
        textViewLocation.setText(R.string.location_default_long);

        // Slashes are stripped so the stored source id can equal a DVR config key; the stripped
        // value is also what the click listener receives.
        if (currentLocation != null)
            currentLocation = currentLocation.replace("/", "");

        // The first config whose key equals the location supplies the label; a null location never
        // matches because equals is called on the key.
        for (KeyValue value : (ArrayList<KeyValue>) AppController.getInstanceWithContext(null).database.getDvrConfigs())
        {
            if (value.key.equals(currentLocation))
            {
                textViewLocation.setText(value.value);
                break;
            }
        }

        textViewLocation.setOnClickListener(new LocationClickListener(this, currentLocation, 5));
    }

    @Override
    public final void initViews()
    {
        // loadTimer runs first because every later bind step reads the edited timer.
        loadTimer();
        bindHeader();

        Switch switchState = rootView.findViewById(R.id.switchTimerState);
        // The switch is checked when the edited timer is not enabled, that is when isEnabled
        // returns false.
        switchState.setChecked(!getEditedTimer().isEnabled());

        bindTimes();
        bindServiceName();
        bindLocation();

        // With offsets enabled, the profile-stored before and after values overwrite the timer's
        // own offsets before updateOffsetTexts shows them.
        if (offsetsEnabled)
        {
            currentTimer.beforeOffset = ProfilePreferences.getInstanceFor(null).getIntValue(2, "timer_before");
            currentTimer.afterOffset = ProfilePreferences.getInstanceFor(null).getIntValue(7, "timer_after");
        }

        updateOffsetTexts();

        TextView textViewOffsetBefore = findTextView(R.id.textViewOffsetBefore);
        textViewOffsetBefore.setOnClickListener(new ListRefresher(this));

        TextView textViewOffsetAfter = findTextView(R.id.textViewOffsetAfter);
        textViewOffsetAfter.setOnClickListener(new ListRefresherB(this));

        bindButtons();
    }

    /**
     * A null offset shows the matching no-offset text; otherwise the label string is followed by a
     * space and the number, so an afterOffset of 10 shows the after label then " 10".
     */
    public final void updateOffsetTexts()
    {
        if (currentTimer.beforeOffset == null)
            findTextView(R.id.textViewOffsetBefore).setText(R.string.autotimer_no_offset_before);
        else
            findTextView(R.id.textViewOffsetBefore).setText(getString(R.string.autotimer_offset_before) + " " + currentTimer.beforeOffset);

        if (currentTimer.afterOffset == null)
            findTextView(R.id.textViewOffsetAfter).setText(R.string.autotimer_no_offset_after);
        else
            findTextView(R.id.textViewOffsetAfter).setText(getString(R.string.autotimer_offset_after) + " " + currentTimer.afterOffset);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The view is not attached here; the container attaches it, and rootView is kept for the
        // view lookups in initViews.
        rootView = inflater.inflate(R.layout.fragment_timer_edit_tvh, container, false);
        return rootView;
    }

}
