package k;

/*
 * Stand-in for Google Play Billing, which no registry here serves. The billing client never
 * connects, so the store answers "not available" and nothing is ever bought through it.
 */
public class a_2 {
    public final int a;
    public String b;

    public a_2(int kind) {
        this.a = kind;
    }

    public a_2(a_2 params) {
        this.a = params.a;
        this.b = params.b;
    }
}
