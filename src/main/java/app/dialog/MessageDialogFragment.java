/*
 * Builds and shows an alert dialog from public fields that static helpers fill in before handing a
 * new fragment to the activity's fragment manager. Every helper resolves any resource ids to text
 * and goes through show into showDialog, which copies the values onto the fragment and shows it
 * under the "fragment_dialog" tag. When the framework asks for the dialog, onCreateDialog adds
 * only the buttons whose text is non-null and gives each a ButtonClickListener with its own index.
 * Dismissal of any kind is forwarded to the callback when one was set.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import de.zenrotec.dvbc.tv.player.R;

import app.ui.DialogFocusListener;

public final class MessageDialogFragment extends DialogFragment {

    public DialogCallback callback;
    public Activity activity;
    public String title;
    public String message;
    public String negativeText;
    public String positiveText;
    public String neutralText;
    public boolean wizardTheme;

    public static void showWithResIds(final Activity activity, final Integer titleId, final Integer messageId, final Integer positiveId, DialogCallback callback) {
        // All three ids are unboxed and resolved at once, so none may be null; the dialog gets
        // only a positive button and the player theme.
        show(activity, activity.getString(titleId), activity.getString(messageId), activity.getString(positiveId), null, null, false, callback);
    }

    public static void showWithOptionalButtons(final Activity activity, final Integer titleId, final Integer messageId, final Integer positiveId, final Integer neutralId, final Integer negativeId, DialogCallback callback) {
        // A null neutral or negative id yields null text, which makes onCreateDialog leave that
        // button out.
        show(activity, activity.getString(titleId), activity.getString(messageId), activity.getString(positiveId), (neutralId != null ? activity.getString(neutralId) : null), (negativeId != null ? activity.getString(negativeId) : null), false, callback);
    }

    public static void showWithStrings(final Activity activity, final String title, final String message, final String positiveText, final String neutralText, final String negativeText, DialogCallback callback) {
        show(activity, title, message, positiveText, neutralText, negativeText, false, callback);
    }

    public static void showWithResIdsOptionalCancel(final Activity activity, final Integer titleId, final Integer messageId, final Integer positiveId, boolean wizardTheme) {
        // With a null callback, onDismiss has nothing to notify; the theme follows the flag.
        show(activity, activity.getString(titleId), activity.getString(messageId), activity.getString(positiveId), null, null, wizardTheme, null);
    }

    public static void show(final Activity activity, final String title, final String message, final String positiveText, final String neutralText, final String negativeText, final boolean wizardTheme, final DialogCallback dialogCallback) {
        // Always cancelable; only a direct call to showDialog can block back-key or outside
        // dismissal.
        showDialog(activity, title, message, positiveText, neutralText, negativeText, wizardTheme, true, dialogCallback);
    }

    public static void showDialog(final Activity activity, final String title, final String message, final String positiveText, final String neutralText, final String negativeText, final boolean wizardTheme, final boolean cancelable, final DialogCallback dialogCallback) {
        // Get dialog object
        MessageDialogFragment dialog = new MessageDialogFragment();
        dialog.activity = activity;
        dialog.callback = dialogCallback;
        dialog.title = title;
        dialog.message = message;
        dialog.positiveText = positiveText;
        dialog.neutralText = neutralText;
        dialog.negativeText = negativeText;
        dialog.wizardTheme = wizardTheme;

        // Process blocking case
        if (!cancelable) {
            // Only the fragment's flag is cleared; DialogFragment applies its own flag to the
            // created dialog, overriding the builder's setCancelable(true).
            dialog.setCancelable(false);
        }

        // Show the dialog
        try {
            FragmentManager fm = activity.getFragmentManager();
            // show commits a fragment transaction, which can throw, for example after the activity
            // saved its state; the exception is swallowed, so the dialog is then simply not shown.
            dialog.show(fm, "fragment_dialog");
        } catch (Exception ex) {
            // Ignored
        }
    }

    public static void showCancelableWithResIds(final FragmentActivity activity, final Integer titleId, final Integer messageId, final Integer positiveId) {
        // The true argument selects the wizard theme; cancelability comes from show, which always
        // passes true.
        show(activity, activity.getString(titleId), activity.getString(messageId), activity.getString(positiveId), null, null, true, null);
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        // The activity set by showDialog is preferred, and getActivity() is used only when that
        // field is null.
        final AlertDialog.Builder builder = new AlertDialog.Builder((activity == null && getActivity() != null ? getActivity() : activity), (wizardTheme ? R.style.Theme_ZenroTec_Leanback_AlertDialog_Wizard : R.style.Theme_ZenroTec_Leanback_AlertDialog_Player)).setTitle(this.title).setMessage(this.message).setCancelable(true);
        if (this.positiveText != null) {
            // Indices are 0 for positive, 1 for negative and 2 for neutral, independent of the
            // order the buttons are added.
            builder.setPositiveButton(this.positiveText, new ButtonClickListener(this, 0));
        }
        if (this.negativeText != null) {
            builder.setNegativeButton(this.negativeText, new ButtonClickListener(this, 1));
        }
        if (this.neutralText != null) {
            builder.setNeutralButton(this.neutralText, new ButtonClickListener(this, 2));
        }
        AlertDialog dialog = builder.create();
        dialog.setOnShowListener(new DialogFocusListener(this, dialog, 2));
        return dialog;
    }

    @Override
    public void onStart() {
        try {
            // DialogFragment.onStart shows the dialog window; any failure there is swallowed
            // rather than crashing the host.
            super.onStart();
        } catch (Exception ex) {
            // Ignored
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Runs on every dismissal, whether from a button, the back key or an outside touch.
        super.onDismiss(dialog);
        if (callback != null) {
            callback.onDismissed();
        }
    }
}
