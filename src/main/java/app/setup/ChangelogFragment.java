/*
 * Shows the bundled changelog in a guided-step screen: onViewCreated loads the raw "changes"
 * resource as HTML into the layout's web view, and the single close action finishes the host
 * activity. The fragment also acts as a property-change listener on AppController, detaching
 * itself in onDestroyView, and reacts only to events named DATABASE_CLEANUP_COMPLETE.
 */
package app.setup;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import app.epg2.AppController;
import app.model2.Bouquet;

import de.zenrotec.dvbc.tv.player.R;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

public class ChangelogFragment extends GuidedStepBaseFragment implements PropertyChangeListener {
  @Override
  public final void onCreateActions(List<GuidedAction> list, Bundle bundle) {
    // Action id -7 is the one id onGuidedActionClicked checks, so this close button is the only
    // way out of the screen through an action.
    list.add(new GuidedAction.Builder(getContext()).id(-7).title((CharSequence) getSafeString(R.string.close)).hasNext(false).build());
  }

  @Override
  public final GuidanceStylist onCreateGuidanceStylist() {
    // Type 0 maps to the data-policy guidance layout in TypedGuidanceStylist, which holds the web
    // view that onViewCreated looks up.
    return new TypedGuidanceStylist(0);
  }

  @Override
  public final void onDestroyView() {
    // Detach from AppController before the view goes away so later property events do not reach a
    // fragment without a view or activity.
    AppController.getInstanceWithContext(getActivity()).removePropertyChangeListener(this);
    super.onDestroyView();
  }

  @Override
  public final void onGuidedActionClicked(GuidedAction guidedAction) {
    getFragmentManager();
    if (guidedAction.getId() == -7) {
      getActivity().finish();
    }
  }

  @Override
  public final void onViewCreated(View view, Bundle bundle) {
    super.onViewCreated(view, bundle);
    WebView webView = (WebView) view.findViewById(R.id.webviewpolicy);
    try {
      // Any failure to read or load the text is swallowed, leaving the screen up with an empty web
      // view rather than crashing.
      webView.loadDataWithBaseURL(null, AppController.getInstanceWithContext(getActivity()).readLicenseText(getActivity(), R.raw.changes), "text/html", "utf-8", null);
    } catch (Exception ignored) {
    }
  }

  @Override
  public final void propertyChange(PropertyChangeEvent propertyChangeEvent) {
    // Only this event name is handled; every other property change is ignored.
    if ("DATABASE_CLEANUP_COMPLETE".equals(propertyChangeEvent.getPropertyName())) {
      try {
        for (Bouquet bouquet : (ArrayList<Bouquet>) AppController.getInstanceWithContext(getActivity()).getBouquets()) {
        }
        getActivity();
        throw null;
      } catch (Exception ignored) {
      }
    }
  }

  @Override
  public final GuidanceStylist.Guidance onCreateGuidance(Bundle bundle) {
    return new GuidanceStylist.Guidance(getSafeString(R.string.changelog_full_title), null, null, null);
  }
}
