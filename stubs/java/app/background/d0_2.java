package app.background;

import k.k_2;

/*
 * Stand-in for Google Play Billing, which no registry here serves. The billing client never
 * connects, so the store answers "not available" and nothing is ever bought through it.
 */
public final class d0_2 {
    public static final k_2 j = new k_2(-1, "Service connection is disconnected.");
    public static final k_2 p = new k_2(-2, "Feature not supported.");
}
