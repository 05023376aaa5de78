package com.android.billingclient.api;

/*
 * Stand-in for Google Play Billing, which no registry here serves. The billing client never
 * connects, so the store answers "not available" and nothing is ever bought through it.
 */
public class PurchaseHistoryRecord {
    /** The record as the store sent it. */
    public final String a;

    public PurchaseHistoryRecord(String json) {
        this.a = json;
    }
}
