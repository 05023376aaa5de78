package app.model2;

/**
 * Holds a route's address, gateway and hardware address as plain strings.
 */
public final class Route {

    public String address;
    public String gateway;
    public String macAddress;
}
