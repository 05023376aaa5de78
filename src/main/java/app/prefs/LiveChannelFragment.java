/*
 * Builds the TV launcher integration screen entirely in code: app shortcuts, Watch Next and
 * recommendation checkboxes, live channel options and one checkbox per bouquet. Each checkbox's
 * starting state is read from the profile preferences into a field of this fragment. saveSettings
 * writes those fields and the checked bouquet ids back. Leaving the view runs
 * showMaxBouquetsWarning without a launch and then saves. With a true argument,
 * showMaxBouquetsWarning can continue into launchGoogleTv, which also saves before opening the TV
 * app.
 */
package app.prefs;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.leanback.preference.LeanbackPreferenceFragment;
import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceScreen;

import app.background.MaxBouquetsCallbackListener;
import app.background.TaskHandler;
import app.dialog.MessageDialogFragment;
import app.epg2.AppController;
import app.model2.Bouquet;
import app.ui.ProfilePreferences;
import de.zenrotec.dvbc.tv.player.R;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class LiveChannelFragment extends LeanbackPreferenceFragment {
    public static final int ZERO = 0;
    // Bouquet checkboxes
    public final HashMap<String, CheckBoxPreference> bouquetCheckBoxes = new HashMap<>();
    /**
     * Saved live bouquet ids as read when the screen was built; saveSettings compares the new
     * selection against this set.
     */
    public Set<String> originalBouquets;
    // Concatenated ids of the saved live bouquets
    public String bouquetNames = "";
    // Set once the max bouquets warning was shown before a launch
    public boolean maxBouquetsWarningShown;

    // Check value to process change of recommendations
    public boolean initialRecommendations = true;
    /**
     * Current recommendation states. The initial* fields keep the values loaded in
     * onCreatePreferences, so saveSettings can tell whether either one changed.
     */
    public boolean recommendations = true;
    public boolean hbbtvRecommendations = false;
    public boolean initialHbbtvRecommendations = false;

    // Only show numbered (unique) entries
    public boolean liveNumbersOnly = true;
    // Channel sync
    public boolean liveSync = true;

    // WatchNext
    public boolean watchNextService = true;
    /**
     * Loaded from and saved under the watchnext_* keys, each falling back to true.
     */
    public boolean watchNextMovie = true;
    public boolean watchNextIgnoreProtected = true;

    @Override
    public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Checkboxes use the preference manager's themed context, while four of the five category
        // headers use the activity instead.
        final Context themedContext = getPreferenceManager().getContext();

        PreferenceScreen screen = getPreferenceScreen();
        // On a rebuild the existing screen is emptied and reused rather than replaced, so no
        // preference from an earlier build is duplicated.
        if (screen == null) {
            screen = getPreferenceManager().createPreferenceScreen(themedContext);
            setPreferenceScreen(screen);
        } else {
            screen.removeAll();
        }

        // Type 0 selects the Android TV title and every other value the Google TV title. The
        // googleTv flag below, by contrast, is true only for 1.
        if (ProfilePreferences.getInstanceFor(this.getActivity()).getIntValue(-1, "google_tv_type") == 0)
            screen.setTitle(R.string.menu_android_tv);
        else
            screen.setTitle(R.string.menu_google_tv);

        // googleTv only adds a note to the Watch Next and recommendation headers; the checkboxes
        // under them are still added.
        final boolean googleTv = ProfilePreferences.getInstanceFor(this.getActivity()).getIntValue(-1, "google_tv_type") == 1;

        // Apps
        Preference apps = new PreferenceCategory(getActivity());

        apps.setTitle(R.string.apps);
        screen.addPreference(apps);

        Preference button2 = new Preference(themedContext);
        button2.setTitle(getString(R.string.openplaystore));
        button2.setOnPreferenceClickListener(new FilterRemoveListener(this));
        screen.addPreference(button2);

        // Appends the saved ids in the set's iteration order with no separator. For example, ids
        // "1" and "23" give "123" or "231".
        for (String id : ProfilePreferences.getInstance().getStringSet2("live_bouquets", new HashSet<>())) {
            bouquetNames += id;
        }

        Preference button = new Preference(themedContext);
        button.setTitle(getString(R.string.openlivechannels));
        button.setOnPreferenceClickListener(new OpenLiveChannelsClickListener(this));
        screen.addPreference(button);

        // Watchnext
        Preference watchNextHeader = new PreferenceCategory(getActivity());
        if (googleTv)
            watchNextHeader.setTitle(getString(R.string.watchnext) + " (" + getString(R.string.not_googletv) + ")");
        else
            watchNextHeader.setTitle(R.string.watchnext);
        screen.addPreference(watchNextHeader);

        CheckBoxPreference useWatchNextService = new CheckBoxPreference(themedContext);
        useWatchNextService.setTitle(R.string.watchnext_service);
        watchNextService = ProfilePreferences.getInstanceFor(this.getActivity()).getBoolean2("watchnext_service", true);
        useWatchNextService.setChecked(watchNextService);
        useWatchNextService.setOnPreferenceChangeListener(new HbbTvWebViewClient(this));
        screen.addPreference(useWatchNextService);

        CheckBoxPreference useWatchNextMovie = new CheckBoxPreference(themedContext);
        useWatchNextMovie.setTitle(R.string.watchnext_movie);
        watchNextMovie = ProfilePreferences.getInstanceFor(this.getActivity()).getBoolean2("watchnext_movie", true);
        useWatchNextMovie.setChecked(watchNextMovie);
        useWatchNextMovie.setOnPreferenceChangeListener(new ButtonClickListener(this));
        screen.addPreference(useWatchNextMovie);

        CheckBoxPreference useIgnoreProtected = new CheckBoxPreference(themedContext);
        useIgnoreProtected.setTitle(R.string.ignore_protected);
        watchNextIgnoreProtected = ProfilePreferences.getInstanceFor(this.getActivity()).getBoolean2("watchnext_ignore_protected", true);
        useIgnoreProtected.setChecked(watchNextIgnoreProtected);
        useIgnoreProtected.setOnPreferenceChangeListener(new HbbTvScriptTask(this));
        screen.addPreference(useIgnoreProtected);

        // Recommendations
        final Preference recommendationsHeader = new PreferenceCategory(getActivity());
        if (googleTv)
            recommendationsHeader.setTitle(getString(R.string.recommendations) + " (" + getString(R.string.not_googletv) + ")");
        else
            recommendationsHeader.setTitle(R.string.recommendations);
        screen.addPreference(recommendationsHeader);

        CheckBoxPreference useRecommendations = new CheckBoxPreference(themedContext);
        useRecommendations.setTitle(R.string.use_recommendations);
        recommendations = ProfilePreferences.getInstanceFor(this.getActivity()).getBoolean2("recommendations", true);
        // Captured here, before any box can change, so saveSettings compares against the selection
        // as it was on entry.
        originalBouquets = ProfilePreferences.getInstance().getStringSet2("live_bouquets", new HashSet<>());
        // Reset from the stored value on each build, so a change is measured from the latest load.
        initialRecommendations = recommendations;
        useRecommendations.setChecked(initialRecommendations);
        useRecommendations.setOnPreferenceChangeListener(new ShowDialogRunnable(this));
        screen.addPreference(useRecommendations);

        // hbbtv
        if (ProfilePreferences.getInstanceFor(this.getActivity()).getBoolean2("hbbtv_row", ProfilePreferences.getInstanceFor(this.getActivity()).getString2("language_id", "de").equals("de"))) {
            CheckBoxPreference buttonHbbtv = new CheckBoxPreference(themedContext);
            buttonHbbtv.setTitle(R.string.show_hbbtv_row);
            hbbtvRecommendations = ProfilePreferences.getInstanceFor(this.getActivity()).getBoolean2("hbbtv_recommendations", true);
            initialHbbtvRecommendations = hbbtvRecommendations;
            buttonHbbtv.setChecked(hbbtvRecommendations);
            buttonHbbtv.setOnPreferenceChangeListener(new ListNameResolver(this));
            screen.addPreference(buttonHbbtv);
        }

        // Add header
        Preference optionsHeader = new PreferenceCategory(getActivity());
        optionsHeader.setTitle(R.string.livechannels_title);
        screen.addPreference(optionsHeader);

        // Button for only numeric entries
        CheckBoxPreference onlyNumbered = new CheckBoxPreference(themedContext);
        onlyNumbered.setTitle(R.string.live_channels_unique);
        liveNumbersOnly = ProfilePreferences.getInstanceFor(this.getActivity()).getBoolean2("livechannel_numbersonly", true);
        onlyNumbered.setChecked(liveNumbersOnly);
        onlyNumbered.setOnPreferenceChangeListener(new ActiveProfileHolder(this));
        screen.addPreference(onlyNumbered);

        // Live channel sync
        CheckBoxPreference useLiveSync = new CheckBoxPreference(themedContext);
        useLiveSync.setTitle(R.string.live_channels_sync);
        liveSync = ProfilePreferences.getInstanceFor(this.getActivity()).getBoolean2("livechannel_sync", true);
        useLiveSync.setChecked(liveSync);
        useLiveSync.setOnPreferenceChangeListener(new LiveSyncChangeListener(this));
        screen.addPreference(useLiveSync);

        // Bouquets
        final Preference bqHeader = new PreferenceCategory(themedContext);
        bqHeader.setTitle(getString(R.string.livechannels_select));
        screen.addPreference(bqHeader);

        // Show checkbox list of bouquets
        final List<Bouquet> bqList = AppController.getInstanceWithContext(this.getActivity()).getLimitedBouquets(ProfilePreferences.getInstanceFor(this.getActivity()).getActiveProfileIfOther(), true, false);
        // Cleared so a rebuild does not keep boxes from the previous screen.
        bouquetCheckBoxes.clear();
        Set<String> checkedIds = ProfilePreferences.getInstance().getStringSet2("live_bouquets", new HashSet<>());
        for (Bouquet entry : bqList) {
            // The boxes have no key, so the preference library does not persist them. Their state
            // reaches storage only through bouquetCheckBoxes in saveSettings.
            CheckBoxPreference checkbox = new CheckBoxPreference(themedContext);
            checkbox.setTitle(entry.title);
            checkbox.setChecked(checkedIds.contains(entry.id));
            // Keyed by bouquet id. A duplicate id replaces the earlier box in the map, while both
            // boxes stay on screen.
            bouquetCheckBoxes.put(entry.id, checkbox);

            AlwaysAcceptChangeListener bouquetListener = new AlwaysAcceptChangeListener();
            checkbox.setOnPreferenceChangeListener(bouquetListener);

            screen.addPreference(checkbox);
        }

        Preference checkAllButton = new Preference(themedContext);
        checkAllButton.setTitle(getString(R.string.all));
        checkAllButton.setOnPreferenceClickListener(new CheckAllListener(this));
        screen.addPreference(checkAllButton);

        Preference uncheckAllButton = new Preference(themedContext);
        uncheckAllButton.setTitle(getString(R.string.excludenone));
        uncheckAllButton.setOnPreferenceClickListener(new UncheckAllListener(this));
        screen.addPreference(uncheckAllButton);

        // Needed when the screen was newly created above; for a reused screen it sets the same
        // object again.
        setPreferenceScreen(screen);
    }

    // Save state, called from destroy view
    public final void saveSettings() {
        // Writes every tracked field back, including ones the user did not touch.
        ProfilePreferences.getInstanceFor(this.getActivity()).putBoolean("livechannel_numbersonly", liveNumbersOnly);
        ProfilePreferences.getInstanceFor(this.getActivity()).putBoolean("livechannel_sync", liveSync);
        ProfilePreferences.getInstanceFor(this.getActivity()).putBoolean("recommendations", recommendations);

        ProfilePreferences.getInstanceFor(this.getActivity()).putBoolean("watchnext_service", watchNextService);
        ProfilePreferences.getInstanceFor(this.getActivity()).putBoolean("watchnext_movie", watchNextMovie);
        ProfilePreferences.getInstanceFor(this.getActivity()).putBoolean("watchnext_ignore_protected", watchNextIgnoreProtected);

        ProfilePreferences.getInstanceFor(this.getActivity()).putBoolean("hbbtv_recommendations", hbbtvRecommendations);

        Set<String> bouquets = new HashSet<>();

        for (Map.Entry<String, CheckBoxPreference> boxentry : bouquetCheckBoxes.entrySet()) {
            if (boxentry.getValue().isChecked())
                bouquets.add(boxentry.getKey());
        }

        // Setup counts as complete only when at least one bouquet is checked. Example: saved {a,
        // b}, the list shows a and c, a is checked and c is not; the stored set becomes {a} and
        // setup stays complete.
        ProfilePreferences.getInstanceFor(this.getActivity()).putBoolean("channelsetup_complete", bouquets.size() > 0);
        ProfilePreferences.getInstanceFor(this.getActivity()).putStringSet("live_bouquets", bouquets);

        if (!bouquets.equals(originalBouquets)) {
            this.getActivity();
        }

        if (bouquets.size() == 0) {
            this.getActivity();
        }

        if ((initialRecommendations != recommendations) || (initialHbbtvRecommendations != hbbtvRecommendations)) {
            this.getActivity();
        }
    }

    // Launches the TV app, showing a setup hint on first use
    public final void launchGoogleTv() {
        // first time, show info
        final boolean liveChannelsSetupHintShown = ProfilePreferences.getInstanceFor(this.getActivity()).getBoolean2("livechannel_hint_shown", false);

        // On the first call only the hint dialog is shown (with a TaskHandler using code 29) and
        // the flag is stored; nothing is saved or launched.
        if (!liveChannelsSetupHintShown) {
            ProfilePreferences.getInstanceFor(this.getActivity()).putBoolean("livechannel_hint_shown", true);

            MessageDialogFragment.showWithResIds(
                    this.getActivity(),
                    R.string.live_channels_setup_title,
                    R.string.live_channels_setup_msg,
                    R.string.close,
                    new TaskHandler(this, 29));
        } else {
            // Settings are saved here before the launch, not only when the view is destroyed.
            saveSettings();

            try {
                // getLaunchIntentForPackage returns null when the package has no launch activity.
                // The exception that follows is caught, and nothing opens.
                Intent livecast = this.getActivity().getPackageManager()
                        .getLaunchIntentForPackage("com.google.android.tv");
                livecast.setPackage("com.google.android.tv");
                startActivity(livecast);
            } catch (Exception e) {
            }
        }
    }

    // Show warning if more than one bouquet is checked
    public final void showMaxBouquetsWarning(boolean possibleLaunch) {
        // Counts the checked boxes across bouquetCheckBoxes.
        int checked = 0;

        for (Map.Entry<String, CheckBoxPreference> boxentry : bouquetCheckBoxes.entrySet()) {
            if (boxentry.getValue().isChecked())
                checked++;
        }

        // With two or more boxes checked, the warning shows unless already flagged. The flag takes
        // possibleLaunch, so a call with false, as from onDestroyView, never suppresses later
        // warnings. A call with true does: the next true call with the same selection goes
        // straight to launchGoogleTv.
        if ((checked > 1) && !maxBouquetsWarningShown) {
            maxBouquetsWarningShown = possibleLaunch;
            MessageDialogFragment.showWithResIds(
                    this.getActivity(),
                    R.string.live_channels_maxbqs_title,
                    R.string.live_channels_maxbqs_msg,
                    R.string.close,
                    new MaxBouquetsCallbackListener(this, possibleLaunch));
        } else {
            // With zero or one box checked, or once a launch call has set the flag, only a true
            // argument continues to the launch.
            if (possibleLaunch)
                launchGoogleTv();
        }
    }

    @Override
    public final void onDestroyView() {
        // Show a warning if multiple bouquets were selected
        showMaxBouquetsWarning(false);
        // Saving follows the warning call, which with false never launches directly.
        saveSettings();

        super.onDestroyView();
    }
}
