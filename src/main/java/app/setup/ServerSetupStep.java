/*
 * Informational wizard step with a single Back action. Its guidance joins setup strings with the
 * device's local IP address, and Back adds a new WelcomeStep on the guided-step host.
 */
package app.setup;

import android.graphics.drawable.Drawable;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.leanback.app.GuidedStepSupportFragment;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import app.epg2.AppController;
import app.ui.PropertyChangeBase;

import de.zenrotec.dvbc.tv.player.R;

import java.util.List;

public class ServerSetupStep extends GuidedStepBaseFragment {

    @Override
    public void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
        actions.add(
                new GuidedAction.Builder(getContext())
                        .id(-5L)
                        .title(getSafeString(R.string.back))
                        .hasNext(false)
                        .build());
    }

    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        String title = getSafeString(R.string.player_dream_epg);
        String subtitle = getSafeString(R.string.player_dream_epg_setup) + "\n" + getSafeString(R.string.server_enterip_desc) + " " + AppController.getLocalIpAddress();
        String breadcrumb = getSafeString(R.string.use_app_setup);

        // The image is loaded from this fragment's activity first, then from the controller's
        // activity. If both throw, the guidance is built without an image.
        Drawable drawable = null;
        try {
            drawable = getActivity().getResources().getDrawable(R.drawable.dvbplayer);
        } catch (Exception e1) {
            try {
                int initialState = PropertyChangeBase.INITIAL_STATE;
                drawable = AppController.getInstanceWithContext(getContext()).getActivity().getResources().getDrawable(R.drawable.dvbplayer);
            } catch (Exception e) {
            }
        }

        return new GuidanceStylist.Guidance(title, subtitle, breadcrumb, drawable);
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        FragmentManager fragmentManager = getFragmentManager();

        // Only Back is handled. It adds a fresh WelcomeStep instance instead of popping the back
        // stack.
        if (action.getId() == -5L) {
            GuidedStepSupportFragment.add(fragmentManager, new WelcomeStep(), R.id.lb_guidedstep_host);
        }
    }
}
