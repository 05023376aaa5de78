/*
 * Builds the recording and timeshift settings screen. onCreatePreferences loads the preference XML
 * and attaches listeners. When storage permission is held, it fills the two location lists through
 * refreshDirPreference, which gathers candidate folders with getTimeshiftDirs and turns them into
 * labels and values with formatDirEntries. resetDefaults writes fixed recording values and starts
 * SettingsRecordActivity again so the screen shows them.
 */
package app.prefs;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;

import app.epg2.AppController;
import app.model2.StorageEntry;
import app.ui.ProfilePreferences;

import de.zenrotec.dreamepg.CustomListPreference;
import de.zenrotec.dreamepg.TVVideoActivity;
import de.zenrotec.dreamepg.settings.SettingsRecordActivity;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;

public final class RecordingSettingsFragment extends BasePreferenceFragment {
    /**
     * Turns storage entries into one array in input order: with z true it holds the paths, used as
     * stored values, and with z false it holds display labels. Calling it twice on the same list
     * gives two arrays that match index by index.
     */
    public static CharSequence[] formatDirEntries(ArrayList arrayList, boolean z) {
        String str;
        ArrayList arrayList2 = new ArrayList();
        Iterator it = arrayList.iterator();
        while (it.hasNext()) {
            StorageEntry storageEntry = (StorageEntry) it.next();
            if (z) {
                arrayList2.add(storageEntry.path);
            } else {
                // -1 marks free space as unknown. When StatFs fails, the error is logged and the
                // plain label is kept.
                long j = -1;
                try {
                    StatFs statFs = new StatFs(storageEntry.path);
                    j = statFs.getAvailableBlocksLong() * statFs.getBlockSizeLong();
                } catch (Exception e) {
                    AppController.logException("Exception", e);
                }
                String str2 = storageEntry.label;
                if (j != -1) {
                    StringBuilder builder = android.support.v4.media.g_2.r(str2, " (");
                    // Free space is converted to whole mebibytes and shown as i/1000 "GB". With
                    // the estimate, the minutes are the integer GB count times 5. For
                    // 10,737,418,240 free bytes, i = 10240, the size text is "10.2 GB" and the
                    // estimate is (10240/1000)*10/2 = 50, shown as "50.0 Min". Anything below 1000
                    // MiB gives an estimate of 0.
                    int i = (int) (((double) j) / 1024.0d / 1024.0d);
                    DecimalFormat decimalFormat = new DecimalFormat("0.0");
                    if (storageEntry.showEstimate) {
                        str = decimalFormat.format(i / 1000.0d) + " GB / ~" + decimalFormat.format(((i / 1000) * 10) / 2) + " Min";
                    } else {
                        str = decimalFormat.format(i / 1000.0d) + " GB";
                    }
                    str2 = androidx.activity.result.b.b(builder, str, ")");
                }
                arrayList2.add(str2);
            }
        }
        return (CharSequence[]) arrayList2.toArray(new CharSequence[arrayList2.size()]);
    }

    @Override
    public final void resetDefaults() {
        // Both locations go back to the "Downloads" entry. After the writes,
        // SettingsRecordActivity is started and this activity finished, so the rebuilt screen
        // reads the new values.
        ProfilePreferences.getInstanceFor(getActivity()).putBoolean("movie_direct", true);
        ProfilePreferences.getInstanceFor(getActivity()).putBoolean("save_movie_pos", true);
        ProfilePreferences.getInstanceFor(getActivity()).putBoolean("fat32_recording", true);
        ProfilePreferences.getInstanceFor(getActivity()).putBoolean("use_timeshift", true);
        ProfilePreferences.getInstanceFor(getActivity()).putBoolean("fat32_timeshift", true);
        ProfilePreferences.getInstanceFor(getActivity()).putString("download_location", "Downloads");
        ProfilePreferences.getInstanceFor(getActivity()).putString("timeshift_location", "Downloads");
        ProfilePreferences.getInstanceFor(getActivity()).putInt(2, "timer_before");
        ProfilePreferences.getInstanceFor(getActivity()).putInt(7, "timer_after");
        ProfilePreferences.getInstanceFor(getActivity()).putInt(30, "record_jump");
        ProfilePreferences.getInstanceFor(getActivity()).putInt(30, "record_jump_1_3");
        ProfilePreferences.getInstanceFor(getActivity()).putInt(60, "record_jump_4_6");
        ProfilePreferences.getInstanceFor(getActivity()).putInt(300, "record_jump_7_9");
        Intent intent = new Intent(getActivity(), SettingsRecordActivity.class);
        getActivity().startActivity(intent);
        getActivity().finish();
    }

