package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.app.Fragment;

import androidx.preference.PreferenceFragment;
import androidx.preference.TwoStatePreference;

import org.junit.Test;

import app.model2.EpgEvent2;
import app.model2.MenuItem2;
import de.zenrotec.dreamepg.MainActivityTV;
import de.zenrotec.dreamepg.settings.SettingsViewActivity;
import de.zenrotec.dvbc.tv.player.R;

public class SettingsChangeTest extends JobTest {

    @Test
    public void switchingOffTheTimelineButtonRemovesItsCardsFromTheHomeScreen() throws Exception {
        start().click(home(), card -> card instanceof MenuItem2 && "SETTINGS_VIEW".equals(((MenuItem2) card).getKey()));
        device.settle(10);
        assertEquals(SettingsViewActivity.class, device.front().getClass());
        Fragment settings = device.front().getFragmentManager().findFragmentById(R.id.settings_fragment);
        PreferenceFragment screen = (PreferenceFragment) settings.getChildFragmentManager().findFragmentById(androidx.leanback.preference.R.id.settings_preference_fragment_container);
        TwoStatePreference timelineButton = screen.findPreference("timeline_button");
        timelineButton.performClick();
        device.keys("BACK", 25);
        assertEquals(MainActivityTV.class, device.front().getClass());
        assertThrows(AssertionError.class, () -> device.find(home(), card -> card instanceof EpgEvent2 && "TIMELINE#".equals(((EpgEvent2) card).getTag())));
    }
}
