package com.google.android.gms.internal.play_billing;

import java.util.List;

/*
 * Stand-in for Google Play Billing, which no registry here serves. The billing client never
 * connects, so the store answers "not available" and nothing is ever bought through it.
 */
public final class zzz {

    /** The first item, or the fallback for an empty list. */
    public static Object zza(List items, Object fallback) {
        return items.isEmpty() ? fallback : items.get(0);
    }
}
