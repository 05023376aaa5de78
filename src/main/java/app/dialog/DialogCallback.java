/*
 * Callback contract through which message dialogs report button presses and dismissal.
 */
package app.dialog;

import android.app.Dialog;

public interface DialogCallback {

    void onPositive(final Dialog dialog);

    void onDismissed();

    void onNeutral();

    void onNegative(final Dialog dialog);
}
