/*
 * Edit screen for an autotimer, built on BaseEditFragment. onCreateView inflates
 * fragment_autotimer_edit and keeps the root so getRootView and the view lookups can use it. A
 * static enabled flag holds the timer state; the autotimer click listeners read it when they open
 * their dialogs.
 */
package autotimer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import app.model2.EpgEvent2;
import app.model2.Service2;
import app.timers.BouquetPicker;

import de.zenrotec.dvbc.tv.player.R;

import java.util.ArrayList;

public final class AutotimerEditFragment extends BaseEditFragment {
  /**
   * Static, so one value is shared by every instance and by the click listeners that read
   * AutotimerEditFragment.enabled directly.
   */
  public static boolean enabled;
  /**
   * Assigned in onCreateView; null until then, so getRootView and findView depend on the view
   * having been created.
   */
  public View rootView;

  public AutotimerEditFragment() {
    new ArrayList<>();
  }

  /**
   * Returns the shared static flag, not per-instance state.
   */
  public final boolean isEnabled() {
    return enabled;
  }

  public final String getSummaryText() {
    throw null;
  }

  @Override
  public final EpgEvent2 getAutotimerObject() {
    return null;
  }

  @Override
  public final void setAutotimer(Service2 service2) {
  }

  public final void saveChanges() {
    throw null;
  }

  @Override
  public final AutoTimer getGuidanceFragment() {
    return null;
  }

  @Override
  public final View getRootView() {
    return this.rootView;
  }

  @Override
  public final void onPauseHook() {
  }

  @Override
  public final void onResumeHook() {
  }

  public final void loadSettings() {
    throw null;
  }

  @Override
  public final void setLocationText(String str) {
    TextView textView = findView(R.id.textViewLocation);
    // Falls back to the default location text when the string is null, is empty, or formats to an
    // empty string through BouquetPicker.formatLocation.
    if (!(str == null || str.length() == 0 || BouquetPicker.formatLocation(str).length() == 0)) {
      textView.setText(BouquetPicker.formatLocation(str));
    } else {
      textView.setText(R.string.location_default_long);
    }
    throw null;
  }

  public final void validateInput() {
    throw null;
  }

  @Override
  public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
    View inflate = layoutInflater.inflate(R.layout.fragment_autotimer_edit, viewGroup, false);
    // Stored before returning so onViewCreated can find the switch through rootView.
    this.rootView = inflate;
    return inflate;
  }

  @Override
  public final void onViewCreated(View view, Bundle bundle) {
    super.onViewCreated(view, bundle);
    // The timer-state switch is found in the stored root, not in the view argument.
    Switch timerSwitch = (Switch) this.rootView.findViewById(R.id.switchTimerState);
    throw null;
  }
}
