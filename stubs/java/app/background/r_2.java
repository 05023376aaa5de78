package app.background;

import java.util.List;

import k.k_2;

/*
 * Stand-in for Google Play Billing, which no registry here serves. The billing client never
 * connects, so the store answers "not available" and nothing is ever bought through it.
 */
public interface r_2 {
    /** Purchases changed. */
    void l(k_2 result, List purchases);
}
