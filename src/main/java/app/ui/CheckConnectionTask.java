/*
 * Background probe that decides whether the receiver behind a profile answers and, where allowed,
 * makes that profile active. doInBackground tests profiles through
 * DreamEpgConnection.getPowerState, counting any result other than -1 and 2 as connected, and
 * leaves its outcome in powerState, connected and profileChanged; onPostExecute then hands those
 * fields to the owning ProfileChangeListener on the UI thread. The constructor picks one of three
 * modes: with findWorking and no profileName it searches profiles in a fixed order, with a
 * profileName it tries only the profile of that name, and otherwise it checks only the active
 * profile. No profile is made active while AppController's profileSwitchLocked is set.
 */
package app.ui;

import android.content.Context;
import android.os.AsyncTask;

import app.epg2.AppController;
import app.epg2.DreamEpgConnection;

import java.util.ArrayList;
import java.util.List;

public final class CheckConnectionTask extends AsyncTask<String, Void, Boolean> {
    /**
     * Last value returned by getPowerState; it stays -1 when nothing was probed, and 1 triggers a
     * getDeviceStatus call at the end of doInBackground.
     */
    public int powerState = -1;
    /**
     * Passed through to the owner, which shows a connection-error dialog when this is set and the
     * check failed.
     */
    public final boolean showError;
    public final boolean findWorking;
    public final ProfileChangeListener owner;
    public final Context context;
    /**
     * Overwritten by every probe, so after a search it reflects the last profile tried.
     */
    public boolean connected = false;
    /**
     * Set only by the preferred-profile switch and the two profile loops; the active-profile
     * recheck and the named-profile branch never set it.
     */
    public boolean profileChanged = false;

    /**
     * Name of the profile to try; null selects either the search or the plain active-profile
     * check.
     */
    public final String profileName;

