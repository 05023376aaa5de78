/*
 * Leanback action with id 7, labelled with the menu_settings string, no second label and the large
 * settings icon. Click handlers identify it by that id.
 */
package app.actions;

import android.content.Context;

import androidx.leanback.widget.Action;

import de.zenrotec.dvbc.tv.player.R;

/**
 * A button of the player's controls row; PlaybackActionClickListener runs it.
 */
public final class SettingsAction extends Action {

    public SettingsAction(Context context) {
        super(7, context.getString(R.string.menu_settings), null, context.getResources().getDrawable(R.drawable.settings_large));
    }
}
