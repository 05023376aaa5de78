package app.background;

import android.content.Context;
import android.os.Handler;

import java.util.concurrent.Callable;

import k.k_2;

/*
 * Stand-in for Google Play Billing, which no registry here serves. The billing client never
 * connects, so the store answers "not available" and nothing is ever bought through it.
 */
public class d_2 extends playbilling.Client {
    public final android.support.v4.media.r_2 f = logger;
    public boolean p;

    public d_2(Context context) {
        super(context);
    }

    public boolean b() {
        return isReady();
    }

    public Handler e() {
        return handler;
    }

    /** The result of the last failed call. */
    public k_2 g() {
        return d0_2.j;
    }

    /** Queues nothing: without a connection there is no store to ask. */
    public Object i(Callable task, long timeoutMillis, Runnable onTimeout, Handler handler) {
        return null;
    }
}
