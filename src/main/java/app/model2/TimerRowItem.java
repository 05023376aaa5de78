/*
 * Row item pairing a timer with the actions the leanback list offers for it. getActions hands back
 * whatever array was stored in actions, null included.
 */
package app.model2;

import androidx.leanback.widget.MultiActionsProvider;

/** A timer as a row of the timer list, with the actions offered for it. */
public class TimerRowItem implements MultiActionsProvider {
    public EpgEvent2 event;
    public MultiActionsProvider.MultiAction[] actions;

    @Override
    public MultiActionsProvider.MultiAction[] getActions() {
        return actions;
    }
}
