/*
 * Wraps a billing client for one in-app product and turns its results into stored preferences,
 * license tasks and dialogs. getInstanceWithRestore creates one shared instance or rebinds its
 * activity, and connect builds billingClient and calls d(this) when b() is false. On result code
 * 0, i queries details for productId, and j keeps the matching entry and calls restorePurchases.
 * The purchase lists handled by l and m store tokens, request acknowledgement or call
 * onPurchaseComplete. Failures go to showError, which spends one silent reconnect before it shows
 * a dialog.
 */
package billing;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.media.g_2;
import android.support.v4.media.m_2;

import androidx.appcompat.app.AlertDialog;

import app.dialog.MessageDialogFragment;
import app.epg2.AppController;
import app.imports.DismissListener;
import app.task.LicenseTask;
import app.task.TaskManager;
import app.task.TaskPriority;
import app.ui.ProfilePreferences;
import app.ui.TimerHelper;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.google.android.gms.internal.play_billing.zzb;
import com.google.android.gms.internal.play_billing.zzu;

import de.zenrotec.dreamepg.MainActivityTV;
import de.zenrotec.dvbc.tv.player.R;

import e1.r0_2;
import e1.r1_2;

import g4.l_2;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import app.background.d0_2;
import app.background.d_2;
import app.background.e_2;
import app.background.g0_2;
import app.background.p_2;
import app.background.q_2;
import app.background.r_2;
import app.background.s_2;
import app.background.t_2;
import app.background.u_2;
import app.background.v_2;
import app.background.w_2;
import app.background.x_2;

import org.json.JSONObject;

/**
 * BillingManager acts as a wrapper around the BillingLibrary API.
 */
public final class BillingManager implements t_2, e_2, q_2, k.b, r_2, s_2 {

    /** Activity to use. */
    public Activity activity = null;

    /**
     * Created lazily by connect and set back to null by showError's retry, so that the following
     * connect builds a fresh client with this as listener.
     */
    public k.d_2 billingClient;

    /**
     * Fixed in the constructor. It is the only product queried in i, and purchases and details are
     * matched against it in j, l and m.
     */
    public final String productId;
    
    public int retryCount = 0;

    /**
     * Cleared by onPurchaseComplete, n and showError. While it is true, restorePurchases only logs
     * and sends no query.
     */
    public boolean purchaseInProgress = false;

    /**
     * Allows one silent reconnect: the first showError clears it and reconnects instead of showing
     * a dialog, and every later error shows one.
     */
    public boolean retryAllowed = true;

    /**
     * Indicates whether the next purchases query answers a restore request.
     */
    public boolean restoreRequested;

    /**
     * Set by j to the first details entry whose c equals productId.
     */
    public k.p_2 productDetails;

    /**
     * Shared instance created by getInstanceWithRestore and reused by every later call.
     */
    public static BillingManager instance = null;

    /**
     * Connects at once, so activity must be non-null or connect throws IllegalArgumentException.
     */
    public BillingManager(Activity activity) {
        this.activity = activity;
        this.productId = "de.zenrotec.dvbc.tv.player.premium.entitlement";
        this.connect();
    }

    /**
     * Messages are forwarded only when AppController.isSmallScreen() is true; otherwise they are
     * dropped.
     */
    public static void log(final String logText) {
        if (AppController.isSmallScreen()) {
            AppController.log(logText, false, false, false);
        }
    }
    
    /**
     * Passes false for both flags, so every call through here also resets restoreRequested to
     * false.
     */
    public static BillingManager getInstance(Activity activity) {
    	return getInstanceWithRestore(activity, false, false);
    }

    /**
     * Obtains the {@link BillingManager} singleton.
     */
    public static BillingManager getInstanceWithRestore(Activity activity, boolean restore, boolean restoreRequested) {
        // The first call creates the instance, whose constructor connects. Later calls only swap
        // in a non-null activity. Then they either reconnect when billingClient is null, or start
        // restorePurchases when restore is true and b() is true.
        if (instance == null) {
        	log("B: getInstance singleton is null");
            instance = new BillingManager(activity);
        } else {
            if (activity != null) {
                instance.activity = activity;
            }
            if (instance.billingClient == null) {
            	log("B: client is null");
                instance.connect();
            } else if (instance.billingClient.b() && restore)  {
            	log("B: restore");
                instance.restorePurchases();
            }
        }
        // Written after any restorePurchases call above, on every path. m reads the new value only
        // if it runs after this method returns.
        instance.restoreRequested = restoreRequested;
        return instance;
    }

