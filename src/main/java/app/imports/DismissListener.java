/*
 * Runs an action chosen by mode when a dialog is dismissed. Mode 0 stops the swipe-refresh spinner
 * of a DreamFragment. Mode 1 restarts the app to the activity and target held by an
 * ImportDialogState. Other modes do nothing.
 */
package app.imports;

import android.content.DialogInterface;
import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.epg2.AppController;
import de.zenrotec.dvbc.tv.player.R;

public final class DismissListener implements
		DialogInterface.OnDismissListener {

	public final int mode;

	public final Object target;

	public DismissListener(final Object target, final int mode) {
		this.mode = mode;
		this.target = target;
	}

	@Override
	public final void onDismiss(final DialogInterface dialog) {
		switch (mode) {
		case 0:
			// In mode 0 the target must be a DreamFragment, and in mode 1 an ImportDialogState, or
			// the cast throws ClassCastException.
			final View v = ((DreamFragment) target).getRefreshContainer();
			if (v != null) {
				// Missing container or spinner view is tolerated silently.
				final SwipeRefreshLayout swipeView = (SwipeRefreshLayout) v
						.findViewById(R.id.swiperefresh);

				if (swipeView != null) {
					swipeView.setRefreshing(false);
				}
			}
			return;

		case 1: {
			final ImportDialogState state = (ImportDialogState) target;

			AppController.restartToActivity(state.activity,
					state.restartTarget);
			return;
		}
		default:
			return;
		}
	}
}
