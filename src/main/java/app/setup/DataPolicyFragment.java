/*
 * Asks the user to accept the data policy, shown as HTML in a web view, before setup continues.
 * Accepting stores a true flag in the profile preferences, then either finishes the activity or
 * pushes DeviceSearchFragment into the guided-step host, depending on finishAfterAccept. Declining
 * records nothing and only shows an explanatory dialog, so the user stays on this screen until
 * they accept.
 */
package app.setup;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.leanback.app.GuidedStepSupportFragment;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import app.dialog.MessageDialogFragment;
import app.epg2.AppController;
import app.ui.ProfilePreferences;

import de.zenrotec.dvbc.tv.player.R;

import java.util.List;

public class DataPolicyFragment extends GuidedStepBaseFragment {
  /**
   * Set by the caller before the fragment is shown: true when the screen is opened on its own and
   * should simply close after acceptance, false to go on to the device search step.
   */
  public boolean finishAfterAccept;

  @Override
  public final void onCreateActions(List<GuidedAction> list, Bundle bundle) {
    // Accept uses id -7 and hasNext(true), marking it as the step that leads onward.
    list.add(((GuidedAction.Builder) new GuidedAction.Builder(getContext()).id(-7).title((CharSequence) getSafeString(R.string.accept)).description((CharSequence) getSafeString(R.string.accept_datapolicy)).hasNext(true)).build());
    // Decline uses id 1000, which onGuidedActionClicked maps to the explanatory dialog.
    list.add(new GuidedAction.Builder(getContext()).id(1000).title((CharSequence) getSafeString(R.string.decline)).build());
  }

  @Override
  public final GuidanceStylist onCreateGuidanceStylist() {
    // Type 1 selects the same data-policy guidance layout as type 0, which contains the web view.
    return new TypedGuidanceStylist(1);
  }

  @Override
  public final void onGuidedActionClicked(GuidedAction guidedAction) {
    FragmentManager fragmentManager = getFragmentManager();
    if (guidedAction.getId() == -7) {
      AppController instanceWithContext = AppController.getInstanceWithContext(getActivity());
      FragmentActivity activity = getActivity();
      instanceWithContext.getClass();
      // The preference key depends on AppController.consentMode: "data_policy_consent" when it is
      // set, "data_policy_checked" otherwise, so each mode keeps its own acceptance record.
      ProfilePreferences.getInstanceFor(activity).putBoolean(AppController.consentMode ? "data_policy_consent" : "data_policy_checked", true);
      if (this.finishAfterAccept) {
        getActivity().finish();
      } else {
        // Adds the next setup step into the leanback guided-step host container, so the device
        // search follows directly on acceptance.
        GuidedStepSupportFragment.add(fragmentManager, new DeviceSearchFragment(), R.id.lb_guidedstep_host);
      }
    } else if (guidedAction.getId() == 1000) {
      // The dialog is cancelable and stores nothing, so the policy stays unaccepted.
      MessageDialogFragment.showCancelableWithResIds(getActivity(), R.string.need_datapolicy_title, R.string.need_datapolicy_msg, R.string.ok);
    }
  }

  @Override
  public final void onViewCreated(View view, Bundle bundle) {
    super.onViewCreated(view, bundle);
    // Guarded because the base onCreateView returns null when the view could not be built.
    if (view != null) {
      WebView webView = (WebView) view.findViewById(R.id.webviewpolicy);
      try {
        webView.loadDataWithBaseURL(null, AppController.getInstanceWithContext(getActivity()).readLicenseText(getActivity(), R.raw.datapolicy), "text/html", "utf-8", null);
      } catch (Exception ignored) {
      }
    }
  }

  @Override
  public final GuidanceStylist.Guidance onCreateGuidance(Bundle bundle) {
    return new GuidanceStylist.Guidance(getSafeString(R.string.datapolicy), null, null, null);
  }
}
