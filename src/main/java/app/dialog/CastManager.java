/*
 * Lazily creates one shared instance, binding the Cast framework context on first request, and
 * registers each caller's callbacks once. startCasting starts one libVLC renderer discoverer for
 * each discovery service libVLC lists. Each discoverer watches for an added renderer whose display
 * name matches the cast device and then moves the engine's media player onto it. The started
 * discoverers are kept in discoverers.
 */
package app.dialog;

import android.content.Context;

import com.google.android.gms.cast.framework.CastContext;

import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.RendererDiscoverer;
import org.videolan.libvlc.RendererItem;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

import vlc.VlcPlayer;

/**
 * The cast session shared by the app: the Cast framework's context and the objects that follow
 * it. VLC streams to the cast device through libVLC's renderer discovery.
 */
public final class CastManager {
    private static CastManager instance;

    public final CastContext castContext;
    public final CopyOnWriteArrayList<ActivityCallbacks> listeners = new CopyOnWriteArrayList<>();
    public final ArrayList<RendererDiscoverer> discoverers = new ArrayList<>();

    private CastManager(Context context) {
        // The application context is used, so the shared instance is not bound to the screen that
        // happened to create it.
        this.castContext = CastContext.getSharedInstance(context.getApplicationContext());
    }

    public static synchronized CastManager getInstance(Context context, ActivityCallbacks callbacks) {
        if (instance == null) {
            instance = new CastManager(context);
        }
        // The contains check stops a listener from being added twice. A null argument only fetches
        // the instance.
        if (callbacks != null && !instance.listeners.contains(callbacks)) {
            instance.listeners.add(callbacks);
        }
        return instance;
    }

    /**
     * Looks for the renderer with the cast device's name and plays the engine's media on it once
     * it is found.
     */
    public final void startCasting(String deviceName, LibVLC libVlc, VlcPlayer engine) {
        for (RendererDiscoverer.Description description : RendererDiscoverer.list(libVlc)) {
            RendererDiscoverer discoverer = new RendererDiscoverer(libVlc, description.name);
            discoverer.setEventListener(event -> {
                RendererItem item = event.getItem();
                // Any discoverer may report the device. Each matching ItemAdded that arrives while
                // a media player exists sets the renderer and calls play, so a second match does
                // this again.
                if (event.type == RendererDiscoverer.Event.ItemAdded && item != null && deviceName.equals(item.displayName) && engine.mediaPlayer != null) {
                    engine.mediaPlayer.setRenderer(item);
                    engine.mediaPlayer.play();
                }
            });
            discoverer.start();
            discoverers.add(discoverer);
        }
    }
}
