/*
 * Dialog preference that edits a time of day with a TimePicker and stores it as a long of epoch
 * milliseconds. The calendar field holds the current value. onSetInitialValue fills it from the
 * persisted long, the parsed default string, or now. onBindDialogView copies its hour and minute
 * into the picker. A positive close copies them back and persists the millis if the change
 * listener accepts them.
 */
package de.zenrotec.dreamepg;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TimePicker;

import app.database.DatabaseHelper;
import app.util.DateUtils;
import de.zenrotec.dvbc.tv.player.R;

import java.text.ParseException;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class TimePreference extends DialogPreference {
	public TimePicker timePicker = null;
	public final GregorianCalendar calendar;
	
	public TimePreference(Context ctxt) {
		this(ctxt, null);
	}
	
	public TimePreference(Context ctxt, AttributeSet attrs) {
		this(ctxt, attrs, 0);
	}
	
	public TimePreference(Context ctxt, AttributeSet attrs, int defStyle) {
		super(ctxt, attrs);
		setPositiveButtonText(R.string.ok);
		setNegativeButtonText(R.string.cancel);
		
		calendar = new GregorianCalendar();
	}
	
	@Override
	public View onCreateDialogView() {
		timePicker = new TimePicker(getContext());
		// 12- or 24-hour display follows the device's time format setting.
		timePicker.setIs24HourView(DateFormat.is24HourFormat(getContext()));
		return (timePicker);
	}
	
	@Override
	public void onBindDialogView (View v) {
		super.onBindDialogView(v);
		timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
	}
	
	@Override
	public void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);
		
		if (positiveResult) {
			// Clearing focus makes the picker commit a value still being typed before hour and
			// minute are read.
			timePicker.clearFocus();

			// Only hour and minute change; the calendar's date and seconds stay, so choosing 09:15
			// on a value saved days ago stores 09:15 on that earlier day.
			calendar.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
			calendar.set(Calendar.MINUTE, timePicker.getCurrentMinute());

			setSummary(getSummary());
			// Persists only when the change listener accepts the new millis value.
			if (callChangeListener(calendar.getTimeInMillis())) {
				persistLong(calendar.getTimeInMillis());
				notifyChanged();
			}
		}
	}
	
	@Override
	public Object onGetDefaultValue(TypedArray a, int index) {
		// The XML default is read as a string and parsed in onSetInitialValue.
		return a.getString(index);
	}

	@Override
	public void onSetInitialValue(boolean restoreValue, Object defaultValue) {
		if (restoreValue) {
			// The stored value is the saved milliseconds, with or without a default.
			calendar.setTimeInMillis(getPersistedLong(System.currentTimeMillis()));
		} else {
			if (defaultValue == null) {
				calendar.setTimeInMillis(System.currentTimeMillis());
			} else {
				try {
					// If the default fails to parse, the calendar keeps the current time it was
					// created with.
					calendar.setTimeInMillis(DateUtils.parseDate((String)defaultValue, DatabaseHelper.getDateFormat().pattern).getTime());
				} catch (ParseException e) {
				}
			}
		}
		
		setSummary(getSummary());
	}
}
