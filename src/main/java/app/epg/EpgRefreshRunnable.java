/*
 * Refreshes an EpgFragment's EPG list: calls update(null) on the list listener when one is set,
 * reloads the list, sets the title to the selection's label or blank when nothing is selected, and
 * expands the header.
 */
package app.epg;

public final class EpgRefreshRunnable implements Runnable {

    public final int kind;
    public final EpgFragment owner;

    public EpgRefreshRunnable(EpgFragment fragment, int kind) {
        this.kind = kind;
        this.owner = fragment;
    }

    @Override
    public final void run() {
        int dummy = this.kind;
        EpgFragment fragment = this.owner;
        // Kind 1 and every other value run the same steps.
        switch (dummy) {
            default:
                if (fragment.listListener != null) {
                    ((BasePreferenceFragment) fragment.listListener).update(null);
                }
                fragment.reloadList();
                fragment.titleLabel.setText(fragment.getSelection() != null ? fragment.getSelection().label : "");
                fragment.headerLayout.setExpanded(true, true);
                break;
            case 1:
                if (fragment.listListener != null) {
                    ((BasePreferenceFragment) fragment.listListener).update(null);
                }
                fragment.reloadList();
                fragment.titleLabel.setText(fragment.getSelection() != null ? fragment.getSelection().label : "");
                fragment.headerLayout.setExpanded(true, true);
        }
    }
}
