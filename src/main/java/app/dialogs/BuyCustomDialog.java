/*
 * Builds the premium purchase dialog. It inflates the buy layout and shows the device identifier
 * from TimerHelper and the stored registration key. The buy image and the OK button are wired to
 * shared listeners by action code. Before returning, it queues a LicenseTask on the activity's
 * TaskManager, and this happens each time onCreateDialog runs, so recreating the fragment queues
 * another task.
 */
package app.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.epg2.AppController;
import app.listener.ClickListener;
import app.task.LicenseTask;
import app.task.TaskManager;
import app.task.TaskPriority;
import app.ui.DialogClickListener;
import app.ui.ProfilePreferences;
import app.ui.TimerHelper;

import de.zenrotec.dreamepg.MainActivityTV;
import de.zenrotec.dvbc.tv.player.R;

public final class BuyCustomDialog extends BaseDialogFragment {
    public View dialogView;
    public final static int requestCode = 0;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Creating the View
        LayoutInflater inflater = LayoutInflater.from(getHostActivity());
        dialogView = inflater.inflate(R.layout.fragment_dialog_buycustom, null);

        ImageView view = dialogView.findViewById(R.id.imageViewBuy);
        // The shared ClickListener is told which action to run by the code 6, as
        // DialogClickListener is by 7 below.
        view.setOnClickListener(new ClickListener(this, 6));

        AlertDialog alertDialog = new AlertDialog.Builder(getHostActivity(), R.style.Theme_ZenroTec_Leanback_AlertDialog_Player)
                .setTitle(R.string.premium_available_title)
                .setView(dialogView)
                .setCancelable(true)
                .setPositiveButton(R.string.ok, new DialogClickListener(this, 7)).create();

        Activity activity = getHostActivity();
        String macId = TimerHelper.getInstance().getMacId(activity);

        // The fields are filled after create(), which still works because dialogView is the same
        // inflated instance passed to setView.
        TextView mac = dialogView.findViewById(R.id.textViewMAC);
        mac.setText(macId);
        EditText editText = dialogView.findViewById(R.id.editTextCode);
        // Prefills the key saved under REG_KEY, or an empty field when none is stored.
        editText.setText(ProfilePreferences.getInstance().getString2("REG_KEY", ""));

        // Both trailing boolean arguments read the same preference key with the same false
        // default.
        TaskManager.getInstanceForActivity(getHostActivity()).addTask(
                new LicenseTask("OC",
                        TaskPriority.NORMAL_BEFORE,
                        "C_" + MainActivityTV.SOURCE_REQUEST_CODE,
                        AppController.getInstanceWithContext(getHostActivity()).getInstallerPackage(), android.support.v4.media.g_2.B(),
                        ProfilePreferences.getInstance().getBoolean2("564E6916225CB52D17A77B9D2C58AF65CC773271B44BB895A3F286FADD8A40611F60EB6278802A19880BBD421E440BB9", false),
                        ProfilePreferences.getInstance().getBoolean2("564E6916225CB52D17A77B9D2C58AF65CC773271B44BB895A3F286FADD8A40611F60EB6278802A19880BBD421E440BB9", false)));

        return alertDialog;
    }
}
