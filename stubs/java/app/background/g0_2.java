package app.background;

import java.util.concurrent.Callable;

/*
 * Stand-in for Google Play Billing, which no registry here serves. The billing client never
 * connects, so the store answers "not available" and nothing is ever bought through it.
 */
public final class g0_2 implements Callable<Object> {

    public g0_2(d_2 client, Object params, Object listener, int kind) {
    }

    @Override
    public Object call() {
        return null;
    }
}
