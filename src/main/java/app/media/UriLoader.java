/*
 * Loads Uri models, for a given data class, that point into the Android MediaStore. It builds
 * LoadData keyed by a UriFetcher on the Uri. That LoadData uses an EventColumnIndexes fetcher,
 * which receives both delegate loaders, the requested size and the options.
 */
package app.media;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import app.uri.FadeCallback;

import app.options.AppHelper;

import app.loader.CardPresenterConfig;
import app.loader.LoadData;

public final class UriLoader implements CardPresenterConfig {
    public final Context appContext;
    public final CardPresenterConfig fileLoader;
    public final CardPresenterConfig uriLoader;
    public final Class dataClass;

    public UriLoader(Context context, CardPresenterConfig fileLoader, CardPresenterConfig uriLoader, Class dataClass) {
        // Holding the application context keeps the loader from retaining a shorter-lived context
        // such as an Activity.
        this.appContext = context.getApplicationContext();
        this.fileLoader = fileLoader;
        this.uriLoader = uriLoader;
        this.dataClass = dataClass;
    }

    // Only MediaStore URIs on Android 10 and later are handled here.
    @Override
    public final boolean isMediaStoreUri(Object model) {
        Uri uri = (Uri) model;
        return Build.VERSION.SDK_INT >= 29 && FadeCallback.isMediaStore(uri);
    }

    @Override
    public final LoadData buildFetchData(Object model, int width, int height, AppHelper options) {
        Uri uri = (Uri) model;
        // Width, height and options are passed through unchanged to the fetcher, which chooses
        // between the file and Uri delegates.
        return new LoadData(new app.key.UriFetcher(uri), new EventColumnIndexes(this.appContext, this.fileLoader, this.uriLoader, uri, width, height, options, this.dataClass));
    }
}
