/*
 * Each call builds a fresh DefaultHttpDataSource factory, so the engine's user agent is read anew
 * for every source.
 */
package app.exo.player;

import androidx.media3.datasource.DataSource;
import androidx.media3.datasource.DefaultHttpDataSource;

/**
 * HTTP sources for playlists and their segments, with the engine's user agent.
 */
public final class HlsDataSourceFactory implements DataSource.Factory {
    public final ExoMediaPlayer engine;

    public HlsDataSourceFactory(ExoMediaPlayer engine) {
        this.engine = engine;
    }

    @Override
    public DataSource createDataSource() {
        // Allowing cross-protocol redirects lets a request move between http and https.
        return new DefaultHttpDataSource.Factory().setUserAgent(engine.getUserAgent()).setAllowCrossProtocolRedirects(true).createDataSource();
    }
}
