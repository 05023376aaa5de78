/*
 * Implemented by whatever the now/next screen notifies before reloading.
 */
package app.epg;

/** Told by the now/next screen before its list reloads; null clears what it shows. */
public interface BasePreferenceFragment {
    void update(Object value);
}