	/**
	 * Handles the results logged as acknowledge results. Code 0 or 7 completes the purchase, and
	 * any other code goes to showError with the prefix "3 - " so the dialog text shows which step
	 * failed.
	 */
	public final void h(k.k_2 billingResult) {
    	log("B: Acknowledge result " + (billingResult != null ? billingResult.a : ""));
    	
        if (billingResult.a == 0 || billingResult.a == 7) {
        	onPurchaseComplete();
        } else {
            showError("3 - " + billingResult.a, billingResult.b);
        }
    }

    /**
     * Google Play Billing Library Client connection step; essential for all apps integrating Play Billing library.
     */
    public final void i(k.k_2 billingResult) {
    	// Handles the result logged as setup finished. Any code other than 0 is ignored here, and
    	// no query starts.
    	log("B: setup finished " + (billingResult != null ? billingResult.a : ""));
      	
        if (billingResult.a == 0) {
            // Billing client is ready, product details can be queried.
            log("B: READY");

            log("B: Query");
            if (billingClient != null) {
                // Generic query from fetching Google Play Billing details.
                String productTypeStr = "inapp";
                // Builds a one-item product list of productId with type "inapp" and checks it with
                // the same rules the query parameters require.
                u_2 params = new u_2((l_2) null);
                v_2 product = new v_2(0);
                product.a = productId;
                product.b = productTypeStr;
                if (productId == null) {
                    throw new IllegalArgumentException("Product id must be provided.");
                }
                r1_2 productList = r0_2.o(new w_2(product));
                if (productList == null || productList.isEmpty()) {
                    throw new IllegalArgumentException("Product list cannot be empty.");
                }
                // Collects the product types in the list, ignoring "play_pass_subs"; mixing two
                // types throws. With the single "inapp" product, the set holds one entry and the
                // check passes.
                HashSet<String> productIdsSet = new HashSet<>();
                for (e1.a_2 it = productList.listIterator(0); it.hasNext(); ) {
                	w_2 product1 = (w_2) it.next();
                    if (!"play_pass_subs".equals(product1.b)) {
                        productIdsSet.add(product1.b);
                    }
                }
                
                if (productIdsSet.size() > 1) {
                    throw new IllegalArgumentException("All products should be of the same product type.");
                }
                
                params.i = zzu.zzj(productList);
                x_2 productDetailsParams = new x_2(params);

                d_2 client = billingClient;
                // Each of the three failure branches below reports through the client's event
                // logger and then calls j with an empty list. j then finds nothing to match, so no
                // restore starts from this path.
                if (!client.b()) {
                    android.support.v4.media.r_2 eventLogger = client.f;
                    k.k_2 result = d0_2.j;
                    eventLogger.C(e4.u_2.p0(2, 7, result));
                    j(result, new ArrayList<>());
                } else if (!client.p) {
                    zzb.zzj("BillingClient", "Querying product details is not supported.");
                    android.support.v4.media.r_2 eventLogger = client.f;
                    k.k_2 result = d0_2.p;
                    eventLogger.C(e4.u_2.p0(20, 7, result));
                    j(result, new ArrayList<>());
                } else {
                    Object pending = client.i(new g0_2(client, productDetailsParams, this, 0), 30000L, new m_2(client, this, 1, 0), client.e());
                    // A null from client.i means the request was not scheduled. The error result
                    // from client.g() is logged and passed to j in the same way as the branches
                    // above.
                    if (pending == null) {
                        k.k_2 errorResult = client.g();
                        client.f.C(e4.u_2.p0(25, 7, errorResult));
                        j(errorResult, new ArrayList<>());
                    }
                }
            }
        }
    }

