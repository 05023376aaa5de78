/*
 * When the VPS services field gains focus, opens the owner's VpsEditorDialog with every service
 * name and id. The current VPS services from AppController serve as the selection. Losing focus
 * does nothing.
 */
package app.dialogs;

import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

public final class VpsFocusListener implements android.view.View.OnFocusChangeListener {
    public final EditText editText;
    public final List names;
    public final List ids;
    public final VpsCheckDialog owner;

    public VpsFocusListener(VpsCheckDialog dialog, EditText text, ArrayList serviceNames, ArrayList serviceIds) {
        this.owner = dialog;
        this.editText = text;
        this.names = serviceNames;
        this.ids = serviceIds;
    }

    @Override
    public final void onFocusChange(android.view.View view, boolean hasFocus) {
        if (hasFocus) {
            String string = editText.getText().toString();
            VpsCheckDialog checkDialog = owner;
            // The selection is fetched fresh on each focus gain, so the editor reflects the latest
            // saved services.
            ArrayList vpsServices = app.epg2.AppController.getInstanceWithContext(checkDialog.getHostActivity()).getVpsServices();
            checkDialog.showVpsEditor(names, ids, vpsServices);
        }
    }
}
