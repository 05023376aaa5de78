/*
 * Registers a custom loader with the image library at setup: applyOptions builds a LoaderFactory,
 * adds it to the registry's factory list and clears the registry's cache map, both while holding
 * one lock.
 */
package de.zenrotec.dreamepg.picon;

import android.content.Context;

import com.bumptech.glide.b;
import com.bumptech.glide.h_2;

import app.common.FadeCallback;
import app.loader.LoaderFactory;
import app.registry.LoaderRegistry;

import java.util.Map;

public class PiconDatabaseGlideModule extends FadeCallback {

    public PiconDatabaseGlideModule() {
        super(null);
    }

    @Override
    public final void applyOptions(Context context, b glide, h_2 registry) {
        LoaderFactory loaderFactory = new LoaderFactory(25);
        LoaderRegistry loaderRegistry = registry.a;
        // Holding the lock keeps the add and the clear together for other code that locks the same
        // registry.
        synchronized (loaderRegistry) {
            // Register the picon loader and drop cached loaders
            loaderRegistry.factories.register(loaderFactory);
            ((Map) loaderRegistry.cache.entries).clear();
        }
    }
}
