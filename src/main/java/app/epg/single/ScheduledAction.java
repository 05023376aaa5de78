/*
 * Runnable that performs one deferred action on an EpgSingleFragment, chosen by id: 0 scrolls the
 * list holder to the shared page number, and any other id reloads the data.
 */
package app.epg.single;

public final class ScheduledAction implements Runnable {
    public final int id;

    public final EpgSingleFragment owner;

    public ScheduledAction(EpgSingleFragment epgSingleFragment, int i) {
        this.id = i;
        this.owner = epgSingleFragment;
    }

    @Override
    public final void run() {
        int i = this.id;
        EpgSingleFragment epgSingleFragment = this.owner;
        switch (i) {
            case 0:
                // With no list holder yet, the run does nothing.
                if (epgSingleFragment.getListHolder() != null) {
                    epgSingleFragment.getListHolder().scrollTo(EpgSingleFragment.pageNumber);
                    return;
                }
                return;
            default:
                epgSingleFragment.reloadData(true, false);
                return;
        }
    }
}