    /**
     * Lists candidate storage folders. The public Downloads folder always comes first with the
     * label "Downloads", and z2 is passed to every StorageEntry. More folders are added only when
     * z is true: each non-null app-specific external files directory and, below API 29, every
     * directory directly under /storage/.
     */
    public final ArrayList getTimeshiftDirs(boolean z, boolean z2) {
        ArrayList arrayList = new ArrayList();
        arrayList.add(new StorageEntry("Downloads", Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath(), z2));
        if (z) {
            try {
                Activity activity = getActivity();
                if (activity == null) {
                    // getActivity() is null when the fragment has no activity, so
                    // TVVideoActivity.mainActivity is used instead. The same fallback is repeated
                    // below.
                    activity = TVVideoActivity.mainActivity;
                }
                File[] externalFilesDirs = activity.getExternalFilesDirs(null);
                ArrayList arrayList2 = new ArrayList();
                for (File file : externalFilesDirs) {
                    if (file != null) {
                        arrayList2.add(file);
                    }
                }
                if (Build.VERSION.SDK_INT < 29) {
                    for (File file2 : new File("/storage/").listFiles()) {
                        if (file2.isDirectory()) {
                            arrayList2.add(file2);
                        }
                    }
                }
                Iterator it = arrayList2.iterator();
                while (it.hasNext()) {
                    File file3 = (File) it.next();
                    AppController.log("Timeshift dir: " + file3.getPath(), false, false, false);
                    // Each folder is created if it is missing before it is listed.
                    file3.mkdirs();
                    String path = file3.getPath();
                    Activity activity2 = getActivity();
                    if (activity2 == null) {
                        activity2 = TVVideoActivity.mainActivity;
                    }
                    // A label is cut just before the package name, which also drops the separator.
                    // With package com.example, "/storage/X/Android/data/com.example/files"
                    // becomes "/storage/X/Android/data". A path without the package name keeps the
                    // full path as its label.
                    if (path.contains(activity2.getPackageName())) {
                        Activity activity3 = getActivity();
                        if (activity3 == null) {
                            activity3 = TVVideoActivity.mainActivity;
                        }
                        path = path.substring(0, path.indexOf(activity3.getPackageName()) - 1);
                    }
                    arrayList.add(new StorageEntry(path, file3.getAbsolutePath(), z2));
                    AppController.log("Dir: " + file3.getParent() + "/" + file3.getName() + "/" + file3 + " Free Space: " + file3.getFreeSpace(), false, false, false);
                }
            } catch (Exception e) {
                // Any exception stops collecting, but the entries gathered so far, which always
                // include Downloads, are still returned.
                AppController.logException("Exception in getTimeshiftDirs", e);
            }
        }
        return arrayList;
    }

    /**
     * Replaces the entries and entry values of the list preference keyed str with the current
     * folders, and z is passed on as the per-entry flag of getTimeshiftDirs. Folders beyond
     * Downloads appear only when checkStoragePermission passes. A failure, such as a missing
     * preference, is logged and not rethrown.
     */
    public final void refreshDirPreference(String str, boolean z) {
        try {
            CustomListPreference customListPreference = (CustomListPreference) findPreference(str);
            AppController instanceWithContext = AppController.getInstanceWithContext(getActivity() == null ? TVVideoActivity.mainActivity : getActivity());
            Activity activity = getActivity();
            ArrayList timeshiftDirs = getTimeshiftDirs(AppController.checkStoragePermission(activity == null ? TVVideoActivity.mainActivity : activity), z);
            customListPreference.setEntries(formatDirEntries(timeshiftDirs, false));
            customListPreference.setEntryValues(formatDirEntries(timeshiftDirs, true));
            SettingsBaseFragment.attachSummaryListener(findPreference(str));
        } catch (Exception e) {
            AppController.logException("Exception", e);
        }
    }

    @Override
    public final void onCreatePreferences(Bundle bundle, String str) {
        String string = getArguments().getString("root", null);
        int i = getArguments().getInt("preferenceResource");
        if (string == null) {
            addPreferencesFromResource(i);
        } else {
            setPreferencesFromResource(i, string);
        }
        super.onCreatePreferences(bundle, str);
        ((CustomListPreference) findPreference("timeshift_location")).setOnPreferenceChangeListener(new TimeshiftDirChangeListener(this));
        // Both location lists get a change listener and a click listener. The direct-download
        // button and both FAT32 switches get their own listeners.
        findPreference("download_location").setOnPreferenceChangeListener(new RecordingDirChangeListener(this));
        findPreference("download_location").setOnPreferenceClickListener(new DownloadLocationClickListener(this));
        findPreference("timeshift_location").setOnPreferenceClickListener(new TimeshiftLocationClickListener(this));
        findPreference("buttonDownloadDirect").setOnPreferenceClickListener(new RecordingDirClickListener(this));
        findPreference("fat32_recording").setOnPreferenceChangeListener(new Fat32RecordingListener(this));
        findPreference("fat32_timeshift").setOnPreferenceChangeListener(new Fat32TimeshiftListener(this));
        AppController instanceWithContext = AppController.getInstanceWithContext(getActivity() == null ? TVVideoActivity.mainActivity : getActivity());
        Activity activity = getActivity();
        // Without storage permission, the lists keep what the XML provides. With it, the timeshift
        // list is refreshed with true as the per-entry flag and the download list with false.
        if (AppController.hasStoragePermission(activity)) {
            refreshDirPreference("timeshift_location", true);
            refreshDirPreference("download_location", false);
        }
        SettingsBaseFragment.attachSummaryListener(findPreference("timer_before"));
        SettingsBaseFragment.attachSummaryListener(findPreference("timer_after"));
        SettingsBaseFragment.attachSummaryListener(findPreference("record_jump"));
        SettingsBaseFragment.attachSummaryListener(findPreference("record_jump_1_3"));
        SettingsBaseFragment.attachSummaryListener(findPreference("record_jump_4_6"));
        SettingsBaseFragment.attachSummaryListener(findPreference("record_jump_7_9"));
    }
}
