/*
 * Offers a setup wizard step with three choices: import a settings backup from local storage,
 * upload settings through SettingsTransferFragment, or go back to WelcomeStep. Import runs in two
 * phases: the click asks AppController for storage permission and, if that returns true, calls
 * runDeferred with the name PERMISSION_WRITE_RESULT_IMPORT, and propertyChange reacts to an event
 * of that name by restoring the backup. The fragment registers as an AppController listener in
 * setButtonActions and unregisters in onDestroy, so it listens between those two calls. A
 * successful restore moves on to DataPolicyFragment, while a failure shows where the backup file
 * was expected.
 */
package app.setup;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.leanback.app.GuidedStepSupportFragment;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import app.dialog.MessageDialogFragment;
import app.epg2.AppController;
import app.store.PrefsBackup;

import de.zenrotec.dreamepg.GuidedStepWizardActivity;
import de.zenrotec.dvbc.tv.player.R;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

public class ImportWizardStep extends GuidedStepBaseFragment implements PropertyChangeListener
{
	/**
	 * A negative id keeps the back entry apart from the positive ids 1000 and 1100 used by the
	 * other two choices.
	 */
	private static final long ACTION_ID_BACK = -5L;

	@Override
	public void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {

		actions.add((new GuidedAction.Builder(getContext())
				.id(1000)
				.title(getSafeString(R.string.use_import))
				.description(getSafeString(R.string.use_import_msg))
				.build()));

		actions.add((new GuidedAction.Builder(getContext())
				.id(1100)
				.title(getSafeString(R.string.upload_settings_title))
				.description(getSafeString(R.string.upload_settings_wizard_msg))
				.build()));

		// hasNext(false) hides the forward indicator on this row.
		actions.add((new GuidedAction.Builder(getContext())
				.id(ACTION_ID_BACK)
				.title(getSafeString(R.string.back))
				.hasNext(false)
				.build()));
	}

	@Override
	public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
		String title = getSafeString(R.string.use_import);

		String desc = getSafeString(R.string.import_upload_wizard_msg);
		return new GuidanceStylist.Guidance(title, desc, "", null);
	}

	@Override
	public GuidanceStylist onCreateGuidanceStylist() {
		return new TypedGuidanceStylist(7);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Detaches the listener added in setButtonActions so AppController stops calling
		// propertyChange on this fragment once it is destroyed.
		AppController.getInstanceWithContext(getActivity()).removePropertyChangeListener(this);
	}


	@Override
	public void onGuidedActionClicked(GuidedAction action) {

		FragmentManager fm = getFragmentManager();

		if (action.getId() == 1000) {
			// If requestStoragePermission returns true, the restore is triggered right away
			// through runDeferred. If it returns false, nothing more happens in this click, and
			// 680 is the request code passed with the permission request.
			if (AppController.getInstanceWithContext(getActivity()).requestStoragePermission(getActivity(), 680)) {
				AppController.getInstanceWithContext(getActivity()).runDeferred(true, "PERMISSION_WRITE_RESULT_IMPORT");
			}
		}
		else if (action.getId() == 1100)
		{
			SettingsTransferFragment guidedSettingsTransferFragment = new SettingsTransferFragment();
			// Sets the transfer fragment up for upload inside the wizard before it is pushed onto
			// the same host container.
			guidedSettingsTransferFragment.upload = true;
			guidedSettingsTransferFragment.wizard = true;
			GuidedStepSupportFragment.add(fm, guidedSettingsTransferFragment, R.id.lb_guidedstep_host);
        } else if (action.getId() == ACTION_ID_BACK) {
            // Back pushes a fresh WelcomeStep onto the host instead of popping the back stack.
            GuidedStepSupportFragment.add(fm, new WelcomeStep(), R.id.lb_guidedstep_host);
        }
    }

    @Override
    public void propertyChange(PropertyChangeEvent e)
    {
        // Other AppController events are ignored. Only this name, the same one passed to
        // runDeferred on import, starts the restore.
        if ("PERMISSION_WRITE_RESULT_IMPORT".equals(e.getPropertyName()) )
        {
            // The backup is read from the name given by AppController.getBackupFileName(), and the
            // failure message below joins the download path with this same name.
            final PrefsBackup aBackup = new PrefsBackup(AppController.getBackupFileName());
            aBackup.setPrefsEnabled(true);
            // Each part of the backup is enabled only where the current backend uses it: bouquets
            // for isTvhBackend or premium mode, locations unless the backend is Tvh or Iptv or
            // locations are unsupported, default services and downloads when service backup is
            // supported, and movies for Iptv or Tvh.
            aBackup.setBouquetsEnabled(AppController.getInstanceWithContext(getActivity()).isTvhBackend() || AppController.getInstanceWithContext(getActivity()).isPremiumMode());
            aBackup.setLocationsEnabled(!AppController.getInstanceWithContext(getActivity()).isTvhBackend()  && !AppController.getInstanceWithContext(getActivity()).isIptvBackend() && !AppController.getInstanceWithContext(getActivity()).isLocationsUnsupported());
            aBackup.setDefaultServicesEnabled(AppController.getInstanceWithContext(getActivity()).isServiceBackupSupported());
            aBackup.setDownloadsEnabled(AppController.getInstanceWithContext(getActivity()).isServiceBackupSupported());
            aBackup.setMoviesEnabled(AppController.getInstanceWithContext(getActivity()).isIptvBackend() || AppController.getInstanceWithContext(getActivity()).isTvhBackend());

            // The boolean returned by restorePreferences alone decides between the success and
            // not-found branches below.
            boolean successRestore = aBackup.restorePreferences(getActivity());

            if (successRestore)
            {
                // A successful restore continues to the data policy step. It marks the wizard active
                // only when bouquets came back with it, so the startup check does not reload them.
                GuidedStepWizardActivity.active = aBackup.bouquetsEnabled;
                MessageDialogFragment.showCancelableWithResIds(getActivity(), R.string.import_success_wizard, R.string.import_success_wizard_msg, R.string.ok);
                GuidedStepSupportFragment.add(getFragmentManager(), new DataPolicyFragment(), R.id.lb_guidedstep_host);
            }
            else
            {
                // Every %s in the message is replaced with the download path followed by the
                // backup file name, showing the user where the file was looked for.
                MessageDialogFragment.show(getActivity(), getSafeString(R.string.import_notfound_title), getSafeString(R.string.import_notfound_msg).replace("%s", AppController.getInstanceWithContext(getActivity()).getDownloadPath(getActivity()) + AppController.getBackupFileName()), getSafeString(R.string.ok), null, null, true, null);
            }
        }

    }

    @Override
    public void setButtonActions(List<GuidedAction> actions)
    {
        super.setButtonActions(actions);

        // Registration happens here, after the button actions are set, and onDestroy removes it
        // again.
        AppController.getInstanceWithContext(getActivity()).addListenerUnique(this);

    }
}
