package app.background;

import java.util.List;

/*
 * Stand-in for Google Play Billing, which no registry here serves. The billing client never
 * connects, so the store answers "not available" and nothing is ever bought through it.
 */
public interface s_2 {
    /** The purchases the account owns. */
    void m(List purchases);
}
