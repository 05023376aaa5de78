/*
 * Writes a second profile into the default shared preferences before the launch, checks that the
 * delete and edit pickers list it, and edits it so that its channels are imported. It then
 * compares the home screen's texts after switching between the profile cards. picker clicks a card
 * and reads the latest AlertDialog's list; profileCard clicks the card of one named profile;
 * screen joins the visible texts with "|" so one contains check covers them all.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.appcompat.app.AlertDialog;
import android.preference.PreferenceManager;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import app.model2.MenuItem2;
import de.zenrotec.dreamepg.MainActivityTV;
import launch.Device;

public class ProfileSwitchTest extends JobTest {

    @Test
    public void aSecondProfileKeepsItsOwnChannelsAndTheCardsSwitchBetweenThem() throws Exception {
        // The second profile is written after Device(true) has pointed the first profile at the
        // receiver and before launch, so the app starts with both.
        device = new Device(true);
        // A second profile for a cable tuner at the same address, stored as the profile editor stores it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("profile_list", "Home,Office").putString("profile_keys", "0,1").putString("profile_type_1", "Other").putString("profile_name_1", "Office")
                .putString("edittext_host_internal_1", "127.0.0.1").putString("edittext_port_internal_1", "554").commit();
        device.launch();
        // A pick of -1 dismisses the dialog without choosing a profile: the delete picker lists
        // only Office, while the edit picker lists both.
        assertEquals("[Office]", picker("DELETEPROFILE", -1));

        // Editing the profile (name, then connection) imports its channels, and the app comes back on it.
        assertEquals("[Home, Office]", picker("EDITPROFILE", 1));
        device.keys("DPAD_RIGHT,DPAD_CENTER,DPAD_RIGHT,DPAD_CENTER", 5);
        // Sixty settle rounds, with 12 s of real sleep in all, give the import time to finish and
        // the app time to come back before the front activity is checked.
        device.settle(60);
        assertEquals(MainActivityTV.class, device.front().getClass());
        assertTrue(screen(), screen().contains("Radio") && !screen().contains("Favourites (TV)"));

        profileCard("Home");
        assertTrue(screen(), screen().contains("Favourites (TV)") && !screen().contains("Radio"));
        profileCard("Office");
        assertTrue(screen(), screen().contains("Radio") && !screen().contains("Favourites (TV)"));
    }

    private String screen() {
        return String.join("|", device.texts());
    }

    private void profileCard(String name) throws Exception {
        // Matching on the name as well as the PROFILE key picks the card of the named profile.
        device.click(home(), card -> card instanceof MenuItem2 && "PROFILE".equals(((MenuItem2) card).getKey()) && name.equals(((MenuItem2) card).getName()));
        device.settle(30);
    }

    /** The profile names a picker card lists; picks the one at the position, if any. */
    private String picker(String key, int pick) throws Exception {
        device.click(home(), card -> card instanceof MenuItem2 && key.equals(((MenuItem2) card).getKey()));
        device.settle(3);
        // The card must open a list dialog, or the cast or getListView fails here.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = dialog.getListView();
        List<String> names = new ArrayList<>();
        // The names are read before the pick or the dismissal changes the dialog; for example,
        // pick 1 on [Home, Office] clicks Office.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(String.valueOf(list.getAdapter().getItem(i)));
        }
        if (pick >= 0) {
            Shadows.shadowOf(list).performItemClick(pick);
            device.settle(10);
        } else {
            dialog.dismiss();
        }
        return names.toString();
    }
}
