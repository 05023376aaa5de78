/*
 * Starts the app and checks the first data update: the database is filled, the next update time is
 * recorded and an alarm is scheduled for it.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlarmManager;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlarmManager;

import app.epg2.AppController;
import app.ui.ProfilePreferences;
import de.zenrotec.dreamepg.AlarmReceiverPlayer;

public class BackgroundUpdateTest extends JobTest {

    @Test
    public void dataUpdateAtTheStartFillsTheDatabaseAndSchedulesTheNextOne() throws Exception {
        start();
        AppController app = AppController.getInstanceWithContext(device.front());
        // The "Favourites (TV)" bouquet must have its 4 services loaded.
        assertEquals(4, app.getBouquetByName("Favourites (TV)").getServices().size());
        assertFalse(ProfilePreferences.getInstanceFor(device.front()).getString2("next_autoupdate", "").isEmpty());
        boolean nextUpdate = false;
        for (ShadowAlarmManager.ScheduledAlarm alarm : Shadows.shadowOf(device.front().getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            // The flag becomes true if any alarm carrying a PendingIntent fires in the future and
            // targets AlarmReceiverPlayer. Alarms without an operation are passed over.
            nextUpdate |= alarm.operation != null && alarm.getTriggerAtMs() > System.currentTimeMillis()
                    && Shadows.shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName().equals(AlarmReceiverPlayer.class.getName());
        }
        assertTrue(nextUpdate);
    }
}
