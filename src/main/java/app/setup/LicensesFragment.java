/*
 * Shows license text supplied by the caller as HTML in the data-policy style layout, with a single
 * close action that finishes the host activity.
 */
package app.setup;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import de.zenrotec.dvbc.tv.player.R;

import java.util.List;

public class LicensesFragment extends GuidedStepBaseFragment {
  /**
   * HTML to display; it must be assigned before the view is created, because onViewCreated reads
   * it just once.
   */
  public String html;

  @Override
  public final void onCreateActions(List<GuidedAction> list, Bundle bundle) {
    list.add(new GuidedAction.Builder(getContext()).id(-7).title((CharSequence) getSafeString(R.string.close)).hasNext(false).build());
  }

  @Override
  public final GuidanceStylist onCreateGuidanceStylist() {
    // Type 3 also maps to the data-policy guidance layout, reusing its web view.
    return new TypedGuidanceStylist(3);
  }

  @Override
  public final void onDestroyView() {
    super.onDestroyView();
  }

  @Override
  public final void onGuidedActionClicked(GuidedAction guidedAction) {
    getFragmentManager();
    if (guidedAction.getId() == -7) {
      // The close action finishes the whole activity, not just this step.
      getActivity().finish();
    }
  }

  @Override
  public final void onViewCreated(View view, Bundle bundle) {
    super.onViewCreated(view, bundle);
    WebView webView = (WebView) view.findViewById(R.id.webviewpolicy);
    try {
      // Load errors are swallowed, leaving the web view blank.
      webView.loadDataWithBaseURL(null, this.html, "text/html", "utf-8", null);
    } catch (Exception ignored) {
    }
  }

  @Override
  public final GuidanceStylist.Guidance onCreateGuidance(Bundle bundle) {
    return new GuidanceStylist.Guidance(getSafeString(R.string.licenses), null, null, null);
  }
}
