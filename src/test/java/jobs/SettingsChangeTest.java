/*
 * Opens the view settings from their card, toggles the timeline_button switch and goes back, then
 * checks that no timeline card tagged TIMELINE# is left on the home screen.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import androidx.preference.TwoStatePreference;

import org.junit.Test;

import app.model2.EpgEvent2;
import app.model2.MenuItem2;
import de.zenrotec.dreamepg.MainActivityTV;
import de.zenrotec.dreamepg.settings.SettingsViewActivity;

public class SettingsChangeTest extends JobTest {

    @Test
    public void switchingOffTheTimelineButtonRemovesItsCardsFromTheHomeScreen() throws Exception {
        start().click(home(), card -> card instanceof MenuItem2 && "SETTINGS_VIEW".equals(((MenuItem2) card).getKey()));
        device.settle(10);
        assertEquals(SettingsViewActivity.class, device.front().getClass());
        // The switch is found by its key on the settings screen; performClick toggles it as a
        // click would.
        TwoStatePreference timelineButton = settingsScreen().findPreference("timeline_button");
        timelineButton.performClick();
        // Twenty-five rounds after BACK let the home screen rebuild its rows before they are
        // searched.
        device.keys("BACK", 25);
        assertEquals(MainActivityTV.class, device.front().getClass());
        // find throws AssertionError when no card matches, so this passes only if every timeline
        // card is gone.
        assertThrows(AssertionError.class, () -> device.find(home(), card -> card instanceof EpgEvent2 && "TIMELINE#".equals(((EpgEvent2) card).getTag())));
    }
}
