/*
 * Shows a cancelable popup for one EPG event. It inflates a layout, fills the title and
 * description from the event field, and sets up a toolbar whose menu is inflated and then passed
 * to ContextMenuHelper for the event's actions. The event field must be assigned before the dialog
 * is created; a null event gives blank texts.
 */
package app.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import app.epg.list.ContextMenuHelper;
import app.model2.EpgEvent2;

import de.zenrotec.dvbc.tv.player.R;

public final class EventPopupDialog extends BaseDialogFragment {

    public static final int DEFAULT_ID = 0;

    public EpgEvent2 event;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = LayoutInflater.from(getHostActivity());
        View rootView = inflater.inflate(R.layout.fragment_dialog_eventpopup, null);
        AlertDialog epgInfoDialog = new AlertDialog.Builder(getHostActivity(), R.style.Theme_ZenroTec_Material_Alert_Dialog_Event)
                .setView(rootView)
                .setCancelable(true).create();

        TextView textViewTitle = rootView.findViewById(R.id.textViewTitle);

        // A null event or a null title both fall back to an empty string, so the title view always
        // gets text set.
        if (event != null && event.getTitle() != null)
            textViewTitle.setText(event.getTitle());
        else
            textViewTitle.setText("");

        TextView textViewDesc = rootView.findViewById(R.id.textViewDesc);
        textViewDesc.setText(event != null ? event.getDescription(false) : "");

        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_close);

        toolbar.setOnMenuItemClickListener(new EventPopupMenuListener(this, 24));

        // The menu items must exist before prepareEventMenu runs below, which is why the menu is
        // inflated first.
        toolbar.inflateMenu(R.menu.menu_actionbar_baseepg_popup);
        toolbar.setOnClickListener(new PopupTitleClickListener(this, 1));

        ContextMenuHelper.prepareEventMenu(this, event, toolbar.getMenu(), getHostActivity(), null);

        return epgInfoDialog;
    }

}
