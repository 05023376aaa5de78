package app.background;

/*
 * Stand-in for Google Play Billing, which no registry here serves. The billing client never
 * connects, so the store answers "not available" and nothing is ever bought through it.
 */
public final class v_2 {
    /** Product id and type. */
    public String a;
    public String b;

    public v_2(int unused) {
    }
}
