/*
 * Builds and maintains the main browse screen of a leanback TV app. onActivityCreated registers
 * the fragment with AppController, prepares the background and styling, and calls loadRows2, which
 * fills rowsAdapter with rows for bouquets, recording locations, downloads, HbbTV, timers,
 * profiles and settings. propertyChange then reacts to named events: it edits rows in place, opens
 * other screens, queues tasks, or restarts the host activity so loadRows2 runs again. Static
 * helpers take the fragment as an argument so listener classes elsewhere can reach its fields,
 * counters and dialogs. rowsAdapter, rowListeners and unlockedBouquets are shared by the row
 * builders and the event handlers, so loadRows2 must have run before any handler edits rows.
 */
package de.zenrotec.dreamepg;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.leanback.app.BackgroundManager;
import androidx.leanback.app.BrowseFragment;
import androidx.leanback.app.DetailsFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.ObjectAdapter;

import billing.BillingManager;
import app.bridge.PreferenceBridge;
import com.bumptech.glide.Glide;
import de.zenrotec.dreamepg.leanback.ButtonPresenter;
import de.zenrotec.dreamepg.leanback.CardPresenter;
import de.zenrotec.dreamepg.leanback.CardPresenter2;
import de.zenrotec.dreamepg.leanback.PlaybackPresenterSelector;
import de.zenrotec.dreamepg.leanback.ProgramDetailsFragment;
import de.zenrotec.dreamepg.leanback.TimerBrowseFragment;
import de.zenrotec.dreamepg.settings.SettingsMultiActivity;
import de.zenrotec.dreamepg.settings.SettingsPasswordActivity;
import de.zenrotec.dreamepg.settings.SettingsSleeptimerActivity;
import de.zenrotec.dreamepg.settings.SettingsTimelineActivity;
import de.zenrotec.dvbc.tv.player.R;
import de.psdev.licensesdialog.model.Notice;
import de.psdev.licensesdialog.model.Notices;
import app.dialog.BasePlayerActivity;
import app.dialog.MessageDialogFragment;
import app.epg2.AppController;
import app.epg2.EpgManager;
import format.DateFormatter;
import licenses.LicensesBuilder;
import app.listener.ClickListener;
import app.model2.Bouquet;
import app.model2.EpgEvent2;
import app.model2.LocationList;
import app.model2.MenuItem2;
import app.model2.Service2;
import app.model2.StatusInfo;
import de.psdev.licensesdialog.LicensesDialog;
import app.locations.DownloadRowAdapter;
import app.locations.EpgRowAdapter;
import app.locations.HbbtvRowAdapter;
import app.locations.MovieCursorAdapter;
import app.task.DeviceInfoTask;
import app.task.EpgCheckTask;
import app.task.PowerCommandTask;
import app.task.RecordingsUpdateTask;
import app.task.StationTask;
import app.task.TaskManager;
import app.task.TaskManager2;
import app.task.TaskPriority;
import app.task.TunerInfoTask;
import app.timers.TimerItem;
import app.ui.DelayTask;
import app.ui.FragmentNavigator;
import app.ui.IndexHolder;
import app.ui.MainItemClickListener;
import app.ui.MainTvActionTask;
import app.ui.DeleteProfileClickListener;
import app.ui.ProfilePreferences;
import app.ui.RecordingDownloader;
import app.ui.RowSelectionListener;
import app.ui.TimerHelper;
import app.logging.Logger2;
import app.webserver.WebRequestHandler;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

@TargetApi(16)
public class MainFragmentTV extends BrowseFragment implements PropertyChangeListener {

    static {
        // Runs once when the class loads, before any fragment instance exists; the returned
        // formatter is not kept, so any effect lies inside getInstance.
        DateFormatter.getInstance("dd.MM.yyyy HH:mm", new Locale("de"));
    }

    /**
     * Static, so every instance shares it. onActivityCreated sets it from a string resource rather
     * than from the stored profile data.
     */
    public static String activeProfileName = null;
    public DelayTask dataHolder;
    /**
     * Menu item recorded through setPendingItem before a PIN prompt; PIN_SUCCESS modes 2 and 3
     * read its key and value, so it must be non-null when those events arrive.
     */
    public MenuItem2 pendingItem;
    /**
     * Cleared at the start of loadRows2 and then filled only with movie directories that get a row
     * of their own; directories gathered into the collecting row are not added.
     */
    public final ArrayList<String> locationPaths = new ArrayList<>();
    /**
     * Both counters are reset to zero in loadRows2. They rise when a PIN unlock adds a bouquet
     * that is not yet in unlockedBouquets, and through the static inc helpers.
     */
    public int tvUnlockedCount, radioUnlockedCount;
    /**
     * Reset when movie rows are built, increased once per single location row, and set to
     * movieSplitIndex when the collecting row opens.
     */
    public int locationRowCount;
    /**
     * Set by loadRows2; DOWNLOAD_ADDED restarts the activity only when this is false, so that the
     * new download row gets built.
     */
    public boolean hasDownloadsRow;
    /**
     * Set by loadRows2; MOVIE_DATA_AVAILABLE restarts the activity only when no movie row was
     * built.
     */
    public boolean hasMovieRows;
    /**
     * Row adapters that are deregistered from AppController in onDestroy; loadRows2 also drops the
     * EPG, movie, download and HbbTV adapters from it before building new rows.
     */
    public final ArrayList<PropertyChangeListener> rowListeners = new ArrayList<>();
    /**
     * Overwritten from the load_locations preference (default 3) before loadRows2 runs. With a
     * value N above zero, the first N locations get their own rows and later ones share one
     * collecting row; with zero, every location gets its own row.
     */
    public int movieSplitIndex = 3;
    /**
     * Kept so that updateRecordingRow can remove exactly the row it inserted earlier, by identity,
     * before deciding whether to insert a new one.
     */
    public ListRow recordingRow;
    /**
     * The picture-in-picture control row, tracked in the same way as recordingRow so updatePipRow
     * can replace it.
     */
    public ListRow pipRow;
    /**
     * Bouquets unlocked by PIN on this screen, cleared by loadRows2; the PIN handlers use it to
     * tell whether a bouquet already has an unlocked row and must not get a duplicate.
     */
    public final ArrayList<Bouquet> unlockedBouquets = new ArrayList<>();
    public BackgroundManager backgroundManager;
    /**
     * Replaced by a new adapter on every loadRows2 call. The positions used by the PIN handlers
     * and by updatePipRow and updateRecordingRow are positions in this adapter.
     */
    public ArrayObjectAdapter rowsAdapter;
    public DisplayMetrics displayMetrics;

    /**
     * new Handler() binds to the current thread's Looper and throws if that thread has none, so
     * the fragment must be created on a thread with a Looper; the Handler itself is not kept.
     */
    public MainFragmentTV() {
        new Handler();
    }

    /**
     * Renders the notices into one HTML page through LicensesBuilder and passes it, with the
     * licenses flag, to GuidedStepWizardActivity in the licensetext extra. The
     * guidedstep_workaround preference is written before startActivity, so the wizard already
     * finds it set when it starts.
     */
    public static void showLicenses(Activity mActivity) {
        Notices notices = new Notices();
        notices.addNotice(new Notice("Apache Commons Lang https://commons.apache.org/", "", "Copyright 2001-2021 The Apache Software Foundation", new IndexHolder(1)));
        notices.addNotice(new Notice("Apache Commons Net https://commons.apache.org/", "", "Copyright 2001-2021 The Apache Software Foundation", new IndexHolder(1)));
        notices.addNotice(new Notice("NanoHttpd https://github.com/NanoHttpd/nanohttpd", "", "", new IndexHolder(0)));
        notices.addNotice(new Notice("libVLC https://wiki.videolan.org/LibVLC/", "", "Copyright © 2021 VLC authors, VideoLAN and VideoLabs", new IndexHolder(3)));
        notices.addNotice(new Notice("SimpleStorage", "", "Copyright © 2020-2022 Alex Sample", new IndexHolder(1)));
        notices.addNotice(new Notice("ExoPlayer", "", "Copyright 2001-2021 The Apache Software Foundation", new IndexHolder(1)));
        notices.addNotice(new Notice("FFmpeg https://www.ffmpeg.org/", "", "", new IndexHolder(3)));
        notices.addNotice(new Notice("opus https://www.opus-codec.org/", "", "", new IndexHolder(2)));
        notices.addNotice(new Notice("mpeg123 http://www.mpg123.de/", "", "", new IndexHolder(3)));
        notices.addNotice(new Notice("HybridTvViewer https://repo.example/HybridTvViewer", "", "", new IndexHolder(4)));
        notices.addNotice(LicensesDialog.LICENSES_DIALOG_NOTICE);

        LicensesBuilder licensesBuilder = new LicensesBuilder(mActivity);
        licensesBuilder.showAll = true;
        licensesBuilder.notices = notices;
        licensesBuilder.style = mActivity.getString(R.string.notices_default_style);

        // The page is built in order: the style text goes into the head, then each notice is
        // appended to the body through appendNotice, then the document is closed.
        StringBuilder sb = new StringBuilder(500);
        sb.append("<!DOCTYPE html>" + "<html>" + "<head>" + "<style type=\"text/css\">");
        sb.append(licensesBuilder.style);
        sb.append("</style></head><body>");
        final Notices helperNotices = licensesBuilder.notices;
        if (helperNotices == null) {
            throw new IllegalStateException("no notice(s) set");
        }
        for (final Notice notice : helperNotices.getNotices()) {
            licensesBuilder.appendNotice(sb, notice);
        }
        sb.append("</body></html>");
        String licenseText = sb.toString();

        ProfilePreferences.getInstanceFor(mActivity).putBoolean("guidedstep_workaround", true);

        Intent licensesIntent = new Intent(mActivity, GuidedStepWizardActivity.class);
        licensesIntent.putExtra("licenses", true);
        licensesIntent.putExtra("licensetext", licenseText);
        mActivity.startActivity(licensesIntent);
    }

