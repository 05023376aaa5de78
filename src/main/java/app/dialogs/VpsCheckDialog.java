/*
 * The VPS check dialog queues a VpsCheckTask when it is created and fills a services field with
 * the services chosen for VPS, showing names where they are known. Focusing, clicking or touching
 * the field leads to a VpsEditorDialog over every service from AppController. saveServices then
 * writes the picked ids to preferences and the names back to the field. The dialog also listens to
 * AppController property changes and passes VPS_CHECK events to the UI thread.
 */
package app.dialogs;

import android.view.LayoutInflater;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import de.zenrotec.dvbc.tv.player.R;

import java.util.ArrayList;
import java.util.List;

import app.imports.VpsEditorDialog;
import app.model2.Service2;
import app.timers.BaseTimerFragment;
import app.ui.DialogClickListener;
import app.ui.ProfilePreferences;
import autotimer.EditTouchListener;

public final class VpsCheckDialog extends BaseDialogFragment implements java.beans.PropertyChangeListener {
    public BaseTimerFragment vpsModel;
    public boolean changed = false;
    /**
     * The inflated layout, set in onCreateDialog. saveServices reads the field from it, so the
     * dialog must be created before saveServices is called.
     */
    public android.view.View root;

    public VpsCheckDialog() {
        // Registration happens at construction, so property changes reach propertyChange even
        // before the dialog is shown.
        app.epg2.AppController.getInstanceWithContext(getHostActivity()).addListenerUnique(this);
    }

    /**
     * Joins the ids with commas after turning any comma inside an id into #31#, so ["a,b", "c"]
     * becomes "a#31#b,c". A comma is added only after a non-empty prefix, so ["", "x"] becomes
     * "x". The names are shown in the field joined by joinWithSlash.
     */
    public final void saveServices(ArrayList names, List ids) {
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < ids.size(); i++) {
            if (i > 0 && stringBuilder.toString().length() > 0) {
                stringBuilder.append(",");
            }
            stringBuilder.append(((String) ids.get(i)).replace(",", "#31#"));
        }
        ProfilePreferences.getInstanceFor(getHostActivity()).putString("VPS_SERVICES", stringBuilder.toString());
        ((EditText) root.findViewById(R.id.editTextServices)).setText(app.epg2.AppController.joinWithSlash(names));
    }

    /**
     * Opens the editor only when ids is non-null. All three lists are copied, so the editor works
     * on its own lists. The editor uses mode 1, has no search or icons, and closes on selection.
     * Its tag is the field's resource id as text, and any exception is swallowed.
     */
    public final void showVpsEditor(List names, List ids, ArrayList selected) {
        if (ids != null) {
            try {
                VpsEditorDialog dialog = new VpsEditorDialog();
                dialog.owner = this;
                dialog.mode = 1;
                dialog.names = new ArrayList<>(names);
                dialog.ids = new ArrayList<>(ids);
                dialog.setSelected(new ArrayList<>(selected));
                dialog.showSearch = false;
                dialog.showIcons = false;
                dialog.closeOnSelect = true;
                dialog.show(getFragmentManager(), Integer.valueOf(R.id.editTextServices).toString());
            } catch (Exception e) {
                // IGNORE
            }
        }
    }

    @Override
    public final void propertyChange(java.beans.PropertyChangeEvent evt) {
        // Only VPS_CHECK events are handled. The event and this dialog are passed with code 11 to
        // an m_2 runnable on the UI thread.
        if ("VPS_CHECK".equals(evt.getPropertyName())) {
            getHostActivity().runOnUiThread(new android.support.v4.media.m_2(this, evt, 11));
        }
    }

    @Override
    public final android.app.Dialog onCreateDialog(android.os.Bundle savedInstanceState) {
        root = LayoutInflater.from(getHostActivity()).inflate(R.layout.fragment_dialog_vps, null);
        // The check task is queued on every creation, before any view is filled.
        app.task.VpsCheckTask checkTask = new app.task.VpsCheckTask();
        app.task.TaskManager.getInstanceForActivity(getHostActivity()).addTask(checkTask);

        final EditText editText = root.findViewById(R.id.editTextServices);

        // The two lists are parallel: index i holds the path and the service ref of the same
        // Service2.
        ArrayList<Service2> events = app.epg2.AppController.getInstanceWithContext(getHostActivity()).getAllEvents();
        ArrayList<String> serviceNames = new ArrayList<>();
        ArrayList<String> serviceRefs = new ArrayList<>();
        for (Service2 eventsService : events) {
            serviceNames.add(eventsService.path);
            serviceRefs.add(eventsService.getServiceRef());
        }

        // All three listeners receive the same name and ref lists. The focus listener opens the
        // editor when the field gains focus.
        editText.setOnFocusChangeListener(new VpsFocusListener(this, editText, serviceNames, serviceRefs));
        editText.setOnClickListener(new ClickActionListener(this, editText, serviceNames, serviceRefs, 1));

        editText.setOnTouchListener(new EditTouchListener(this, editText, 1));

        final ArrayList<String> selected = app.epg2.AppController.getInstanceWithContext(getHostActivity()).getVpsServices();
        ArrayList<String> displayNames = new ArrayList<>();

        // show the service name instead of the reference where one is known
        for (String ref : selected) {
            // For example, refs [R1, R2] named [Alpha, Beta] with the selection [R2, R9] display
            // "Beta" and "R9" joined by joinWithSlash.
            if (serviceRefs.contains(ref)) {
                String path = serviceNames.get(serviceRefs.indexOf(ref));
                displayNames.add(path);
            } else {
                displayNames.add(ref);
            }
        }

        editText.setText(app.epg2.AppController.joinWithSlash(displayNames));

        // OK goes to a DialogClickListener with code 17. There is no Cancel button, but back still
        // cancels the dialog.
        return new AlertDialog.Builder(getHostActivity(), app.epg2.AppController.getInstanceWithContext(getHostActivity()).getDialogTheme())
                .setTitle(R.string.vps_check)
                .setView(root)
                .setCancelable(true)
                .setPositiveButton(R.string.ok, new DialogClickListener(this, 17))
                .create();
    }
}
