/*
 * Abstract base for loader factories that build a UriLoader for one fixed model class, pairing a
 * File-keyed loader with a Uri-keyed loader resolved for that class from the given
 * ListNameResolver.
 */
package app.media;

import android.content.Context;
import android.net.Uri;

import java.io.File;

import app.loader.ListNameResolver;
import app.loader.CardPresenterConfig;
import app.loader.AppSettings2;

public abstract class DualLoaderFactory implements AppSettings2 {
    public final Context context;
    public final Class modelClass;

    public DualLoaderFactory(Context context, Class model) {
        this.context = context;
        this.modelClass = model;
    }

    @Override
    public final CardPresenterConfig buildLoader(ListNameResolver multiFactory) {
        return new UriLoader(this.context, multiFactory.build(File.class, this.modelClass), multiFactory.build(Uri.class, this.modelClass), this.modelClass);
    }
}
