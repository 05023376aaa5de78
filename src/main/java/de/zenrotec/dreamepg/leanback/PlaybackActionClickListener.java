/*
 * Dispatches clicks on playback control actions to the video activity hosting the given
 * PlaybackFragment, choosing the behavior by the action's class. Several branches first test three
 * profile preferences and, when protection is on but no PIN has succeeded, show a PasswordDialog
 * with a branch-specific pinIndex instead of running the action. Seek actions call seekBy with
 * fixed or step-based offsets, and many other branches finish by asking the activity to refresh
 * its settings display. The activity is always read from the fragment's host and cast to
 * TVVideoActivity.
 */
package de.zenrotec.dreamepg.leanback;

import android.content.Intent;

import androidx.leanback.widget.Action;
import androidx.leanback.widget.OnActionClickedListener;
import androidx.leanback.widget.PlaybackControlsRow;

import app.actions.ActionRecord;
import app.actions.AudioAction;
import app.actions.ChannelListAction;
import app.actions.ExternalPlayerAction;
import app.actions.FavoriteAction;
import app.actions.RecordingsAction;
import app.actions.SettingsAction;
import app.actions.SlowForwardAction;
import app.actions.SlowRewindAction;
import app.actions.StopAction;
import app.actions.SubtitleAction;
import app.actions.TimeshiftAction;
import app.actions.ToolsAction;
import app.dialogs.PasswordDialog;
import app.epg2.AppController;
import app.model2.ServiceSettings;
import app.ui.FragmentNavigator;
import app.ui.ProfilePreferences;
import app.ui.TimeshiftManager;
import app.ui.TvHelper;

import de.zenrotec.dreamepg.TVVideoActivity;
import de.zenrotec.dreamepg.settings.SettingsAllActivity;
import de.zenrotec.dreamepg.settings.SettingsMultiActivity;
import de.zenrotec.dvbc.tv.player.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/*
 * ClickListener for playback controls.
 */
public final class PlaybackActionClickListener implements OnActionClickedListener {
    /**
     * Supplies the host activity, fragment manager, selected index and UI update calls used by the
     * branches.
     */
    public final PlaybackFragment fragment;

    public PlaybackActionClickListener(PlaybackFragment p) {
        fragment = p;
    }

