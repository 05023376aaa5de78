package com.google.android.gms.internal.play_billing;

import java.util.ArrayList;
import java.util.Collection;

/*
 * Stand-in for Google Play Billing, which no registry here serves. The billing client never
 * connects, so the store answers "not available" and nothing is ever bought through it.
 */
public final class zzu<E> extends ArrayList<E> {

    public static <E> zzu<E> zzj(Collection<E> items) {
        zzu<E> list = new zzu<>();
        list.addAll(items);
        return list;
    }
}
