package k;

/*
 * Stand-in for Google Play Billing, which no registry here serves. The billing client never
 * connects, so the store answers "not available" and nothing is ever bought through it.
 */
public interface b {
    /** The store's answer to an acknowledgement. */
    void h(k_2 result);
}
