/*
 * Shows a date picker dialog set to a stored Calendar and wires its buttons to callbacks.
 * setDateFromString fills the calendar before the dialog is created, and onCreateDialog uses the
 * current time if nothing was set. The positive button goes to a DialogClickHandler. The neutral
 * slot goes to a ButtonClickListener, which calls the DateSelectionListener with this fragment's
 * tag, so both the tag and listener must be set before a button is pressed.
 */
package app.imports;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.widget.DatePicker;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import app.dialogs.BaseDialogFragment;
import app.database.DatabaseHelper;
import app.epg2.AppController;
import app.ui.DialogClickHandler;
import app.util.DateUtils;

public final class DatePickerFragment extends BaseDialogFragment implements
		DatePickerDialog.OnDateSetListener {
	public String okButtonText = "OK";
	/**
	 * Receives the neutral-slot button callbacks through ButtonClickListener; a null listener
	 * fails when such a button is pressed.
	 */
	public DateSelectionListener listener;
	public Calendar calendar;
	public String negativeButtonText;
	public String neutralButtonText;

	/**
	 * Parses with the database's short date pattern; any ParseException falls back to the current
	 * date and time rather than leaving the calendar unset.
	 */
	public final void setDateFromString(final String value) {
		try {
			final Date now = DateUtils.parseDate(value, DatabaseHelper
					.getShortDateFormat().pattern);
			final GregorianCalendar c1 = new GregorianCalendar();
			c1.setTime(now);
			calendar = Calendar.getInstance();
			calendar.setTime(now);
		} catch (final ParseException e) {
			calendar = Calendar.getInstance();
		}
	}

	@Override
	public final Dialog onCreateDialog(final Bundle savedInstanceState) {
		// Lazy default, so a dialog shown without setDateFromString opens on today.
		if (calendar == null) {
			calendar = Calendar.getInstance();
		}
		Calendar calendarnew = calendar;

		// Preselect the stored date in the picker
		final int year = calendarnew.get(Calendar.YEAR);
		final int month = calendarnew.get(Calendar.MONTH);
		final int day = calendarnew.get(Calendar.DAY_OF_MONTH);

		// Workaround for broken Samsung devices
		Context activity = getActivity();
		// Only this manufacturer on API 21 and 22 matches; all other devices use the activity's
		// own context.
		final boolean isBrokenSamsung = Build.MANUFACTURER
				.equalsIgnoreCase("samsung")
				&& (Build.VERSION.SDK_INT >= 21 && Build.VERSION.SDK_INT <= 22);

		if (isBrokenSamsung) {
			AppController.log("Broken Samsung device workaround", false, false,
					false);
			// Wraps the context in a Holo dialog theme, dark when the app is not in light mode and
			// light otherwise.
			activity = AppController.getInstanceWithContext(getActivity())
					.isNotLightMode() ? new ContextThemeWrapper(getActivity(),
					android.R.style.Theme_Holo_Dialog)
					: new ContextThemeWrapper(getActivity(),
							android.R.style.Theme_Holo_Light_Dialog);
		}

		// Create a new instance of DatePickerDialog and return it
		final DatePickerDialog ret = new DatePickerDialog(activity, this, year,
				month, day);
		AppController.makeDialogTransparent(ret);

		ret.setButton(DialogInterface.BUTTON_POSITIVE, okButtonText,
				new DialogClickHandler(this, ret, 26));

		// Both texts target the same BUTTON_NEUTRAL slot, so only one button appears. Neutral text
		// wins (mode 0, onIndexChanged). Negative text is used only when there is no neutral text
		// (mode 1, onIndexSelected). If both are null, no second button is added.
		if (neutralButtonText != null) {
			ret.setButton(DialogInterface.BUTTON_NEUTRAL, neutralButtonText,
					new ButtonClickListener(this, 0));
		} else if (negativeButtonText != null) {
			ret.setButton(DialogInterface.BUTTON_NEUTRAL, negativeButtonText,
					new ButtonClickListener(this, 1));
		}

		return ret;
	}

	@Override
	public final void onDateSet(final DatePicker view, final int year,
			final int month, final int day) {
	}

	@Override
	public final void onDismiss(final DialogInterface dialog) {
		super.onDismiss(dialog);
	}
}
