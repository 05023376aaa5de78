/*
 * Wizard step that edits the active profile's name and, for non-default profiles, its type, then
 * saves both and pushes the device search step. Action 1 holds the name, and action 1000 holds the
 * type with sub-actions 1001 to 1003. Sub-action clicks and edit callbacks copy the choice into
 * visible descriptions through refreshActionDescription, and the Next handler reads those
 * descriptions back when saving. Profile names and keys are stored as two comma-joined preference
 * strings that are matched by position. creatingProfile switches between appending a new entry and
 * renaming the existing one, and BACK_CLICKED or Cancel runs cancelWizard.
 */
package app.setup;

import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.leanback.app.GuidedStepSupportFragment;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import app.dialog.MessageDialogFragment;
import app.epg2.AppController;
import app.ui.ProfilePreferences;

import de.zenrotec.dvbc.tv.player.R;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

public class ProfileEditStep extends GuidedStepBaseFragment implements PropertyChangeListener {

    /**
     * When true, the name defaults to the external type label and the type starts as external.
     * Saving then appends a new list entry. The flag is cleared after the first successful save.
     */
    public boolean creatingProfile = false;
    /**
     * When true, cancelling deletes the active profile unless it is the default, id 0, and then
     * makes profile 0 active.
     */
    public boolean profileSaved = false;

    /**
     * Leaves the wizard. It optionally drops the new profile, clears the loading flag, and queues
     * a deferred RESTART_ACTIVITY event before finishing the host activity.
     */
    public void cancelWizard() {
        if (this.profileSaved) {
            // Cancel editing and remove new profile
            int activeProfile = ProfilePreferences.getInstanceFor(getActivity()).activeProfile;
            // Profile 0 is the default and is never deleted here.
            if (activeProfile != 0) {
                AppController.log("Removing new profile " + activeProfile, false, false, false);
                ProfilePreferences.getInstanceFor(getActivity()).deleteProfile(activeProfile);
            }

            ProfilePreferences.getInstanceFor(getActivity()).setActiveProfile(0);
        }
        AppController.loading = false;

        AppController.getInstanceWithContext(getActivity()).runDeferred(null, "RESTART_ACTIVITY");
        getActivity().finish();

    }

