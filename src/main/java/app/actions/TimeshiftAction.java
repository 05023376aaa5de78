/*
 * Leanback action with id 13, labelled with the timeshift_active string, no second label and the
 * leanback replay icon. Click handlers identify it by that id.
 */
package app.actions;

import android.content.Context;

import androidx.leanback.widget.Action;

import de.zenrotec.dvbc.tv.player.R;

/**
 * A button of the player's controls row; PlaybackActionClickListener runs it.
 */
public final class TimeshiftAction extends Action {

    public TimeshiftAction(Context context) {
        super(13, context.getString(R.string.timeshift_active), null, context.getResources().getDrawable(androidx.leanback.R.drawable.lb_ic_replay));
    }
}
