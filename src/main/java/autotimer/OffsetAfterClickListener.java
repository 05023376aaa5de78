/*
 * Click handler for the autotimer offset-after setting. On click it reads the dialog theme from
 * AppController, begins an AlertDialog titled with the offset-after string, creates an EditText
 * for input and reads the shared AutotimerEditFragment.enabled flag.
 */
package autotimer;

import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import app.epg2.AppController;
import app.imports.DreamFragment;

import de.zenrotec.dvbc.tv.player.R;

public final class OffsetAfterClickListener implements View.OnClickListener {
  /**
   * The edit screen this listener belongs to.
   */
  public final AutotimerEditFragment fragment;

  public OffsetAfterClickListener(AutotimerEditFragment autotimerEditFragment) {
    this.fragment = autotimerEditFragment;
  }

  @Override
  public final void onClick(View view) {
    boolean invalidate = DreamFragment.invalidateCache;
    AutotimerEditFragment autotimerEditFragment = this.fragment;
    autotimerEditFragment.getClass();
    int theme = AppController.getInstanceWithContext(null).getDialogTheme();
    new AlertDialog.Builder(null, theme).setTitle(R.string.autotimer_offset_after);
    autotimerEditFragment.getClass();
    new EditText(null);
    boolean timerEnabled = AutotimerEditFragment.enabled;
    throw null;
  }
}
