package com.google.android.gms.cast.framework;

/*
 * Stand-in for the Google Cast framework, which no registry here serves.
 */
public interface CastStateListener {
    void onCastStateChanged(int state);
}
