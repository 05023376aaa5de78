package app.background;

import k.k_2;

/*
 * Stand-in for Google Play Billing, which no registry here serves. The billing client never
 * connects, so the store answers "not available" and nothing is ever bought through it.
 */
public interface e_2 {
    /** The connection attempt ended. */
    void i(k_2 result);

    /** The connection was lost. */
    void n();
}
