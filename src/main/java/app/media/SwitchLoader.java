/*
 * Implements many unrelated loader, provider and callback interfaces in one class and picks each
 * answer from the int type field, set at construction; the no-argument constructor uses 2. get,
 * buildLoader and setRetrieverSource branch on type, while the other methods are fixed no-ops,
 * constants or pass-throughs that ignore it. For writeToFile and toByteArrayLoad, the argument
 * must wrap GIF drawable state whose decoder is a GifDecoder.
 */
package app.media;

import app.bitmap.ListLoaderContext;
import app.bitmap.MediaInitializer;
import app.bitmap.ShowDialogRunnable;
import app.bitmap.FilterRemoveListener;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import inject.ScopedProvider;

import app.gifdecoder.GifDecoder;

import app.lifecycle.LoaderCallback;
import app.lifecycle.LoaderFactory;
import app.lifecycle.ModelFactory;
import app.lifecycle.ResourceCleaner;

import app.options.AppHelper;

import app.resource.LocationDialog;

import app.loader.AppSettings2;
import app.loader.CardPresenterConfig;
import app.loader.EmptyLoader;
import app.loader.ListNameResolver;
import app.loader.ModelKey;
import app.loader.StreamLoader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.concurrent.Executors;

public final class SwitchLoader implements AppSettings2, ListLoaderContext, MediaInitializer, app.options.ProgressListener, app.transcode.AnimationCallback, LoaderFactory, ModelFactory, ResourceCleaner, app.config.ConfigParser, ScopedProvider {
    public int type;

    public SwitchLoader(int switch_type) {
        this.type = switch_type;
    }

    public SwitchLoader() {
        this(2);
    }

    /**
     * Maps type to a provided object: 17 a holder around a new single-thread executor, 18 a fixed
     * event-name string, 19 the registry default, 20 the shared ContextHolder, 21 a Factory(1),
     * and any other value a Factory(0).
     */
    @Override
    public final Object get() {
        app.factory.Factory factory;
        int switch_type = this.type;
        if (switch_type == 17) {
            return new app.util.ExecutorHolder(Executors.newSingleThreadExecutor());
        }
        if (switch_type == 18) {
            return "com.google.android.datatransport.events";
        }
        switch (switch_type) {
            case 19:
                return app.provider.ProviderRegistry.DEFAULT;
            case 20:
                app.provider.ContextHolder instance = app.provider.ContextHolder.instance;
                // ContextHolder.instance must be set before get runs with type 20, otherwise a
                // NullPointerException is thrown.
                if (instance != null) {
                    return instance;
                }
                throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
            case 21:
                // Inside case 21 the inner switch always takes its case 21 branch, and in the
                // default branch below it never does, so the result is Factory(1) only for type
                // 21.
                switch (switch_type) {
                    case 21:
                        factory = new app.factory.Factory(1);
                        break;
                    default:
                        factory = new app.factory.Factory(0);
                        break;
                }
                return factory;
            default:
                switch (switch_type) {
                    case 21:
                        factory = new app.factory.Factory(1);
                        break;
                    default:
                        factory = new app.factory.Factory(0);
                        break;
                }
                return factory;
        }
    }

    @Override
    public final void clear() {
    }

    @Override
    public final void onBitmapReady(Bitmap bitmap, app.pool.BitmapPool bitmapPool) {
    }

    @Override
    public final void onStop(LoaderCallback animatable) {
    }

    @Override
    public final void release(Object obj) {
    }

    @Override
    public final int getEncodeType(AppHelper options) {
        return 1;
    }

    @Override
    public final void start(LoaderCallback animatable) {
        // Starts the callback immediately; there is no delayed or conditional start.
        animatable.onStart();
    }

