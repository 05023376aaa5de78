/*
 * Stores the shown BottomSheetDialog on its ServicesBottomSheet. ServiceSearchWatcher then uses
 * that dialog to find the bottom sheet view and expand it.
 */
package app.dialogs;

import com.google.android.material.bottomsheet.BottomSheetDialog;

public final class ServicesSheetShowListener implements android.content.DialogInterface.OnShowListener {
    public final ServicesBottomSheet owner;

    public ServicesSheetShowListener(ServicesBottomSheet sheet) {
        this.owner = sheet;
    }

    @Override
    public final void onShow(android.content.DialogInterface dialog) {
        ServicesBottomSheet fragment = owner;
        fragment.sheetDialog = (BottomSheetDialog) dialog;
    }
}
