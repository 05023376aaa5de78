/*
 * Leanback action with id 9, labelled with the slow_rewind string, no second label and the
 * leanback fast-rewind icon. Click handlers identify it by that id.
 */
package app.actions;

import android.content.Context;

import androidx.leanback.widget.Action;

import de.zenrotec.dvbc.tv.player.R;

/**
 * A button of the player's controls row; PlaybackActionClickListener runs it.
 */
public final class SlowRewindAction extends Action {

    public SlowRewindAction(Context context) {
        super(9, context.getString(R.string.slow_rewind), null, context.getResources().getDrawable(androidx.leanback.R.drawable.lb_ic_fast_rewind));
    }
}
