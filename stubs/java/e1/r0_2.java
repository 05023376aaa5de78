package e1;

/*
 * Stand-in for Google Play Billing, which no registry here serves. The billing client never
 * connects, so the store answers "not available" and nothing is ever bought through it.
 */
public final class r0_2 {

    public static r1_2 o(Object item) {
        r1_2 list = new r1_2();
        list.add(item);
        return list;
    }
}
