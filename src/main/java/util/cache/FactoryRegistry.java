/*
 * Maps a triple of classes, wrapped in a CacheKey, to an AddPathClickListener in an ArrayMap, with
 * writes serialized by locking the map itself. A null factory is stored as DEFAULT_FACTORY, which
 * the static initializer builds once on Object classes around a single default ListLoaderContext.
 */
package util.cache;

import androidx.collection.ArrayMap;

import core.LicenseChecker;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import keys.CacheKey;

import loading.AddPathClickListener;
import loading.ListLoaderContext;

public final class FactoryRegistry {

    public static final AddPathClickListener DEFAULT_FACTORY;

    public final ArrayMap cache = new ArrayMap();

    public final AtomicReference reference = new AtomicReference();

    static {
        Class<Object> firstClass = Object.class;
        Class<Object> secondClass = Object.class;
        Class<Object> thirdClass = Object.class;
        List emptyList = Collections.emptyList();
        LicenseChecker licenseChecker = new LicenseChecker();
        // The default context uses Object for all three classes, an empty list and its own
        // LicenseChecker.
        ListLoaderContext listLoaderContext = new ListLoaderContext(firstClass, secondClass, thirdClass, emptyList, licenseChecker, null);
        Class<Object> pathFirstClass = Object.class;
        Class<Object> pathSecondClass = Object.class;
        Class<Object> pathThirdClass = Object.class;
        DEFAULT_FACTORY = new AddPathClickListener(pathFirstClass, pathSecondClass, pathThirdClass, Collections.singletonList(listLoaderContext), null);
    }

    public final void register(Class firstClass, Class secondClass, Class thirdClass, AddPathClickListener addPathClickListener) {
        // ArrayMap has no locking of its own, so any reader must hold the same lock to see a
        // consistent map.
        synchronized (this.cache) {
            ArrayMap arrayMap = this.cache;
            CacheKey cacheKey = new CacheKey(firstClass, secondClass, thirdClass);
            if (addPathClickListener == null) {
                addPathClickListener = DEFAULT_FACTORY;
            }
            arrayMap.put(cacheKey, addPathClickListener);
        }
    }
}
