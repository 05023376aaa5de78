package com.google.android.gms.cast.framework;

import android.content.Context;

/*
 * Stand-in for the Google Cast framework, which no registry here serves. No cast device is ever
 * found: the state stays NO_DEVICES_AVAILABLE (1) and there is no session.
 */
public final class CastContext {
    private static CastContext instance;
    private final SessionManager sessionManager = new SessionManager();

    public static synchronized CastContext getSharedInstance(Context context) {
        if (instance == null) {
            instance = new CastContext();
        }
        return instance;
    }

    public int getCastState() {
        return 1;
    }

    public SessionManager getSessionManager() {
        return sessionManager;
    }

    /**
     * Keeps nothing, so the listener is never called; the Cast framework calls it on each cast
     * state change.
     */
    public void addCastStateListener(CastStateListener listener) {
    }
}
