/*
 * Leanback action with id 10, labelled with the timer_stop_title string, no second label and the
 * leanback stop icon. Click handlers identify it by that id.
 */
package app.actions;

import android.content.Context;

import androidx.leanback.widget.Action;

import de.zenrotec.dvbc.tv.player.R;

/**
 * A button of the player's controls row; PlaybackActionClickListener runs it.
 */
public final class StopAction extends Action {

    public StopAction(Context context) {
        super(10, context.getString(R.string.timer_stop_title), null, context.getResources().getDrawable(androidx.leanback.R.drawable.lb_ic_stop));
    }
}
