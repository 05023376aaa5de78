package billinglog;

/*
 * Stand-in for Google Play Billing, which no registry here serves. The billing client never
 * connects, so the store answers "not available" and nothing is ever bought through it.
 */
public final class LogEvents {

    /** A log line for a failed billing step. */
    public static String create(int step, int operation, Object result) {
        return "billing step " + step + "/" + operation + ": " + result;
    }
}
