/*
 * Leanback action with id 8, labelled with the slow_forward string, no second label and the
 * leanback fast-forward icon. Click handlers identify it by that id.
 */
package app.actions;

import android.content.Context;

import androidx.leanback.widget.Action;

import de.zenrotec.dvbc.tv.player.R;

/**
 * A button of the player's controls row; PlaybackActionClickListener runs it.
 */
public final class SlowForwardAction extends Action {

    public SlowForwardAction(Context context) {
        super(8, context.getString(R.string.slow_forward), null, context.getResources().getDrawable(androidx.leanback.R.drawable.lb_ic_fast_forward));
    }
}
