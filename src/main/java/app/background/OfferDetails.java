/*
 * One class plays three roles, fixed by the constructor used. Kind 0 is a subscription offer read
 * from a JSON object, kind 1 is a builder that collects transport event properties and turns them
 * into a TransportEvent, and kind 2 describes a request whose toString prints method, url, headers
 * and tags. The shared Object fields hold different types per role, and each method casts them to
 * what its role expects, so a method called under the wrong kind fails with a cast or null error.
 * For kind 0 and 1, toString falls back to the default Object text.
 */
package app.background;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.billing.InstallmentPlan;
import app.http.HeaderList;
import app.http.RequestUrl;
import app.iteration.ArrayCursor;
import app.transport.EventPayload;
import app.transport.TransportEvent;
import app.tuples.ValuePair;
import app.util.DateUtils;

public final class OfferDetails {
    // Selects the role: 0 = offer parsed from JSON, 1 = event builder, 2 = request description
    public final int kind;
    public Serializable label;
    public Object target;
    public Object detail;
    public Object extra;
    public Object tags;
    public Object metadata;

    public OfferDetails() {
        this.kind = 1;
    }

    /**
     * Each required property still null adds its name with a leading space, so an empty result
     * means all five are set. For example, with label and detail unset the text is " transportName
     * encodedPayload".
     */
    public final TransportEvent build() {
        String str;
        if (this.label == null) {
            str = " transportName";
        } else {
            str = "";
        }
        if (this.detail == null) {
            str = str.concat(" encodedPayload");
        }
        if (this.extra == null) {
            str = android.support.v4.media.g_2.k(str, " eventMillis");
        }
        if (this.tags == null) {
            str = android.support.v4.media.g_2.k(str, " uptimeMillis");
        }
        if (this.metadata == null) {
            str = android.support.v4.media.g_2.k(str, " autoMetadata");
        }
        // Only now are the fields cast and passed on; target is not checked and may reach
        // TransportEvent as null.
        if (str.isEmpty()) {
            return new TransportEvent((String) this.label, (Integer) this.target, (EventPayload) this.detail, (Long) this.extra, (Long) this.tags, (Map) this.metadata);
        }
        throw new IllegalStateException("Missing required properties:".concat(str));
    }

    /**
     * Throws instead of returning null, so putMetadata fails until metadata has been assigned a
     * Map.
     */
    public final Map getMetadata() {
        Object metadataValue = this.metadata;
        if (metadataValue != null) {
            return (Map) metadataValue;
        }
        throw new IllegalStateException("Property \"autoMetadata\" has not been set");
    }

    /**
     * Writes into the stored map, so metadata must hold a mutable Map.
     */
    public final void putMetadata(String key, String value) {
        getMetadata().put(key, value);
    }

    /**
     * Rejects null at once with the property's name, so build's check on detail only trips when
     * this setter was never called.
     */
    public final void setEncodedPayload(EventPayload payload) {
        if (payload != null) {
            this.detail = payload;
            return;
        }
        throw new NullPointerException("Null encodedPayload");
    }

    /**
     * Same null rule as setEncodedPayload; the name is stored in label, which build casts back to
     * String.
     */
    public final void setTransportName(String name) {
        if (name != null) {
            this.label = name;
            return;
        }
        throw new NullPointerException("Null transportName");
    }

    @Override
    public final String toString() {
        switch (this.kind) {
            default:
                return super.toString();
            case 2:
                StringBuilder sb = new StringBuilder("Request{method=");
                sb.append((String) this.label);
                sb.append(", url=");
                sb.append((RequestUrl) this.target);
                // Half the length of namesAndValues is taken as the header count; with zero
                // headers the whole headers section is left out.
                int i = ((HeaderList) this.detail).namesAndValues.length / 2;
                if (i != 0) {
                    sb.append(", headers=[");
                    Iterator it = ((HeaderList) this.detail).iterator();
                    int size = 0;
                    while (true) {
                        // The iterator must be an ArrayCursor, or this cast throws.
                        ArrayCursor cursor = (ArrayCursor) it;
                        if (!cursor.hasNext()) {
                            break;
                        }
                        Object next = cursor.next();
                        int nextSize = size + 1;
                        // size counts headers already printed; it turns negative only if the int
                        // counter wraps, which raises ArithmeticException.
                        if (size >= 0) {
                            ValuePair header = (ValuePair) next;
                            String str = (String) header.first;
                            String str2 = (String) header.second;
                            // A separator goes before every header but the first, so two headers
                            // print as "headers=[a:1, b:2]".
                            if (size > 0) {
                                sb.append(", ");
                            }
                            sb.append(str);
                            sb.append(':');
                            sb.append(str2);
                            size = nextSize;
                        } else {
                            throw new ArithmeticException("Index overflow has happened.");
                        }
                    }
                    sb.append(']');
                }
                // tags must be a non-null Map here; an empty map omits the tags part.
                if (!((Map) this.tags).isEmpty()) {
                    sb.append(", tags=");
                    sb.append((Map) this.tags);
                }
                sb.append('}');
                String string = sb.toString();
                DateUtils.checkNotNullValue(string, "StringBuilder().apply(builderAction).toString()");
                return string;
        }
    }

    /**
     * Only method is checked for null. url, headers and map are stored as given, though toString
     * later dereferences headers and map. body is kept in extra and is not printed.
     */
    public OfferDetails(RequestUrl url, String method, HeaderList headers, DateUtils body, Map map) {
        this.kind = 2;
        DateUtils.checkNotNullParameter(method, "method");
        this.target = url;
        this.label = method;
        this.detail = headers;
        this.extra = body;
        this.tags = map;
    }

    /**
     * basePlanId and offerId are optional because optString returns an empty string when absent.
     * offerIdToken and pricingPhases are required, and getString or getJSONArray throws
     * JSONException when they are missing.
     */
    public OfferDetails(JSONObject json) throws JSONException {
        this.kind = 0;
        this.label = json.optString("basePlanId");
        String offerId = json.optString("offerId");
        // An empty offerId, whether absent or blank, is stored as null.
        this.target = true == offerId.isEmpty() ? null : offerId;
        this.detail = json.getString("offerIdToken");
        this.extra = new ListLoaderContext(json.getJSONArray("pricingPhases"));
        JSONObject installmentPlanJson = json.optJSONObject("installmentPlanDetails");
        // The installment plan is optional; without installmentPlanDetails metadata stays null.
        this.metadata = installmentPlanJson != null ? new InstallmentPlan(installmentPlanJson) : null;
        ArrayList tagList = new ArrayList();
        // A missing offerTags array yields an empty list, never null; each element is read with
        // getString.
        JSONArray offerTags = json.optJSONArray("offerTags");
        if (offerTags != null) {
            for (int i = 0; i < offerTags.length(); i++) {
                tagList.add(offerTags.getString(i));
            }
        }
        this.tags = tagList;
    }
}
