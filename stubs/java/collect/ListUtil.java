package collect;

/*
 * Stand-in for Google Play Billing, which no registry here serves. The billing client never
 * connects, so the store answers "not available" and nothing is ever bought through it.
 */
public final class ListUtil {

    public static <E> SimpleList<E> of(E item) {
        SimpleList<E> list = new SimpleList<>();
        list.add(item);
        return list;
    }
}
