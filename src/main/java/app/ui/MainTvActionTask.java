/*
 * Runs one of several UI actions on the main TV fragment, chosen by the code given at
 * construction, so one Runnable type can be posted for each. Codes 4 and 5 rebuild the screen in
 * the same order, 4 after clearing the app caches; 0 and any unknown code refresh the recording
 * row; 3 and 6 show toasts; 2 updates the clock; 1 does nothing.
 */
package app.ui;

import android.view.View;
import android.widget.TextView;

import app.database.DatabaseHelper;
import app.epg2.AppController;
import app.logging.Logger2;
import de.zenrotec.dreamepg.MainFragmentTV;
import de.zenrotec.dvbc.tv.player.R;

import java.util.Date;

public final class MainTvActionTask implements Runnable{
    public final int action;
    public final MainFragmentTV fragment;

    public MainTvActionTask(MainFragmentTV fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        switch (action) {
            case 5:
                String str = MainFragmentTV.activeProfileName;
                fragment.setupItemListeners();
                fragment.applyUiStyle();
                // Listeners and style are set before rows are loaded and the view refreshed, the
                // same order used by case 4.
                fragment.loadRows2();
                fragment.refreshView2();
                return;
            case 6:
                AppController.getInstanceWithContext(fragment.getActivity()).showStyledToast(fragment.getActivity(), 1, R.color.tv_brand_blue_darker, fragment.getString(R.string.download_added));
                return;
            case 4:
                // Clearing comes before the rebuild, which is otherwise the same as case 5.
                AppController.getInstanceWithContext(fragment.getActivity()).clearCaches();
                String str6 = MainFragmentTV.activeProfileName;
                fragment.setupItemListeners();
                fragment.applyUiStyle();
                fragment.loadRows2();
                fragment.refreshView2();
                return;
            case 3:
                AppController.getInstanceWithContext(fragment.getActivity()).showStyledToast(fragment.getActivity(), 1, R.color.tv_brand_blue_darker, fragment.getString(R.string.setup_stationsearch_result_nochanges));
                return;
            case 0:
                String str7 = MainFragmentTV.activeProfileName;
                fragment.updateRecordingRow();
                return;
            case 1:
                return;
            case 2:
                TextView textView = (TextView) fragment.getActivity().findViewById(R.id.time_text);
                // The clock shows the current time in DatabaseHelper's date format only when the
                // show_clock lookup, given true as its default argument, is true and branding is
                // off; otherwise it is hidden.
                if (Logger2.getBooleanFor(fragment, "show_clock", true) && !AppController.brandingEnabled) {
                    textView.setText(DatabaseHelper.getDateFormat().format(new Date()));
                    textView.setVisibility(View.VISIBLE);
                    return;
                } else {
                    textView.setVisibility(View.GONE);
                    return;
                }
            default:
                String str11 = MainFragmentTV.activeProfileName;
                fragment.updateRecordingRow();
                return;
        }
    }
}
