/*
 * Builds HTTP sources bound to one URI, whose user info becomes a fixed request header on every
 * source created from this factory.
 */
package app.exo.player;

import android.net.Uri;
import android.util.Base64;

import androidx.media3.datasource.DataSource;
import androidx.media3.datasource.DefaultHttpDataSource;

import java.util.Collections;

/**
 * HTTP sources for a stream URL. The receiver's URLs carry the web interface login as user info,
 * which ExoPlayer does not send by itself, so it goes into a Basic Authorization header.
 */
public final class HttpDataSourceFactory implements DataSource.Factory {
    public final ExoMediaPlayer engine;
    public final Uri uri;

    public HttpDataSourceFactory(ExoMediaPlayer engine, Uri uri) {
        this.engine = engine;
        this.uri = uri;
    }

    @Override
    public DataSource createDataSource() {
        DefaultHttpDataSource.Factory factory = new DefaultHttpDataSource.Factory().setUserAgent(engine.getUserAgent()).setAllowCrossProtocolRedirects(true);
        // A null URI, or user info that is missing or empty, leaves the header out.
        String userInfo = uri != null ? uri.getUserInfo() : null;
        if (userInfo != null && userInfo.length() > 0) {
            // NO_WRAP keeps the encoded text on one line, because a line break would split the
            // header value. The bytes use the platform default charset.
            factory.setDefaultRequestProperties(Collections.singletonMap("Authorization", "Basic " + Base64.encodeToString(userInfo.getBytes(), Base64.NO_WRAP)));
        }
        return factory.createDataSource();
    }
}
