package playbilling;

import android.os.Bundle;

import java.util.concurrent.Callable;

/*
 * Stand-in for Google Play Billing, which no registry here serves. The billing client never
 * connects, so the store answers "not available" and nothing is ever bought through it.
 */
public final class BuyIntentTask implements Callable<Bundle> {

    /**
     * Every argument is ignored; the bundle never holds a BUY_INTENT, which the Play Store's
     * buy-intent answer carries when RESPONSE_CODE is 0.
     */
    public BuyIntentTask(Client client, int apiVersion, String productId, String productType, FlowParams params, Bundle extras) {
    }

    /** The store's answer: billing unavailable (response code 3). */
    @Override
    public Bundle call() {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", 3);
        return bundle;
    }
}
