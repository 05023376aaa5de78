package com.android.billingclient.api;

import android.app.Activity;

/*
 * Stand-in for Google Play Billing, which no registry here serves. The billing client never
 * connects, so the store answers "not available" and nothing is ever bought through it.
 */
public class ProxyBillingActivity extends Activity {
}
