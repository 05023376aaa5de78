/*
 * Starts WebService when the switch turns on and asks before stopping it when the switch turns
 * off. ActionCallback mode 0 handles the yes/no answer: yes stops the service, and no writes
 * webservice_enabled back to true.
 */
package app.prefs;

import android.content.Intent;
import android.os.Build;

import androidx.core.content.ContextCompat;
import androidx.preference.Preference;

import app.dialog.MessageDialogFragment;
import app.epg2.AppController;
import de.zenrotec.dreamepg.WebService;
import de.zenrotec.dvbc.tv.player.R;

public final class WebServiceToggleListener implements Preference.OnPreferenceChangeListener
{
    public final MainSettingsFragment owner;

    public WebServiceToggleListener(MainSettingsFragment mainSettingsFragment) 
    {
        this.owner = mainSettingsFragment;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object object) 
    {
        if (((Boolean)object).booleanValue()) 
        {
            // From API 26 the service is started with startForegroundService, as Android requires
            // for a service started this way.
            if (Build.VERSION.SDK_INT >= 26) 
            {
                AppController.log("Starting foreground service", false, false, false);
                ContextCompat.startForegroundService(this.owner.getActivity(), new Intent(this.owner.getActivity(), WebService.class));
            } 
            else 
            {
                this.owner.getActivity().startService(new Intent(this.owner.getActivity(), WebService.class));
            }
        } 
        else if (!((Boolean)object).booleanValue()) 
        {
            MessageDialogFragment.showWithOptionalButtons(this.owner.getActivity(), R.string.webservice_enabled, R.string.webservice_enabled_msg, R.string.yes, null, R.string.no, new ActionCallback(this, 0));
        }
        // The change is accepted in both cases, so the off value is stored before the user answers
        // the dialog.
        return true;
    }

}
