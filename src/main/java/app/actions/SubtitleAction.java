/*
 * Leanback action with id 11, labelled with the favorite_remove string, no second label and the
 * filled favorite icon. Click handlers identify it by that id.
 */
package app.actions;

import android.content.Context;

import androidx.leanback.widget.Action;

import de.zenrotec.dvbc.tv.player.R;

/**
 * A button of the player's controls row; PlaybackActionClickListener runs it.
 */
public final class SubtitleAction extends Action {

    public SubtitleAction(Context context) {
        super(11, context.getString(R.string.favorite_remove), null, context.getResources().getDrawable(R.drawable.ic_favorite_grey600_24dp));
    }
}
