/*
 * Opens one of three bottom sheets when clicked, chosen by kind: 0 the bouquet list, 1 the service
 * list, and any other value the time picker. Each sheet is stored on the EpgFragment and given its
 * key string, then shown through the host activity's support fragment manager.
 */
package app.epg;

import android.view.View;

import app.dialogs.BouquetsBottomSheet;
import app.dialogs.ServicesBottomSheet;
import app.dialogs.TimeBottomSheet;

public final class EpgSelectionClickListener implements View.OnClickListener {

    public final int kind;
    public final EpgFragment owner;

    public EpgSelectionClickListener(EpgFragment fragment, int kind) {
        this.kind = kind;
        this.owner = fragment;
    }

    @Override
    public final void onClick(View view) {
        int dummy = this.kind;
        EpgFragment fragment = this.owner;
        switch (dummy) {
            case 0:
                BouquetsBottomSheet sheet = new BouquetsBottomSheet();
                fragment.bouquetsSheet = sheet;
                sheet.bouquetSource = fragment;
                sheet.selectedId = "EPG_NOW_BOUQUET_SELECTED";
                try {
                    // The host must be an AppCompatActivity; a failed cast or show is caught, and
                    // no sheet appears.
                    sheet.show(((androidx.appcompat.app.AppCompatActivity) fragment.getActivity()).getSupportFragmentManager(), "bottom_sheet_bq");
                } catch (Exception e) {}
                break;
            case 1:
                ServicesBottomSheet servicesSheet = new ServicesBottomSheet();
                fragment.servicesSheet = servicesSheet;
                servicesSheet.serviceSource = fragment;
                servicesSheet.selectedService = "EPG_NOW_SERVICE_SELECTED";
                try {
                    servicesSheet.show(((androidx.appcompat.app.AppCompatActivity) fragment.getActivity()).getSupportFragmentManager(), "bottom_sheet_services");
                } catch (Exception e) {}
                break;
            default:
                TimeBottomSheet timeSheet = new TimeBottomSheet();
                fragment.timeSheet = timeSheet;
                timeSheet.timeSource = "EPG_NOW_TIME_SELECTED";
                // The time sheet starts from the text now shown in the fragment's time label.
                timeSheet.selectedTime = fragment.timeLabel.getText();
                try {
                    timeSheet.show(((androidx.appcompat.app.AppCompatActivity) fragment.getActivity()).getSupportFragmentManager(), "bottom_sheet_time");
                } catch (Exception ex) {}
        }
    }
}