    /**
     * Receives the result of the product details query.
     */
    public final void j(k.k_2 billingResult, ArrayList skuDetailsList) {
    log("B: Received details");

    // Accepts codes 0 and 7 and stops at the first entry whose c equals productId. For example,
    // with entries [other, premium], "other" is logged as unknown, "premium" is stored, and
    // restorePurchases runs once. Any other code is dropped without a dialog.
    if (billingResult.a == 0 || billingResult.a == 7) {
        for (Iterator it = skuDetailsList.iterator(); it.hasNext(); ) {
            p_2 skuDetails = (p_2) it.next();
            final String productId2 = skuDetails.c;
            final String title = skuDetails.e;
            if (productId2.equals(productId)) {
                productDetails = skuDetails;
                log("B: details found " + productId2 + "/" + title);
                restorePurchases();
                return;
            } else {
                log("B: details unknown " + productId2 + "/" + title);
            }
        }
    }
}

    /**
     * Only logs each history record. A null list logs an empty size, which is how the failed
     * history queries in showRestoreDialog end.
     */
    public final void k(List purchaseHistoryRecordList) {
    	log("B: HISTORY: " + (purchaseHistoryRecordList != null ? purchaseHistoryRecordList.size() : ""));
        if (purchaseHistoryRecordList != null) {
            Iterator it = purchaseHistoryRecordList.iterator();
            while (it.hasNext()) {
                PurchaseHistoryRecord purchaseHistoryRecord = (PurchaseHistoryRecord) it.next();
                log("B: onPurchaseHistoryResponse " + purchaseHistoryRecord.a);
            }
        }
    }

