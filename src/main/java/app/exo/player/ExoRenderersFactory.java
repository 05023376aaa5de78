/*
 * Only the context reaches DefaultRenderersFactory, so the renderers and their settings are
 * media3's defaults.
 */
package app.exo.player;

import android.content.Context;

import androidx.media3.exoplayer.DefaultRenderersFactory;

/**
 * The renderers ExoMediaPlayer plays with: media3's defaults, for the engine's context.
 */
public final class ExoRenderersFactory extends DefaultRenderersFactory {

    public ExoRenderersFactory(Context context, ExoMediaPlayer engine) {
        super(context);
    }
}
