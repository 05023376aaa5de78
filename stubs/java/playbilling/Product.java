package playbilling;

import org.json.JSONObject;

/*
 * Stand-in for Google Play Billing, which no registry here serves. The billing client never
 * connects, so the store answers "not available" and nothing is ever bought through it.
 */
public class Product {
    public String productId;
    public String productType;
    public String detailsToken = "";
    public String serializedDocId;
    public JSONObject json = new JSONObject();

    public static final class Offer {
        public String offerToken;
    }

    public Offer getOfferDetails() {
        return null;
    }
}
