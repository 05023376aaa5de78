/*
 * Shows where the app's log can be downloaded and starts a background task bound to this
 * fragment's view. onViewCreated writes the local address and web-server port into the URL text,
 * then runs SetupTask on an AppController thread pool. The only action, close, finishes the host
 * activity.
 */
package app.setup;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import app.epg2.AppController;
import app.ui.SetupTask;

import de.zenrotec.dvbc.tv.player.R;

import java.util.List;

public class LogFragment extends GuidedStepBaseFragment {
  public static final int DEFAULT_TYPE = 0;

  @Override
  public final void onCreateActions(List<GuidedAction> list, Bundle bundle) {
    list.add(new GuidedAction.Builder(getContext()).id(-7).title((CharSequence) getSafeString(R.string.close)).hasNext(false).build());
  }

  @Override
  public final GuidanceStylist onCreateGuidanceStylist() {
    // Type 2 is the only value that selects the debug-log layout, which provides the logurl text
    // view.
    return new TypedGuidanceStylist(2);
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
    TextView textView = (TextView) view.findViewById(R.id.logurl);
    String localIpAddress = AppController.getLocalIpAddress();
    AppController instanceWithContext = AppController.getInstanceWithContext(getActivity());
    FragmentActivity activity = getActivity();
    instanceWithContext.getClass();
    textView.setText("Download: http://" + localIpAddress + ":" + AppController.getWebServerPort(activity) + "/log");
    // The task gets this fragment and its view and runs on AppController's thread pool 0 with an
    // empty argument array.
    new SetupTask(this, this, view).executeOnExecutor(AppController.getInstanceWithContext(getActivity()).getThreadPool(0), new String[0]);
  }

  @Override
  public final GuidanceStylist.Guidance onCreateGuidance(Bundle bundle) {
    return new GuidanceStylist.Guidance(getSafeString(R.string.log_entries), null, null, null);
  }
}
