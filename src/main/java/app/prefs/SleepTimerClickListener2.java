/*
 * Click handler for one sleep timer preset. It adds its bound minutes to the current time and
 * stores that moment in sleeptimer_manual and in sleeptimer_manual_text, formatted with the
 * database helper's SQL and date-only formats. It then posts TaskRunnable code 23 to the UI thread
 * and returns false.
 */
package app.prefs;

import androidx.preference.Preference;

import app.database.DatabaseHelper;
import app.background.TaskRunnable;
import app.ui.ProfilePreferences;

import java.util.Calendar;

final public class SleepTimerClickListener2 implements Preference.OnPreferenceClickListener
{
   public final SleepTimerFragment fragment;
   public final int           minutes;

   public SleepTimerClickListener2(SleepTimerFragment fragment, int minutes)
   {
      this.fragment = fragment;
      this.minutes = minutes;
   }

   @Override
   public final boolean onPreferenceClick(Preference preference)
   {
      Calendar cal = Calendar.getInstance();
      // Calendar rolls the date over, so 90 minutes added at 23:00 gives 00:30 on the next day.
      cal.add(Calendar.MINUTE, minutes);
      SleepTimerFragment frag = fragment;
      ProfilePreferences.getInstanceFor(frag.getActivity()).putString("sleeptimer_manual", DatabaseHelper.getSqlDateFormat().format(cal));
      ProfilePreferences.getInstanceFor(frag.getActivity()).putString("sleeptimer_manual_text", DatabaseHelper.getDateOnlyFormat().format(cal));
      frag.getActivity().runOnUiThread(new TaskRunnable(this, 23));
      return false;
   }
}
