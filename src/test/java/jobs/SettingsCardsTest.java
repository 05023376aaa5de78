/*
 * Clicks each settings card on the home screen in turn and checks what it opens, returning to the
 * home screen before the next card. Each table entry pairs a card key with an activity class, a
 * fragment tag or null.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import app.model2.MenuItem2;
import de.zenrotec.dreamepg.AboutActivity;
import de.zenrotec.dreamepg.GuidedStepWizardActivity;
import de.zenrotec.dreamepg.MainActivityTV;
import de.zenrotec.dreamepg.settings.SettingsAudioActivity;
import de.zenrotec.dreamepg.settings.SettingsDecoderActivity;
import de.zenrotec.dreamepg.settings.SettingsMoreActivity;
import de.zenrotec.dreamepg.settings.SettingsMultiActivity;
import de.zenrotec.dreamepg.settings.SettingsPasswordActivity;
import de.zenrotec.dreamepg.settings.SettingsPiconsActivity;
import de.zenrotec.dreamepg.settings.SettingsRecordActivity;
import de.zenrotec.dreamepg.settings.SettingsSleeptimerActivity;
import de.zenrotec.dreamepg.settings.SettingsTimelineActivity;
import de.zenrotec.dreamepg.settings.SettingsViewActivity;

public class SettingsCardsTest extends JobTest {

    @Test
    public void everySettingsCardOpensItsScreen() throws Exception {
        start();
        // An entry with a Class expects that activity in front with some text. An entry with a
        // String expects a fragment of that tag on MainActivityTV plus a showing dialog. An entry
        // with null expects only a showing dialog.
        Object[][] screens = {{"ABOUT", AboutActivity.class}, {"SETTINGS_DECODER", SettingsDecoderActivity.class}, {"SETTINGS_AUDIO", SettingsAudioActivity.class},
                {"SETTINGS_RECORD", SettingsRecordActivity.class}, {"SETTINGS_VIEW", SettingsViewActivity.class}, {"SETTINGS_BQ", SettingsMultiActivity.class},
                {"TIMELINE_SETTINGS", SettingsTimelineActivity.class}, {"SETTINGS_SLEEPTIMER", SettingsSleeptimerActivity.class},
                {"SETTINGS_LOGIN", SettingsPasswordActivity.class}, {"SETTINGS_MORE", SettingsMoreActivity.class}, {"SETTINGS_PICON", SettingsPiconsActivity.class},
                {"DATAPOLICY", GuidedStepWizardActivity.class}, {"SETTINGS_LICENSE", GuidedStepWizardActivity.class}, {"SETTINGS_CHANGELOG", GuidedStepWizardActivity.class},
                {"BUY_PREMIUM", "fragment_buy_dialog"}, {"RESTORE_PURCHASES", null}, {"SETTINGS_WIZARD", null}, {"REFRESH_DATA", null}, {"NEWPROFILE", "fragment_buy_dialog"}};
        for (Object[] screen : screens) {
            device.click(home(), card -> card instanceof MenuItem2 && screen[0].equals(((MenuItem2) card).getKey()));
            device.settle(8);
            if (!(screen[1] instanceof Class)) {
                // These cards answer with a dialog over the home screen (unpaid: the buy dialog for a new profile).
                assertEquals(MainActivityTV.class, device.front().getClass());
                if (screen[1] != null) {
                    // The tag is looked up in the home activity's framework fragment manager.
                    assertNotNull((String) screen[0], device.front().getFragmentManager().findFragmentByTag((String) screen[1]));
                }
                Dialog dialog = ShadowDialog.getLatestDialog();
                assertTrue((String) screen[0], dialog != null && dialog.isShowing());
                // The dialog is dismissed so the next card's check sees a new one and the home
                // screen takes the next click.
                dialog.dismiss();
            } else {
                Activity front = device.front();
                assertEquals(screen[1], front.getClass());
                // The screen must show at least one visible text.
                assertTrue((String) screen[0], !device.texts().isEmpty());
                // finish() alone is enough: the next settle sees the activity finishing, destroys
                // it and restarts MainActivityTV beneath it.
                front.finish();
            }
            // Lets the dismissal or the return to the home screen complete before the next card is
            // clicked.
            device.settle(5);
        }
    }
}
