/*
 * A single no-argument callback, so the confirmed time is not passed with it.
 */
package app.imports;

/** Told when the positive button of a time picker confirmed the picked time. */
public interface TimeSetListener {
	void onTimeConfirmed();
}
