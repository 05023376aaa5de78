package app.model2;

import androidx.leanback.widget.Action;

/** A timer as a row of the timer list, with the actions offered for it. */
public class TimerRowItem {
    public EpgEvent2 event;
    public Action[] actions;
}
