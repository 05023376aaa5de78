/*
 * Adds a profile layer over the default SharedPreferences. A fixed set of keys is stored once per
 * profile by appending _<id>, while profile 0 and every other key use the bare name. Profiles live
 * in two comma-separated strings matched by position, profile_keys for ids and profile_list for
 * names, and the active id is kept both in the instance and under active_profile. getInstanceFor
 * creates the single static instance from a Context, getInstance only returns it, and each write
 * commits synchronously.
 */
package app.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;

import app.epg2.AppController;
import de.zenrotec.dvbc.tv.player.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class ProfilePreferences {
    /**
     * Returns the static instance without creating it. Before getInstanceFor has run, it logs an
     * error and returns null, so callers must initialize first.
     */
    public static ProfilePreferences getInstance() {
        if (instance == null) {
            AppController.log("ERROR: Accessing null instance of Preferences. Init first", false, false, false);
        }
        return instance;
    }

    public static ProfilePreferences getInstanceFor(Context context) {

        // A new instance is built whenever either static is missing. When a Context is given, both
        // the default preferences and the separate nobackup file are opened.
        if (instance == null || prefs == null) {
            instance = new ProfilePreferences();

            if (context != null) {
                instance.context = context;
                prefs = PreferenceManager.getDefaultSharedPreferences(context);
                noBackupPrefs = instance.context.getSharedPreferences("nobackup", 0);
            }

            if (prefs == null) {
                AppController.log("ERROR: sharedPrefs ist null", false, false, false);
                if (context != null) {
                    prefs = PreferenceManager.getDefaultSharedPreferences(context);

                } else if (instance.context != null) {
                    prefs = PreferenceManager.getDefaultSharedPreferences(instance.context);
                }
            } else {
                // With preferences available, the stored active_profile (default 0) is applied,
                // and setActiveProfile also writes it back.
                AppController.log("setActiveProfileByID" + prefs.getInt("active_profile", 0), false, false, false);
                instance.setActiveProfile(prefs.getInt("active_profile", 0));
            }
        }

        // An existing context is kept, and a missing one is filled from the argument.
        if (instance.context == null) {
            instance.context = context;
        }

        return instance;
    }

    /**
     * Writes go through the static instance's editor, and because prefs is static this is the same
     * file whichever instance calls.
     */
    public void setActiveProfile(int id) {
        activeProfile = id;
        Editor edit = getInstance().edit2();
        edit.putInt("active_profile", activeProfile);
        edit.commit();

        AppController.log("Profile active ID: " + id, false, false, false);
    }

    /**
     * Finds the name's position in profile_list and activates the id at the same position in
     * profile_keys, with the first match winning. Example: names Home,Office and keys 0,3 make
     * Office position 1, so profile 3 becomes active. When no name matches, the position equals
     * the name count, and the update runs only if there are more keys than names.
     */
    public void setActiveProfileByName(String profile) {
        int id = 0;
        for (String name : getProfileNames()) {
            if (profile.equals(name)) {
                AppController.log("Profile active: " + profile, false, false, false);
                break;
            }
            id++;
        }
        if (getProfileKeys().size() > id) {
            activeProfile = Integer.parseInt(getProfileKeys().get(id));

            Editor edit = getInstance().edit2();
            edit.putInt("active_profile", activeProfile);
            edit.commit();
        }

    }

    /**
     * Reads through profileKey, so a profile-specific key resolves to the active profile's copy.
     */
    public boolean getBoolean2(String string, boolean value) {
        string = profileKey(string);

        return getPrefs().getBoolean(string, value);
    }

    /**
     * Applies the profileKey suffix rule for an explicit id without touching the active profile,
     * and a missing key reads as false.
     */
    public boolean getBooleanForProfile(int id, String string) {

        if (id != 0 && profileSpecificKeys.contains(string)) {
            string += "_" + id;
        }

        return getPrefs().getBoolean(string, false);
    }

    /**
     * The stored value is first read as a string and parsed. On a parse or type error it is read
     * as an int, and if that fails too, i is returned. Example: a stored "42" or int 42 gives 42,
     * while "abc" gives i.
     */
    public Integer getIntegerValue(int i, String string) {
        string = profileKey(string);
        try {
            return Integer.valueOf(getPrefs().getString(string, i+ ""));
        } catch (Exception e) {
            try {
                return getPrefs().getInt(string, i);
            } catch (Exception e1) {
                return i;
            }
        }

    }

    /**
     * Same lookup and fallbacks as getIntegerValue, but returns a primitive int.
     */
    public int getIntValue(int i, String string) {
        string = profileKey(string);
        try {
            return Integer.parseInt(getPrefs().getString(string, i + ""));
        } catch (Exception e) {
            try {
                return getPrefs().getInt(string, i);
            } catch (Exception e1) {
                return i;
            }
        }
    }

    /**
     * Example: with profile 3 active, edittext_host_internal becomes edittext_host_internal_3. A
     * key outside the list, or any key while profile 0 is active, is returned unchanged.
     */
    public String profileKey(String string) {
        // profile-specific keys are stored with the active profile id as suffix
        if (activeProfile != 0 && profileSpecificKeys.contains(string)) {
            string += "_" + activeProfile;
        }
        return string;
    }

    public long getLong2(String string, long value) {
        string = profileKey(string);

        return getPrefs().getLong(string, value);
    }

    /**
     * Returns the id at position i in profile_keys, or 0 when the index is out of range or the
     * entry is not a number.
     */
    public int getProfileIdAt(int i) {
        int id  = 0;
        try {
            id = Integer.parseInt(getProfileKeys().get(i));
        } catch (Exception e) {
        }
        return id;

    }

    /**
     * profile_keys defaults to "0", so a fresh install has one profile with id 0. The empty-array
     * branch covers strings that split to nothing, such as ",".
     */
    public ArrayList<String> getProfileKeys() {
        ArrayList<String> res = new ArrayList<String>();

        String[] ids = getPrefs().getString("profile_keys", "0").split(",");

        Collections.addAll(res, ids.length == 0 ? new String[] {"0"} : ids);

        return res;
    }

    /**
     * Maps an id to its name through the shared position in the two lists.
     */
    public String getProfileNameById(int id) {
        int pos = getProfileKeys().indexOf(id + "");

        return getProfileNames().get(pos);
    }


    /**
     * Names default to the profile_default string resource, so context must be set. The method
     * returns null when preferences are unavailable.
     */
    public ArrayList<String> getProfileNames() {
        ArrayList<String> res = null;

        if (getPrefs() == null) {
            AppController.log("SharedPrefs is null", false, false, false);
        } else {

            res = new ArrayList<String>();

            String[] ids = getPrefs().getString("profile_list", context.getString(R.string.profile_default)).split(",");

            Collections.addAll(res, ids.length == 0 ? new String[] {context.getString(R.string.profile_default)} : ids);
        }
        return res;
    }

    public Editor edit2() {
        return getPrefs().edit();
    }

    /**
     * Opens the default preferences from context only if the static is unset.
     */
    public SharedPreferences getPrefs() {
        if (prefs == null) {
            prefs = PreferenceManager.getDefaultSharedPreferences(context);
        }
        return prefs;
    }

    /**
     * If the key holds an int, it is returned as text. Integer.MAX_VALUE serves as the absent
     * marker, so a stored MAX_VALUE also yields the default.
     */
    public String getString2(String string, String value) {
        string = profileKey(string);

        String result = null;
        try {
            result = getPrefs().getString(string, value);
        } catch (ClassCastException cce) {
            int intVal = getPrefs().getInt(string, Integer.MAX_VALUE);
            result = intVal == Integer.MAX_VALUE ? value : String.valueOf(intVal);
        }
        return result;
    }

    /**
     * Reads a string for an explicit profile id with an empty default, using the same int fallback
     * as getString2.
     */
    public String getStringForProfile(int id, String string) {

        if (id != 0 && profileSpecificKeys.contains(string)) {
            string += "_" + id;
        }

        String result = null;
        try {
            result = getPrefs().getString(string, "");
        } catch (ClassCastException cce) {
            int intVal = getPrefs().getInt(string, Integer.MAX_VALUE);
            result = intVal == Integer.MAX_VALUE ? "" : String.valueOf(intVal);
        }
        return result;
    }

    public Set<String> getStringSet2(String string, HashSet<String> value) {
        string = profileKey(string);

        return getPrefs().getStringSet(string, value);
    }

    /**
     * True once anything is stored under sendCrashLog, whatever its value, and this key is never
     * suffixed.
     */
    public boolean hasSendCrashLog() {
        return getPrefs().contains("sendCrashLog");
    }

    /**
     * changed is an in-memory flag that this class never persists.
     */
    public boolean isChanged() {
        return changed;
    }

    public void putBoolean(String string, boolean value) {
        string = profileKey(string);

        Editor edit = getInstance().edit2();
        edit.putBoolean(string, value);
        edit.commit();
    }

    public void putInt(int i, String string) {
        string = profileKey(string);

        Editor edit = getInstance().edit2();
        edit.putInt(string, i);
        edit.commit();
    }

    public void putLong(String string, long value) {
        string = profileKey(string);

        Editor edit = getInstance().edit2();
        edit.putLong(string, value);
        edit.commit();
    }

    public void putString(String string, String value) {
        string = profileKey(string);

        Editor edit = getInstance().edit2();
        edit.putString(string, value);
        edit.commit();
    }

    public void putStringSet(String string, Set<String> value) {
        string = profileKey(string);

        Editor edit = getInstance().edit2();
        edit.putStringSet(string, value);
        edit.commit();
    }

    public void setChanged(boolean flag) {
        changed = flag;
    }

    public int getActiveProfile() {
        return activeProfile;
    }

    /**
     * Returns the active id only when that profile's own profile_type (itself a profile-specific
     * key) is "Other", and 0 otherwise.
     */
    public int getActiveProfileIfOther() {
        if (getString2("profile_type", "").equals("Other")) {
            return activeProfile;
        }
        return 0;
    }

    public void remove(String item) {
        item = profileKey(item);

        Editor edit = getInstance().edit2();
        edit.remove(item);
        edit.commit();
    }

    /**
     * Removes item_<id> for every listed id, committing once per id, whether or not item is a
     * profile-specific key.
     */
    public void removeForAllProfiles(String item) {

        for (String id : getProfileKeys()) {
            String key = item + "_" + id;

            Editor edit = getInstance().edit2();
            edit.remove(key);
            edit.commit();
        }
    }

    /**
     * An active id missing from profile_keys falls back to the first profile's name.
     */
    public String getActiveProfileName() {

        String id = activeProfile + "";
        int pos = getProfileKeys().indexOf(id);

        if (pos < 0) {
            pos = 0;
        }

        return getProfileNames().get(pos);
    }

    /**
     * Removes the id's position from both lists and writes them back comma-joined, which keeps
     * names and keys aligned. Example: keys 0,3,5 with names A,B,C and id 3 give 0,5 and A,C.
     * PROFILE_LIST_CHANGED is posted even when the id is not found.
     */
    public void deleteProfile(int profileId) {
        int i = 0;
        boolean found = false;
        for (String id : getProfileKeys()) {
            if (("" + profileId).equals(id)) {
                found = true;
                break;
            }
            i++;
        }

        if (found) {
            List<String> names = getProfileNames();
            List<String> keys = getProfileKeys();
            keys.remove(i);
            names.remove(i);

            StringBuilder namesSB = new StringBuilder();
            StringBuilder keysSB = new StringBuilder();

            for (String n : names) {
                if (namesSB.length() == 0) {
                    namesSB = new StringBuilder(n);
                } else {
                    namesSB.append(",");

                    namesSB.append(n);
                }
            }


            for (String k : keys) {
                if (keysSB.length() == 0) {
                    keysSB = new StringBuilder(k);
                } else {
                    keysSB.append(",");

                    keysSB.append(k);
                }
            }

            Editor edit = getInstance().edit2();
            edit.putString("profile_list", namesSB.toString());
            edit.putString("profile_keys", keysSB.toString());
            edit.commit();
        }

        AppController.log("Profile delete: " + profileId, false, false, false);
        AppController.getInstanceWithContext(context).runDeferred(null,
                "PROFILE_LIST_CHANGED");
    }

    /**
     * Makes the first id in profile_keys the active profile and persists it.
     */
    public void activateFirstProfile() {
        activeProfile = Integer.parseInt(getProfileKeys().get(0));

        Editor edit = getInstance().edit2();
        edit.putInt("active_profile", activeProfile);
        edit.commit();

        AppController.log("Profile active: " + 0, false, false, false);
    }

    public Context context;
    /**
     * Static, so every instance shares the same preferences handle.
     */
    public static SharedPreferences prefs;

    public static ProfilePreferences instance;
    /**
     * A separate preferences file named nobackup, opened together with the default one.
     */
    public static SharedPreferences noBackupPrefs;
    public boolean changed;

    public ProfilePreferences() {

        changed = false;

    }

    /**
     * Keys stored per profile, while any key not listed is shared by all profiles. The list is
     * filled by the initializer block below, which runs before the constructor body.
     */
    public final ArrayList<String> profileSpecificKeys = new ArrayList<String>();

    {
        // Keys are added in groups of four, and only membership matters because lookups use
        // contains.
        String[] profileSpecificKeys =
                {"edittext_host_internal", "check_https_internal", "edittext_port_internal", "check_useauthentication_internal"};

        Collections.addAll(this.profileSpecificKeys, profileSpecificKeys);

        profileSpecificKeys = new String[]
                {"edittext_user_internal", "edittext_password_internal", "edittext_host_ftp", "edittext_portftp"};
        Collections.addAll(this.profileSpecificKeys, profileSpecificKeys);

        profileSpecificKeys = new String[]
                {"edittext_user_ftp", "edittext_password_ftp", "edittext_host_streaming", "edittext_port_streaming_service"};
        Collections.addAll(this.profileSpecificKeys, profileSpecificKeys);

        profileSpecificKeys = new String[]
                {"edittext_port_streaming_movie", "profile_name", "streaming_disabled", "ftp_disabled"};
        Collections.addAll(this.profileSpecificKeys, profileSpecificKeys);

        profileSpecificKeys = new String[]
                {"profile_type", "transcoding_enabled", "transcoding_params_enabled", "port_transcoding"};
        Collections.addAll(this.profileSpecificKeys, profileSpecificKeys);

        profileSpecificKeys = new String[]
                {"transcoding_behaviour", "transcoding_framerate", "transcoding_bitrate", "transcoding_resolution"};
        Collections.addAll(this.profileSpecificKeys, profileSpecificKeys);

        profileSpecificKeys = new String[]
                {"transcoding_codec", "webif", "autoswitch", "check_https_stream"};
        Collections.addAll(this.profileSpecificKeys, profileSpecificKeys);

        profileSpecificKeys = new String[]
                {"check_https_transcoding", "transcoding_type", "MAC", "MAC_MANUAL"};
        Collections.addAll(this.profileSpecificKeys, profileSpecificKeys);

        profileSpecificKeys = new String[]
                {"IP", "tuner_count", "check_useauthentication_stream", "edittext_user_stream"};
        Collections.addAll(this.profileSpecificKeys, profileSpecificKeys);

        profileSpecificKeys = new String[]
                {"edittext_password_stream", "check_useauthentication_transcode", "edittext_user_transcode", "edittext_password_transcode"};
        Collections.addAll(this.profileSpecificKeys, profileSpecificKeys);

        profileSpecificKeys = new String[]
                {"session_token", "excluded_bouquets", "devicemodel", "tvhprofile"};
        Collections.addAll(this.profileSpecificKeys, profileSpecificKeys);

        profileSpecificKeys = new String[]
                {"edittext_movie_dir", "edittext_trash_dir", "active_bq", "timezone"};
        Collections.addAll(this.profileSpecificKeys, profileSpecificKeys);

        profileSpecificKeys = new String[]
                {"check_always_zap_profile"};
        Collections.addAll(this.profileSpecificKeys, profileSpecificKeys);

    }

    /**
     * Starts at 0, the profile that uses bare keys, and is replaced from active_profile when
     * getInstanceFor opens preferences.
     */
    public int activeProfile = 0;

}
