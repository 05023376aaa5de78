/*
 * Leanback action with id 1, labelled with the dialog_aspect string, no second label and the
 * leanback play-fit icon. Click handlers tell actions apart by this id.
 */
package app.actions;

import android.content.Context;

import androidx.leanback.widget.Action;

import de.zenrotec.dvbc.tv.player.R;

/**
 * A button of the player's controls row; PlaybackActionClickListener runs it.
 */
public final class ActionRecord extends Action {

    public ActionRecord(Context context) {
        super(1, context.getString(R.string.dialog_aspect), null, context.getResources().getDrawable(androidx.leanback.R.drawable.lb_ic_play_fit));
    }
}
