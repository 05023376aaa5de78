/*
 * Runnable with three untyped slots whose meaning depends on kind. Kind 1 reads owner as
 * MainFragmentTV, first as StatusInfo and second as ImageView. Kind 3 reads owner as
 * DeviceSearchFragment and first as the list that found devices are added to. Other kinds do
 * nothing, and a wrong type throws ClassCastException at the first cast.
 */
package android.support.v4.media;

import android.view.View;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import app.epg2.AppController;
import app.model2.StatusInfo;
import app.setup.DeviceSearchFragment;
import de.zenrotec.dreamepg.MainFragmentTV;
import de.zenrotec.dvbc.tv.player.R;

/**
 * A job with two arguments, chosen by kind: 1 shows the receiver's state in the home screen's
 * network icon (running, or in standby or out of reach); 3 looks for receivers on the local
 * network by asking every address of the subnet for the web interface's about page.
 */
public final class l_2 implements Runnable {
    public final Object owner;
    public final Object first;
    public final Object second;
    public final int kind;

    public l_2(Object owner, Object first, Object second, int kind) {
        this.owner = owner;
        this.first = first;
        this.second = second;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 1) {
            StatusInfo status = (StatusInfo) first;
            ImageView view = (ImageView) second;
            // A missing icon, or a fragment no longer attached to an activity, ends the job
            // without touching the view.
            if (view == null || ((MainFragmentTV) owner).getActivity() == null)
                return;
            // Every other case, including a null status, shows the off icon.
            boolean running = status != null && status.about != null && status.powerState == 1;
            view.setImageResource(running ? R.drawable.ic_tv_white_24dp : R.drawable.ic_tv_off_white_24dp);
            view.setVisibility(View.VISIBLE);
        } else if (kind == 3) {
            DeviceSearchFragment fragment = (DeviceSearchFragment) owner;
            String local = AppController.getLocalIpAddress();
            if (local == null || local.lastIndexOf('.') < 0)
                return;
            String subnet = local.substring(0, local.lastIndexOf('.') + 1);
            // discovering is re-read before each host, so clearing it stops the scan after the
            // current request.
            for (int i = 1; i < 255 && fragment.discovering; i++) {
                String host = subnet + i;
                if (host.equals(local))
                    continue;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL("http://" + host + "/web/about").openConnection();
                    // With 300 ms to connect and 2 s to read, one silent host costs at most about
                    // 2.3 s.
                    connection.setConnectTimeout(300);
                    connection.setReadTimeout(2000);
                    String xml;
                    try (InputStream in = connection.getInputStream()) {
                        xml = new String(in.readAllBytes(), "UTF-8");
                    }
                    // Only bodies containing the e2about element count as receivers. Any other
                    // page, and any connection or read error, is skipped.
                    if (xml.contains("<e2about>")) {
                        String name = AppController.getInstance(fragment.getActivity()).getDeviceNameFromXmlContent(xml, "e2model");
                        fragment.addDevice((List) first, AppController.getMacAddress(host), name, "enigma2", host);
                    }
                } catch (Exception e) {
                    // no receiver at this address
                }
            }
        }
    }
}