    /**
     * Handles the click event for various playback actions.
     */
    @Override
    public void onActionClicked(Action action) {
        AppController.log("Action clicked: " + action.getLabel1(), false, false, false);

        // The cast requires the fragment's host to be a TVVideoActivity; any other host makes each
        // click throw ClassCastException.
        final TVVideoActivity activity = (TVVideoActivity) fragment.getHostActivity();

        // ActionRecord opens the aspect chooser: a SettingsMultiActivity given the aspect labels,
        // the index of the current aspect and a channel-default option.
        if (action instanceof ActionRecord) {
            TVVideoActivity.initialized = true;

            final List<String> aspectValues = Arrays.asList(activity.getResources().getStringArray(R.array.aspect_values));
            final List<String> aspectValueIds = Arrays.asList(activity.getResources().getStringArray(R.array.aspect_values_id));
            final Intent intent = new Intent(activity, SettingsMultiActivity.class);
            intent.putExtra("multi", "aspect");

            // The channel-default option is checked only when subtitles are off, a current event
            // exists and its service has stored settings with a non-negative aspect; with
            // subtitles on, the option is also hidden.
            boolean channeldefault = false;
            if (!activity.isSubtitleEnabled()) {
                ServiceSettings ss = null;

                boolean serviceSettingsSet = false;

                if (TVVideoActivity.currentEvent != null) {
                    ss = AppController.getInstanceWithContext(activity).getDefaultService(TVVideoActivity.currentEvent.getServiceRef());
                    if (ss == null || ss.aspect < 0) {
                        serviceSettingsSet = false;
                    } else {
                        serviceSettingsSet = true;
                    }

                }

                if (serviceSettingsSet) {
                    channeldefault = true;
                }
            }

            intent.putExtra("channeldefault", channeldefault);
            intent.putExtra("channeldefault_visible", !activity.isSubtitleEnabled());

            // Linear search of the ids for the player's aspectMode as a string; the index is sent
            // together with the labels array, so both arrays are read as parallel. Example: ids 0,
            // 1, 2 and aspectMode 5 run index to 3, equal to the size, which falls back to 0.
            int index = 0;
            for (String id : aspectValueIds) {
                if (id.equals(String.valueOf(activity.player.aspectMode))) {
                    break;
                }
                index++;
            }
            // Fall back to the first entry if the current value is not listed
            if (index == aspectValueIds.size()) {
                index = 0;
            }
            intent.putExtra("selected", index);
            intent.putStringArrayListExtra("labels", new ArrayList<String>(aspectValues));
            intent.putExtra("dialogid", 0);
            intent.putExtra("title", activity.getString(R.string.dialog_aspect));
            activity.startActivity(intent);

            fragment.getVideoActivity().refreshSettingsDisplay();

        } else if (action instanceof FavoriteAction) {
            // Opens the details overlay for the current event at the fragment's selected index.
            final int index = fragment.selectedIndex;
            FragmentNavigator.getInstance().showDetailsOverlay(fragment.getHostActivity(), index, TVVideoActivity.currentEvent, false);
            fragment.getVideoActivity().refreshSettingsDisplay();

        } else if (action instanceof SlowRewindAction) {
            // Slow seeks move by getSeekStep(0), backward here and forward in the next branch.
            activity.seekBy(-activity.getSeekStep(0));
            fragment.getVideoActivity().refreshSettingsDisplay();

        } else if (action instanceof SlowForwardAction) {
            activity.seekBy(activity.getSeekStep(0));
            fragment.getVideoActivity().refreshSettingsDisplay();

        } else if (action instanceof ChannelListAction) {
            // Channel list goes through the activity's handleAction with code 0.
            activity.handleAction(0);
            fragment.getVideoActivity().refreshSettingsDisplay();

        } else if (action instanceof RecordingsAction) {
            // Recordings opens the movie list into R.id.mainLayout through the navigator.
            FragmentNavigator.getInstance().showMovieList(activity, R.id.mainLayout);
            fragment.getVideoActivity().refreshSettingsDisplay();

        } else if (action instanceof ExternalPlayerAction) {

            // The same gate guards the stop, tools, settings, audio and subtitle branches: it
            // blocks only when both protection preferences are true and pin_success is false.
            // Exceptions from showing the dialog are caught and dropped, so the click then has no
            // visible effect.
            if (ProfilePreferences.getInstanceFor(fragment.getHostActivity()).getBoolean2("check_password_protection", false) && ProfilePreferences.getInstanceFor(fragment.getHostActivity()).getBoolean2("check_password_protect_settings", false) && !ProfilePreferences.getInstanceFor(fragment.getHostActivity()).getBoolean2("pin_success", false)) {
                final PasswordDialog dialog = new PasswordDialog();
                dialog.mode = 2;
                dialog.pinIndex = 8;
                dialog.activity = fragment.getHostActivity();
                try {
                    dialog.show(fragment.getFragmentManager(), "fragment_change_pin_dialog");
                } catch (final Exception e) {

                }
            } else {
                activity.showExternalPlayerDialog();
                fragment.getVideoActivity().refreshSettingsDisplay();
            }

        } else if (action instanceof TimeshiftAction) {
            // The display is refreshed before timeshift starts, whereas the other branches refresh
            // after acting.
            fragment.getVideoActivity().refreshSettingsDisplay();

            fragment.getVideoActivity().startTimeshift();

        } else if (action instanceof StopAction) {

            // While TimeshiftManager reports a recording, stop asks through a dialog to end it
            // without any PIN check; otherwise it deletes the timer for the current event behind
            // the PIN gate.
            if (TimeshiftManager.getInstance(activity).recording) { // Stop timeshift recording
                fragment.getVideoActivity().showStopTimeshiftDialog(-1, null, null, -1);
                fragment.getVideoActivity().refreshSettingsDisplay();

            } else {

                if (ProfilePreferences.getInstanceFor(fragment.getHostActivity()).getBoolean2("check_password_protection", false) && ProfilePreferences.getInstanceFor(fragment.getHostActivity()).getBoolean2("check_password_protect_settings", false) && !ProfilePreferences.getInstanceFor(fragment.getHostActivity()).getBoolean2("pin_success", false)) {
                    final PasswordDialog dialog = new PasswordDialog();
                    dialog.mode = 2;
                    dialog.pinIndex = 16;
                    dialog.activity = fragment.getHostActivity();
                    try {
                        dialog.show(fragment.getFragmentManager(), "fragment_change_pin_dialog");
                    } catch (final Exception e) {

                    }
                } else {
                    TVVideoActivity.deleteTimer(fragment.getHostActivity(), TVVideoActivity.currentEvent);
                }

                fragment.getVideoActivity().refreshSettingsDisplay();

            }

        } else if (action instanceof PlaybackControlsRow.PlayPauseAction) {

            // Live broadcasts outside a timeshift recording get an extra refresh before the
            // toggle; movies skip it.
            if ((TVVideoActivity.currentEvent != null) && (!TVVideoActivity.currentEvent.isMovie()) && !(TimeshiftManager.getInstance(fragment.getVideoActivity()).recording)) {
                fragment.getVideoActivity().refreshSettingsDisplay();

            }

            // The boolean from getSavedVolume drives the play/pause icon and a final refresh when
            // it is true.
            final boolean newState = fragment.getVideoActivity().getSavedVolume();
            // During a timeshift recording only the display is refreshed; otherwise the icon and
            // channel info are updated and onUserInteraction is called.
            if (TimeshiftManager.getInstance(fragment.getVideoActivity()).recording) {
                fragment.getVideoActivity().refreshSettingsDisplay();

            } else {

                fragment.updatePlayPauseIcon(newState);
                fragment.updateChannelInfo();
                fragment.onUserInteraction();
            }

            if (newState) {
                fragment.getVideoActivity().refreshSettingsDisplay();
            }

        } else if (action instanceof PlaybackControlsRow.SkipPreviousAction) {
            fragment.onUserInteraction();

            // Fixed offsets: the skip actions use 300 and plain rewind and fast forward use 30, in
            // seekBy's units, negative for backward; the channel info is updated after each seek.
            fragment.getVideoActivity().seekBy(-300);

            fragment.updateChannelInfo();

        } else if (action instanceof PlaybackControlsRow.RewindAction) {
            fragment.onUserInteraction();

            fragment.getVideoActivity().seekBy(-30);

            fragment.updateChannelInfo();

        } else if (action instanceof PlaybackControlsRow.SkipNextAction) {
            fragment.onUserInteraction();

            fragment.getVideoActivity().seekBy(300);

            fragment.updateChannelInfo();

        } else if (action instanceof ToolsAction) {

            if (ProfilePreferences.getInstanceFor(fragment.getHostActivity()).getBoolean2("check_password_protection", false) && ProfilePreferences.getInstanceFor(fragment.getHostActivity()).getBoolean2("check_password_protect_settings", false) && !ProfilePreferences.getInstanceFor(fragment.getHostActivity()).getBoolean2("pin_success", false)) {
                final PasswordDialog dialog = new PasswordDialog();
                dialog.mode = 2;
                dialog.pinIndex = 7;
                dialog.activity = fragment.getHostActivity();
                try {
                    dialog.show(fragment.getFragmentManager(), "fragment_change_pin_dialog");
                } catch (final Exception e) {

                }
            } else {
                // Only after the gate passes is the intermediate menu shown and the display
                // refreshed.
                activity.showIntermediateMenu();
                fragment.getVideoActivity().refreshSettingsDisplay();
            }

        } else if (action instanceof SettingsAction) {

            if (ProfilePreferences.getInstanceFor(fragment.getHostActivity()).getBoolean2("check_password_protection", false) && ProfilePreferences.getInstanceFor(fragment.getHostActivity()).getBoolean2("check_password_protect_settings", false) && !ProfilePreferences.getInstanceFor(fragment.getHostActivity()).getBoolean2("pin_success", false)) {
                final PasswordDialog dialog = new PasswordDialog();
                dialog.mode = 2;
                dialog.pinIndex = 6;
                dialog.activity = fragment.getHostActivity();
                try {
                    dialog.show(fragment.getFragmentManager(), "fragment_change_pin_dialog");
                } catch (final Exception e) {

                }
            } else {
                // Settings open only after the gate passes, with TVVideoActivity.initialized set
                // as in the aspect branch; this branch does not refresh the display.
                TVVideoActivity.initialized = true;
                fragment.startActivity(new Intent(fragment.getVideoActivity(), SettingsAllActivity.class));
            }

        } else if (action instanceof PlaybackControlsRow.FastForwardAction) {
            fragment.onUserInteraction();

            fragment.getVideoActivity().seekBy(30);

            fragment.updateChannelInfo();

        } else if (action instanceof AudioAction) {

            if (ProfilePreferences.getInstanceFor(fragment.getHostActivity()).getBoolean2("check_password_protection", false) && ProfilePreferences.getInstanceFor(fragment.getHostActivity()).getBoolean2("check_password_protect_settings", false) && !ProfilePreferences.getInstanceFor(fragment.getHostActivity()).getBoolean2("pin_success", false)) {
                final PasswordDialog dialog = new PasswordDialog();
                dialog.mode = 2;
                dialog.pinIndex = 15;
                dialog.activity = fragment.getHostActivity();
                try {
                    dialog.show(fragment.getFragmentManager(), "fragment_change_pin_dialog");
                } catch (final Exception e) {

                }

                // The display is refreshed even when the PIN dialog is shown, unlike the tools and
                // settings branches.
                fragment.getVideoActivity().refreshSettingsDisplay();

            } else {
                fragment.getVideoActivity().refreshSettingsDisplay();

                // The dialog is shown only when TVVideoActivity.currentEvent is set, since its
                // channel is read here.
                if (TVVideoActivity.currentEvent != null) {
                    TvHelper.getInstance(fragment.getHostActivity()).showAddFavoriteDialog(activity, TVVideoActivity.currentEvent.getChannelName());
                }
            }

        } else if (action instanceof SubtitleAction) {

            if (ProfilePreferences.getInstanceFor(fragment.getHostActivity()).getBoolean2("check_password_protection", false) && ProfilePreferences.getInstanceFor(fragment.getHostActivity()).getBoolean2("check_password_protect_settings", false) && !ProfilePreferences.getInstanceFor(fragment.getHostActivity()).getBoolean2("pin_success", false)) {
                final PasswordDialog dialog = new PasswordDialog();
                dialog.mode = 2;
                dialog.pinIndex = 16;
                dialog.activity = fragment.getHostActivity();
                try {
                    dialog.show(fragment.getFragmentManager(), "fragment_change_pin_dialog");
                } catch (final Exception e) {

                }

                fragment.getVideoActivity().refreshSettingsDisplay();

            } else {
                // Subtitle clicks open the remove-favorite dialog for the current channel,
                // mirroring the add dialog of the audio branch, and also need a current event.
                fragment.getVideoActivity().refreshSettingsDisplay();

                if (TVVideoActivity.currentEvent != null) {
                    TvHelper.getInstance(fragment.getHostActivity()).showRemoveFavoriteDialog(activity, TVVideoActivity.currentEvent.getChannelName());
                }
            }
        }
    }

}
