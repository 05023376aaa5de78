package app.background;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.ParcelFileDescriptor;
import android.util.Base64;
import android.util.Log;

import app.cache.DigestHolder;
import app.cache.HandlerPool;
import app.dialog.DialogCallback;
import app.dialogs.PasswordDialog;
import app.encode.DataEncoder;
import app.encode.EncodeOptions;
import app.epg2.AppController;
import app.events.EventBatch;
import app.factory.ObjectFactory;
import app.fragment.FragmentCallback;
import app.fragment.FragmentHolder;
import app.fragment.FragmentState;
import app.io.ByteSupplier;
import app.json.EncoderConfig;
import app.json.JsonWriterContext;
import app.loaders.DefaultLoader;
import app.logging.Logger2;
import app.model.Loader;
import app.model.LoaderFactory;
import app.model.LoaderRegistry;
import app.model.SourceOpener;
import app.model.TypedLoader;
import app.pool.BufferPool;
import app.prefs.LiveChannelFragment;
import app.prefs.PendingAction;
import app.rewind.FileDescriptorHolder;
import app.rewind.Rewindable;
import app.stream.BufferedRewindStream;
import app.ui.FragmentNavigator;
import app.ui.MainStatusRunnable;
import app.ui.ProfilePreferences;
import app.ui.TvEventRunnable;

import de.zenrotec.dreamepg.HbbTVActivity;
import de.zenrotec.dreamepg.leanback.ChannelListFragment;
import de.zenrotec.dreamepg.settings.SettingsRecordActivity;

import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.HashMap;

/**
 * Each instance plays one role selected by kind; every method casts payload to the type that role
 * stores, so a method called under the wrong kind throws ClassCastException.
 */
public final class TaskHandler implements Rewindable, ObjectFactory, SourceOpener, LoaderFactory, DataEncoder, FragmentCallback, ByteSupplier, DialogCallback {
    // Selects which role this instance plays; payload's type depends on it
    public final int kind;
    public Object payload;

    public TaskHandler(Logger2 logger) {
        this.kind = 0;
    }

    /**
     * Accepts only base64 image data URLs. For "data:image/png;base64,AAAA", the part before the
     * first comma ends with ";base64", and only "AAAA" is decoded.
     */
    public static ByteArrayInputStream decodeImageDataUrl(String str) throws IllegalArgumentException {
        if (str.startsWith("data:image")) {
            // 44 is the character code of ','.
            int iIndexOf = str.indexOf(44);
            if (iIndexOf == -1) {
                throw new IllegalArgumentException("Missing comma in data URL.");
            }
            if (str.substring(0, iIndexOf).endsWith(";base64")) {
                return new ByteArrayInputStream(Base64.decode(str.substring(iIndexOf + 1), 0));
            }
            throw new IllegalArgumentException("Not a base64 image data URL.");
        }
        throw new IllegalArgumentException("Not a valid image data URL.");
    }

