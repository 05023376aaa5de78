/*
 * Small helper that each TeletextView creates for itself, forwarding log lines and header-row
 * clicks.
 */
package app.teletext;

import app.dialog.PlayerLogger;

/**
 * What a teletext view reports and is asked to do beyond paging: its log, and a click on the
 * header row, which returns to the index page 100.
 */
public final class TeletextSession {
    public final TeletextView view;
    public final PlayerLogger logger;

    public TeletextSession(TeletextView view, PlayerLogger logger) {
        this.view = view;
        this.logger = logger;
    }

    public final void log(String message) {
        // Messages are dropped when there is no logger or it is switched off.
        if (logger != null && logger.isEnabled()) {
            logger.log(message);
        }
    }

    public final void onTitleRowClick() {
        // Records the current page as previous and, if page 100 has not been received yet, waits
        // for it.
        view.showPage(100, true, true);
    }
}
