/*
 * Opens an app store page for one of two package names chosen by kind, using a VIEW intent on a
 * market URI.
 */
package app.imports;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/** "Google Play" button of the missing-app dialogs: 0 opens SeriesMate's store page, 1 MovieMate's. */
public final class WizardExitStep implements DialogInterface.OnClickListener {
    public final DreamFragment fragment;
    public final int kind;

    public WizardExitStep(DreamFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Kind 0 picks the first package, and every other kind picks the second.
        String app = kind == 0 ? "com.tgomews.seriesmate" : "com.moviematelite";
        // getActivity must not be null here, and startActivity throws when no app handles the
        // market scheme.
        fragment.getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + app)));
    }
}