    @Override
    public final Object createHasher() {
        try {
            return new DigestHolder(MessageDigest.getInstance("SHA-256"));
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public final void release2() {
        switch (this.kind) {
            case 3:
                ((BufferedRewindStream) this.payload).release();
                break;
        }
    }

    @Override
    public final boolean encodeToFile(Object obj, File file, EncodeOptions options) {
        InputStream inputStream = (InputStream) obj;
        BufferPool pool = (BufferPool) this.payload;
        // A 64 KiB buffer is borrowed from the pool and always returned in the finally block, even
        // on failure.
        byte[] buffer = (byte[]) pool.acquire(65536, byte[].class);
        boolean success = false;
        OutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(file);
            while (true) {
                int read = inputStream.read(buffer);
                if (read == -1) {
                    break;
                }
                outputStream.write(buffer, 0, read);
            }
            // Closing inside the try makes a failed flush count as failure; the second close in
            // finally is only for the error path.
            outputStream.close();
            success = true;
        } catch (IOException e) {
            if (Log.isLoggable("StreamEncoder", 3)) {
                Log.d("StreamEncoder", "Failed to encode data onto the OutputStream", e);
            }
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException ignored) {
                }
            }
            ((BufferPool) this.payload).recycle(buffer);
        }
        return success;
    }

    @Override
    public final Object obtain() {
        switch (this.kind) {
            case 2:
                return this.payload;
            // Rewinds to the mark so each caller reads from the start of the stream.
            case 3:
                ((BufferedRewindStream) this.payload).reset();
                return (BufferedRewindStream) this.payload;
            default:
                return getFileDescriptor();
        }
    }

    @Override
    public final Loader create(LoaderRegistry registry) {
        switch (this.kind) {
            case 10:
                return new TypedLoader((TaskHandler) this.payload, 1);
            default:
                return new DefaultLoader((TaskHandler) this.payload);
        }
    }

    @Override
    public final void onDismissed() {
        switch (this.kind) {
            case 22:
                ((HbbTVActivity) this.payload).finish();
                return;
            case 23:
                return;
            case 24:
                return;
            case 25:
                return;
            case 26:
                ((PasswordDialog) this.payload).getHostActivity().finish();
                return;
            case 27:
                return;
            case 28:
                return;
            default:
                // Settings are saved before the launch, so they are kept even if the launch fails.
                LiveChannelFragment liveChannelFragment = (LiveChannelFragment) this.payload;
                int i = LiveChannelFragment.ZERO;
                liveChannelFragment.saveSettings();
                // getLaunchIntentForPackage returns null when the package is not installed; the
                // resulting exception is swallowed, so the dismissal simply does nothing further.
                try {
                    Intent launchIntentForPackage = liveChannelFragment.getActivity().getPackageManager().getLaunchIntentForPackage("com.google.android.tv");
                    launchIntentForPackage.setPackage("com.google.android.tv");
                    liveChannelFragment.startActivity(launchIntentForPackage);
                    return;
                } catch (Exception unused) {
                    return;
                }
        }
    }

    public final void writeTo(EventBatch batch, BufferedWriter bufferedWriter) throws IOException {
        EncoderConfig config = (EncoderConfig) this.payload;
        JsonWriterContext context = new JsonWriterContext(bufferedWriter, config.objectEncoders, config.valueEncoders, config.fallbackEncoder, config.ignoreNullValues);
        context.add(batch);
        context.finish();
        // Flushes so buffered JSON reaches the writer; the writer itself stays open for the
        // caller.
        context.jsonWriter.flush();
    }

    @Override
    public final void onShown(Dialog dialog) {
        switch (this.kind) {
            case 23:
                // Deletes rows that have a player set, or a hw value other than -1, and logs how
                // many were removed.
                int deletedRows = AppController.getInstanceWithContext(((MainStatusRunnable) this.payload).activity).database.database.delete("default_services", "player IS NOT NULL OR (hw IS NOT NULL AND hw != -1)", null);
                AppController.log("removePlayerSettings " + deletedRows, false, false, false);
                return;
            case 27:
                ChannelListFragment channelListFragment = (ChannelListFragment) this.payload;
                int mode = ChannelListFragment.MODE;
                channelListFragment.resetBouquets();
                FragmentNavigator.getInstance().refresh(((ChannelListFragment) this.payload).getOwnerActivity());
                return;
            default:
                return;
        }
    }

    @Override
    public final void onCancelled(Dialog dialog) {
        switch (this.kind) {
            case 24:
                ((Activity) this.payload).startActivity(new Intent((Activity) this.payload, (Class<?>) SettingsRecordActivity.class));
                return;
            case 25:
                // Clears the stored manual sleep timer, resets its start time and stops the
                // running timer.
                ProfilePreferences.getInstanceFor(((TvEventRunnable) this.payload).activity).putString("sleeptimer_manual", "");
                ((TvEventRunnable) this.payload).activity.sleepTimerResetTime = new Date();
                ((TvEventRunnable) this.payload).activity.sleepTimer.cancel();
                return;
            case 27:
                // Edit mode is left before saving and refreshing, so the refresh shows the normal
                // view.
                ChannelListFragment.editMode = false;
                ((ChannelListFragment) this.payload).saveValues();
                FragmentNavigator.getInstance().refresh(((ChannelListFragment) this.payload).getOwnerActivity());
                return;
            case 28:
                ((PendingAction) this.payload).listener.onConfirm();
                return;
            default:
                return;
        }
    }

    /**
     * Only valid when payload is a FileDescriptorHolder; obtain uses this for every kind other
     * than 2 and 3.
     */
    public final ParcelFileDescriptor getFileDescriptor() {
        return ((FileDescriptorHolder) this.payload).getDescriptor();
    }

    @Override
    public final void onNeutral() {
    }

    @Override
    public final String toString() {
        switch (this.kind) {
            case 15:
                return super.toString() + "{fragment=" + ((FragmentState) this.payload) + "}";
            case 16:
                return super.toString() + "{fragment=" + ((FragmentHolder) this.payload) + "}";
            case 19:
                String strValueOf = String.valueOf((File) this.payload);
                // 20 covers the fixed text: "Files.asByteSource(" is 19 characters plus ")".
                StringBuilder sb = new StringBuilder(strValueOf.length() + 20);
                sb.append("Files.asByteSource(");
                sb.append(strValueOf);
                sb.append(")");
                return sb.toString();
            default:
                return super.toString();
        }
    }

    public TaskHandler(Object obj, int i) {
        this.kind = i;
        this.payload = obj;
    }

    public TaskHandler(InputStream inputStream, BufferPool pool) {
        this.kind = 3;
        BufferedRewindStream stream = new BufferedRewindStream(inputStream, pool);
        this.payload = stream;
        // Marks up to 5 MiB (5 × 1024 × 1024), so reset in obtain can rewind only while no more
        // than that has been read since the mark.
        stream.mark(5242880);
    }

    public TaskHandler(ParcelFileDescriptor parcelFileDescriptor) {
        this.kind = 4;
        this.payload = new FileDescriptorHolder(parcelFileDescriptor);
    }

    /**
     * The argument is ignored; this always builds a kind 11 handler that owns a HandlerPool bound
     * to itself.
     */
    public TaskHandler(Object obj) {
        this.kind = 11;
        this.payload = new HandlerPool(this);
    }

    /**
     * Payload by kind: 12 gets a HashMap, 14 a nested kind 11 handler, 17 null, and any other kind
     * a kind 9 handler that wraps this one.
     */
    public TaskHandler(int i) {
        this.kind = i;
        if (i != 12) {
            if (i != 14) {
                if (i != 17) {
                    this.payload = new TaskHandler(this, 9);
                    return;
                } else {
                    this.payload = null;
                    return;
                }
            } else {
                // The cast picks the Object constructor; a bare null would match several
                // one-argument constructors and be ambiguous.
                this.payload = new TaskHandler((Object) null);
                return;
            }
        }
        this.payload = new HashMap();
    }
}
