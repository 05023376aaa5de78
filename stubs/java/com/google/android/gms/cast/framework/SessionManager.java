package com.google.android.gms.cast.framework;

/*
 * Stand-in for the Google Cast framework, which no registry here serves: there is never a
 * current session.
 */
public final class SessionManager {
    public CastSession getCurrentCastSession() {
        return null;
    }
}
