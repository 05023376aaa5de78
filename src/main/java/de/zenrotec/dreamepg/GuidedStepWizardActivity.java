/*
 * Leanback activity that hosts guided-step screens. Intent extras pick one root fragment: profile
 * editing, changelog, licenses, data policy, direct download, timer add or edit, settings transfer
 * or log. With none of them, it shows the welcome wizard for profile 0. The activity registers
 * itself as a property change listener on AppController and runs a TaskRunnable when START_SETUP
 * arrives. It can also start a data update behind a progress dialog. onCreate writes several
 * preference flags on every launch and sets AppController.loading, which only startDataUpdate
 * clears in this class.
 */
package de.zenrotec.dreamepg;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.fragment.app.FragmentActivity;
import androidx.leanback.app.GuidedStepSupportFragment;

import app.background.TaskRunnable;
import app.dialog.BasePlayerActivity;
import app.dialogs.ImportProgressDialog;
import app.epg2.AppController;
import app.setup.ChangelogFragment;
import app.setup.DataPolicyFragment;
import app.setup.DownloadUrlFragment;
import app.setup.LicensesFragment;
import app.setup.LogFragment;
import app.setup.ProfileEditStep;
import app.setup.SettingsTransferFragment;
import app.setup.TimerEditStep;
import app.setup.WelcomeStep;
import app.task.EpgCheckTask;
import app.task.TaskManager2;
import app.task.TaskPriority;
import app.ui.ProfilePreferences;
import app.ui.SetupTask;
import app.webserver.WebRequestHandler;

