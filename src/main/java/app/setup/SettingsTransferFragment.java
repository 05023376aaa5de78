/*
 * Shows the address of the built-in web server so settings can be uploaded to or downloaded from
 * this device, and sets WebRequestHandler.mode to 1 and subMode to 0 for upload or 1 for download
 * while building the guidance. The wizard and upload fields must be set before the step is shown,
 * because the guidance and the button label read them. In wizard mode a SETTINGS_IMPORTED event
 * shows a success dialog and adds DataPolicyFragment, and the only button opens ImportWizardStep.
 * Otherwise that button closes the activity.
 */
package app.setup;

import android.os.Bundle;

import androidx.leanback.app.GuidedStepSupportFragment;
import androidx.leanback.widget.GuidanceStylist.Guidance;
import androidx.leanback.widget.GuidedAction;
import androidx.leanback.widget.GuidedAction.Builder;

import app.dialog.MessageDialogFragment;
import app.epg2.AppController;
import app.webserver.WebRequestHandler;

import de.zenrotec.dvbc.tv.player.R;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

public class SettingsTransferFragment extends GuidedStepBaseFragment implements PropertyChangeListener  {

    public boolean wizard;

    public boolean upload;

    @Override
    public void onCreateActions(List list, Bundle bundle) {
      }

    @Override
    public void onCreateButtonActions(List list, Bundle bundle) {
        // The single button (-5) is labelled Back in wizard mode and Close otherwise.
        list.add(new Builder(getContext()).id(-5L).title(getSafeString(wizard ? R.string.back : R.string.close)).build());
    }

    @Override
    public Guidance onCreateGuidance(Bundle bundle) {
        String title = getSafeString(upload ? R.string.upload_settings_title : R.string.download_settings_title);
        String hint = getSafeString(upload ? R.string.upload_settings_msg : R.string.download_settings_msg);
        final String host = AppController.getLocalIpAddress();
        final String port =  AppController.getWebServerPort(getActivity()) + "";
        hint += "\nhttp://" + host + ":" + port;
        WebRequestHandler.mode = 1;
        WebRequestHandler.subMode = upload ? 0 : 1;

        return new Guidance(title, hint, null, null);
    }

    public void onDestroy() {
        super.onDestroy();
        AppController.getInstance(getActivity()).removePropertyChangeListener(this);
    }

    public void onGuidedActionClicked(GuidedAction guidedAction) {
        if (guidedAction.getId() == -5) {
            if (wizard)
                GuidedStepSupportFragment.add(getFragmentManager(), new ImportWizardStep(), R.id.lb_guidedstep_host);
            else
                getActivity().finish();

        }
    }

    @Override
    public void propertyChange(PropertyChangeEvent propertyChangeEvent) {
        if ("SETTINGS_IMPORTED".equals(propertyChangeEvent.getPropertyName())) {
            // Outside wizard mode the import event has no effect here.
            if (wizard) {
                MessageDialogFragment.showCancelableWithResIds(getActivity(), R.string.import_success_wizard, R.string.import_success_wizard_msg, R.string.ok);
                GuidedStepSupportFragment.add(getFragmentManager(), new DataPolicyFragment(), R.id.lb_guidedstep_host);
            }

        }

    }

    @Override
    public void setButtonActions(List list) {
        super.setButtonActions(list);
        // The listener is registered once the buttons are set, and onDestroy removes it.
        AppController.getInstance(getActivity()).addListenerUnique(this);
     }
}