    /** Method called on Purchase updated */
    public final void l(k.k_2 billingResult, List list) {
    	// Handles a purchase update. With code 7 and a null list, the first condition fails and
    	// the branch at the code-7 check calls onPurchaseComplete directly.
    	log("B: Updated: Response code " + billingResult.a
                + " Purchases: " + (list != null ? Integer.valueOf(list.size()) : null)
                + " calledByRestore: " + false);

    	int responseCode = billingResult.a;
        if ((responseCode == 0 || responseCode == 7) && list != null && billingClient != null) {
                boolean alreadyOwned = responseCode == 7;
                
                log("B: Process " + list.size());

                boolean valid = false;

                // For a licensed install, scans every purchase. One purchase of productId in state
                // 1 clears INVALID_VERSION; otherwise a LicenseTask is queued, tagged "OC_AO" when
                // ALREADY_OWNED is stored and "OC_I" when it is not.
                if (TimerHelper.getInstance().isLicensed()) {
                	// Determine if there is valid premium unlock purchase
 		           for (Iterator it2 = list.iterator(); it2.hasNext(); ) {
 		        	  Purchase premiumPurchase = (Purchase) it2.next();
 		        	  premiumPurchase.c();
 		        	  if (premiumPurchase.c().contains(productId)) {
 		        		 if (1 == getPurchaseState(premiumPurchase)) {
   	                        log("B: Valid");
   	                        valid = true;
 		        		 }
 		        	  }
 		           }
 		           if (valid) {
 		        	   ProfilePreferences.getInstance().putBoolean("INVALID_VERSION", false);  
 		           } else {
                        // Already purchases internally?
 		        	   boolean alreadyOwner = ProfilePreferences.getInstance().getBoolean2("ALREADY_OWNED", false);
 		        	   if (alreadyOwner) {
 		        		   TaskManager.getInstanceForActivity(activity).addTask(new LicenseTask("OC_AO", TaskPriority.BACKGROUND, "AO_" + MainActivityTV.REQUEST_CODE, AppController.getInstanceWithContext(activity).getInstallerPackage(), g_2.B(), ProfilePreferences.getInstance().getBoolean2("564E6916225CB52D17A77B9D2C58AF65CC773271B44BB895A3F286FADD8A40611F60EB6278802A19880BBD421E440BB9", false), true));
 		        	   } else {
   	                    // The stored token is emptied before the "OC_I" task is queued, so no
   	                    // earlier token remains next to it.
   	                    ProfilePreferences.getInstanceFor(activity).putString("PURCHASE_TOKEN", "");
   	                    TaskManager.getInstanceForActivity(activity).addTask(new LicenseTask("OC_I", TaskPriority.BACKGROUND, "I_" + MainActivityTV.REQUEST_CODE, AppController.getInstanceWithContext(activity).getInstallerPackage(), g_2.B(), ProfilePreferences.getInstance().getBoolean2("564E6916225CB52D17A77B9D2C58AF65CC773271B44BB895A3F286FADD8A40611F60EB6278802A19880BBD421E440BB9", false), false));
 		        	   }
 		           }

 		       // Not licensed: record an item that is already owned
                } else {
                	// For an unlicensed install with code 7, a placeholder token and the owned
                	// flags are stored before completing, even when the list holds no matching
                	// purchase.
                	if (alreadyOwned) {
                		log("B: OWNED");
                		ProfilePreferences.getInstanceFor(activity).putString("PURCHASE_TOKEN", "GPA.ALREADY_OWNED");
                        ProfilePreferences.getInstance().putBoolean("BLKD", false);
                        ProfilePreferences.getInstance().putBoolean("ALREADY_OWNED", true);
                        onPurchaseComplete();
                	}
                }
 		           
 		           
                // Runs after either branch above. The first purchase that contains productId and
                // is in state 1 stores its token and order id, then acknowledges or completes and
                // returns, so later purchases are not examined. onPurchaseComplete may already
                // have run at the code-7 branch; its stored flag keeps BUY_COMPLETE to one
                // deferral.
                Iterator purchaseIterator = list.iterator();
                while (purchaseIterator.hasNext()) {
                    Purchase purchase = (Purchase) purchaseIterator.next();
                	log("B: Purchase: " + purchase.toString());
                    purchase.c();
                    if (purchase.c().contains(productId)) {
                        log("B: State: " + getPurchaseState(purchase));

                        if (1 == getPurchaseState(purchase)) {
                            ProfilePreferences.getInstanceFor(activity).putString("PURCHASE_TOKEN", purchase.toString());
                            ProfilePreferences.getInstanceFor(activity).putString("ORDER_ID", getOrderId(purchase));
                            ProfilePreferences.getInstance().putBoolean("BLKD", false);
                            // Grant entitlement to the user.
                            if (!purchase.c.optBoolean("acknowledged", true)) {
                            	log("B: Acknowledging");
                            	String purchaseToken = purchase.b();
                            	if (purchaseToken == null) {
                            		throw new IllegalArgumentException("Purchase token must be set");
                            	}
                            	k.a_2 params = new k.a_2(1);
                        		params.b = purchaseToken;
                        		// The token travels in params.b. h is the method that logs
                        		// acknowledge results and completes on 0 or 7.
                        		billingClient.a(params, BillingManager.this);
                            } else {
                                onPurchaseComplete();
                            }
                            return;
                        } else {
                        	// State 2 comes from a raw purchaseState of 4. Such a purchase is only
                        	// logged, and the loop moves on to the next purchase.
                        	log("B: Pending state " + getPurchaseState(purchase));
                        }
                    }
                }
        } else if (responseCode == 1) {
        	log("B: User cancelled");
        } else if (responseCode == 7) {
            onPurchaseComplete();
        } else {
            log("B: ERROR: " + billingResult.a);
            // The details string records the code, whether billingClient exists (1 or 0) and the
            // list size, so the dialog can tell these cases apart.
            showError("2 - Response code: " + billingResult.a 
            		+ " BC: " + (billingClient != null ? "1" : "0") +  " P: " + (list != null ? Integer.valueOf(list.size()) : "0"), billingResult.b);
        }
    }

