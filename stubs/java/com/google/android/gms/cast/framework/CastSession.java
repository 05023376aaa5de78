package com.google.android.gms.cast.framework;

import com.google.android.gms.cast.CastDevice;

/*
 * Stand-in for the Google Cast framework, which no registry here serves.
 */
public final class CastSession {
    private final CastDevice castDevice;

    public CastSession(CastDevice castDevice) {
        this.castDevice = castDevice;
    }

    public CastDevice getCastDevice() {
        return castDevice;
    }
}
