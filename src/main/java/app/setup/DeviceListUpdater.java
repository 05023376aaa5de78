/*
 * Refreshes the device-search step from its owner's pendingDevices list. When exactly one device
 * is pending and action 3 is still blank, it fills that action with the device address and enables
 * the next button. On every run it then rebuilds the sub-actions of action 1000 with one entry per
 * pending device.
 */
package app.setup;

import androidx.leanback.widget.GuidedAction;

import app.model2.DeviceEntry;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class DeviceListUpdater implements Runnable {
    /**
     * Fragment whose pendingDevices list and guided actions this runnable reads and changes.
     */
    public final DeviceSearchFragment owner;

    public DeviceListUpdater(final DeviceSearchFragment step) {
        owner = step;
    }

    public void run() {
        final int length = owner.pendingDevices.size();
        final CopyOnWriteArrayList<DeviceEntry> m_deviceList = owner.pendingDevices;

        // The auto-fill happens only with a single device and an untouched action 3. Both its
        // description and its edit title must be null or empty, so an address the user already
        // typed is never overwritten.
        if (length == 1 && (owner.findActionById(3).getDescription() == null || owner.findActionById(3).getDescription().toString().length() == 0) && (owner.findActionById(3).getEditTitle() == null || owner.findActionById(3).getEditTitle().length() <= 0)) {
            owner.findActionById(3).setDescription(m_deviceList.get(0).address);
            owner.findActionById(3).setEditTitle(m_deviceList.get(0).address);
            owner.notifyActionChanged(owner.findActionPositionById(3));
            owner.setNextEnabled(true);
        }

        List<GuidedAction> deviceList = new ArrayList();
        int count = 1;
        for (final DeviceEntry current : m_deviceList) {
            // Sub-action ids start at 1001, so the first device gets 1000 + 1 and the third gets
            // 1003.
            deviceList.add(new GuidedAction.Builder(owner.getContext()).id(1000 + count).title(current.name).description(current.address).build());
            count++;
        }

        owner.findActionById(1000).setTitle("FritzBox");
        // The sub-action list is replaced as a whole, so a device no longer in pendingDevices
        // disappears on the next run.
        owner.findActionById(1000).setSubActions(deviceList);
        owner.findActionById(1000).setEnabled(true);
        owner.notifyActionChanged(owner.findActionPositionById(1000));
    }
}
