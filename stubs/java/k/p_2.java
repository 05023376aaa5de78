package k;

/*
 * Stand-in for Google Play Billing, which no registry here serves. The billing client never
 * connects, so the store answers "not available" and nothing is ever bought through it.
 */
public class p_2 extends playbilling.Product {
    /** The product id. */
    public String c;
    /** The title. */
    public String e;
}
