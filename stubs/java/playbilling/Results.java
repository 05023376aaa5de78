package playbilling;

/*
 * Stand-in for Google Play Billing, which no registry here serves. The billing client never
 * connects, so the store answers "not available" and nothing is ever bought through it.
 */
public final class Results {
    public static final Result OK = new Result(0, "");
    public static final Result SERVICE_DISCONNECTED = new Result(-1, "Service connection is disconnected.");
    public static final Result TIMEOUT = new Result(-3, "Timeout communicating with service.");
    public static final Result SUBSCRIPTIONS_NOT_SUPPORTED = new Result(-2, "Client does not support subscriptions.");
    public static final Result EXTRA_PARAMS_NOT_SUPPORTED = new Result(-2, "Client does not support extra params.");
    public static final Result MULTI_ITEM_NOT_SUPPORTED = new Result(-2, "Client does not support multi-item purchases.");
    public static final Result PRODUCT_DETAILS_NOT_SUPPORTED = new Result(-2, "Client does not support ProductDetails.");
    public static final Result OFFER_TOKEN_NOT_SUPPORTED = new Result(-2, "Client does not support offer tokens.");
}
