/*
 * Static holder, empty until the first connection check writes a profile name.
 */
package app.ui;

/** Name of the profile the last connection check found (the offline title when none answered). */
public final class ActiveProfileHolder {
	public static String activeProfile = "";
}
