package collect;

import java.util.ArrayList;

/*
 * Stand-in for Google Play Billing, which no registry here serves. The billing client never
 * connects, so the store answers "not available" and nothing is ever bought through it.
 */
public final class SimpleList<E> extends ArrayList<E> {
}
