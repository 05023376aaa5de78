package app.model2;

/** A receiver found on the local network. */
public class DeviceEntry {
    public String macAddress;
    public String address;
    public String name;
}
