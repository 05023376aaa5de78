/*
 * Logs the type of each libVLC media event under the "VLC-Media" tag and changes no state.
 */
package vlc;

import android.util.Log;

import org.videolan.libvlc.interfaces.IMedia;

/**
 * Listens to the media the VLC engine opens; its events are only logged, since the engine follows
 * the player's events.
 */
public final class MediaEventHandler implements IMedia.EventListener {
    @Override
    public void onEvent(IMedia.Event event) {
        Log.d("VLC-Media", "Media event " + event.type);
    }
}
