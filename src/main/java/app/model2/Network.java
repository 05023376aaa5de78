package app.model2;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Holds a network's name, host and three untyped lists. getValidEntries filters the entries list
 * down to routes with a usable gateway.
 */
public final class Network {
    public final ArrayList items = new ArrayList();
    public final ArrayList entries = new ArrayList();
    public final ArrayList extras = new ArrayList();
    public String name;
    public String host;
    public String webifVersion;

    public final ArrayList getValidEntries() {
        ArrayList arrayList = new ArrayList();
        Iterator i = entries.iterator();
        while (i.hasNext()) {
            Route entry = (Route) i.next();
            if (entry.gateway != null) {
                if (!entry.gateway.equals("0.0.0.0")) {
                    arrayList.add(entry);
                }
            }
        }
        return arrayList;
    }

    public final ArrayList getExtras() {
        return extras;
    }
}
