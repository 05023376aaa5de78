package playbilling;

import android.os.Bundle;

import java.util.concurrent.Callable;

/*
 * Stand-in for Google Play Billing, which no registry here serves. The billing client never
 * connects, so the store answers "not available" and nothing is ever bought through it.
 */
public final class LegacyBuyIntentTask implements Callable<Bundle> {

    /**
     * Every argument is ignored; the bundle never holds a BUY_INTENT, which the Play Store's
     * answer carries when RESPONSE_CODE is 0.
     */
    public LegacyBuyIntentTask(Client client, String productId, String productType, int apiVersion) {
    }

    @Override
    public Bundle call() {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", 3);
        return bundle;
    }
}
