package e1;

import java.util.ArrayList;

/*
 * Stand-in for Google Play Billing, which no registry here serves. The billing client never
 * connects, so the store answers "not available" and nothing is ever bought through it.
 */
public final class r1_2 extends ArrayList<Object> {

    @Override
    public a_2 listIterator(int index) {
        return new a_2(super.listIterator(index));
    }
}
