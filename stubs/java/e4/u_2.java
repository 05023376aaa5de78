package e4;

/*
 * Stand-in for Google Play Billing, which no registry here serves. The billing client never
 * connects, so the store answers "not available" and nothing is ever bought through it.
 */
public final class u_2 {

    /** A log line for a failed billing step. */
    public static String p0(int step, int operation, k.k_2 result) {
        return "billing step " + step + "/" + operation + ": " + result.a + " " + result.b;
    }
}
