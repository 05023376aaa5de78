/*
 * Leanback action with id 2, labelled with the details string, no second label and the large info
 * icon. Click handlers identify it by that id.
 */
package app.actions;

import android.content.Context;

import androidx.leanback.widget.Action;

import de.zenrotec.dvbc.tv.player.R;

/**
 * A button of the player's controls row; PlaybackActionClickListener runs it.
 */
public final class FavoriteAction extends Action {

    public FavoriteAction(Context context) {
        super(2, context.getString(R.string.details), null, context.getResources().getDrawable(R.drawable.ic_info_large));
    }
}