    /**
     * Syncs descriptions after an edit or a selection. For the name action, the typed edit title
     * becomes the description, which is the value the save path reads. For a type sub-action, the
     * chosen label is copied onto action 1000, whose description later decides the stored type.
     * Other ids are ignored.
     */
    public void refreshActionDescription(GuidedAction action) {
        // Refresh changed description
        if (action.getId() == 1) {
            action.setDescription(action.getEditTitle());
            notifyActionChanged(findActionPositionById(1));
        }

        if (action.getId() == 1001) {
            findActionById(1000).setDescription(getSafeString(R.string.profile_external));
            notifyActionChanged(findActionPositionById(1000));
        }

        if (action.getId() == 1002) {
            findActionById(1000).setDescription(getSafeString(R.string.profile_otherreceiver));
            notifyActionChanged(findActionPositionById(1000));
        }

        if (action.getId() == 1003) {
            findActionById(1000).setDescription(getSafeString(R.string.profile_transcoding));
            notifyActionChanged(findActionPositionById(1000));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
        // The listener is removed in onDestroy and after a successful save, so propertyChange only
        // sees BACK_CLICKED while this step is in charge.
        AppController.getInstanceWithContext(getActivity()).addListenerUnique(this);

        // The stored profile_name is used, falling back to the default-profile string. A new
        // profile instead starts named after the external type, which matches the type preselected
        // below.
        String default_profile_name = ProfilePreferences.getInstanceFor(getActivity()).getString2("profile_name", getSafeString(R.string.default_profile));
        if (creatingProfile)
            default_profile_name = getSafeString(R.string.profile_type_external);

        final GuidedAction editTextTitle = new GuidedAction.Builder(getContext())
                .id(1)
                .title(getSafeString(R.string.profilname2))
                .description(default_profile_name)
                .editTitle(default_profile_name)
                .editDescription(getSafeString(R.string.profilname2))
                .editable(true)
                .build();

        actions.add(editTextTitle);

        // Only show type for non-default profile
        if (ProfilePreferences.getInstanceFor(getActivity()).activeProfile != 0) {
            List<GuidedAction> subActions = new ArrayList();

            subActions.add(new GuidedAction.Builder(getContext()).id(1001).title(getSafeString(R.string.profile_external)).build());
            subActions.add(new GuidedAction.Builder(getContext()).id(1002).title(getSafeString(R.string.profile_otherreceiver)).build());
            subActions.add(new GuidedAction.Builder(getContext()).id(1003).title(getSafeString(R.string.profile_transcoding)).build());

            // The stored type is compared case-insensitively, and a missing value counts as Other,
            // so the receiver type is preselected by default. Any other stored value, such as
            // External or Default, falls through to the external label below.
            boolean isOtherReceiver = ProfilePreferences.getInstanceFor(getActivity()).getString2("profile_type", "Other").equalsIgnoreCase("Other");
            boolean isTranscoding = ProfilePreferences.getInstanceFor(getActivity()).getString2("profile_type", "Other").equalsIgnoreCase("Transcoding");

            // A new profile ignores the stored type of the previously active profile and starts as
            // external.
            if (creatingProfile) {
                isOtherReceiver = false;
                isTranscoding = false;
            }

            String profileType = isOtherReceiver ? getSafeString(R.string.profile_otherreceiver) :
                    (isTranscoding ?
                            getSafeString(R.string.profile_transcoding) :
                            getSafeString(R.string.profile_external));

            // The description of this action doubles as the selected type. onGuidedActionClicked
            // maps it back to External, Transcoding or Other by comparing strings.
            GuidedAction editSubActions = new GuidedAction.Builder(getContext())
                    .id(1000)
                    .title(getSafeString(R.string.profile_type))
                    .description(profileType)
                    .subActions(subActions)
                    .build();
            actions.add(editSubActions);
        }
    }

    @Override
    public void onCreateButtonActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
        // Next, id -7, is added disabled. The setButtonActions override below enables it whenever
        // the button actions are set.
        actions.add(new GuidedAction.Builder(getContext()).id(-7L).hasNext(true).title(getSafeString(R.string.next)).build());
        actions.get((actions.size() - 1)).setEnabled(false);
        // Cancel, id -5, is routed to cancelWizard in onGuidedActionClicked.
        actions.add(new GuidedAction.Builder(getContext()).id(-5L).title(getSafeString(R.string.cancel)).build());
    }


    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        String title = getSafeString(R.string.edit_profile_title);

