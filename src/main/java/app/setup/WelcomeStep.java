/*
 * Entry step of the setup wizard. It offers the guided setup, the server setup page, an import and
 * a language choice, and routes each to the next step on the guided-step host. The guided setup
 * first tries to create a WebView. If that fails, the data policy step is skipped, a policy flag
 * is set, and the user goes straight to device search. Picking a different language stores it with
 * a matching time format and restarts into the main TV activity. The step registers as a
 * controller listener when button actions are set and unregisters in onDestroy, but it ignores
 * every event it receives.
 */
package app.setup;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.leanback.app.GuidedStepSupportFragment;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import app.epg2.AppController;
import app.ui.PropertyChangeBase;
import app.ui.ProfilePreferences;

import de.zenrotec.dreamepg.GuidedStepWizardActivity;
import de.zenrotec.dreamepg.MainActivityTV;
import de.zenrotec.dvbc.tv.player.R;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

public class WelcomeStep extends GuidedStepBaseFragment implements PropertyChangeListener {

    @Override
    public void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
        actions.add(
                new GuidedAction.Builder(getContext())
                        .id(-7L)
                        .title(getSafeString(R.string.next))
                        .description(getSafeString(R.string.use_setupwizard))
                        .hasNext(true)
                        .build());

        // Ids 1000 and 1100 lead to ServerSetupStep and ImportWizardStep in onGuidedActionClicked.
        actions.add(new GuidedAction.Builder(getContext()).id(1000).title(getSafeString(R.string.use_app_setup)).description(getSafeString(R.string.use_dreamepg)).build());
        actions.add(new GuidedAction.Builder(getContext()).id(1100).title(getSafeString(R.string.use_import)).description(getSafeString(R.string.use_import_msg)).build());

        List<GuidedAction> subActions = new ArrayList();
        String[] choices = null;
        // Labels come from this fragment's resources, falling back to the controller's activity
        // when that lookup throws.
        try {
            choices = this.getResources().getStringArray(R.array.pref_lang_label);
        } catch (Exception e1) {
            try {
                int initialState = PropertyChangeBase.INITIAL_STATE;
                choices = AppController.getInstanceWithContext(getContext()).getActivity().getResources().getStringArray(R.array.pref_lang_label);
            } catch (Exception e) {
            }
        }
        int count = 0;
        for (String current : choices) {
            // Language sub-actions take ids from 100 upward in array order, so the second label
            // gets 101. onSubGuidedActionClicked accepts 100 to 110.
            subActions.add(new GuidedAction.Builder(getContext()).id(100 + count).title(current).build());
            count++;
        }
        actions.add(
                new GuidedAction.Builder(getContext()).title(getSafeString(R.string.language))
                        .description(getSafeString(R.string.change_language))
                        .subActions(subActions)
                        .build());
    }

    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        String title = getSafeString(R.string.welcome_tv);
        String subtitle = getSafeString(R.string.playertv_welcome);
        String breadcrumb = "";

        // The return value is ignored; the static legacyVersion3 flag is read instead.
        AppController.getInstanceWithContext(getActivity()).isLegacyVersion3();
        if (AppController.legacyVersion3)
            title = title + " (MZNET)";

        return new GuidanceStylist.Guidance(title, subtitle, breadcrumb, null);
    }

    @Override
    public GuidanceStylist onCreateGuidanceStylist() {
        return new TypedGuidanceStylist(5);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppController.getInstanceWithContext(getActivity()).removePropertyChangeListener(this);
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        FragmentManager fragmentManager = getFragmentManager();

        if (action.getId() == -7L) {
            // Constructing a throwaway WebView tests whether one can be created. The instance is
            // not kept.
            boolean webviewWorking = true;
            try {
                WebView myWebView = new WebView(getActivity());
            } catch (final Exception e) {
                webviewWorking = false;
                AppController.logException("Exception with WebView", e);

                // The toast appears only when the exception message contains webview, in any case.
                // Other failures are only logged.
                if (e.getMessage() != null && e.getMessage().toLowerCase().contains("webview")) {
                    AppController.getInstanceWithContext(getActivity()).showStyledToast(getActivity(), Toast.LENGTH_LONG, R.color.tv_brand_blue_darker, getActivity().getString(R.string.webview_issue));
                }
            }

            // Without a working WebView, the data policy step is skipped. consentMode decides
            // which of the two policy flags is set to true.
            if (webviewWorking == false) {
                AppController.getInstanceWithContext(getActivity());
                if (AppController.consentMode) {
                    ProfilePreferences.getInstanceFor(getActivity()).putBoolean("data_policy_consent", true);
                } else
                    ProfilePreferences.getInstanceFor(getActivity()).putBoolean("data_policy_checked", true);

                GuidedStepSupportFragment.add(fragmentManager, new DeviceSearchFragment(), R.id.lb_guidedstep_host);
            } else {
                GuidedStepSupportFragment.add(fragmentManager, new DataPolicyFragment(), R.id.lb_guidedstep_host);
            }
            // Both the guided setup and the server setup clear the wizard's active flag; the
            // import path leaves it unchanged.
            GuidedStepWizardActivity.active = false;
        } else if (action.getId() == 1000) {
            GuidedStepSupportFragment.add(fragmentManager, new ServerSetupStep(), R.id.lb_guidedstep_host);
            GuidedStepWizardActivity.active = false;
        } else if (action.getId() == 1100) {
            GuidedStepSupportFragment.add(fragmentManager, new ImportWizardStep(), R.id.lb_guidedstep_host);
        }
    }

    @Override
    public boolean onSubGuidedActionClicked(GuidedAction action) {
        // Only ids 100 to 110 count as language choices. Offset 1 yields en and any other offset
        // yields de, so id 101 gives en and id 100 gives de.
        if (action.getId() >= 100 && action.getId() <= 110) {
            String language = "en";
            if ((action.getId() - 100) == 1) // English
                language = "en";
            else
                language = "de";

            // Nothing is written or restarted when the chosen language is already stored. A
            // missing language_id counts as en.
            if (!language.equals(ProfilePreferences.getInstanceFor(getContext()).getString2("language_id", "en"))) {
                ProfilePreferences.getInstanceFor(getContext()).putString("language_id", language);

                // English stores time_format 1, and German stores 0.
                if ("en".equals(language))
                    ProfilePreferences.getInstanceFor(getContext()).putString("time_format", "1");
                else
                    ProfilePreferences.getInstanceFor(getContext()).putString("time_format", "0");


                AppController.log("Changed language to " + ProfilePreferences.getInstanceFor(getContext()).getString2("language_id", "en"), false, false, false);
                // The restart into MainActivityTV happens only after both preferences are written.
                AppController.restartToActivity(getActivity(), MainActivityTV.class);
            }
        }

        return super.onSubGuidedActionClicked(action);
    }

    /**
     * Events are received but ignored.
     */
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
    }

    @Override
    public void setButtonActions(@NonNull List<GuidedAction> actions) {
        super.setButtonActions(actions);
        // Registration happens here rather than in onCreateActions, and onDestroy removes it.
        AppController.getInstanceWithContext(getActivity()).addListenerUnique(this);

    }
}
