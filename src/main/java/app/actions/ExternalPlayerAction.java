/*
 * Leanback action with id 5, labelled with the dialog_external_player string, no second label and
 * the leanback picture-in-picture icon. Click handlers identify it by that id.
 */
package app.actions;

import android.content.Context;

import androidx.leanback.widget.Action;

import de.zenrotec.dvbc.tv.player.R;

/**
 * A button of the player's controls row; PlaybackActionClickListener runs it.
 */
public final class ExternalPlayerAction extends Action {

    public ExternalPlayerAction(Context context) {
        super(5, context.getString(R.string.dialog_external_player), null, context.getResources().getDrawable(androidx.leanback.R.drawable.lb_ic_pip));
    }
}
