/*
 * Maps libVLC player events onto the VlcPlayer it was built with. Each case sets flags on that
 * player, applies a queued seek or resumes at a kept offset, and passes PLAYING, BUFFERING,
 * END_REACHED or ERROR on through notifyEvent. A multipart switch runs through EndReached, which
 * calls switchMultipartFile, and then Playing, which finishes the switch without notifying.
 */
package vlc;

import org.videolan.libvlc.MediaPlayer;

import java.io.File;

import app.dialog.PlayerEvent;

/**
 * Turns libVLC's player events into the engine's state and PlayerEvents: playing (also after a
 * media or part switch), the first picture, buffering, the end of a file (which moves to the next
 * part of a multipart recording) and errors.
 */
public final class PlayerEventHandler implements MediaPlayer.EventListener {
    public final VlcPlayer player;

    public PlayerEventHandler(VlcPlayer player) {
        this.player = player;
    }

    @Override
    public void onEvent(MediaPlayer.Event event) {
        VlcPlayer player = this.player;
        switch (event.type) {
            case MediaPlayer.Event.Playing:
                player.mediaLoaded = true;
                player.replacingMedia = false;
                player.stopped = false;
                // While fileSwitching is set, PLAYING is not sent, so listeners see the next part
                // as ongoing playback. A multipartPosition of -1 means there is no offset to
                // resume at.
                if (player.fileSwitching) {
                    // A part of a multipart recording was switched: continue at the kept offset.
                    player.fileSwitching = false;
                    player.multipartReady = true;
                    if (player.multipartPosition != -1.0f) {
                        player.setPosition(player.multipartPosition, true);
                        player.multipartPosition = -1.0f;
                    }
                } else {
                    player.notifyEvent(PlayerEvent.PLAYING);
                }
                break;
            case MediaPlayer.Event.LengthChanged:
                // A queued position waits until the media reports a length above 0. It is cleared
                // before setPosition, so a later LengthChanged does not apply it again.
                if (player.pendingPosition != -1.0f && event.getLengthChanged() > 0) {
                    float position = player.pendingPosition;
                    player.pendingPosition = -1.0f;
                    player.setPosition(position, false);
                }
                break;
            case MediaPlayer.Event.Vout:
                // videoStarted limits the aspect ratio update to the first video output.
                if (event.getVoutCount() > 0 && !player.videoStarted) {
                    player.videoStarted = true;
                    player.updateAspectRatio();
                }
                break;
            case MediaPlayer.Event.Buffering:
                // Buffering is reported only until the first picture, and never at 100%.
                if (!player.videoStarted && event.getBuffering() < 100.0f) {
                    player.notifyEvent(PlayerEvent.BUFFERING);
                }
                break;
            case MediaPlayer.Event.EndReached:
                if (player.hasLocalFile() && new File(player.buildIndexedUrl(player.multipartIndex + 1).replace("file://", "")).exists()) {
                    player.multipartIndex++;
                    player.switchMultipartFile(player.multipartIndex);
                } else {
                    player.notifyEvent(PlayerEvent.END_REACHED);
                }
                break;
            case MediaPlayer.Event.EncounteredError:
                player.notifyEvent(PlayerEvent.ERROR);
                break;
            default:
                break;
        }
    }
}