import de.zenrotec.dvbc.tv.player.R;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class GuidedStepWizardActivity extends FragmentActivity implements PropertyChangeListener {

	/**
	 * Set in onCreate; the weak reference lets other code reach the running wizard without keeping
	 * a destroyed activity in memory.
	 */
	public static WeakReference<GuidedStepWizardActivity> instance;
	/**
	 * When true, onKeyDown consumes back keys, so back can't leave the wizard.
	 */
	public boolean avoidBack = false;
	public static boolean active = false;
	/** Set while settings uploaded to the web server are being imported. */
	public static boolean importStarted = false;

	/**
	 * Applies the app language and a font scale factor of 1.4 before the activity's resources are
	 * created; failures are logged.
	 */
	@Override
	public void attachBaseContext(Context newBase) {
		try {
			Context context = AppController.applyLanguage(newBase);
			super.attachBaseContext(AppController.adjustFontSize(context, 1.4f));
		} catch (Exception e) {
			AppController.logException("Exception in attachBaseContext", e);
		}
	}

	/**
	 * Shows a horizontal progress dialog, removes last_epg_download, queues an EpgCheckTask and
	 * runs SetupTask with the dialog on thread pool 0. Errors are swallowed, and
	 * AppController.loading is set to false in every case, including after an exception.
	 */
	public void startDataUpdate() {
		try {
			final ImportProgressDialog p = new ImportProgressDialog(GuidedStepWizardActivity.this, R.style.Theme_ZenroTec_Leanback_AlertDialog);

			p.setTitle(getString(R.string.please_wait));
			p.setMessage(getString(R.string.starting_dataupdate));
			p.setIndeterminate(false);
			p.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			p.show();

			// Reset EPG Download status
			ProfilePreferences.getInstanceFor(this).remove("last_epg_download");

			// Search for EPG
			TaskManager2.getInstance(this).addTask(new EpgCheckTask(TaskPriority.BACKGROUND_MOVE, false));

			// The dialog is already showing when SetupTask starts, and the task receives this
			// activity three times along with it.
			new SetupTask(this, GuidedStepWizardActivity.this, GuidedStepWizardActivity.this, p, 0).executeOnExecutor(AppController.getInstanceWithContext(this).getThreadPool(0), new String[0]);
		} catch (Exception e) {
		}
		AppController.loading = false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// instance is replaced on every creation, so it refers to the newest wizard.
		instance = new WeakReference<GuidedStepWizardActivity>(this);

		setContentView(R.layout.guided_step_activity);

		ProfilePreferences.getInstanceFor(this);

		AppController.getInstanceWithContext(this).applyLanguage(this);

		// loading stays true from here until startDataUpdate sets it back to false.
		AppController.loading = true;

		AppController.getInstanceWithContext(this).addListenerUnique(this);

		// These preference flags are written on every launch, whichever screen is shown;
		// laststationsearch receives today's date in dd.MM.yyyy form.
		ProfilePreferences.getInstanceFor(this).putBoolean("v8000", true);
		ProfilePreferences.getInstanceFor(this).putBoolean("v8000", true);

		AppController.getInstanceWithContext(this).hideSystemUi(this);
		
		ProfilePreferences.getInstanceFor(this).putBoolean("downloads_migrated", true);
		ProfilePreferences.getInstanceFor(this).putBoolean("tv_provider_hint_shown", true);
		
		DateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
		ProfilePreferences.getInstanceFor(getApplicationContext()).putString("laststationsearch", sdf.format(new Date()));

		if (getIntent() != null && getIntent().getBooleanExtra("avoidback", false))
			avoidBack = true;
		else
			avoidBack = false;

		// Extras are checked in a fixed order and the first true one wins, so an intent carrying
		// both profilemode and log shows only the profile step.
		if (getIntent() != null && getIntent().getBooleanExtra("profilemode", false)) {
			AppController.loading = true;
			int profileId = getIntent().getIntExtra("profileid", 0);
			ProfileEditStep profileStep = new ProfileEditStep();
			// For a new profile, creatingProfile and profileSaved are both true; for an edit, both
			// are false. In either case profileid, defaulting to 0, becomes the active profile
			// before the step is added.
			if (getIntent().getBooleanExtra("new", false)) {
				AppController.log("Creating new profile id " + profileId, false, false, false);

				ProfilePreferences.getInstanceFor(this).setActiveProfile(profileId);
				profileStep.creatingProfile = true;
				profileStep.profileSaved = true;
			} else {
				AppController.log("Editing profile id " + profileId, false, false, false);

				ProfilePreferences.getInstanceFor(this).setActiveProfile(profileId);
				profileStep.creatingProfile = false;
				profileStep.profileSaved = false;
			}

			GuidedStepSupportFragment.addAsRoot(this, profileStep, R.id.lb_guidedstep_host);
		} else
			// Show the changelog if needed
			if (getIntent() != null && getIntent().getBooleanExtra("changelog", false)) {
				GuidedStepSupportFragment.addAsRoot(this, new ChangelogFragment(), R.id.lb_guidedstep_host);
			} else
				// Show the license info
				if (getIntent() != null && getIntent().getBooleanExtra("licenses", false)) {
					LicensesFragment f = new LicensesFragment();
					// licensetext is passed to the fragment's html field.
					f.html = getIntent().getStringExtra("licensetext");
					GuidedStepSupportFragment.addAsRoot(this, f, R.id.lb_guidedstep_host);
				} else
					// Show the data policy
					if (getIntent() != null && getIntent().getBooleanExtra("datapolicy", false)) {
						DataPolicyFragment f = new DataPolicyFragment();
						f.finishAfterAccept = true;
						GuidedStepSupportFragment.addAsRoot(this, f, R.id.lb_guidedstep_host);
					} else
						// Direct Download
						if (getIntent() != null && getIntent().getBooleanExtra("directdownload", false)) {
							DownloadUrlFragment f = new DownloadUrlFragment();
							GuidedStepSupportFragment.addAsRoot(this, f, R.id.lb_guidedstep_host);
						} else
							// Timer add
							if (getIntent() != null && getIntent().getBooleanExtra("timer_new", false)) {
								TimerEditStep f = new TimerEditStep();
								GuidedStepSupportFragment.addAsRoot(this, f, R.id.lb_guidedstep_host);
							} else
								// Timer edit
								if (getIntent() != null && getIntent().getBooleanExtra("timer_edit", false)) {
									TimerEditStep f = new TimerEditStep();
									// timer_id selects the timer to edit; timer_new uses the same
									// step without an id.
									f.timerId = getIntent().getStringExtra("timer_id");
									GuidedStepSupportFragment.addAsRoot(this, f, R.id.lb_guidedstep_host);
								} else
									// Download settings
									if (getIntent() != null && getIntent().getBooleanExtra("downloadsettings", false)) {
										SettingsTransferFragment f = new SettingsTransferFragment();
										// One fragment class serves both directions: upload false
										// for downloadsettings, true for uploadsettings.
										f.upload = false;
										GuidedStepSupportFragment.addAsRoot(this, f, R.id.lb_guidedstep_host);
									} else
										// Upload settings
										if (getIntent() != null && getIntent().getBooleanExtra("uploadsettings", false)) {
											SettingsTransferFragment f = new SettingsTransferFragment();
											f.upload = true;
											GuidedStepSupportFragment.addAsRoot(this, f, R.id.lb_guidedstep_host);
										} else
											// Show log
											if (getIntent() != null && getIntent().getBooleanExtra("log", false)) {
												GuidedStepSupportFragment.addAsRoot(this, new LogFragment(), R.id.lb_guidedstep_host);
											} else {
												// With no recognised extra, profile 0 becomes active
												// and the welcome wizard starts.
												ProfilePreferences.getInstanceFor(this).setActiveProfile(0);
												GuidedStepSupportFragment.addAsRoot(this, new WelcomeStep(), R.id.lb_guidedstep_host);
											}
	}

	@Override
	public void onDestroy() {
		// Removes the listener added in onCreate through addListenerUnique, and sets
		// WebRequestHandler.mode and subMode to -1 before the activity goes away.
		AppController.getInstanceWithContext(this).removePropertyChangeListener(this);
		WebRequestHandler.mode = -1;
		WebRequestHandler.subMode = -1;
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// When avoidBack is set, back keys are swallowed first, so BACK_CLICKED is never posted.
		// Otherwise KEYCODE_BACK posts BACK_CLICKED and is still passed on to super.
		if (avoidBack && BasePlayerActivity.isBackKey(keyCode)) {
			return true;
		}

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AppController.getInstanceWithContext(this).runDeferred(null, "BACK_CLICKED");
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
		// Request code 680 posts PERMISSION_WRITE_RESULT_IMPORT only when the first permission was
		// granted; a denial, an empty result or any other code does nothing here.
		case 680: {
			// If request is cancelled, the result arrays are empty.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				AppController.getInstanceWithContext(this).runDeferred(true, "PERMISSION_WRITE_RESULT_IMPORT");
			}
		}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Once setup_complete is true, the first resume finishes the activity and sets
		// guidedstep_workaround, so later resumes keep it open; this class never resets the flag.
		if (ProfilePreferences.getInstanceFor(this).getBoolean2("setup_complete", false) && !ProfilePreferences.getInstanceFor(this).getBoolean2("guidedstep_workaround", false)) {
			AppController.log("GuidedStep onResume workaround", false, false, false);
			ProfilePreferences.getInstanceFor(this).putBoolean("guidedstep_workaround", true);
			finish();
		}
	}

	@Override
	public void propertyChange(PropertyChangeEvent event) {
		// START_SETUP is handled on the UI thread through a TaskRunnable with code 5; other
		// property names lead to no action.
		if ("START_SETUP".equals(event.getPropertyName()))
			runOnUiThread(new TaskRunnable(this, 5));
		else {
			Integer requestCode = MainActivityTV.REQUEST_CODE;
		}
	}

}
