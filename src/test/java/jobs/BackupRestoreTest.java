/*
 * Drives the backup and restore buttons of the more settings screen. A restore runs first with no
 * backup, then changed settings are backed up, overwritten and restored. button clicks a
 * preference by key and answer confirms the latest dialog, and each waits for the app to settle.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.HashSet;

import app.model2.MenuItem2;
import app.ui.ProfilePreferences;
import de.zenrotec.dreamepg.settings.SettingsMoreActivity;

public class BackupRestoreTest extends JobTest {

    @Test
    public void settingsAndProtectedBouquetsComeBackFromTheBackup() throws Exception {
        // The settings screen opens from the home menu card keyed "SETTINGS_MORE".
        start().click(home(), card -> card instanceof MenuItem2 && "SETTINGS_MORE".equals(((MenuItem2) card).getKey()));
        device.settle(10);
        assertEquals(SettingsMoreActivity.class, device.front().getClass());
        ProfilePreferences prefs = ProfilePreferences.getInstanceFor(device.front());

        // Before any backup exists, a restore ends with the message that no backup was found.
        button("button_restore");
        // The first answer confirms the restore; the second closes the not-found message.
        answer();
        assertTrue(String.join("|", device.texts()), String.join("|", device.texts()).contains("Import notfound"));
        answer();

        // Values are set before the backup and overwritten after it, so only the restore can bring
        // back "25" and the "News" set.
        prefs.putString("timeline_border", "25");
        prefs.putStringSet("protected_bqs", new HashSet<>(Collections.singleton("News")));
        button("button_backup");
        answer();
        prefs.putString("timeline_border", "0");
        prefs.putStringSet("protected_bqs", new HashSet<>());

        button("button_restore");
        answer();
        assertEquals("25", prefs.getString2("timeline_border", ""));
        assertEquals(Collections.singleton("News"), prefs.getStringSet2("protected_bqs", new HashSet<>()));
    }

    private void button(String key) throws Exception {
        settingsScreen().findPreference(key).performClick();
        device.settle(5);
    }

    /** Presses the dialog's first button (yes, OK). */
    private void answer() throws Exception {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(android.R.id.button1).performClick();
        device.settle(5);
    }
}
