/*
 * Base class for the setup screens. It adds a string lookup that degrades instead of throwing, and
 * a view-creation wrapper that turns a failure to build the guided-step view into a toast and a
 * finished activity.
 */
package app.setup;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.leanback.app.GuidedStepSupportFragment;

import app.epg2.AppController;
import app.ui.PropertyChangeBase;

import de.zenrotec.dvbc.tv.player.R;

public class GuidedStepBaseFragment extends GuidedStepSupportFragment {
  /**
   * Tries the fragment's own getString first; if that throws, as it does when the fragment is not
   * attached, it falls back to the activity held by AppController, and if that also fails it
   * returns an empty string, so titles can be built at any lifecycle stage.
   */
  public final String getSafeString(int i) {
    try {
      return getString(i);
    } catch (Exception e) {
      try {
        int mode = PropertyChangeBase.INITIAL_STATE;
        return AppController.getInstanceWithContext(getContext()).getActivity().getString(i);
      } catch (Exception e2) {
        return "";
      }
    }
  }

  @Override
  public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
    try {
      // If the leanback view cannot be inflated, the exception is logged. Only when its message
      // contains "webview" in any letter case does the user see a toast and the activity close.
      // Either way null is returned, which subclasses must be ready for.
      return super.onCreateView(layoutInflater, viewGroup, bundle);
    } catch (Exception e) {
      AppController.logException("Exception with WebView", e);
      if (e.getMessage() != null && e.getMessage().toLowerCase().contains("webview")) {
        AppController.getInstanceWithContext(getActivity()).showStyledToast(getActivity(), 1, R.color.tv_brand_blue_darker, getActivity().getString(R.string.webview_issue));
        getActivity().finish();
      }
      return null;
    }
  }
}
