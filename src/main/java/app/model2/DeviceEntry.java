/*
 * Holds one receiver found on the local network, with its MAC address, network address and name,
 * all set once by the constructor.
 */
package app.model2;

/** A receiver found on the local network. */
public class DeviceEntry {
    public String macAddress;
    public String address;
    public String name;

    public DeviceEntry(String macAddress, String address, String name) {
        this.macAddress = macAddress;
        this.address = address;
        this.name = name;
    }
}
