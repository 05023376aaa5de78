package app.background;

/*
 * Stand-in for Google Play Billing, which no registry here serves. The billing client never
 * connects, so the store answers "not available" and nothing is ever bought through it.
 */
public final class w_2 {
    public final String a;
    public final String b;

    public w_2(v_2 builder) {
        this.a = builder.a;
        this.b = builder.b;
    }
}
