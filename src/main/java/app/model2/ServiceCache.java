package app.model2;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Holds a raw HashMap cache and an initialized flag, which starts false.
 */
public final class ServiceCache {

    public final HashMap cache;
    public boolean initialized;

    public ServiceCache() {
        new ArrayList();
        cache = new HashMap();
    }

}
