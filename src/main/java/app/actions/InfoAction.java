/*
 * Leanback action with id 6, labelled with the help_channel_details string, no second label and
 * the leanback more icon. Click handlers identify it by that id.
 */
package app.actions;

import android.content.Context;

import androidx.leanback.widget.Action;

import de.zenrotec.dvbc.tv.player.R;

/**
 * A button of the player's controls row; PlaybackActionClickListener runs it.
 */
public final class InfoAction extends Action {

    public InfoAction(Context context) {
        super(6, context.getString(R.string.help_channel_details), null, context.getResources().getDrawable(androidx.leanback.R.drawable.lb_ic_more));
    }
}
