/*
 * Base for the app's dialog fragments: it lets a caller set the host activity explicitly and falls
 * back to the attached activity, so subclasses can build views and read resources through
 * getHostActivity and getSafeResources.
 */
package app.dialogs;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.res.Resources;

public abstract class BaseDialogFragment extends DialogFragment {
    public Activity activity;

    public final Activity getHostActivity() {
        // An explicitly set activity wins; otherwise the attached one is used, and null comes back
        // when neither exists.
        if (activity == null && getActivity() != null) {
            return getActivity();
        }
        return activity;
    }

    public final Resources getSafeResources() {
        try {
            if (getHostActivity() != null) {
                return getHostActivity().getResources();
            }
        } catch (Exception e) {
            // Ignore
        }

        // Reached when there is no host activity or reading its resources threw.
        return getResources();
    }

    public void setHostActivity(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onStart() {
        try {
            super.onStart();
        } catch (Exception e) {
            // Ignore
        }
    }
}
