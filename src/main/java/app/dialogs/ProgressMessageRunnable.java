/*
 * Sets the message of an ImportProgressDialog from a mode code chosen in its propertyChange: 0 and
 * 2 show picons, 1 covers, 3 groups and channels, and any other value the locations text.
 * ImportProgressDialog posts it with runOnUiThread, so setMessage runs on the UI thread.
 */
package app.dialogs;

import app.epg2.DreamEpgConnection;
import de.zenrotec.dvbc.tv.player.R;

public final class ProgressMessageRunnable implements Runnable {
    public final ImportProgressDialog dialog;
    public final int mode;

    public ProgressMessageRunnable(ImportProgressDialog dialog, int mode) {
        this.dialog = dialog;
        this.mode = mode;
    }

    @Override
    public void run() {
        switch (mode) {
            // Modes 0 and 2 build the same three-line picon text. The static currentPiconDir and
            // piconCount are read when the runnable runs, not when it was posted.
            case 0:
                // With directory /media/picon and 12 picons found, the text has three lines: the
                // updating title, /media/picon, then the found label, a space and 12.
                dialog.setMessage(dialog.getContext().getResources()
                        .getString(R.string.updating_picons)
                        + "\n"
                        + DreamEpgConnection.currentPiconDir
                        + "\n"
                        + dialog.getContext().getResources()
                        .getString(R.string.picons_found)
                        + " " + DreamEpgConnection.piconCount);
                return;
            case 1:
                dialog.setMessage(dialog.getContext().getResources()
                        .getString(R.string.updating_cover));
                return;
            case 2:
                dialog.setMessage(dialog.getContext().getResources()
                        .getString(R.string.updating_picons)
                        + "\n"
                        + DreamEpgConnection.currentPiconDir
                        + "\n"
                        + dialog.getContext().getResources()
                        .getString(R.string.picons_found)
                        + " " + DreamEpgConnection.piconCount);
                return;
            case 3:
                dialog.setMessage(dialog.getContext().getResources()
                        .getString(R.string.updating_groups));
                return;
            // Mode 4, sent for movie count events, lands here and shows the locations text.
            default:
                dialog.setMessage(dialog.getContext().getResources()
                        .getString(R.string.updating_locations));
                return;
        }
    }
}
