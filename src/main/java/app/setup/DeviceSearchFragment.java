/*
 * Runs the connection step of setup: the user types a host and port or picks a device found on the
 * local network, and Next saves them and starts a connection check. discoverDevices sends an SSDP
 * M-SEARCH for SAT>IP servers, reads each responder's description and passes the results to
 * addDevice. addDevice probes each new device and hands it to AppController as a deferred
 * DEVICE_DISCOVERED event. propertyChange receives those events, queues the entries in
 * pendingDevices and posts a DeviceListUpdater to the UI thread. The discovering flag is shared by
 * these paths: setButtonActions sets it when the task starts, and Next or onDestroy clears it,
 * which also ends the receive loop.
 */
package app.setup;

import android.os.AsyncTask;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidanceStylist.Guidance;
import androidx.leanback.widget.GuidedAction;
import androidx.leanback.widget.GuidedAction.Builder;

import de.zenrotec.dvbc.tv.player.R;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.DatagramPacket;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.epg2.AppController;
import app.epg2.DreamEpgConnection;
import app.locations.MultiModeTask;
import app.model2.DeviceEntry;
import app.ui.ProfilePreferences;

public class DeviceSearchFragment extends GuidedStepBaseFragment implements PropertyChangeListener {

    /**
     * The task started in setButtonActions for a discovery run; it is cancelled when Next is
     * pressed and in onDestroy.
     */
    public AsyncTask task;

    /**
     * True while a discovery run is active. It keeps setButtonActions from starting a second task,
     * and discoverDevices keeps receiving SSDP replies only while it stays true.
     */
    public boolean discovering = false;

