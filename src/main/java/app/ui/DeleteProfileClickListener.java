/*
 * Handles a choice in a profile list dialog, acting on the action code given at construction: 0
 * opens the guided wizard to edit the chosen profile, and any other code asks for confirmation
 * before deleting it. The confirmation is a MessageDialogFragment whose yes answer is handled by
 * DeleteProfileCallback, which gets this listener so it can reach the fragment.
 */
package app.ui;

import android.content.DialogInterface;
import android.content.Intent;

import app.dialog.MessageDialogFragment;
import de.zenrotec.dreamepg.GuidedStepWizardActivity;
import de.zenrotec.dreamepg.MainFragmentTV;
import de.zenrotec.dvbc.tv.player.R;

import java.text.MessageFormat;

public final class DeleteProfileClickListener implements DialogInterface.OnClickListener {
    public final int action;
    public final MainFragmentTV fragment;

    public DeleteProfileClickListener(MainFragmentTV fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (action) {
            default:
                // Deletion maps the list position one step further than the edit case: which 0
                // reads the profile at index 1, and which 2 reads index 3.
                int origId = ProfilePreferences.getInstanceFor(fragment.getActivity()).getProfileIdAt(which + 1);
                final String name = ProfilePreferences.getInstanceFor(fragment.getActivity()).getProfileNameById(origId);
                final boolean isActive = ProfilePreferences.getInstanceFor(fragment.getActivity()).activeProfile == origId;

                // Show a confirmation dialog
                MessageDialogFragment.showWithStrings(fragment.getActivity(),
                        fragment.getResources().getString(R.string.delete_profile),
                        MessageFormat.format(fragment.getString(R.string.delete_profile_question), name),
                        fragment.getResources().getString(R.string.yes),
                        null,
                        fragment.getResources().getString(R.string.no),
                        new DeleteProfileCallback(this, origId, name, isActive));

                break;

            case 0:
                // The flag is stored before the wizard starts, and the wizard is launched in
                // profile edit mode with the id at the unshifted position.
                ProfilePreferences.getInstanceFor(fragment.getActivity()).putBoolean("guidedstep_workaround", true);
                Intent intent2 = new Intent(fragment.getActivity(), GuidedStepWizardActivity.class);
                intent2.putExtra("profilemode", true);
                intent2.putExtra("edit", true);
                intent2.putExtra("profileid", ProfilePreferences.getInstanceFor(fragment.getActivity()).getProfileIdAt(which));
                fragment.startActivity(intent2);
                break;
        }
    }
}
