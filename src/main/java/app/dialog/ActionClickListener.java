/*
 * Runs one of several player actions when a view is clicked, with the action fixed by the integer
 * given to the constructor. Each listener holds its owning PlayerBaseActivity, and onClick sends
 * the click to that activity's teletext, volume, menu, mute or picture-in-picture code.
 */
package app.dialog;

import app.model2.EpgEvent2;

import android.view.View;

import app.epg2.AppController;
import app.model2.Bouquet;
import app.model2.EpgEvent;
import app.ui.DialogActionListener;
import app.ui.FragmentNavigator;
import app.ui.ProfilePreferences;
import de.zenrotec.dreamepg.TVVideoActivity;
import de.zenrotec.dvbc.tv.player.R;

import java.util.ArrayList;

/**
 * A single listener class serves several buttons. Values 0 to 5 each pick a branch, and any other
 * value falls to the default, which makes the same call as 1.
 */
public final class ActionClickListener implements View.OnClickListener {
    public final int action;
    public final PlayerBaseActivity owner;

    public ActionClickListener(final PlayerBaseActivity activity, final int i) {
        this.action = i;
        this.owner = activity;
    }

    @Override
    public final void onClick(View v) {
        final PlayerBaseActivity activity = owner;
        switch (action) {
            case 0:
                activity.showTeletext();
                return;
            case 1:
                activity.getSavedVolume();
                return;
            case 2:
                activity.getClass();
                return;
            case 3:
                activity.getClass();
                // Selects menu section 1 and then sends key code 66 through the same key
                // navigation path the remote uses, so a click acts like a key press on that
                // section.
                activity.menuSection = 1;
                activity.handleKeyNavigation(66);
                return;
            case 4:
                // The player is released first. When a fallback player exists the branch ends by
                // stopping PiP, and none of the bouquet or channel-list steps below run.
                activity.releasePlayer();
                if (activity.fallbackPlayer != null) {
                    activity.stopPip();
                    return;
                }
                // This cast assumes the owner is a TVVideoActivity and fails with
                // ClassCastException for any other subclass.
                TVVideoActivity activity2 = (TVVideoActivity) activity;
                EpgEvent2 event = TVVideoActivity.currentEvent2;
                // When the current event needs a bouquet, the first bouquet's title becomes
                // bouquetRef and is loaded. If the list is empty, a dialog is shown and the method
                // returns before the hint or channel list.
                if (event != null && event.needsBouquet()) {
                    if (((ArrayList) AppController.getInstance().getBouquets()).size() > 0) {
                        TVVideoActivity.bouquetRef = ((Bouquet) ((ArrayList) AppController.getInstance().getBouquets()).get(0)).title;
                        FragmentNavigator.getInstance().loadBouquet(activity2, TVVideoActivity.bouquetRef);
                    } else {
                        MessageDialogFragment.showWithResIds(activity2, R.string.bouquets, R.string.bouquets_disabled, R.string.close, null);
                        return;
                    }
                }
                // The flag is written before the hint is shown, so the hint appears only on the
                // first use. Later clicks open the channel list in mainLayout, filtered by
                // bouquetRef.
                if (!ProfilePreferences.getInstanceFor(activity2).getBoolean2("pip_hint_shown", false)) {
                    ProfilePreferences.getInstanceFor(activity2).putBoolean("pip_hint_shown", true);
                    MessageDialogFragment.showWithOptionalButtons(activity2, R.string.pip_hint_title, R.string.pip_hint_msg, R.string.ok, null, null, new DialogActionListener(activity2, 3));
                } else {
                    FragmentNavigator.getInstance().showChannelList(activity2, R.id.mainLayout, false, TVVideoActivity.bouquetRef, false, true, true);
                }
                return;
            case 5:
                activity.toggleMute();
                return;
            default:
                activity.getSavedVolume();
        }
    }
}