    /**
     * Returns null on every path and ignores params; the result travels in the fields, which
     * onPostExecute reads once this method has finished.
     */
    @Override
    public final Boolean doInBackground(final String... params) {
        AppController.log("Checkconnection: Started, profile: " + profileName + " Find working: " + findWorking, false, false, false);

        // Signals PROFILE_SEARCHING; the matching PROFILE_SEARCHING_DONE is sent by the owner's
        // completion handler.
        AppController.getInstanceWithContext(context).runDeferred(null, "PROFILE_SEARCHING");

        if (findWorking && profileName == null) {

            // Candidate profile id, reassigned as each step picks the profile to probe.
            int activeProfile = ProfilePreferences.getInstance().activeProfile;

            // Ids probed during this run; both profile loops skip any id it contains.
            ArrayList<Integer> result = new ArrayList<Integer>();

            // The prefer-default-profile setting (default true) gates the first two probes.
            if (ProfilePreferences.getInstanceFor(context).getBoolean2("check_preferdefaultprofile", true)) {
                // Whether the active profile is of type Other decides if profile 0 may be tried in
                // its place.
                boolean activeProfileOther = ProfilePreferences.getInstanceFor(context).getStringForProfile(activeProfile, "profile_type").equals("Other");

                // Prefer the default profile 0 unless the active profile is of type Other
                if (ProfilePreferences.getInstance().changed || (!activeProfileOther && ProfilePreferences.getInstance().activeProfile != 0)) {

                    // Worked case: active profile 2 whose type is not Other and changed false
                    // enters here and is replaced by 0 below, so profile 0 is probed; an Other
                    // active profile enters only when changed is set and is then probed as itself.
                    activeProfile = ProfilePreferences.getInstance().activeProfile;

                    if (!ProfilePreferences.getInstanceFor(context).getStringForProfile(activeProfile, "profile_type").equals("Other")) {

                        activeProfile = 0;
                    }

                    // Connected means the power state is neither -1 nor 2; every other value,
                    // including 0 and 1, counts as reachable.
                    powerState = DreamEpgConnection.getInstance().getPowerState(activeProfile);
                    connected = powerState != -1 && powerState != 2;

                    result.add(activeProfile);
                    // Sends PROFILE_CHANGED with the current active profile name even when the
                    // probe failed and before any switch is made.
                    AppController.getInstanceWithContext(context).runDeferred(ProfilePreferences.getInstance().getActiveProfileName(), "PROFILE_CHANGED");
                }

                // Fallback to profile 0 when the first probe failed or did not run, provided 0 was
                // not tried yet and the active profile is not Other or a change is pending.
                if (!connected && !result.contains(0) && (!activeProfileOther || ProfilePreferences.getInstance().changed)) {
                    powerState = DreamEpgConnection.getInstance().getPowerState(0);
                    connected = powerState != -1 && powerState != 2;
                    activeProfile = 0;
                    result.add(activeProfile);
                }

                if (connected) {

                    // While profileSwitchLocked is set, a reachable profile is reported as
                    // connected but not made active.
                    if (!AppController.getInstanceWithContext(context).profileSwitchLocked) {

                        // Switching again when changed is set, even to the same id, clears the
                        // pending change flag and counts as a profile change.
                        if (ProfilePreferences.getInstance().activeProfile != activeProfile || ProfilePreferences.getInstance().changed) {
                            profileChanged = true;
                            ProfilePreferences.getInstanceFor(context).setActiveProfile(activeProfile);
                            ProfilePreferences.getInstanceFor(context).changed = false;

                            AppController.log("CheckConnectionTask: Changed to: " + activeProfile, false, false, false);
                            AppController.getInstanceWithContext(context).runDeferred(ProfilePreferences.getInstance().getActiveProfileName(), "PROFILE_CHANGED");
                        }
                    }
                }
            }

            // Also reached when the prefer-default setting is off and result is empty; with active
            // profile 0 already probed and failed this step is skipped.
            if (!connected && (result.size() == 0 || ProfilePreferences.getInstance().activeProfile != 0)) {
                // Check the active profile if nothing was found above

                activeProfile = ProfilePreferences.getInstance().activeProfile;

                powerState = DreamEpgConnection.getInstance().getPowerState(activeProfile);
                connected = powerState != -1 && powerState != 2;

                // Recorded so the loops below do not probe the active profile again.
                result.add(activeProfile);

                if (connected) {

                    if (!AppController.getInstanceWithContext(context).profileSwitchLocked) {
                        // Re-applying the already active id clears changed but leaves
                        // profileChanged false, because the active profile did not move.
                        ProfilePreferences.getInstanceFor(context).setActiveProfile(activeProfile);
                        ProfilePreferences.getInstanceFor(context).changed = false;

                        AppController.log("CheckConnectionTask: Active connection is fine: " + ProfilePreferences.getInstance().activeProfile, false, false, false);
                        AppController.getInstanceWithContext(context).runDeferred(ProfilePreferences.getInstance().getActiveProfileName(), "PROFILE_CHANGED");
                    }
                }
            }

            // The loops run only when every earlier probe failed; getProfileKeys yields ids as
            // strings, which are parsed with Integer.parseInt for each lookup.
            if (!connected) {

                // Check the remaining profiles that are not of type Other
                List<String> items = ProfilePreferences.getInstance().getProfileKeys();

                for (String item : items) {

                    // Skips ids already probed and Other-type profiles; the first reachable one
                    // ends the loop.
                    if ((!result.contains(Integer.valueOf(item)) && !ProfilePreferences.getInstanceFor(context).getStringForProfile(Integer.parseInt(item), "profile_type").equals("Other"))) {

                        powerState = DreamEpgConnection.getInstance().getPowerState(Integer.parseInt(item));
                        connected = powerState != -1 && powerState != 2;

                        if (connected) {

                            if (!AppController.getInstanceWithContext(context).profileSwitchLocked) {

                                AppController.log("CheckConnectionTask: Changed to: " + item, false, false, false);
                                profileChanged = true;
                                ProfilePreferences.getInstanceFor(context).setActiveProfile(Integer.parseInt(item));
                                ProfilePreferences.getInstanceFor(context).changed = false;
                                AppController.getInstanceWithContext(context).runDeferred(ProfilePreferences.getInstance().getActiveProfileName(), "PROFILE_CHANGED");
                            }
                            // A found profile ends the search, also while the switch is locked.
                            break;
                        }
                    }
                }

                // Check the profiles of type Other if autoswitch is enabled
                List<String> items2 = ProfilePreferences.getInstance().getProfileKeys();

                // connected is part of the condition, so once a profile answers the remaining ids
                // are passed over even though break runs only when switching is unlocked.
                for (String item : items2) {

                    if (!connected && !result.contains(Integer.valueOf(item)) && ProfilePreferences.getInstanceFor(context).getStringForProfile(Integer.parseInt(item), "profile_type").equals("Other")
                            && ProfilePreferences.getInstanceFor(context).getBoolean2("autoswitch", false)) {

                        powerState = DreamEpgConnection.getInstance().getPowerState(Integer.parseInt(item));
                        connected = powerState != -1 && powerState != 2;

                        if (connected) {
                            if (!AppController.getInstanceWithContext(context).profileSwitchLocked) {

                                AppController.log("CheckConnectionTask: Changed to: " + item, false, false, false);
                                profileChanged = true;
                                ProfilePreferences.getInstanceFor(context).setActiveProfile(Integer.parseInt(item));
                                ProfilePreferences.getInstanceFor(context).changed = false;
                                AppController.getInstanceWithContext(context).runDeferred(ProfilePreferences.getInstance().getActiveProfileName(), "PROFILE_CHANGED");

                                break;
                            }
                        }
                    }
                }
            }
        } else {
            // Only the first profile whose name equals profileName is probed, and the loop stops
            // there whether or not it answered; with no match nothing is probed and powerState
            // stays -1.
            if (profileName != null) {
                List<String> items = ProfilePreferences.getInstance().getProfileKeys();

                for (String item : items) {

                    if (ProfilePreferences.getInstance().getProfileNameById(Integer.parseInt(item)).equals(profileName)) {

                        powerState = DreamEpgConnection.getInstance().getPowerState(Integer.parseInt(item));
                        connected = powerState != -1 && powerState != 2;

                        if (connected) {

                            if (!AppController.getInstanceWithContext(context).profileSwitchLocked) {
                                ProfilePreferences.getInstanceFor(context).setActiveProfile(Integer.parseInt(item));
                                ProfilePreferences.getInstanceFor(context).changed = false;
                                AppController.getInstanceWithContext(context).runDeferred(ProfilePreferences.getInstance().getActiveProfileName(), "PROFILE_CHANGED");
                            }
                        }

                        break;
                    }
                }
            } else {
                // Plain check of the active profile: success only clears changed and never
                // switches profiles.
                powerState = DreamEpgConnection.getInstance().getPowerState(ProfilePreferences.getInstance().activeProfile);
                connected = powerState != -1 && powerState != 2;

                if (connected) {
                    ProfilePreferences.getInstanceFor(context).changed = false;
                }
            }
        }

        // The device status is fetched only for power state 1 from the final probe, still on the
        // background thread.
        if (powerState == 1) {
            DreamEpgConnection.getInstance().getDeviceStatus();
        }

        return null;
    }

    /**
     * listener gets the active profile id as it is before the check, which the completion handler
     * compares with the id active afterwards to detect a switch; owner is the object called back
     * with the result.
     */
    public CheckConnectionTask(ProfileChangeListener listener, Context context, ProfileChangeListener owner, boolean showError, boolean findWorking, String profileName) {
        this.context = context;
        this.showError = showError;
        this.findWorking = findWorking;
        this.owner = owner;
        this.profileName = profileName;

        listener.profileId = ProfilePreferences.getInstanceFor(context).activeProfile;
    }

    @Override
    public final void onPostExecute(final Boolean result) {
        // A cancelled task does not call back, so only the task that replaced it reports to the
        // owner.
        if (!isCancelled()) {
            owner.onConnectionCheckTaskCompleted(connected, powerState, profileChanged, showError, findWorking);
        } else {
            AppController.log("Profile check skipped", false, false, false);
        }
    }
}
