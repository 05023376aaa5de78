package com.google.android.gms.cast;

/*
 * Stand-in for the Google Cast framework, which no registry here serves.
 */
public final class CastDevice {
    private final String friendlyName;

    public CastDevice(String friendlyName) {
        this.friendlyName = friendlyName;
    }

    public String getFriendlyName() {
        return friendlyName;
    }
}