        if (creatingProfile)
            title = getSafeString(R.string.new_profile);
        String subtitle = getSafeString(R.string.wizard_profile);
        String breadcrumb = null;
        return new GuidanceStylist.Guidance(title, subtitle, breadcrumb, null);
    }

    @Override
    public GuidanceStylist onCreateGuidanceStylist() {
        return new TypedGuidanceStylist(4);
    }

    @Override
    public void onDestroy() {
        // Unregisters here too, covering a step that is destroyed without a successful save.
        AppController.getInstanceWithContext(getActivity()).removePropertyChangeListener(this);
        super.onDestroy();
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        if (action.getId() == -7L) {
            boolean checkDataUpdate = false;

            // The name is read from action 1's description, not from its edit title. The two only
            // match after refreshActionDescription has run.
            String profileName = findActionById(1).getDescription().toString();

            // Blank or whitespace-only names are rejected with a dialog, and nothing is saved.
            if (profileName.trim().length() == 0) {
                MessageDialogFragment.showCancelableWithResIds(getActivity(), R.string.profile_empty_title, R.string.profile_empty_msg, R.string.ok);
            } else if (creatingProfile && ProfilePreferences.getInstanceFor(getActivity()).getProfileNames().contains(profileName.replace(",", ""))) {
                // Duplicates are checked only for new profiles. The check compares the name with
                // commas removed, which is the form it would be stored in, since commas separate
                // list entries.
                MessageDialogFragment.showCancelableWithResIds(getActivity(), R.string.profile_exists_title, R.string.profile_exists_msg, R.string.ok);
            } else {
                // The active profile id becomes the key of the new entry, or it identifies the
                // entry to rename.
                int currentId = ProfilePreferences.getInstanceFor(getActivity()).activeProfile;

                if (creatingProfile) {
                    List<String> currentProfileList = ProfilePreferences.getInstanceFor(getActivity()).getProfileNames();
                    ArrayList<String> currentKeyList = ProfilePreferences.getInstanceFor(getActivity()).getProfileKeys();

                    // The key and the name are appended at the same index, keeping both lists
                    // aligned. For example, keys 0,3 with names Home,Box plus id 5 named Sat
                    // become 0,3,5 and Home,Box,Sat.
                    currentKeyList.add(currentId + "");
                    currentProfileList.add(profileName.replace(",", ""));

                    StringBuilder newProfileList = new StringBuilder();
                    StringBuilder newProfileKeys = new StringBuilder();

                    // Joins the entries with commas; the first one replaces the empty builder. For
                    // example, [Home, Sat] becomes Home,Sat.
                    for (String current : currentProfileList) {
                        // New/first entry
                        if (newProfileList.length() == 0) {
                            newProfileList = new StringBuilder(current);
                        } else {
                            newProfileList.append(",");
                            newProfileList.append(current);
                        }
                    }

                    for (String current : currentKeyList) {
                        // New/first entry
                        if (newProfileKeys.length() == 0) {
                            newProfileKeys = new StringBuilder(current);
                        } else {
                            newProfileKeys.append(",");
                            newProfileKeys.append(current);
                        }
                    }

                    // Both strings are written through one editor and one commit, so the names and
                    // keys are stored together.
                    SharedPreferences.Editor editor = ProfilePreferences.getInstance().edit2();
                    editor.putString("profile_list", newProfileList.toString());
                    editor.putString("profile_keys", newProfileKeys.toString());
                    editor.commit();

                    AppController.log("Profile saved: " + currentId + "/" + profileName, false, false, false);
                    // Queues a deferred PROFILE_LIST_CHANGED event, but only after the lists are
                    // committed.
                    AppController.getInstanceWithContext(ProfilePreferences.getInstanceFor(getActivity()).context).runDeferred(null, "PROFILE_LIST_CHANGED");

                    // Later Next clicks on this step take the rename path instead of appending
                    // again.
                    this.creatingProfile = false;
                } else {
                    List<String> currentProfileList = ProfilePreferences.getInstanceFor(getActivity()).getProfileNames();
                    ArrayList<String> currentKeyList = ProfilePreferences.getInstanceFor(getActivity()).getProfileKeys();

                    StringBuilder newProfileList = new StringBuilder();
                    StringBuilder newProfileKeys = new StringBuilder();

                    int count = 0;
                    // Finds the active id among the keys and replaces the name at the same index.
                    // With keys 0,3,5 and active id 3, the second name changes. If the id is not
                    // listed, no name changes.
                    for (String current : currentKeyList) {
                        if (current.equals(currentId + ""))
                            currentProfileList.set(count, profileName.replace(",", ""));

                        count++;
                    }

                    for (String current : currentProfileList) {
                        // New/first entry
                        if (newProfileList.length() == 0) {
                            newProfileList = new StringBuilder(current);
                        } else {
                            newProfileList.append(",");
                            newProfileList.append(current);
                        }
                    }

                    for (String current : currentKeyList) {
                        // New/first entry
                        if (newProfileKeys.length() == 0) {
                            newProfileKeys = new StringBuilder(current);
                        } else {
                            newProfileKeys.append(",");
                            newProfileKeys.append(current);
                        }
                    }

                    SharedPreferences.Editor editor = ProfilePreferences.getInstance().edit2();
                    editor.putString("profile_list", newProfileList.toString());
                    editor.putString("profile_keys", newProfileKeys.toString());
                    editor.commit();

                    AppController.log("Profile saved changed: " + currentId + "/" + profileName, false, false, false);
                    AppController.getInstanceWithContext(ProfilePreferences.getInstanceFor(getActivity()).context).runDeferred(null, "PROFILE_LIST_CHANGED");

                }
                // profile_name is written to the active profile's preferences on both the create
                // path and the rename path.
                ProfilePreferences.getInstanceFor(getActivity()).putString("profile_name", profileName);

                // Determine profile type
                checkDataUpdate = true;
                // The type defaults to Other and is then derived from action 1000's description.
                String profileType = "Other";
                // findActionById(1000) is null when the type action was never created, which is
                // the case for profile 0, so Other is kept there until the Default override below.
                if (findActionById(1000) != null && findActionById(1000).getDescription().equals(getSafeString(R.string.profile_external))) {
                    profileType = "External";
                } else if (findActionById(1000) != null && findActionById(1000).getDescription().equals(getSafeString(R.string.profile_transcoding))) {
                    profileType = "Transcoding";
                    // Choosing transcoding also turns on transcoding_enabled. Other types leave
                    // that flag as it is.
                    ProfilePreferences.getInstanceFor(getActivity()).putBoolean("transcoding_enabled", true);
                }

                // Default profile type
                if (currentId == 0)
                    profileType = "Default";

                ProfilePreferences.getInstanceFor(getActivity()).putString("profile_type", profileType);

                if (checkDataUpdate) {
                    // Next step
                    DeviceSearchFragment deviceSearch = new DeviceSearchFragment();

                    // Pushes the device search step and drops this step's listener, so a later
                    // BACK_CLICKED no longer cancels from here.
                    GuidedStepSupportFragment.add(getFragmentManager(), deviceSearch, R.id.lb_guidedstep_host);

                    AppController.getInstanceWithContext(getActivity()).removePropertyChangeListener(this);
                }
            }
        } else if (action.getId() == -5L) {
            // Cancel editing and remove new profile
            cancelWizard();
        }
    }

    @Override
    public void onGuidedActionEditCanceled(GuidedAction action) {
        super.onGuidedActionEditCanceled(action);

        // A cancelled edit still refreshes the descriptions, copying whatever edit title the
        // action currently holds.
        refreshActionDescription(action);
    }

    @Override
    public long onGuidedActionEditedAndProceed(GuidedAction action) {
        refreshActionDescription(action);

        // Returning ACTION_ID_NEXT moves focus to the following action once editing is done.
        return GuidedAction.ACTION_ID_NEXT;
    }

    @Override
    public boolean onSubGuidedActionClicked(GuidedAction action) {
        // For a new profile, picking a type also renames the profile to that type's label. This
        // overwrites any name typed so far.
        if (action.getId() == 1002 && creatingProfile) {
            findActionById(1).setDescription(getSafeString(R.string.profile_otherreceiver));
            findActionById(1).setEditTitle(getSafeString(R.string.profile_otherreceiver));
            notifyActionChanged(findActionPositionById(1));
        }

        if (action.getId() == 1001 && creatingProfile) {
            findActionById(1).setDescription(getSafeString(R.string.profile_type_external));
            findActionById(1).setEditTitle(getSafeString(R.string.profile_type_external));
            notifyActionChanged(findActionPositionById(1));
        }

        if (action.getId() == 1003 && creatingProfile) {
            findActionById(1).setDescription(getSafeString(R.string.profile_transcoding));
            findActionById(1).setEditTitle(getSafeString(R.string.profile_transcoding));
            notifyActionChanged(findActionPositionById(1));
        }

        // Then copies the chosen label onto action 1000 so that saving picks up the type.
        refreshActionDescription(action);

        return super.onSubGuidedActionClicked(action);
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        if ("BACK_CLICKED".equals(evt.getPropertyName()))
            // Cancel editing and remove new profile
            cancelWizard();
    }

    @Override
    public void setButtonActions(@NonNull List<GuidedAction> actions) {
        super.setButtonActions(actions);

        // Enables Next every time button actions are set, overriding the disabled state from
        // onCreateButtonActions.
        if (findButtonActionById(-7L) != null) {
            findButtonActionById(-7L).setEnabled(true);
            notifyButtonActionChanged(findButtonActionPositionById(-7L));
        }

    }
}
