/*
 * Selects the guidance layout for the setup screens from an integer type given at construction.
 */
package app.setup;

import androidx.leanback.widget.GuidanceStylist;

import de.zenrotec.dvbc.tv.player.R;

public final class TypedGuidanceStylist extends GuidanceStylist {
  public final int layoutType;

  public TypedGuidanceStylist(int i) {
    this.layoutType = i;
  }

  @Override
  public final int onProvideLayoutId() {
    int i = this.layoutType;
    if (i != 0 && i != 1) {
      // The nested conditional maps 2 to the debug-log layout, 3 to the data-policy layout, and
      // any other value, such as 4 or -1, to the custom guidance layout; 0 and 1 have already
      // returned the data-policy layout above.
      return i != 2 ? i != 3 ? R.layout.guidedstep_custom_guidance : R.layout.guidedstep_datapolicy_guidance : R.layout.guidedstep_debuglog;
    }
    return R.layout.guidedstep_datapolicy_guidance;
  }
}
