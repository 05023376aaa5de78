/*
 * Leanback action with id 12, labelled with the favorite_add string, no second label and the
 * outlined favorite icon. Click handlers identify it by that id.
 */
package app.actions;

import android.content.Context;

import androidx.leanback.widget.Action;

import de.zenrotec.dvbc.tv.player.R;

/**
 * A button of the player's controls row; PlaybackActionClickListener runs it.
 */
public final class AudioAction extends Action {

    public AudioAction(Context context) {
        super(12, context.getString(R.string.favorite_add), null, context.getResources().getDrawable(R.drawable.ic_favorite_outline_grey600_24dp));
    }
}
