/*
 * Leanback action with id 14, labelled with the tools string, no second label and the large
 * horizontal-more icon. Click handlers identify it by that id.
 */
package app.actions;

import android.content.Context;

import androidx.leanback.widget.Action;

import de.zenrotec.dvbc.tv.player.R;

/**
 * A button of the player's controls row; PlaybackActionClickListener runs it.
 */
public final class ToolsAction extends Action {

    public ToolsAction(Context context) {
        super(14, context.getString(R.string.tools), null, context.getResources().getDrawable(R.drawable.ic_more_horiz_large));
    }
}
