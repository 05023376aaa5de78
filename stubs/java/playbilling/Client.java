package playbilling;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.media.r_2;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

/*
 * Stand-in for Google Play Billing, which no registry here serves. The billing client never
 * connects, so the store answers "not available" and nothing is ever bought through it.
 */
public class Client {
    public final Context context;
    public final r_2 logger = new r_2();
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final String libraryVersion = "stand-in";
    public boolean subscriptionsSupported;
    public boolean extraParamsSupported;
    public boolean multiItemSupported;
    public boolean productDetailsSupported;
    public boolean pendingPurchases;
    public boolean alternativeBilling;
    public boolean offerTokenSupported;
    public boolean packageNameSupported;
    public Result lastResult;

    public Client(Context context) {
        this.context = context;
    }

    /** Never ready: there is no store to connect to. */
    public boolean isReady() {
        return false;
    }

    public void reportResult(Result result) {
        lastResult = result;
    }

    /** Runs the task on the caller's thread; only reached when a client is ready. */
    public Future submit(Callable task, long timeoutMillis, Runnable onTimeout, Handler handler) {
        FutureTask future = new FutureTask(task);
        future.run();
        return future;
    }
}
