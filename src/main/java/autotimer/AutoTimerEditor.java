/*
 * An editor that exposes the auto-timer it edits and redraws that auto-timer's filter lists.
 */
package autotimer;

import app.dialogs.FilterAdapterHolder;

/** An auto-timer editor: the auto-timer it edits, and a redraw of its filter lists. */
public interface AutoTimerEditor extends FilterAdapterHolder {
    AutoTimer getAutoTimer();

    void refreshFilters();
}