    public final void m(List list) {
        // The flag is cleared first, so only one list answers a restore request. Every later list
        // takes the acknowledge branch below.
        if (restoreRequested) {
            restoreRequested = false;
            boolean found = false;
            if (list != null) {
                for (Iterator it = list.iterator(); it.hasNext(); ) {
                    Purchase purchase = (Purchase) it.next();
                    getPurchaseState(purchase);
                    // Any purchase in state 1 counts here, whatever product it is for. Its order
                    // id is stored, and the scan stops.
                    if (1 == getPurchaseState(purchase)) {
                        purchase.b();
                        purchase.a();
                        ProfilePreferences.getInstanceFor(activity).putString("ORDER_ID", getOrderId(purchase));
                        found = true;
                        break;
                    }
                }
            }
            // No purchased item found: check the license instead
            if (!found) {
                TaskManager.getInstanceForActivity(activity).addTask(new LicenseTask("U_" + MainActivityTV.REQUEST_CODE, AppController.getInstanceWithContext(activity).getInstallerPackage(), g_2.B(), ProfilePreferences.getInstance().getBoolean2("564E6916225CB52D17A77B9D2C58AF65CC773271B44BB895A3F286FADD8A40611F60EB6278802A19880BBD421E440BB9", false)));
            }
        } else {
            // Unlike l, there is no early return: every purchase in state 1 overwrites
            // PURCHASE_TOKEN and ORDER_ID, so the last one wins. Each purchase may send its own
            // acknowledgement or completion.
            log("B: ACK Start");
            if (list != null) {
                // Any exception, including the missing-token IllegalArgumentException, is logged,
                // and the purchases after it are skipped.
                try {
                    Iterator it = list.iterator();
                    while (it.hasNext()) {
                        Purchase purchase = (Purchase) it.next();
                        JSONObject json = purchase.c;
                        log("B: PURCHASE: ACKNOWLEGDED: " + purchase.toString() + " " + json.optBoolean("acknowledged", true));
                        if (1 == getPurchaseState(purchase)) {
                            ProfilePreferences.getInstanceFor(activity).putString("PURCHASE_TOKEN", purchase.toString());
                            ProfilePreferences.getInstanceFor(activity).putString("ORDER_ID", getOrderId(purchase));
                            if (!json.optBoolean("acknowledged", true)) {
                                log("B: Acknowledging purchase");
                                String purchaseToken = purchase.b();
                                if (purchaseToken == null) {
                                    throw new IllegalArgumentException("Purchase token must be set");
                                }
                                k.a_2 params = new k.a_2(1);
                                params.b = purchaseToken;
                                billingClient.a(params, this);
                            } else {
                                onPurchaseComplete();
                            }
                        }
                    }
                } catch (Exception e) {
                    AppController.logError("B: ERROR: Exception", e);
                }
            }
        }
    }

    public final void onPurchaseComplete() {
        log("B: Complete");
        // The stored flag is turned on only once, so BUY_COMPLETE is deferred once across repeated
        // completions. purchaseInProgress is cleared on every call.
        if (!ProfilePreferences.getInstanceFor(activity).getBoolean2("564E6916225CB52D17A77B9D2C58AF65CC773271B44BB895A3F286FADD8A40611F60EB6278802A19880BBD421E440BB9", false)) {
        	ProfilePreferences.getInstanceFor(activity).putBoolean("564E6916225CB52D17A77B9D2C58AF65CC773271B44BB895A3F286FADD8A40611F60EB6278802A19880BBD421E440BB9", true);
        	 AppController.getInstanceWithContext(activity).runDeferred(null, "BUY_COMPLETE");    
        }
        purchaseInProgress = false;
    }

    public final void connect() {
        // An existing client is reused. A null activity throws only when a new client has to be
        // built.
        if (billingClient == null) {
        	log("B: connect 1");
            if (activity == null) {
                throw new IllegalArgumentException("Please provide a valid Context.");
            }

            //Initialize a Billing Client
            billingClient = new k.d_2(activity, this);
        }
        // d(this) is called only while b() is false. Calling connect on a client for which b() is
        // true does nothing.
        if (!billingClient.b()) {
        	log("B: connect 2");
            //Start a BillingClientConnection
            billingClient.d(this);
        }
    }
    
    public final void n() {
        purchaseInProgress = false;
    }

    public static int getPurchaseState(Purchase purchase) {
        // Example: purchaseState 4 gives 2, and 0 gives 1. A missing key gives 1 through the
        // default, so only raw value 4 is treated as not completed.
        return purchase.c.optInt("purchaseState", 1) == 4 ? 2 : 1;
    }

    public static String getOrderId(Purchase purchase) {
        // A blank or whitespace-only a() falls back to the purchase time. For example, a() of " "
        // with purchaseTime 1500 returns "TIME: 1500", and a missing time gives "TIME: 0".
        if (purchase.a() != null && purchase.a().trim().length() > 0) {
            return purchase.a();
        }
        return "TIME: " + purchase.c.optLong("purchaseTime");
    }

