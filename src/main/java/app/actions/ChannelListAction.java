/*
 * Leanback action with id 3, labelled with the dialog_audiotrack string, no second label and the
 * large audio icon. Click handlers identify it by that id.
 */
package app.actions;

import android.content.Context;

import androidx.leanback.widget.Action;

import de.zenrotec.dvbc.tv.player.R;

/**
 * A button of the player's controls row; PlaybackActionClickListener runs it.
 */
public final class ChannelListAction extends Action {

    public ChannelListAction(Context context) {
        super(3, context.getString(R.string.dialog_audiotrack), null, context.getResources().getDrawable(R.drawable.ic_audio_large));
    }
}