    /**
     * Entries from DEVICE_DISCOVERED events that wait for the UI-thread updater; cleared when a
     * new run starts. A copy-on-write list lets the event callback add entries while another
     * thread iterates the list.
     */
    public final CopyOnWriteArrayList pendingDevices = new CopyOnWriteArrayList();
    /**
     * It is created and started only while still null, so one fragment instance starts at most one
     * such thread across all discoverDevices rounds.
     */
    public Thread discoveryThread = null;
    /**
     * discoverDevices passes the MAC address as key, friendlyName as str, deviceType as device and
     * the host address as UDN; the host address is also where the probe goes.
     */
    public final void addDevice(List devices, String key, String str, String device, String UDN) {
        DeviceEntry device2 = new DeviceEntry(key, UDN, str);
        Boolean devAlreadyInList = false;
        Iterator it = devices.iterator();
        while (it.hasNext()) {
            DeviceEntry entry = (DeviceEntry) it.next();
            if (entry.macAddress == null) {
                entry.macAddress = "";
            }
            if (device2.macAddress == null) {
                device2.macAddress = "";
            }
            if (entry.macAddress == null || !entry.macAddress.equals(device2.macAddress) || entry.address == null || !entry.address.equals(device2.address)) {
                if (entry.name == null || !entry.name.equals(device2.name)) {
                    continue;
                }
            }
            devAlreadyInList = true;
        }
        if (!devAlreadyInList) {
            boolean addDevice = true;
            // SAT>IP servers whose friendly name contains FRITZ in any letter case skip the probe;
            // every other device must serve /dvb/m3u/tvhd.m3u over HTTP at its address.
            if (device != null && (device.equals("urn:ses-com:device:SatIPServer:1") && str != null && str.toUpperCase().contains("FRITZ"))) {
                // FRITZ devices are added without a check
            } else {
                // do quick check
                DreamEpgConnection.getInstance();
                InputStream inputStream = null;
                try {
                    // Any exception while connecting (5 s limit) or opening the response (30 s
                    // read limit) rejects the device; nothing is read, and the stream only proves
                    // the playlist answers before it is closed.
                    HttpURLConnection urlConnection = (HttpURLConnection) new URL("http://" + UDN + "/dvb/m3u/tvhd.m3u").openConnection();
                    urlConnection.setConnectTimeout(5000);
                    urlConnection.setReadTimeout(30000);
                    inputStream = urlConnection.getInputStream();
                } catch (Exception e) {
                    addDevice = false;
                } finally {
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                        }
                    }
                }
            }
            if (addDevice) {
                // New devices go to the front, so the latest find is listed first, and each one is
                // also handed to AppController as a deferred DEVICE_DISCOVERED event.
                devices.add(0, device2);
                AppController.getInstance(getActivity()).runDeferred(device2, "DEVICE_DISCOVERED");
            }
        }
    }

    /**
     * Next is allowed only when both the host row (id 3) and the port row (id 4) exist and each
     * has text in either its edit title or its description.
     */
    public final boolean hasValidInput() {
        return findActionById(3L) != null && findActionById(4L) != null && (findActionById(3L).getEditTitle().length() > 0 || findActionById(3L).getDescription().length() > 0) && (findActionById(4L).getDescription().length() > 0 || findActionById(4L).getEditTitle().length() > 0);
    }

    /**
     * Runs one discovery round, then calls itself while count is at least zero, so a call with
     * count 1 runs three rounds (1, 0, -1). The returned list holds only the entries built in this
     * call.
     */
    public final ArrayList discoverDevices(int count, FragmentActivity activity) {
        AppController.log("Starting device discovery...", false, false, false);
        HttpURLConnection urlConnection = null;
        ArrayList list = new ArrayList();
        // list tracks host addresses already handled in this round; arrayList holds the
        // DeviceEntry objects that are returned. Both are also handed to the discovery thread.
        ArrayList arrayList = new ArrayList();
        // Saved devices form a semicolon-separated string. Each nonblank part becomes an entry
        // named FritzBox plus its 1-based position in the split, so "a;;b" gives FritzBox 1 and
        // FritzBox 3, each announced at once without a probe.
        String deviceListStr = ProfilePreferences.getInstance().getString2("DEVICES_INSTALLED", "");
        String[] deviceList = deviceListStr.split(";");
        for (int i = 0; i < deviceList.length; i++) {
            if (deviceList[i].trim().length() > 0) {
                DeviceEntry deviceEntry = new DeviceEntry("", deviceList[i], "FritzBox " + (i + 1));
                arrayList.add(deviceEntry);
                AppController.getInstance(activity).runDeferred(deviceEntry, "DEVICE_DISCOVERED");
            }
        }
        if (discoveryThread == null) {
            discoveryThread = new Thread(new android.support.v4.media.l_2(this, list, arrayList, 3));
            discoveryThread.start();
        }
        //create multicast socket
        AppController.log("DEBUG: Sending discover packet", false, false, false);
        MulticastSocket multicastSocket = null;
        try {
            InetAddress inetAddress = InetAddress.getByName("239.255.255.250");
            multicastSocket = new MulticastSocket(1900);
            multicastSocket.setReuseAddress(true);
            // Each receive waits at most 8 seconds; the timeout exception leaves the loop through
            // the outer catch, which ends the round without logging.
            multicastSocket.setSoTimeout(8000);
            multicastSocket.joinGroup(inetAddress);
            byte[] bArr = "M-SEARCH * HTTP/1.1\r\nST: urn:ses-com:device:SatIPServer:1\r\nMX: 3\r\nMAN: \"ssdp:discover\"\r\nHOST: 239.255.255.250:1900\r\n\r\n".getBytes("UTF-8");
            multicastSocket.send(new DatagramPacket(bArr, bArr.length, inetAddress, 1900));
            // The loop repeats while discovering stays true, so clearing the flag stops it after
            // the next packet or timeout.
            do {
                byte[] bArr2 = new byte[8192];
                DatagramPacket datagramPacket = new DatagramPacket(bArr2, bArr2.length);
                multicastSocket.receive(datagramPacket);
                String xmlContent;
                // Only the first reply from each host address is handled; later replies from the
                // same host in this round are skipped.
                if (!list.contains(datagramPacket.getAddress().getHostAddress())) {
                    // add device to preliminary list
                    list.add(datagramPacket.getAddress().getHostAddress());
                    // The description document named in the reply is read line by line into one
                    // string, with 5-second connect and read limits; any error, or a reply without
                    // a location, leaves xmlContent null.
                    String locationUrl = AppController.getInstance(getActivity()).getLocationUrl(datagramPacket);
                    if (locationUrl != null) {
                        try {
                            urlConnection = (HttpURLConnection) new URL(locationUrl).openConnection();
                            urlConnection.setConnectTimeout(5000);
                            urlConnection.setReadTimeout(5000);
                            urlConnection.connect();
                            BufferedReader in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                            String inputLine;
                            StringBuffer response = new StringBuffer();
                            while ((inputLine = in.readLine()) != null) {
                                response.append(inputLine);
                            }
                            xmlContent = response.toString();
                        }
                        catch (Exception e) {
                            xmlContent = null;
                            AppController.log("Exception" + e.getMessage(), false, false, false);
                        }
                        finally {
                            if (urlConnection != null)
                                urlConnection.disconnect();
                        }
                    } else {
                        xmlContent = null;
                    }
                    // modelName is only logged; friendlyName becomes the entry name and deviceType
                    // feeds the FRITZ test in addDevice.
                    String deviceName = AppController.getInstance(getActivity()).getDeviceNameFromXmlContent(xmlContent, "modelName");
                    String friendlyName = AppController.getInstance(getActivity()).getDeviceNameFromXmlContent(xmlContent, "friendlyName");
                    String deviceType = AppController.getInstance(getActivity()).getDeviceNameFromXmlContent(xmlContent, "deviceType");
                    String macAddress = AppController.getMacAddress(datagramPacket.getAddress().getHostAddress());
                    AppController.log("DEBUG: Device found: " + datagramPacket.getAddress().getHostAddress()  + "/" + macAddress + "/" + deviceName + "/" + friendlyName + "/" + deviceType, false, false, false);
                    addDevice(arrayList, macAddress, friendlyName, deviceType, datagramPacket.getAddress().getHostAddress());
                }
            } while (discovering);
            multicastSocket.close();
        } catch (Exception e) {
        }
        finally {
            if (multicastSocket != null) {
                multicastSocket.close();
            }
        }
        // search again until count runs out
        if (count >= 0) {
            discoverDevices(count - 1, activity);
        }
        return arrayList;
    }

    /**
     * Enables or disables the Next button (id -7) and redraws its row; it does nothing while that
     * button is absent.
     */
    public final void setNextEnabled(boolean z) {
        if (findButtonActionById(-7L) != null) {
            findButtonActionById(-7L).setEnabled(z);
            notifyButtonActionChanged(findButtonActionPositionById(-7L));
        }
    }

    /**
     * Copies the typed text of the host or port row into its description, where
     * onGuidedActionClicked later reads it, then recomputes Next and redraws the row; other ids
     * are ignored.
     */
    public final void updateAction(GuidedAction guidedAction) {
        if (guidedAction.getId() == 3) {
            guidedAction.setDescription(guidedAction.getEditTitle());
            setNextEnabled(hasValidInput());
            notifyActionChanged(findActionPositionById(3L));
        } else if (guidedAction.getId() == 4) {
            guidedAction.setDescription(guidedAction.getEditTitle());
            setNextEnabled(hasValidInput());
            notifyActionChanged(findActionPositionById(4L));
        }
    }

    @Override
    public void onCreateActions(List list, Bundle bundle) {
        // Row 1000 is a disabled heading; setButtonActions starts discovery only when this row is
        // present.
        list.add(new Builder(getContext()).id(1000L).title(getSafeString(R.string.search_devices)).enabled(false).build());
        // The host row (id 3) is prefilled from the saved edittext_host_internal value.
        Builder editable = ((Builder) ((Builder) ((Builder) new Builder(getContext()).id(3L).title("FritzBox").description(ProfilePreferences.getInstanceFor(getContext()).getString2("edittext_host_internal", "")).editTitle(ProfilePreferences.getInstanceFor(getContext()).getString2("edittext_host_internal", ""))).editDescription(getString(R.string.hostname_or_ip_address)))).editable(true);
        list.add(editable.build());
        // The port row (id 4) shows 554 when nothing is saved; input type 2 is the Android number
        // class, so the keyboard offers digits.
        Builder editable2 = ((Builder) ((Builder) ((Builder) ((Builder) new Builder(getContext()).id(4L).title(getString(R.string.port2)).description(ProfilePreferences.getInstanceFor(getContext()).getString2("edittext_port_internal", "554")).editTitle(ProfilePreferences.getInstanceFor(getContext()).getString2("edittext_port_internal", "554"))).editDescription(getString(R.string.port2))).editable(true))).editInputType(2);
        list.add(editable2.build());
    }

    @Override
    public void onCreateButtonActions(List list, Bundle bundle) {
        // Next (-7) starts disabled; setButtonActions turns it on if a host and port are already
        // saved.
        list.add(new Builder(getContext()).id(-7L).hasNext(true).title(getSafeString(R.string.next)).build());
        ((GuidedAction) list.get(list.size() - 1)).setEnabled(false);
        list.add(new Builder(getContext()).id(-5L).title(getSafeString(R.string.back)).build());
    }

    @Override
    public Guidance onCreateGuidance(Bundle bundle) {
        return new Guidance(getSafeString(R.string.connection), getSafeString(R.string.playertv_welcome), null, null);
    }

    public GuidanceStylist onCreateGuidanceStylist() {
        return new TypedGuidanceStylist(6);
    }

    /**
     * Cancelling the task and clearing discovering stop both the background task and the SSDP
     * receive loop; removing the listener ends event callbacks to this fragment.
     */
    public void onDestroy() {
        super.onDestroy();
        if (task != null) {
            task.cancel(true);
        }
        discovering = false;
        AppController.getInstance(getActivity()).removePropertyChangeListener(this);
    }

    public void onGuidedActionClicked(GuidedAction guidedAction) {
        // Next stops discovery, normalizes the host, saves host and port, and runs
        // StartupCheckTask with a progress dialog on AppController's thread pool 0.
        if (guidedAction.getId() == -7) {
            if (task != null) {
                task.cancel(true);
                discovering = false;
            }
            String obj = findActionById(3L).getDescription().toString();
            String obj2 = findActionById(4L).getDescription().toString();
            if (obj.contains("http://") || obj.contains("https://") || obj.contains("ftp://")) {
                obj = obj.replace("http://", "").replace("https://", "").replace("ftp://", "").trim();
            }
            if (obj.contains(":")) {
                obj = obj.substring(0, obj.indexOf(":"));
            }
            ProfilePreferences.getInstanceFor(getActivity()).putString("edittext_host_internal", obj.trim());
            ProfilePreferences.getInstanceFor(getActivity()).putString("edittext_port_internal", obj2.trim());
            StartupCheckTask startupCheckTask = new StartupCheckTask(getActivity(), this, AppController.getInstance(getContext()).createProgressDialog(R.string.check_connection, R.style.Theme_ZenroTec_Leanback_AlertDialog, getActivity()));
            startupCheckTask.executeOnExecutor(AppController.getInstance(getActivity()).getThreadPool(0), new String[0]);
        } else if (guidedAction.getId() == -5) {
            // Back returns to the previous step on the fragment back stack.
            getFragmentManager().popBackStack();
        }
    }

    public void onGuidedActionEditCanceled(GuidedAction guidedAction) {
        super.onGuidedActionEditCanceled(guidedAction);
        // Even a cancelled edit syncs the description and the Next state with whatever edit title
        // the row now holds.
        updateAction(guidedAction);
    }

    public long onGuidedActionEditedAndProceed(GuidedAction guidedAction) {
        updateAction(guidedAction);
        // -2 is GuidedAction.ACTION_ID_NEXT, so focus moves to the following row after an edit.
        return -2;
    }

    public boolean onSubGuidedActionClicked(GuidedAction guidedAction) {
        // Sub-actions with ids 1001 to 1099 are taken as device choices. The device's address (the
        // description) becomes the host, and Next is enabled without checking the port.
        if (guidedAction.getId() > 1000 && guidedAction.getId() < 1100) {
            findActionById(3L).setDescription(guidedAction.getDescription());
            findActionById(3L).setEditTitle(guidedAction.getDescription());
            notifyActionChanged(findActionPositionById(3L));
            setNextEnabled(true);
        }
        return super.onSubGuidedActionClicked(guidedAction);
    }

    public void propertyChange(PropertyChangeEvent propertyChangeEvent) {

        // Each DEVICE_DISCOVERED entry is queued and a DeviceListUpdater is posted to the UI
        // thread; errors such as a missing activity after detach or a value that is not a
        // DeviceEntry are swallowed.
        if ("DEVICE_DISCOVERED".equals(propertyChangeEvent.getPropertyName())) {
            CopyOnWriteArrayList copyOnWriteArrayList = this.pendingDevices;
            try {
                copyOnWriteArrayList.add((DeviceEntry) propertyChangeEvent.getNewValue());
                if (copyOnWriteArrayList.size() > 0) {
                    getActivity().runOnUiThread(new DeviceListUpdater(this));
                }
            }
            catch (Exception e) {
            }
        }
    }

    public void setButtonActions(List list) {
        super.setButtonActions(list);
        boolean z = true;
        // Next starts enabled only when a host is saved and the saved port, 554 by default, is not
        // empty.
        if (ProfilePreferences.getInstanceFor(getContext()).getString2("edittext_host_internal", "").length() <= 0 || ProfilePreferences.getInstanceFor(getContext()).getString2("edittext_port_internal", "554").length() <= 0) {
            z = false;
        }
        setNextEnabled(z);
        // The listener is registered before the discovery task is started.
        AppController.getInstance(getActivity()).addListenerUnique(this);
        // A run starts only when the heading row exists and no run is active; the pending queue is
        // emptied first, so entries left from an earlier run are dropped.
        if (findActionById(1000L) != null && !discovering) {
            findActionById(1000L).setEnabled(false);
            discovering = true;
            pendingDevices.clear();

            task = new MultiModeTask(this, this).executeOnExecutor(AppController.getInstance(getActivity()).getThreadPool(0), new String[0]);
        }
    }

}
