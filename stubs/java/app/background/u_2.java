package app.background;

/*
 * Stand-in for Google Play Billing, which no registry here serves. The billing client never
 * connects, so the store answers "not available" and nothing is ever bought through it.
 */
public final class u_2 {
    /** The products to ask about. */
    public Object i;

    public u_2(g4.l_2 unused) {
    }
}