    /**
     * Static accessors such as this one let classes outside the fragment reach its rowsAdapter and
     * other fields without a reference typed to its internals.
     */
    public static ArrayObjectAdapter getRowsAdapter(MainFragmentTV fragment) {
        return fragment.rowsAdapter;
    }

    /**
     * Lists every stored profile name; DeleteProfileClickListener in mode 0 handles the pick. Any
     * exception while building or showing the dialog is swallowed, so on failure no dialog appears
     * and no message is shown.
     */
    public static void showEditProfileDialog(MainFragmentTV fragment) {
        List profiles = ProfilePreferences.getInstanceFor(fragment.getActivity()).getProfileNames();
        AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity(),
                R.style.Theme_ZenroTec_Leanback_AlertDialog_Player);
        builder.setTitle(R.string.choose_profile_edit);
        try {
            builder.setItems((CharSequence[]) profiles.toArray(new CharSequence[profiles.size()]), new DeleteProfileClickListener(fragment, 0));
            builder.setPositiveButton(R.string.cancel, null);
            builder.create().show();
        } catch (final Exception ignored) {
        }
    }

    /**
     * With exactly one profile only an explanation is shown. Otherwise the entry at index 0 is
     * dropped before the names are displayed, so dialog positions are one less than list
     * positions: for profiles A, B, C the dialog shows B and C, and B sits at position 0 for the
     * mode 1 listener.
     */
    public static void showDeleteProfileDialog(MainFragmentTV fragment) {
        List profiles = ProfilePreferences.getInstanceFor(fragment.getActivity()).getProfileNames();
        if (profiles.size() == 1) {
            MessageDialogFragment.showWithResIds(fragment.getActivity(), R.string.cannot_delete_profile, R.string.cannot_delete_profile_msg,
                    R.string.close, null);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity(),
                    R.style.Theme_ZenroTec_Leanback_AlertDialog_Player);
            builder.setTitle(R.string.choose_delete_profile);
            // The first profile cannot be deleted
            profiles.remove(0);
            builder.setItems((CharSequence[]) profiles.toArray(new CharSequence[profiles.size()]), new DeleteProfileClickListener(fragment, 1));
            builder.setPositiveButton(R.string.cancel, null);
            builder.create().show();
        }
    }

    /**
     * Forwards to the instance method so that listener classes holding only the fragment reference
     * can open the running-timer dialog.
     */
    public static void showDeleteTimerDialogFor(MainFragmentTV fragment) {
        fragment.showDeleteTimerDialog();
    }

    public static void updatePipRowFor(MainFragmentTV fragment) {
        fragment.updatePipRow();
    }

    /**
     * Writes two preference flags before starting the wizard with the changelog extra, so the
     * wizard finds them set when it starts; it uses the fragment's startActivity rather than the
     * activity's.
     */
    public static void showChangelog(MainFragmentTV fragment) {
        ProfilePreferences.getInstanceFor(fragment.getActivity()).putBoolean("db_cleanup_complete", true);
        ProfilePreferences.getInstanceFor(fragment.getActivity()).putBoolean("guidedstep_workaround", true);
        Intent changelogIntent = new Intent(fragment.getActivity(), GuidedStepWizardActivity.class);
        changelogIntent.putExtra("changelog", true);
        fragment.startActivity(changelogIntent);
    }

    /**
     * TVVideoActivity.initialized is set before the multi-settings screen opens in bouquet mode,
     * in the same way as the timeline settings path in propertyChange.
     */
    public static void openBouquetSettings(MainFragmentTV fragment) {
        TVVideoActivity.initialized = true;
        Intent settingsIntent = new Intent(fragment.getActivity(), SettingsMultiActivity.class);
        settingsIntent.putExtra("multi", "bouquet");
        fragment.getActivity().startActivity(settingsIntent);
    }

    public static void touchActivity(MainFragmentTV fragment) {
        fragment.getActivity();
    }

    public static void openSleepTimerSettings(MainFragmentTV fragment) {
        Intent settingsIntent = new Intent(fragment.getActivity(), SettingsSleeptimerActivity.class);
        fragment.getActivity().startActivity(settingsIntent);
    }

    public static void openPasswordSettings(MainFragmentTV fragment) {
        Intent settingsIntent = new Intent(fragment.getActivity(), SettingsPasswordActivity.class);
        fragment.getActivity().startActivity(settingsIntent);
    }

    /**
     * Must be called before the PIN prompt's success event, because PIN_SUCCESS modes 2 and 3
     * dereference pendingItem without a null check.
     */
    public static void setPendingItem(MainFragmentTV fragment, MenuItem2 item) {
        fragment.pendingItem = item;
    }

    public static ArrayList<Bouquet> getUnlockedBouquets(MainFragmentTV fragment) {
        return fragment.unlockedBouquets;
    }

    public static void noOp(MainFragmentTV fragment) {
    }

    public static ArrayList<String> getLocationPaths(MainFragmentTV fragment) {
        return fragment.locationPaths;
    }

    /**
     * Adds CLEAR_TOP to the current intent, schedules a copy of it through AlarmManager 50 ms
     * ahead on the RTC clock, then ends the process with exit code 2 so the alarm relaunches the
     * app. From API 31 a PendingIntent must declare its mutability, hence FLAG_IMMUTABLE there. If
     * anything before System.exit throws, the exception is swallowed and the process keeps
     * running.
     */
    public static void restartApp(Activity activity) {
        try {
            activity.getIntent().addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent pendingIntent = PendingIntent.getActivity(activity, 0, new Intent(activity.getIntent()),
                    Build.VERSION.SDK_INT >= 31 ? PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT);
            ((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.RTC, System.currentTimeMillis() + 50L, pendingIntent);
            System.exit(2);
        } catch (final Exception ignored) {
        }
    }

    /**
     * Chooses between two title forms, then shows the header column only once setup_complete is
     * true; before that the browse screen has no side header list. backgroundManager must already
     * be set, since its setColor call has no null check.
     */
    public final void applyUiStyle() {
        if (android.support.v4.media.g_2.B()) {
            setTitle(getString(R.string.app_name).replace("for FritzBox", "Premium"));
        } else {
            setTitle(getString(R.string.app_name));
        }

        boolean setupComplete = Logger2.getBooleanFor(this, "setup_complete", false);
        if (setupComplete) {
            setHeadersState(HEADERS_ENABLED);
        } else {
            setHeadersState(HEADERS_DISABLED);
        }
        setHeadersTransitionOnBackEnabled(true);

        // set background and style colors
        backgroundManager.setColor(AppController.getInstanceWithContext(getActivity()).getColor2(R.attr.main_background));

        setBrandColor(AppController.getInstanceWithContext(getActivity()).getColor2(
                androidx.leanback.preference.R.attr.defaultBrandColor));
        setSearchAffordanceColor(
                AppController.getInstanceWithContext(getActivity()).getColor2(R.attr.searchIconColor));
        // Search clicks go to ClickListener in mode 3; the brand and search colours above come
        // from theme attributes resolved through AppController.
        setOnSearchClickedListener(new ClickListener(this, 3));
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registers the fragment so that propertyChange receives AppController events; onDestroy
        // removes it again.
        AppController.getInstanceWithContext(getActivity()).addListenerUnique(this);

        activeProfileName = this.getString(R.string.profile_active);

        ProfilePreferences.getInstanceFor(getActivity()).getIntValue(3, "load_bq");
        // Read before loadRows2 runs further down, because loadRows2 uses movieSplitIndex to
        // decide where movie locations stop getting their own rows.
        movieSplitIndex = ProfilePreferences.getInstanceFor(getActivity()).getIntValue(3, "load_locations");

        // Setup Listeners
        setupItemListeners();

        // Prepare Background
        try {
            // If any step here throws, the error is ignored and backgroundManager can stay null,
            // which would make the setColor call in applyUiStyle fail.
            this.backgroundManager = BackgroundManager.getInstance(getActivity());
            this.backgroundManager.attach(getActivity().getWindow());
            this.displayMetrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(this.displayMetrics);
        } catch (final Exception e) {

        }

        // Runs after the background manager is attached, because applyUiStyle sets the background
        // colour through it.
        applyUiStyle();

        // Load rows
        loadRows2();

        // Initialize billing if not licensed
        boolean premium = TimerHelper.getInstance().isLicensed();
        // Billing is initialised only for unlicensed installs; restore and extra flags are passed
        // as false.
        if (!premium) {
            BillingManager.getInstanceWithRestore(getActivity(), false, false);
        }

        // Class.toString() yields the text class followed by the full class name, and that text is
        // what isServiceRunning is asked about. The web service starts only when it is not already
        // running and webservice_enabled is true (default true).
        final String SERVICE_NAME = WebService.class.toString();
        if (!StartReceiver.isServiceRunning(getActivity(), SERVICE_NAME) && Logger2.getBooleanFor(this, "webservice_enabled", true)) {
            // From API 26 a background app must start a service with startForegroundService, and
            // that service then has to move itself to the foreground shortly after starting.
            if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                AppController.log("Starting foreground service", false, false, false);
                ContextCompat.startForegroundService(getActivity(), new Intent(getActivity(), WebService.class));
            } else {
                getActivity().startService(new Intent(getActivity(), WebService.class));
            }
        }

        // With a custom font scale, the title text size is set to one twentieth of the screen
        // height in pixels, for example 1080 / 20 = 54 px. If the display size cannot be read,
        // screenHeight stays 0 and the text size becomes 0.
        try {
            int screenHeight = 0;
            try {
                final WindowManager windowManager = getActivity().getWindowManager();
                final Point size = new Point();
                windowManager.getDefaultDisplay().getSize(size);
                screenHeight = size.y;
            } catch (final Exception ignored) {
            }
            if (AppController.hasCustomFontScale(getActivity())) {
                final TextView titleView = (TextView) getActivity().findViewById(androidx.leanback.preference.R.id.title_text);
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenHeight / 20.0F);
            }
        } catch (final Exception e) {
            AppController.logException("Error in adaptUiChangesIfNeeded", e);
        }

        // When custom branding is on, the branding logo view is made visible and Glide loads the
        // partner image into it asynchronously.
        if (AppController.customBranding) {

            final ImageView logo = (ImageView) getActivity().findViewById(R.id.logo_branding);
            logo.setVisibility(View.VISIBLE);
            Glide.with(this).load("https://branding.example/dvb/partner/logo.png")
                    .into(logo);
        }
    }

    /**
     * Before super builds the views, a selected position at or beyond the adapter size is reset to
     * 0; for example, position 7 with 5 rows becomes 0. Any exception makes the method return
     * null, which leaves the fragment without a view.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            if (getAdapter() != null) {
                if (getSelectedPosition() >= getAdapter().size()) {
                    AppController.log("PREVENT CRASH onCreateView", false, false, false);
                    setSelectedPosition(0);
                }
            }
            return super.onCreateView(inflater, container, savedInstanceState);
        } catch (final Exception e) {
            return null;
        }
    }

    /**
     * Removal happens before super.onDestroy, while getActivity still returns the host, so
     * AppController can be reached for the fragment and for every adapter in rowListeners.
     */
    @Override
    public final void onDestroy() {
        AppController.getInstanceWithContext(getActivity()).removePropertyChangeListener(this);
        // The rows' adapters stop listening with the screen.
        for (PropertyChangeListener rowListener : rowListeners) {
            AppController.getInstanceWithContext(getActivity()).removePropertyChangeListener(rowListener);
        }
        super.onDestroy();
    }

    /**
     * Runs each time the main screen returns to the front. It resets the web handler's mode and
     * subMode to -1 and marks the player as not visible, which the restart checks in
     * propertyChange depend on.
     */
    @Override
    public final void onResume() {
        super.onResume();

        // Reset Web request handler
        WebRequestHandler.mode = -1;
        WebRequestHandler.subMode = -1;

        // Get current channel
        final EpgEvent2 tmpChannel = TVVideoActivity.currentEvent2;
        AppController.log("onResume()", false, false, false);
        TVVideoActivity.activityVisible = false;

        // Only after setup is complete are a deferred refresh of all rows, a tuner info task and a
        // background EPG check queued.
        if (Logger2.getBooleanFor(this, "setup_complete", false)) {
            AppController.getInstanceWithContext(getActivity()).runDeferred(null, "REFRESH_ALL_ROWS");
            TaskManager.getInstanceForActivity(getActivity()).addTask(new TunerInfoTask());
            TaskManager2.getInstance(getActivity()).addTask(new EpgCheckTask(TaskPriority.BACKGROUND_MOVE, false));
        }

        // PiP is handled first and recording second, and both insert at position 0, so when both
        // are active the recording row ends up above the PiP row.
        updatePipRow();
        updateRecordingRow();

        // The same UI action, MainTvActionTask mode 2, that UPDATE_CLOCK triggers.
        getActivity().runOnUiThread(new MainTvActionTask(this, 2));

    }

    /**
     * Dispatches on the event name. Branches that touch views wrap the work in runOnUiThread,
     * while others, such as the PIN handlers, change rowsAdapter on the thread that delivers the
     * event.
     */
    @Override
    public final void propertyChange(PropertyChangeEvent event) {

        // While the player is visible the refresh is skipped; otherwise it is re-posted as a
        // deferred REFRESH_ALL_ROWS.
        if ("REFRESH_EPG_ROWS".equals(event.getPropertyName())) {
            // Refresh EPG in main fragment if not in player
            if (!TVVideoActivity.activityVisible) {
                AppController.getInstanceWithContext(getActivity()).runDeferred(null, "REFRESH_ALL_ROWS");
            }
        } else if ("PLAY_SERVICE".equals(event.getPropertyName())) {
            // Open player activity
            TVVideoActivity.currentEvent2 = (EpgEvent2) event.getNewValue();

            Intent playIntent = new Intent(getActivity(), TVVideoActivity.class);
            playIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            getActivity().startActivity(playIntent);
        } else if ("UPDATE_CLOCK".equals(event.getPropertyName())) {
            getActivity().runOnUiThread(new MainTvActionTask(this, 2));
        } else if ("CARD_VIEW_LONG_CLICK".equals(event.getPropertyName())) {
            final EpgEvent2 currentProgram = (EpgEvent2) event.getNewValue();

            // For a channel-list card, #quote# in the bouquet name is turned back into an
            // apostrophe before the lookup, so Kids#quote# TV becomes Kids' TV. The channel EPG
            // opens on the bouquet's first service only if the bouquet exists and has services,
            // but selectedBouquet is assigned even when the lookup returns null.
            if ("CHANNELLIST#".equals(currentProgram.getKind())) {
                final Bouquet bouquet = AppController.getInstanceWithContext(getActivity())
                        .getBouquetByName(currentProgram.bouquetName.replace("#quote#", "'"));
                DreamTimelineTVView.selectedBouquet = bouquet;
                if (bouquet != null && bouquet.getServices().size() > 0) {
                    FragmentNavigator.getInstance().showChannelEpg(getActivity(), R.id.main_frame, false, DreamTimelineTVView.selectedBouquet, (Service2) DreamTimelineTVView.selectedBouquet.getServices().get(0), false);
                }
            } else if (currentProgram.isPlayable()) {
                FragmentNavigator.getInstance().showDetailsOverlayWithOptions(getActivity(), R.id.main_frame, currentProgram, true, false, false);
            } else {
                FragmentNavigator.getInstance().showDetailsOverlayWithOptions(getActivity(), R.id.main_frame, currentProgram, true, false, false);
            }
        } else if ("STATION_SEARCH_RESULT".equals(event.getPropertyName())) {
            // The result holds at least three counts. When all three are zero or below, for
            // example [0, 0, 0], only UI action mode 3 runs. With any positive count, for example
            // [12, 0, 0], the activity restarts, both sync markers are cleared, the EPG manager is
            // stopped, all queued tasks are cancelled and a fresh EPG check is queued.
            final List<Integer> result = (List<Integer>) event.getNewValue();
            if (result.get(0) <= 0 && result.get(1) <= 0 && result.get(2) <= 0) {
                getActivity().runOnUiThread(new MainTvActionTask(this, 3));
            } else {
                getActivity().runOnUiThread(new android.support.v4.media.m_2(this, result, 8));

                restartActivity();
                ProfilePreferences.getInstanceFor(getActivity()).putString("LAST_EPG_SYNC", "");
                EpgManager.getInstance(getActivity()).stopped = true;
                TaskManager2.getInstance(getActivity()).cancelAll();
                ProfilePreferences.getInstanceFor(getActivity()).putString("last_epg_download", "");
                TaskManager2.getInstance(getActivity()).addTask(new EpgCheckTask(TaskPriority.BACKGROUND, false));
            }
        } else if ("RESTART_ACTIVITY".equals(event.getPropertyName())) {
            restartActivity();
        } else if ("PIN_SUCCESS".equals(event.getPropertyName())) {
            // pin_success is written first because addSettingsRow and loadRows2 read it to decide
            // between locked and full content. The event's new value is an Integer that selects
            // the follow-up action.
            ProfilePreferences.getInstanceFor(getActivity()).putBoolean("pin_success", true);
            if ((Integer) event.getNewValue() == 0) {
                // no action
            } else if ((Integer) event.getNewValue() == 1) {
                // Mode 1 assumes the settings row is last in rowsAdapter. It is removed and
                // rebuilt by addSettingsRow, which now sees pin_success and builds the full menu;
                // the rebuilt row is appended, so it is again last.
                int index_settings = rowsAdapter.size() - 1;
                rowsAdapter.remove(rowsAdapter.get(index_settings));
                addSettingsRow(index_settings);
            } else if ((Integer) event.getNewValue() == 2) {

                // Mode 2 unlocks a TV bouquet. The row at the current selection is taken to be the
                // one holding the unlock card for pendingItem.
                final MenuItem2 item = pendingItem;

                // Remove unlock item
                final int position = getSelectedPosition();
                final int position2 = position;
                final ArrayObjectAdapter oa = (ArrayObjectAdapter) ((ListRow) rowsAdapter.get(position2)).getAdapter();
                // A key starting with UNLOCK_ loses its first 11 characters, any other key its
                // first 4. The rest must equal a card's name for that card to be removed, and it
                // also becomes the new row's header title.
                final int offset = item.key.startsWith("UNLOCK_") ? 11 : 4;
                final String value = item.key.substring(offset);
                for (int i = 0; i < oa.size(); i++) {
                    if (value.equals(((MenuItem2) oa.get(i)).name)) {
                        oa.removeItems(i, 1);
                        break;
                    }
                }

                // Add item
                final CardPresenter2 cardPresenter2 = new CardPresenter2(getActivity());
                // The new EPG row is inserted at the selected position, with a header id equal to
                // that position, for the bouquet whose id is item.value. The row that held the
                // unlock card moves down by one.
                HeaderItem header2 = new HeaderItem(position2, value);
                final Bouquet bouquet = AppController.getInstanceWithContext(getActivity()).getBouquetById(item.value);
                EpgRowAdapter rowAdapter2 = new EpgRowAdapter(
                        cardPresenter2, bouquet, getActivity(), Logger2.getBooleanFor(this, "timeline_button", true), Logger2.getBooleanFor(this, "channel_list_button", true));
                rowsAdapter.add(position2, new ListRow(header2, rowAdapter2));

                // Only keys with the UNLOCK_ prefix add the bouquet id to the unlocked_bqs string
                // set in the profile preferences.
                if (item.key.startsWith("UNLOCK_")) {
                    final Set<String> bqString = ProfilePreferences.getInstanceFor(getActivity()).getStringSet2("unlocked_bqs", new HashSet<String>());
                    bqString.add(bouquet.id);
                    ProfilePreferences.getInstanceFor(getActivity()).putStringSet("unlocked_bqs", bqString);
                }
                setSelectedPosition(position2);

                // If the bouquet had already been unlocked on this screen, the row pushed down to
                // position2 + 1 is removed so the bouquet keeps one row. Otherwise the TV counter
                // rises and the bouquet is recorded.
                if (unlockedBouquets.contains(bouquet)) {
                    rowsAdapter.remove(rowsAdapter.get(position2 + 1));
                } else {
                    ++tvUnlockedCount;
                    unlockedBouquets.add(bouquet);
                }

                // With refresh_epg on (the default) the handler returns here; the deferred
                // now/next load for the bouquet is requested only when refresh_epg is off.
                if (Logger2.getBooleanFor(this, "refresh_epg", true)) {
                    return;
                }

                AppController.getInstanceWithContext(getActivity()).runDeferred(bouquet, "EVENTLIST_NOW_NEXT");

            } else if ((Integer) event.getNewValue() == 3) {

                // Mode 3 follows the same steps as mode 2, but tags the header as Radio and counts
                // the unlock in radioUnlockedCount.
                final MenuItem2 item = pendingItem;

                // Remove unlock item
                final int position = getSelectedPosition();
                final int position2 = position;
                final ArrayObjectAdapter oa = (ArrayObjectAdapter) ((ListRow) rowsAdapter.get(position2)).getAdapter();
                final int offset = item.key.startsWith("UNLOCK_") ? 11 : 4;
                final String value = item.key.substring(offset);
                for (int i = 0; i < oa.size(); i++) {
                    if (value.equals(((MenuItem2) oa.get(i)).name)) {
                        oa.removeItems(i, 1);
                        break;
                    }
                }

                // Add item
                final CardPresenter2 cardPresenter2 = new CardPresenter2(getActivity());
                final HeaderItem header2 = new HeaderItem(position2, value);
                header2.setContentDescription("Radio");
                final Bouquet bouquet = AppController.getInstanceWithContext(getActivity()).getBouquetById(item.value);
                EpgRowAdapter rowAdapter2 = new EpgRowAdapter(
                        cardPresenter2, bouquet, getActivity(), Logger2.getBooleanFor(this, "timeline_button", true), Logger2.getBooleanFor(this, "channel_list_button", true));
                rowsAdapter.add(position2, new ListRow(header2, rowAdapter2));

                if (item.key.startsWith("UNLOCK_")) {
                    final Set<String> bqString = ProfilePreferences.getInstanceFor(getActivity()).getStringSet2("unlocked_bqs", new HashSet<String>());
                    bqString.add(bouquet.id);
                    ProfilePreferences.getInstanceFor(getActivity()).putStringSet("unlocked_bqs", bqString);
                }
                setSelectedPosition(position2);

                if (unlockedBouquets.contains(bouquet)) {
                    rowsAdapter.remove(rowsAdapter.get(position2 + 1));
                } else {
                    ++radioUnlockedCount;
                    unlockedBouquets.add(bouquet);
                }

                if (Logger2.getBooleanFor(this, "refresh_epg", true)) {
                    return;
                }

                AppController.getInstanceWithContext(getActivity()).runDeferred(bouquet, "EVENTLIST_NOW_NEXT");
            } else if ((Integer) event.getNewValue() == 4) {
                // no action
            } else if ((Integer) event.getNewValue() == 20) {
                showDeleteTimerDialog();
            } else if ((Integer) event.getNewValue() == 5) {
                // no action
            } else if ((Integer) event.getNewValue() == 9) {
                // The initialized flag is set before the timeline settings open, matching
                // openBouquetSettings.
                TVVideoActivity.initialized = true;

                startActivity(new Intent(getActivity(), SettingsTimelineActivity.class));
            } else if ((Integer) event.getNewValue() == 10) {
                // Modes 10, 11, 14 and 15 act on ProgramDetailsFragment.sharedEvent, so that field
                // must hold the event the PIN prompt was about: adding or deleting a timer,
                // deleting a movie, or selecting its service reference.
                TVVideoActivity.addTimer(getActivity(), ProgramDetailsFragment.sharedEvent, false, true, null);
            } else if ((Integer) event.getNewValue() == 11) {
                TVVideoActivity.deleteTimer(getActivity(), ProgramDetailsFragment.sharedEvent);
            } else if ((Integer) event.getNewValue() == 12) {
                // no action
            } else if ((Integer) event.getNewValue() == 13) {
                // no action
            } else if ((Integer) event.getNewValue() == 14) {
                TVVideoActivity.deleteMovie(getActivity(), ProgramDetailsFragment.sharedEvent);
            } else if ((Integer) event.getNewValue() == 15) {
                PreferenceBridge.getInstance(getActivity()).setCurrentProgram(ProgramDetailsFragment.sharedEvent.serviceRef);
            }
        } else if ("RESTART_APP".equals(event.getPropertyName())) {
            // Restarts through AppController into MainActivityTV, unlike RESTART_ACTIVITY, which
            // only finishes and restarts the host activity.
            AppController.restartToActivity(getActivity(), MainActivityTV.class);
        } else if ("PLAY_MOVIE".equals(event.getPropertyName())) {

        } else if ("BUY_COMPLETE".equals(event.getPropertyName())) {
            // Purchase completion and channel changes are handed to MainTvActionTask modes 4 and 5
            // on the UI thread.
            getActivity().runOnUiThread(new MainTvActionTask(this, 4));
        } else if ("CHANNELS_CHANGED".equals(event.getPropertyName())) {
            getActivity().runOnUiThread(new MainTvActionTask(this, 5));
        } else if ("POWER_TASK_FINISHED".equals(event.getPropertyName())) {
            // After a power command, tuner info is queued again at normal priority so the status
            // shown is updated.
            TaskManager.getInstanceForActivity(getActivity()).addTask(new TunerInfoTask(TaskPriority.NORMAL));
        } else if ("MISSING_EPG".equals(event.getPropertyName())) {

            // Missing EPG is fetched only when the player is not in picture-in-picture and neither
            // autostart option is on. The channel is looked up by the service reference in the
            // event and queued as a StationTask named after its path.
            boolean autostart = Logger2.getBooleanFor(this, "autostart_playback", false) || Logger2.getBooleanFor(this, "autostart_pip", false);

            if (!BasePlayerActivity.inPictureInPicture && !autostart) {
                String sref = (String) event.getNewValue();

                Service2 channel = AppController.getInstance().findChannel(null, sref);

                TaskManager2.getInstance(getActivity()).addTask(new StationTask(
                        "EPG Update " + channel.path, channel));
            }
        } else if ("TIMER_REMOVED".equals(event.getPropertyName()) || "TIMER_STATE_CHANGED".equals(event.getPropertyName())) {
            // Acts only while the timer list is shown. The selected row of its details view is
            // saved first (null when it has no rows fragment), then the list is removed and shown
            // again with the same filter, so the saved position can be restored after the rebuild.
            if (FragmentNavigator.timerListShown) {
                final FragmentNavigator navigator = FragmentNavigator.getInstance();
                final Activity activity = getActivity();
                final int frameId = getActivity().findViewById(R.id.main_frame).getId();
                // Remember the selected row of an open details view
                final DetailsFragment detailsFragment = navigator.timerListFragment;
                if (detailsFragment != null) {
                    TimerBrowseFragment.savedPosition = detailsFragment.getRowsFragment() != null
                            ? Integer.valueOf(detailsFragment.getRowsFragment().getSelectedPosition()) : null;
                }
                navigator.removeTimerList(activity);
                navigator.showTimerList(frameId, activity, TimerBrowseFragment.filterMode);
            }
        } else if ("MOVIE_DATA_AVAILABLE".equals(event.getPropertyName())) {
            // A restart is needed only when no movie rows exist yet, because loadRows2 in the new
            // activity then builds them; while the player is visible the restart is skipped.
            if (!hasMovieRows) {
                if (!TVVideoActivity.activityVisible) {
                    restartActivity();
                }
            }
        } else if ("MOVIE_DELETED".equals(event.getPropertyName())) {
            // An open movie list is refreshed, a recordings update is queued, and when the
            // database holds no movies any more the screen restarts so the movie rows disappear.
            if (FragmentNavigator.movieListShown) {
                final FragmentNavigator navigator = FragmentNavigator.getInstance();
                final Activity activity = getActivity();
                navigator.showOrRefreshMovieList(getActivity().findViewById(R.id.main_frame).getId(), activity, true);
            }

            TaskManager.getInstanceForActivity(getActivity()).addTask(
                    new RecordingsUpdateTask(TaskPriority.NORMAL, "Movie Update", "", true, true));

            // Refresh if all movies were deleted
            if (AppController.getInstanceWithContext(getActivity()).database.getMovieCount() == 0) {
                if (!TVVideoActivity.activityVisible) {
                    restartActivity();
                }
            }
        } else if ("LOCATIONS_DATA_CHANGED".equals(event.getPropertyName())) {
            if (!TVVideoActivity.activityVisible) {
                restartActivity();
            }
        } else if ("DOWNLOAD_DELETED".equals(event.getPropertyName())) {
            // The download types 0, 1 and -1 are the same set that loadRows2 uses for the
            // downloads row; when none are left the screen restarts to drop that row.
            final ArrayList<Integer> downloadTypes = new ArrayList<>();
            downloadTypes.add(0);
            downloadTypes.add(1);
            downloadTypes.add(-1);
            if (AppController.getInstanceWithContext(getActivity()).database.loadDownloads(downloadTypes).size() == 0) {
                if (!TVVideoActivity.activityVisible) {
                    restartActivity();
                }
            }
        } else if ("DOWNLOAD_ADDED".equals(event.getPropertyName())) {
            // Download
            getActivity().runOnUiThread(new MainTvActionTask(this, 6));

            if (!TVVideoActivity.activityVisible) {
                if (!hasDownloadsRow) {
                    restartActivity();
                }
            }

        } else if ("TUNER_INFO".equals(event.getPropertyName())) {
            // The network icon view is looked up on the calling thread and handed, together with
            // the status, to a task run on the UI thread.
            final StatusInfo statusInfo = (StatusInfo) event.getNewValue();

            final ImageView networkView = (ImageView) getActivity().findViewById(R.id.imageViewNetwork);
            getActivity().runOnUiThread(new android.support.v4.media.l_2(this, statusInfo, networkView, 1));
        } else if ("RECORDING_STARTED".equals(event.getPropertyName())) {
            // Recording start and finish use MainTvActionTask modes 7 and 0.
            getActivity().runOnUiThread(new MainTvActionTask(this, 7));
        } else if ("RECORDING_FINISHED".equals(event.getPropertyName())) {
            getActivity().runOnUiThread(new MainTvActionTask(this, 0));
        }
    }

    /**
     * Applies the same selection clamp as onCreateView before handing the adapter to super.
     * Exceptions are swallowed, so a failed call leaves the previous adapter in place without
     * notice.
     */
    @Override
    public final void setAdapter(ObjectAdapter adapter) {
        try {
            if (adapter != null) {
                if (getSelectedPosition() >= adapter.size()) {
                    AppController.log("PREVENT CRASH setAdapter", false, false, false);
                    setSelectedPosition(0);
                }
            }
            super.setAdapter(adapter);
        } catch (final Exception ignored) {
        }
    }

    /**
     * Errors from the base class, such as an early call or an out-of-range position, are
     * swallowed, so callers cannot tell whether the selection changed.
     */
    @Override
    public final void setSelectedPosition(int adapterPosition) {
        try {
            super.setSelectedPosition(adapterPosition);
        } catch (final Exception ignored) {
        }
    }

    /**
     * Counter helpers for listener classes outside the fragment; they only increment and perform
     * no bounds check.
     */
    public static void incTvUnlockedCount(MainFragmentTV fragment) {
        ++fragment.tvUnlockedCount;
    }

    public static void incRadioUnlockedCount(MainFragmentTV fragment) {
        ++fragment.radioUnlockedCount;
    }

    public static void incLocationRowCount(MainFragmentTV fragment) {
        ++fragment.locationRowCount;
    }

    /**
     * Finishes the host and starts a fresh MainActivityTV, whose fragment runs onActivityCreated
     * and therefore loadRows2 again. Any exception, for example when the fragment is no longer
     * attached, is only logged.
     */
    public final void restartActivity() {
        try {
            final Intent intent = new Intent(getActivity(), MainActivityTV.class);
            getActivity().finish();
            startActivity(intent);
        } catch (Exception e) {
            AppController.log("Exception restartActivity", false, false, false);
        }
    }

    /**
     * Removes the row inserted earlier before adding a new one, so repeated calls never stack
     * rows. While a recording is active, a row with play and stop cards goes to position 0 and
     * moves every other row down by one.
     */
    public final void updateRecordingRow() {

        if (recordingRow != null) {
            rowsAdapter.remove(recordingRow);
            recordingRow = null;
        }

        if (RecordingDownloader.recordingActive) {
            // add row
            final HeaderItem header = new HeaderItem(getString(R.string.recording_progress_title));
            header.setContentDescription("Movie");
            ButtonPresenter presenter = new ButtonPresenter(getActivity());
            ArrayObjectAdapter listRowAdapter = new ArrayObjectAdapter(presenter);
            listRowAdapter.add(new MenuItem2(getString(R.string.recording_play), "", null, "PLAY_RECORDING"));
            listRowAdapter.add(new MenuItem2(getString(R.string.timer_stop_title), "", null, "STOP_RECORDING"));
            recordingRow = new ListRow(header, listRowAdapter);
            rowsAdapter.add(0, recordingRow);
        }
    }

    public final void updatePipRow() {

        // Picture-in-picture exists from API 24, so on older versions the PiP row is never added
        // or removed.
        if (Build.VERSION.SDK_INT >= 24) {
            if (pipRow != null) {
                rowsAdapter.remove(pipRow);
                pipRow = null;
            }

            if (BasePlayerActivity.inPictureInPicture) {
                // add row
                final HeaderItem header = new HeaderItem(getString(R.string.pip_menu));
                header.setContentDescription("PiP");
                ButtonPresenter presenter = new ButtonPresenter(getActivity());
                ArrayObjectAdapter listRowAdapter = new ArrayObjectAdapter(presenter);
                listRowAdapter.add(new MenuItem2(getString(R.string.pip_off), "", null, "PIP_OFF"));
                listRowAdapter.add(new MenuItem2(getString(R.string.pip_fullscreen), "", null, "PIP_FULL"));
                pipRow = new ListRow(header, listRowAdapter);
                rowsAdapter.add(0, pipRow);
            }
        }
    }

    /**
     * Exceptions while attaching the click and selection listeners are ignored, which would leave
     * cards without click handling.
     */
    public final void setupItemListeners() {
        try {
            setOnItemViewClickedListener(new MainItemClickListener(this));
            setOnItemViewSelectedListener(new RowSelectionListener());
        } catch (final Exception ignored) {
        }
    }

    /**
     * The pending timers are scanned in a copy-on-write snapshot, so concurrent changes do not
     * disturb the loop. Only the first running timer gets a confirmation dialog; with none
     * running, nothing is shown.
     */
    public final void showDeleteTimerDialog() {
        final CopyOnWriteArrayList<TimerItem> localTimers = AppController.getInstanceWithContext(getActivity()).getPendingTimers();
        for (final TimerItem localTimer : localTimers) {
            if (localTimer.isRunning()) {
                MessageDialogFragment.showWithStrings(getActivity(), getResources().getString(R.string.delete_timer),
                        localTimer.title, getResources().getString(R.string.yes), null, getResources().getString(R.string.no),
                        new android.support.v4.media.r_2(this, localTimer, 27));
                break;
            }
        }
    }

    /**
     * When password protection and settings protection are both on and the PIN has not been
     * entered, the row holds just an unlock card; otherwise it holds the full menu. The header id
     * is mainPosition, but the row is always appended at the end of rowsAdapter.
     */
    public final void addSettingsRow(int mainPosition) {

        HeaderItem expertHeader = new HeaderItem(mainPosition, getString(R.string.menu_settings));
        expertHeader.setContentDescription("Settings");
        CardPresenter cardPresenter = new CardPresenter(getActivity());
        ArrayObjectAdapter expertRowAdapter = new ArrayObjectAdapter(cardPresenter);
        if (Logger2.getBooleanFor(this, "check_password_protection", false) && Logger2.getBooleanFor(this, "check_password_protect_settings", false) && !Logger2.getBooleanFor(this, "pin_success", false)) {
            expertRowAdapter.add(new MenuItem2(getString(R.string.menu_unlock), "", Logger2.getDrawableFor(this, R.drawable.ic_verified_user_large), "UNLOCK_SETTINGS"));
        } else {

            expertRowAdapter.add(new MenuItem2(getString(R.string.menu_about), "", Logger2.getDrawableFor(this, R.drawable.ic_info_large), "ABOUT"));
            boolean licensed = TimerHelper.getInstance().isLicensed();
            // The purchase and restore cards appear only for unlicensed installs.
            if (!licensed) {
                expertRowAdapter.add(new MenuItem2(getString(R.string.menu_buy_1), getString(R.string.menu_buy_2), Logger2.getDrawableFor(this, R.drawable.buy_large), "BUY_PREMIUM"));
                expertRowAdapter.add(new MenuItem2(getString(R.string.menu_restore_purchases1), getString(R.string.menu_restore_purchases2), Logger2.getDrawableFor(this, R.drawable.buy_large), "RESTORE_PURCHASES"));
            }

            expertRowAdapter.add(new MenuItem2(getString(R.string.menu_decoder_tv_1), getString(R.string.menu_decoder_tv_2), Logger2.getDrawableFor(this, R.drawable.ic_decoder_large), "SETTINGS_DECODER"));
            expertRowAdapter.add(new MenuItem2(getString(R.string.menu_audio_1), getString(R.string.menu_audio_2), Logger2.getDrawableFor(this, R.drawable.ic_audio_large), "SETTINGS_AUDIO"));
            expertRowAdapter.add(new MenuItem2(getString(R.string.menu_record_1), getString(R.string.menu_record_2), Logger2.getDrawableFor(this, R.drawable.baseline_fiber_dvr_white_48), "SETTINGS_RECORD"));
            expertRowAdapter.add(new MenuItem2(getString(R.string.menu_view_1), getString(R.string.menu_view_2), Logger2.getDrawableFor(this, R.drawable.view_large), "SETTINGS_VIEW"));
            expertRowAdapter.add(new MenuItem2(getString(R.string.menu_bq_1), getString(R.string.menu_bq_2), Logger2.getDrawableFor(this, R.drawable.stars_large_48dp), "SETTINGS_BQ"));
            expertRowAdapter.add(new MenuItem2(getString(R.string.menu_timeline_1), getString(R.string.menu_timeline_2), Logger2.getDrawableFor(this, R.drawable.ic_view_list_white_48dp), "TIMELINE_SETTINGS"));
            // On legacy builds the device type is computed once and cached in google_tv_type,
            // where -1 means not checked yet, 1 means the system feature is present and 0 means it
            // is absent. A failed check counts as 0.
            if (AppController.getInstanceWithContext(getActivity()).isLegacyBuild()) {
                if (ProfilePreferences.getInstanceFor(MainFragmentTV.this.getActivity()).getIntValue(-1,
                        "google_tv_type") == -1) {
                    final ProfilePreferences profilePreferences = ProfilePreferences.getInstanceFor(getActivity());
                    final Context context = getActivity();
                    // Google TV devices report this system feature
                    int googleTvType = 0;
                    try {
                        if (context.getPackageManager().hasSystemFeature("com.google.android.feature.AMATI_EXPERIENCE")) {
                            googleTvType = 1;
                        }
                    } catch (final Exception ignored) {
                    }
                    profilePreferences.putInt(googleTvType, "google_tv_type");
                }
                // A cached 0 selects the menu_android_tv label; any other value selects
                // menu_google_tv. Both cards share the key SETTINGS_BQ_LIVE.
                if (ProfilePreferences.getInstanceFor(MainFragmentTV.this.getActivity()).getIntValue(-1,
                        "google_tv_type") == 0) {
                    expertRowAdapter.add(new MenuItem2(getString(R.string.menu_android_tv), getString(R.string.menu_bq_live_2), Logger2.getDrawableFor(this, R.drawable.live_channels_large), "SETTINGS_BQ_LIVE"));
                } else {
                    expertRowAdapter.add(new MenuItem2(getString(R.string.menu_google_tv), getString(R.string.menu_bq_live_2), Logger2.getDrawableFor(this, R.drawable.live_channels_large), "SETTINGS_BQ_LIVE"));
                }
            }
            expertRowAdapter.add(new MenuItem2(getString(R.string.menu_sleep_timer_1), getString(R.string.menu_sleep_timer_2), Logger2.getDrawableFor(this, R.drawable.alarm_large), "SETTINGS_SLEEPTIMER"));
            expertRowAdapter.add(new MenuItem2(getString(R.string.menu_pin_1), getString(R.string.menu_pin_2), Logger2.getDrawableFor(this, R.drawable.ic_verified_user_large), "SETTINGS_LOGIN"));
            expertRowAdapter.add(new MenuItem2(getString(R.string.menu_more_1), getString(R.string.menu_more_2), Logger2.getDrawableFor(this, R.drawable.ic_more_horiz_large), "SETTINGS_MORE"));
            expertRowAdapter.add(new MenuItem2(getString(R.string.menu_picons_1), getString(R.string.menu_picons_2), Logger2.getDrawableFor(this, R.drawable.ic_picon_large), "SETTINGS_PICON"));
            expertRowAdapter.add(new MenuItem2(getString(R.string.menu_setup_1), getString(R.string.menu_setup_2), Logger2.getDrawableFor(this, R.drawable.ic_wizard_large), "SETTINGS_WIZARD"));
            expertRowAdapter.add(new MenuItem2(getString(R.string.menu_refresh_data_1), getString(R.string.menu_refresh_data_2), Logger2.getDrawableFor(this, R.drawable.refresh_large), "REFRESH_DATA"));
            expertRowAdapter.add(new MenuItem2(getActivity().getString(R.string.datapolicy_menu_title1), getActivity().getString(R.string.datapolicy_menu_title2), Logger2.getDrawableFor(this, R.drawable.ic_license_larg), "DATAPOLICY"));
            expertRowAdapter.add(new MenuItem2(getString(R.string.menu_licenses_1), getString(R.string.menu_licenses_2), Logger2.getDrawableFor(this, R.drawable.ic_license_larg), "SETTINGS_LICENSE"));
            expertRowAdapter.add(new MenuItem2(getString(R.string.menu_changelog_1), getString(R.string.menu_changelog_2), Logger2.getDrawableFor(this, R.drawable.ic_license_larg), "SETTINGS_CHANGELOG"));
        }

        rowsAdapter.add(new ListRow(expertHeader, expertRowAdapter));
    }

    /**
     * Reads the profile's MAC and internal host, with a non-empty IP entry taking the place of the
     * host. When the MAC or the IP entry is empty, a device info task is queued and a message is
     * shown; otherwise a power command is queued with the MAC and the address.
     */
    public final void wakeOnLan(Integer position) {

        final String mac = ProfilePreferences.getInstanceFor(getActivity()).getStringForProfile(position, "MAC");
        String ip = ProfilePreferences.getInstanceFor(getActivity()).getStringForProfile(position, "edittext_host_internal");
        if (ProfilePreferences.getInstanceFor(getActivity()).getStringForProfile(position, "IP").length() > 0) {
            ip = ProfilePreferences.getInstanceFor(getActivity()).getStringForProfile(position, "IP");
        }

        if (mac == null || mac.length() == 0 || ProfilePreferences.getInstanceFor(getActivity()).getStringForProfile(position.intValue(), "IP").length() == 0) {
            TaskManager.getInstanceForActivity(getActivity()).addTask(new DeviceInfoTask());
            MessageDialogFragment.showWithResIds(getActivity(), R.string.wol_no_mac, R.string.wol_no_mac, R.string.ok, null);
        } else {
            TaskManager.getInstanceForActivity(getActivity()).addTask(new PowerCommandTask(mac, ip));
        }
    }

    /**
     * Rows are added in a fixed order: bouquets (only after setup), movie locations, then
     * downloads, HbbTV and timers (unless settings are locked), then profiles, with settings last.
     * indexCounter supplies header ids; for example, two bouquets, one movie row, downloads and
     * timers give ids 0 to 4, profiles 5 and settings 6.
     */
    public final void loadRows2() {

        AppController.log("loadRows()", false, false, false);
        locationPaths.clear();
        unlockedBouquets.clear();
        rowsAdapter = new ArrayObjectAdapter(new ListRowPresenter());

        final CardPresenter2 cardPresenter2 = new CardPresenter2(getActivity());
        ProfilePreferences.getInstanceFor(getActivity()).getBoolean2("show_current_last", true);
        final boolean subdirs = ProfilePreferences.getInstanceFor(getActivity()).getBoolean2("show_subdirs", false);

        int indexCounter = 0;
        if (Logger2.getBooleanFor(this, "setup_complete", false)) {

            // Remove EPG listeners (rows)
            for (int i = rowListeners.size() - 1; i >= 0; i--) {
                PropertyChangeListener rowListener = rowListeners.get(i);
                if (rowListener instanceof EpgRowAdapter || rowListener instanceof MovieCursorAdapter || rowListener instanceof DownloadRowAdapter
                        || rowListener instanceof HbbtvRowAdapter) {
                    AppController.log("Removing row adapter", false, false, false);
                    AppController.getInstanceWithContext(getActivity()).removePropertyChangeListener(rowListener);
                    rowListeners.remove(i);
                }
            }

            // Current and last
            AppController.log("loadRows() current and last", false, false, false);

            AppController.log("loadRows() getBouquets", false, false, false);
            List<Bouquet> bouquets = AppController.getInstanceWithContext(getActivity()).getBouquets();
            AppController.log("loadRows() getBouquets finished", false, false, false);

            tvUnlockedCount = 0;
            radioUnlockedCount = 0;
            // EpgRowAdapter's static listener list is cleared before new EPG adapters are created,
            // but only when there is at least one bouquet.
            if (bouquets.size() > 0) {

                EpgRowAdapter.listeners.clear();

                for (final Bouquet item : bouquets) {

                    String excludedBouquet = item.id;

                    boolean skipRow = false;
                    // The exclusion set is read for every bouquet. Excluded bouquets get no row
                    // and use up no index, so the header ids stay contiguous.
                    Set<String> bqExclude = ProfilePreferences.getInstanceFor(getActivity()).getStringSet2("excluded_bouquets", null);

                    if (bqExclude != null && bqExclude.size() > 0) {
                        skipRow = bqExclude.contains(excludedBouquet);
                    }

                    if (!skipRow) {
                        // Radio: is removed from titles, so Radio: Jazz becomes Jazz. A bouquet is
                        // tagged as Radio when its flag is set or its title is exactly Radio.
                        final HeaderItem header = new HeaderItem(indexCounter, item.title.replaceAll("Radio: ", ""));

                        if (item.isRadio || item.title.equals("Radio")) {
                            header.setContentDescription("Radio");
                        }

                        final EpgRowAdapter rowAdapter = new EpgRowAdapter(cardPresenter2, item, getActivity(), Logger2.getBooleanFor(this, "timeline_button", true), Logger2.getBooleanFor(this, "channel_list_button", true));
                        rowsAdapter.add(new ListRow(header, rowAdapter));
                        ++indexCounter;
                    }

                }
            }

        }

        // Movie download folder
        AppController.log("loadRows() movies", false, false, false);
        hasMovieRows = false;

        // Movie rows are built only when a recording directory is set and the database holds at
        // least one movie.
        if (Logger2.getBooleanFor(this, "recording_dir_set", false) && AppController.getInstanceWithContext(getActivity()).database.getMovieCount() > 0) {

            hasMovieRows = true;

            final ArrayList<String> recordingPaths = new ArrayList<>();
            recordingPaths.add("/hdd/movie/");

            AppController.log("loadRows() getLocations finished", false, false, false);

            if (Logger2.getBooleanFor(this, "use_recording", true)) {

                // Create new Item Adapters for Movies
                MovieCursorAdapter.loadedFiles.clear();

                final ArrayList<String> movieDirs = new ArrayList<>();
                locationRowCount = 0;

                // Locations can be locked only while password protection is on; otherwise the
                // protected set is empty and no location shows an unlock card.
                Set<String> protectedLocations = Logger2.getBooleanFor(this, "check_password_protection", false) ? ProfilePreferences.getInstance().getStringSet2("protected_dirs", new HashSet<String>())
                        : new HashSet<String>();
                Set<String> unlockedLocations = ProfilePreferences.getInstance().getStringSet2("unlocked_dirs", new HashSet<String>());

                int movieRowIndex = 0;
                ArrayObjectAdapter activeHeaderAdapter = null;

                for (final String movieDir : recordingPaths) {

                    String movieTitle;
                    // A non-empty path that containsPath does not find in the configured movie
                    // directory is titled from its own path; otherwise the row gets the generic
                    // movies title and the root movie directory is added to movieDirs.
                    if (movieDir.length() != 0 && !LocationList.containsPath(AppController.getInstanceWithContext(getActivity()).getMovieDir(false), movieDir)) {
                        movieDirs.add(LocationList.formatPath(movieDir, true));

                        final String formattedDir = LocationList.formatPath(movieDir, false);
                        String parentMovieDir = null;
                        // The parent is the formatted path up to and including its last slash, so
                        // x/y/z gives x/y/.
                        if (formattedDir != null && formattedDir.contains("/")) {
                            parentMovieDir = formattedDir.substring(0, formattedDir.lastIndexOf("/") + 1);
                        }

                        // A directory whose parent is already listed counts as a subdirectory. Its
                        // title is built from one step per segment of its relative path, then a
                        // space and the last path segment; for example, series/new has two
                        // segments and therefore two steps.
                        if (parentMovieDir != null && movieDirs.contains(parentMovieDir)) {
                            final String fullTitle = LocationList.formatPath(movieDir, false);
                            String relativeDir = LocationList.formatPath(fullTitle, true);

                            String movieDirWithoutRoot = LocationList.formatPath(AppController.getInstanceWithContext(getActivity()).getMovieDir(true), true);

                            if (relativeDir.startsWith(movieDirWithoutRoot)) {
                                relativeDir = relativeDir.replace(movieDirWithoutRoot, "");
                            } else if (relativeDir.startsWith(parentMovieDir)) {
                                relativeDir = relativeDir.replace(parentMovieDir, "");
                            }

                            // Indent sub directories by their depth
                            String genInset = "";
                            String[] parts = relativeDir.split("/");
                            for (int k = 0; k < parts.length; k++) {
                                genInset = android.support.v4.media.g_2.k(genInset, "•");
                            }

                            movieTitle = android.support.v4.media.g_2.r(genInset, " ").append(fullTitle.substring(fullTitle.lastIndexOf("/") + 1)).toString();

                        } else {
                            movieTitle = LocationList.formatPath(movieDir, false);
                        }
                    } else {
                        movieTitle = getString(R.string.movies);

                        movieDirs.add(LocationList.formatPath(AppController.getInstanceWithContext(getActivity()).getMovieDir(true), true));
                    }

                    // Known movie roots are stripped from the title. If nothing is left, as for
                    // /hdd/movie/ itself, the unstripped title is used instead.
                    String displayTitle = movieTitle.replace("/media/hdd/movie/", "").replace("/hdd/movie/", "").trim();
                    if (displayTitle.length() == 0) {
                        displayTitle = movieTitle;
                    }

                    final String lookUp;
                    // The key for the protected and unlocked sets is movieDir when it ends with a
                    // slash, and otherwise movieTitle followed by a slash.
                    if (!movieDir.endsWith("/")) {
                        lookUp = movieTitle.concat("/");
                    } else {
                        lookUp = movieDir;
                    }

                    final boolean locked = protectedLocations.contains(lookUp);
                    final boolean unlocked = unlockedLocations.contains(lookUp);

                    // Titles containing the bullet character belong to subdirectories and are
                    // shown only when show_subdirs is on.
                    if (subdirs || !movieTitle.contains("•")) {

                        final int indexMov = movieSplitIndex;
                        HeaderItem header;
                        ObjectAdapter adapter;

                        // With movieSplitIndex 3, the locations at movieRowIndex 0, 1 and 2 get
                        // their own rows. The next one opens the collecting row as its first card,
                        // and every later one is appended to that row.
                        if (indexMov > 0 && movieRowIndex == indexMov) {

                            // First row collecting the remaining locations
                            movieRowIndex++;

                            header = new HeaderItem(indexCounter, getString(R.string.drawer_support_settings));
                            header.setContentDescription("Movie");

                            final CardPresenter cardPresenter = new CardPresenter(getActivity());
                            activeHeaderAdapter = new ArrayObjectAdapter(cardPresenter);
                            adapter = activeHeaderAdapter;

                            locationRowCount = movieSplitIndex;

                            int resId;
                            String prefix;
                            // A location that is protected and not yet unlocked gets the shield
                            // icon and the UNLOCK_ prefix in its key, so a click leads to the PIN
                            // path.
                            if (locked && !unlocked) {
                                resId = R.drawable.ic_verified_user_large;
                                prefix = "UNLOCK_";
                            } else {
                                resId = R.drawable.movie_large2;
                                prefix = "";
                            }

                            activeHeaderAdapter.add(new MenuItem2(displayTitle,
                                    Logger2.getDrawableFor(this, resId), android.support.v4.media.g_2.D(prefix, "LOCATION_", movieTitle),
                                    movieDir));
                        } else if (indexMov != 0 && movieRowIndex >= indexMov) {
                            // continue adding locations to the collecting row

                            int resId;
                            String prefix;
                            if (locked && !unlocked) {
                                resId = R.drawable.ic_verified_user_large;
                                prefix = "UNLOCK_";
                            } else {
                                resId = R.drawable.movie_large2;
                                prefix = "";
                            }

                            activeHeaderAdapter.add(new MenuItem2(displayTitle,
                                    Logger2.getDrawableFor(this, resId), android.support.v4.media.g_2.D(prefix, "LOCATION_", movieTitle),
                                    movieDir));

                            // Header and adapter stay null, so no new ListRow is added and
                            // indexCounter does not advance for locations appended to the
                            // collecting row.
                            header = null;
                            adapter = null;
                        } else {
                            // Single movie row
                            if (displayTitle.equals(".Trash")) {
                                displayTitle = getString(R.string.trash);
                            }

                            header = new HeaderItem(indexCounter, displayTitle);
                            header.setContentDescription("Movie");

                            locationPaths.add(movieDir);

                            // A locked location's row holds a single unlock card keyed
                            // UNLOCK_LOCATION_ plus the directory. An open location gets a
                            // MovieCursorAdapter, which is tracked in rowListeners so it can be
                            // deregistered later.
                            if (locked && !unlocked) {

                                final CardPresenter cardPresenter = new CardPresenter(getActivity());
                                final ArrayObjectAdapter lockedAdapter = new ArrayObjectAdapter(cardPresenter);

                                lockedAdapter.add(new MenuItem2(getString(R.string.menu_unlock),
                                        Logger2.getDrawableFor(this, R.drawable.ic_verified_user_large), "UNLOCK_LOCATION_".concat(movieDir),
                                        movieDir));
                                adapter = lockedAdapter;
                            } else {
                                adapter = new MovieCursorAdapter(cardPresenter2, movieDir, getActivity(), true, false);
                                rowListeners.add((MovieCursorAdapter) adapter);
                            }

                            movieRowIndex++;
                            locationRowCount++;
                            indexCounter++;
                        }

                        if (header != null && adapter != null) {
                            rowsAdapter.add(new ListRow(header, adapter));
                        }
                    }
                }
            }
        }

        // Downloads, HbbTV and timer rows are hidden only while both protection flags are on and
        // the PIN has not been entered.
        if (!Logger2.getBooleanFor(this, "check_password_protection", false) || !Logger2.getBooleanFor(this, "check_password_protect_settings", false)
                || Logger2.getBooleanFor(this, "pin_success", false)) {

            // Downloads
            final ArrayList<Integer> downloadTypes = new ArrayList<Integer>();
            downloadTypes.add(0);
            downloadTypes.add(1);
            downloadTypes.add(-1);

            hasDownloadsRow = false;
            // The downloads row appears when show_downloads is on and downloads of type 0, 1 or -1
            // exist; its cards use CardPresenter2 with 320 passed as the second argument.
            if (ProfilePreferences.getInstanceFor(getActivity()).getBoolean2("show_downloads", true)
                    && AppController.getInstanceWithContext(getActivity()).database.loadDownloads(downloadTypes).size() > 0) {
                hasDownloadsRow = true;

                final HeaderItem header1 = new HeaderItem(indexCounter, getString(R.string.downloads));
                header1.setContentDescription("Download");
                final CardPresenter2 cardPresenter3 = new CardPresenter2(getActivity(), 320);
                final DownloadRowAdapter rowAdapter3 = new DownloadRowAdapter(cardPresenter3, getActivity());
                rowListeners.add(rowAdapter3);
                rowsAdapter.add(new ListRow(header1, rowAdapter3));
                indexCounter++;

            }

            // HbbTV

            boolean firstLaunch = ProfilePreferences.getInstanceFor(getActivity()).getString2("language_id", "de").equals("de");
            boolean hbbtvRow = ProfilePreferences.getInstanceFor(getActivity()).getBoolean2("hbbtv_row", firstLaunch);

            if (hbbtvRow && Logger2.getBooleanFor(this, "hbbtv", true)) {
                final HeaderItem header3 = new HeaderItem(indexCounter, "HbbTV");
                header3.setContentDescription("HbbTV");
                final CardPresenter2 cardPresenter4 = new CardPresenter2(getActivity(), 320);
                final HbbtvRowAdapter rowAdapter4 = new HbbtvRowAdapter(cardPresenter4, getActivity());
                rowListeners.add(rowAdapter4);
                rowsAdapter.add(new ListRow(header3, rowAdapter4));
                indexCounter++;
            }

            // Timer

            if (Logger2.getBooleanFor(this, "use_recording", true) && Logger2.getBooleanFor(this, "recording_dir_set", false)) {
                if (Logger2.getBooleanFor(this, "timer_list", true)) {
                    final HeaderItem header2 = new HeaderItem(indexCounter, getString(R.string.timer));
                    header2.setContentDescription("Timer");
                    final CardPresenter cardPresenter = new CardPresenter(getActivity());
                    final ArrayObjectAdapter rowAdapter2 = new ArrayObjectAdapter(cardPresenter);
                    rowAdapter2.add(new MenuItem2(getString(R.string.timer_new1), getString(R.string.timer_new2), Logger2.getDrawableFor(this, R.drawable.alarm_new), "TIMERLIST_CREATE"));
                    rowAdapter2.add(new MenuItem2(getString(R.string.timer_active1), getString(R.string.timer_active2), Logger2.getDrawableFor(this, R.drawable.timer_active_large), "TIMERLIST_ACTIVE"));
                    rowAdapter2.add(new MenuItem2(getString(R.string.timer_finished1), getString(R.string.timer_finished2), Logger2.getDrawableFor(this, R.drawable.timer_finished_large), "TIMERLIST_FINISHED"));
                    rowAdapter2.add(new MenuItem2(getString(R.string.timer_failed1), getString(R.string.timer_failed2), Logger2.getDrawableFor(this, R.drawable.timer_disabled_large), "TIMERLIST_DISABLED"));
                    rowsAdapter.add(new ListRow(header2, rowAdapter2));
                    indexCounter++;
                }
            }
        }

        // Profiles: a card per stored profile (MainItemClickListener switches to it), then new, edit and delete.
        final HeaderItem profileHeader = new HeaderItem(indexCounter, getString(R.string.profiles));
        profileHeader.setContentDescription("Profile");
        final ArrayObjectAdapter profileAdapter = new ArrayObjectAdapter(new CardPresenter(getActivity()));
        final ProfilePreferences profiles = ProfilePreferences.getInstanceFor(getActivity());
        // The card whose name matches the active profile gets the active-profile subtitle; all
        // other profile cards have an empty subtitle.
        for (String profile : profiles.getProfileNames()) {
            profileAdapter.add(new MenuItem2(profile, profile.equals(profiles.getActiveProfileName()) ? getString(R.string.profile_active) : "", Logger2.getDrawableFor(this, R.drawable.profiles_large), "PROFILE"));
        }
        profileAdapter.add(new MenuItem2(getString(R.string.new_profile), "", Logger2.getDrawableFor(this, R.drawable.profiles_large), "NEWPROFILE"));
        profileAdapter.add(new MenuItem2(getString(R.string.edit_profile_title), "", Logger2.getDrawableFor(this, R.drawable.profiles_large), "EDITPROFILE"));
        profileAdapter.add(new MenuItem2(getString(R.string.delete_profile_card), "", Logger2.getDrawableFor(this, R.drawable.profiles_large), "DELETEPROFILE"));
        rowsAdapter.add(new ListRow(profileHeader, profileAdapter));
        indexCounter++;

        // Android TV Settings
        AppController.log("loadRows() setting rows", false, false, false);
        // Settings must come last, because PIN_SUCCESS mode 1 removes the final row and rebuilds
        // it as the settings row.
        addSettingsRow(indexCounter);

        // The overridden setAdapter resets an out-of-range selection to 0 before installing the
        // new rows.
        setAdapter(rowsAdapter);

        // The header presenter selector is set after the adapter, so the headers of the rows just
        // added are rendered through PlaybackPresenterSelector.
        PlaybackPresenterSelector mPresenterSelector = new PlaybackPresenterSelector(this);
        setHeaderPresenterSelector(mPresenterSelector);

        AppController.log("loadRows() finished", false, false, false);
    }

    public final void refreshView2() {
        AppController.log("refreshView()", false, false, false);

        final List<Bouquet> bouquets = AppController.getInstanceWithContext(getActivity()).getBouquets();

        if (Logger2.getBooleanFor(this, "refresh_epg", true)) {
            for (final Bouquet bouquet : bouquets) {
                if (unlockedBouquets.contains(bouquet)) {
                }
            }
        }

        if (ProfilePreferences.getInstanceFor(getActivity()).getBoolean2("refresh_movies", false)) {
        }

        if (ProfilePreferences.getInstanceFor(getActivity()).getBoolean2("refresh_timer", true)) {
        }

    }
}