    /**
     * Displays restore dialog.
     */
    public final void showRestoreDialog() {
    	log("B: RESTORE DIALOG");

        // Without a usable client, this goes to showError. On the first error that means a silent
        // reconnect rather than a dialog.
        if (billingClient == null || !billingClient.b()) {
        	showError("4 - Response code: 0", "");
        } else {
        	String productType = "inapp";
            // Query purchase details.
    		k.a_2 queryParams = new k.a_2(4);
    		queryParams.b = productType;
    		BillingManager purchasesResponseListener = this;
    		// restoreRequested is not changed here, so m treats the resulting list according to
    		// whatever getInstanceWithRestore last set.
    		billingClient.c(new k.a_2(queryParams), purchasesResponseListener);    
            
            // The history query runs only on small screens. Both of its failure paths end in
            // k(null), which only logs.
            if (AppController.isSmallScreen()) {
                // Query the purchase history as well
                d_2 client = billingClient;
                if (!client.b()) {
                    client.f.C(e4.u_2.p0(2, 11, d0_2.j));
                    k(null);
                } else if (client.i(new g0_2(client, productType, this, 4), 30000L, new m_2(client, this, 2, 0), client.e()) == null) {
                    k.k_2 result = client.g();
                    client.f.C(e4.u_2.p0(25, 11, result));
                    k(null);
                }
            }
        }
    }
    
    /**
     * Restore existing purchases.
     */
    public final void restorePurchases() {
    	log("B: RESTORE");

        // Ignored while no client exists, while b() is false, or while purchaseInProgress is true;
        // no error is shown in any of these cases.
        if (billingClient == null || !billingClient.b() || purchaseInProgress) {
        	log("B: RESTORE IGNORED " + purchaseInProgress);
        } else {
        	String productType = "inapp";
            // Query purchase details.
    		k.a_2 queryParams = new k.a_2(4);
    		queryParams.b = productType;
    		BillingManager purchasesResponseListener = this;
    		billingClient.c(new k.a_2(queryParams), purchasesResponseListener);    
        }
    }

    public final void showError(String dialog, final String details) {
        // Cleared first, so every error path, including the silent retry, ends any purchase in
        // progress.
        purchaseInProgress = false;
        
    	log("B: ERROR: Dialog " + dialog +  " Details: " + details);
    
    	if (retryAllowed) {
        	log("B: Error purchasing: RETRY");
        	// Cleared before reconnecting, so a second failure reaches a dialog instead of looping
        	// through reconnects.
        	retryAllowed = false;
    		billingClient = null;
    		connect();
    		return;
    	} else if (AppController.getInstanceWithContext(activity).isFull ||  AppController.getInstanceWithContext(activity).isTvhBackend ||  AppController.getInstanceWithContext(activity).isAltVariant) {
            MessageDialogFragment.showWithStrings(activity, activity.getString(R.string.store_na_title), activity.getString(R.string.store_na_msg) + "\nDetails: " + dialog, "OK", null, null, null);
    		return;
    	} else if (AppController.getInstanceWithContext(activity).isIptvBackend) {
    		MessageDialogFragment.showWithStrings(activity, activity.getString(R.string.store_na_title), activity.getString(R.string.store_na_msg) + "\nDetails: "  + dialog, "OK", null, null, null);
    		return;
    	}
    	
        AlertDialog.Builder disconnectBuilder = new AlertDialog.Builder(activity, AppController.getInstanceWithContext(activity).getDialogTheme());
        disconnectBuilder.setTitle(R.string.store_na_title);
        disconnectBuilder.setMessage(activity.getString(R.string.store_na_msg) + "\nDetails: " + dialog);
        disconnectBuilder.setPositiveButton(R.string.ok, null);
        // Not cancelable, so the dialog closes only through its OK button.
        disconnectBuilder.setCancelable(false);

        Dialog alertDialog = disconnectBuilder.create();

        // An exception from attaching the listener or showing the dialog is swallowed and does not
        // reach the caller.
        try {
            alertDialog.setOnDismissListener(new DismissListener(this, 2));
            alertDialog.show();
        } catch (Exception e) {
            // Ignore
        }
    }
}