    @Override
    public final boolean writeToFile(Object obj, File file, AppHelper options) {
        boolean z = true;
        // The object must be a LocationDialog whose value is a ByteHolder, or the casts throw
        // ClassCastException.
        app.gif.ByteHolder bytesbuffergifdecoder = (app.gif.ByteHolder) ((LocationDialog) obj).get();
        try {
            // Writes the decoder's raw GIF bytes through a read-only view, so the decoder's own
            // buffer position is left untouched.
            app.util.ByteUtils.toFile(((GifDecoder) bytesbuffergifdecoder.state.frameLoader.decoder).data.asReadOnlyBuffer(), file);
            return z;
        } catch (IOException e) {
            // Level 5 is Log.WARN; failures are logged only when that level is enabled for the
            // tag, and false is returned either way.
            if (Log.isLoggable("GifEncoder", 5)) {
                Log.w("GifEncoder", "Failed to encode GIF drawable data", e);
            }
            return false;
        }
    }

    @Override
    public final RequestManager createRequestManager(Glide com_bumptech_glide_Glide, LoaderFactory requestManagerTreeNode, ModelFactory requestManagerRetriever, Context context) {
        return new RequestManager(com_bumptech_glide_Glide, requestManagerTreeNode, requestManagerRetriever, context);
    }

    @Override
    public final CardPresenterConfig buildLoader(ListNameResolver multiFactory) {
        // Only type 0 yields a real loader, reading from ModelKey to InputStream; every other type
        // gets an EmptyLoader.
        switch (this.type) {
            case 0:
                return new StreamLoader(multiFactory.build(ModelKey.class, InputStream.class), 1);
            default:
                return new EmptyLoader(2);
        }
    }

    /**
     * The obj cast must match type: 2 expects an AssetFileDescriptor, 3 a ByteBuffer, and any
     * other value a ParcelFileDescriptor.
     */
    public final void setRetrieverSource(MediaMetadataRetriever mediaMetadataRetriever, Object obj) {
        switch (this.type) {
            case 2:
                AssetFileDescriptor assetFileDescriptor = (AssetFileDescriptor) obj;
                // Offset and length restrict the retriever to the asset's slice of a shared file
                // descriptor.
                mediaMetadataRetriever.setDataSource(assetFileDescriptor.getFileDescriptor(), assetFileDescriptor.getStartOffset(),
                        assetFileDescriptor.getLength());
                return;
            case 3:
                // The ByteBuffer is wrapped in ShowDialogRunnable before being handed to the
                // retriever as its data source.
                mediaMetadataRetriever.setDataSource(new ShowDialogRunnable((ByteBuffer) obj));
                return;
            default:
                ParcelFileDescriptor parcelFileDescriptor = (ParcelFileDescriptor) obj;
                mediaMetadataRetriever.setDataSource(parcelFileDescriptor.getFileDescriptor());
                return;
        }
    }

    /**
     * Produces a byte-array resource holding the GIF's full encoded data.
     */
    @Override
    public final LocationDialog toByteArrayLoad(LocationDialog udVar, AppHelper options) {
        ByteBuffer buffer = ((GifDecoder) ((app.gif.ByteHolder) udVar.get()).state.frameLoader.decoder).data.asReadOnlyBuffer();
        int bufferSize = app.util.ByteUtils.BUFFER_SIZE;
        app.util.ArrayInfo arrayInfo;
        if (!buffer.isReadOnly() && buffer.hasArray()) {
            arrayInfo = new app.util.ArrayInfo(buffer.array(), buffer.arrayOffset(), buffer.limit());
        } else {
            arrayInfo = null;
        }
        byte[] bytes;
        // Reuse the backing array only when it exactly covers the data; otherwise copy.
        if (arrayInfo != null && arrayInfo.offset == 0 && arrayInfo.limit == arrayInfo.data.length) {
            bytes = buffer.array();
        } else {
            // Copies from position 0 up to limit regardless of the current position, for example
            // limit 1200 yields a 1200-byte array holding the whole buffer.
            ByteBuffer copy = buffer.asReadOnlyBuffer();
            bytes = new byte[copy.limit()];
            ((Buffer) copy).position(0);
            copy.get(bytes);
        }
        return new FilterRemoveListener(bytes);
    }
}
