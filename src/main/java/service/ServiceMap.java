/*
 * Maps service numbers to channel names, loaded once from the database when the object is built.
 * Lookups go from number to name to channel, from a service to a different channel that shares its
 * name, or back from a name to a number. The static instance is how the map is shared.
 */
package service;

import android.content.Context;

import java.util.Map;

import app.epg2.AppController;
import app.model2.Service2;

/**
 * Which service number the stream's EPG data uses for which channel name, as kept in the
 * servicechannels table. One map is shared by the process.
 */
public final class ServiceMap {
    public static ServiceMap instance;

    public final Context context;
    public Map<String, String> serviceNames;

    public ServiceMap(Context context, int unused) {
        this.context = context;
        // Loaded once, so database changes made later are not seen until a new ServiceMap is
        // built.
        this.serviceNames = AppController.getInstanceWithContext(context).database.getServiceNames();
    }

    /** The channel of the name stored for the number, or null. */
    public final Service2 getService(String serviceId) {
        String name = serviceNames.get(serviceId);
        // The name found for the number is resolved through the app controller at each call.
        return name == null ? null : AppController.getInstanceWithContext(context).findChannelByName(name);
    }

    /** Another channel of the same name as the service's number, whose EPG is the same, or null. */
    public final Service2 getEquivalentService(Service2 service) {
        Service2 channel = getService(service.id);
        // Null when no name is stored, when no channel has that name, or when the match is the
        // service itself, judged by service reference.
        return channel != null && !channel.getServiceRef().equals(service.getServiceRef()) ? channel : null;
    }

    /** The number stored for the channel name, or null. */
    public final String getServiceId(String name) {
        // A linear scan; if several numbers share one name, the map's iteration order decides
        // which comes back.
        for (Map.Entry<String, String> entry : serviceNames.entrySet()) {
            if (entry.getValue() != null && entry.getValue().equals(name)) {
                return entry.getKey();
            }
        }
        return null;
    }
}
