/*
 * Dialog callback that acts only on the positive button: it sets the profile flag
 * "guidedstep_workaround" to true, then opens GuidedStepWizardActivity from the owner's fragment.
 * Negative, neutral and dismiss do nothing.
 */
package app.ui;

import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;

import app.dialog.DialogCallback;
import de.zenrotec.dreamepg.GuidedStepWizardActivity;

public final class GuidedStepListener implements DialogCallback {

    public final MainItemClickListener owner;

    public GuidedStepListener(final MainItemClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onNegative(final Dialog dialog) {
    }

    @Override
    public void onPositive(final Dialog dialog) {
        // getActivity() must return an activity here, so the owner's fragment has to be attached
        // when the positive button is pressed.
        ProfilePreferences.getInstanceFor(owner.fragment.getActivity()).putBoolean("guidedstep_workaround", true);
        final Fragment fragment = owner.fragment;
        fragment.startActivity(new Intent(fragment.getActivity(), GuidedStepWizardActivity.class));
    }

    @Override
    public void onDismissed() {
    }

    @Override
    public void onNeutral() {
    }
}
