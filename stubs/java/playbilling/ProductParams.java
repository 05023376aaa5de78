package playbilling;

import android.support.v4.media.r_2;

/*
 * Stand-in for Google Play Billing, which no registry here serves. The billing client never
 * connects, so the store answers "not available" and nothing is ever bought through it.
 */
public final class ProductParams {
    public final Product product;
    public final String offerToken;

    public ProductParams(r_2 builder) {
        this.product = (Product) builder.i;
        this.offerToken = (String) builder.j;
    }
}
