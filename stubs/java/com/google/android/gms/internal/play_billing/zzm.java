package com.google.android.gms.internal.play_billing;

/*
 * Stand-in for Google Play Billing, which no registry here serves. The billing client never
 * connects, so the store answers "not available" and nothing is ever bought through it.
 */
public final class zzm {

    public static void zzc(Object value, String message) {
        if (value == null)
            throw new NullPointerException(message);
    }
}
