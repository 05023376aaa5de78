package playbilling;

/*
 * Stand-in for Google Play Billing, which no registry here serves. The billing client never
 * connects, so the store answers "not available" and nothing is ever bought through it.
 */
public final class FlowParams {
    public boolean hasPackageName;
    public Object accountId;
    public Object profileId;
    public Object updateParams;
    public Object skuDetails;
    public boolean offerPersonalized;
    public Object products;
}
