/*
 * Leanback action with id 4, labelled with the dialog_subtitle string, no second label and the
 * leanback closed-caption icon. Click handlers identify it by that id.
 */
package app.actions;

import android.content.Context;

import androidx.leanback.widget.Action;

import de.zenrotec.dvbc.tv.player.R;

/**
 * A button of the player's controls row; PlaybackActionClickListener runs it.
 */
public final class RecordingsAction extends Action {

    public RecordingsAction(Context context) {
        super(4, context.getString(R.string.dialog_subtitle), null, context.getResources().getDrawable(androidx.leanback.R.drawable.lb_ic_cc));
    }
}
