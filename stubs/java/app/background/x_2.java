package app.background;

/*
 * Stand-in for Google Play Billing, which no registry here serves. The billing client never
 * connects, so the store answers "not available" and nothing is ever bought through it.
 */
public final class x_2 {
    public final u_2 params;

    public x_2(u_2 params) {
        this.params = params;
    }
}
