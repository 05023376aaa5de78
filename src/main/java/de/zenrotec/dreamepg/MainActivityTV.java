/*
 * Serves as the TV home screen and as the place where Play Billing purchases are launched. Startup
 * in onCreate first checks the device with checkTvRequirements and builds the layout only when
 * that passes. It then works through one-time migrations and defaults, each guarded by a flag in
 * ProfilePreferences, and queues background tasks such as the station search, license, HbbTV and
 * timezone tasks. AppController events arrive through propertyChange from the moment onCreate
 * registers this activity until onDestroy removes it. The lifecycle methods share mediaSession and
 * refreshTimer: onResume switches them on, onPause switches them off, and onDestroy releases them.
 * launchBillingFlow checks a single product, builds the buy-intent bundle and starts
 * ProxyBillingActivity.
 */
package de.zenrotec.dreamepg;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.PendingIntent;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.os.SystemClock;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.g_2;
import android.support.v4.media.r_2;
import android.support.v4.media.session.PlaybackStateCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.text.TextUtils;
import android.view.KeyEvent;

import androidx.collection.SimpleArrayMap;

import com.android.billingclient.api.ProxyBillingActivity;
import com.google.android.gms.internal.play_billing.zzb;
import com.google.android.gms.internal.play_billing.zzm;
import com.google.android.gms.internal.play_billing.zzu;
import com.google.android.gms.internal.play_billing.zzz;

import de.zenrotec.dvbc.tv.player.R;

import billing.BillingManager;
import billinglog.LogEvents;
import collect.ListUtil;
import collect.SimpleList;
import playbilling.BuyIntentTask;
import playbilling.Client;
import playbilling.FlowParams;
import playbilling.LegacyBuyIntentTask;
import playbilling.Product;
import playbilling.ProductParams;
import playbilling.Result;
import playbilling.Results;
import playbilling.UpdateParams;
import app.bridge.PreferenceBridge;
import app.database.DatabaseHelper;
import app.dialog.BasePlayerActivity;
import app.dialog.MessageDialogFragment;
import app.dialogs.PasswordDialog;
import app.dialogs.PremiumDialog;
import app.epg2.AppController;
import app.epg2.DreamEpgConnection;
import app.epg2.EpgManager;
import app.locations.EpgRowAdapter;
import app.locations.MovieCursorAdapter;
import app.logging.Logger2;
import app.model2.Bouquet;
import app.model2.EpgEvent2;
import app.model2.FileInfo;
import app.model2.Service2;
import app.task.BouquetsChangedTask;
import app.task.DeviceInfoTask;
import app.task.HbbTvUpdateTask;
import app.task.LicenseTask;
import app.task.StationUpdateTask;
import app.task.TaskManager;
import app.task.TaskManager2;
import app.task.TaskPriority;
import app.task.TimezoneCheckTask;
import app.task.VersionTask;
import app.ui.MainStatusRunnable;
import app.ui.ProfilePreferences;
import app.ui.RecordingDownloader;
import app.ui.StatusRunnable;
import app.ui.TimerHelper;
import app.ui.TvExitAction;
import app.ui.TvHelper;
import app.ui.UiThreadTimerTask;
import app.webserver.WebRequestHandler;
import vlc.DeviceInfo;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class MainActivityTV extends Activity implements PropertyChangeListener {

    /**
     * Both request-code constants hold the same value, 8000. They only appear as suffixes of
     * LicenseTask tags, which become "C_8000", "D_8000" and "B_8000" depending on which path
     * queues the task.
     */
    public static final Integer REQUEST_CODE = 8000;
    public static final Integer SOURCE_REQUEST_CODE = REQUEST_CODE;
    /**
     * Set just before startAutoplayChannel runs in onCreate, so autoplay happens at most once for
     * each instance of this activity.
     */
    public boolean autostartPlayed = false;
    /**
     * Set by handleBuyIntent. onCreate calls handleBuyIntent before the autostart section, and the
     * autostart section skips playback while this flag is true, so a channel never starts behind
     * the purchase dialog.
     */
    public boolean buyDialogShown = false;
    /**
     * Stays null until initMediaSession runs on API 21 or later. onResume activates it, onPause
     * deactivates it, and onDestroy releases it and sets it back to null, so every use checks for
     * null first.
     */
    public MediaSessionCompat mediaSession;
    /**
     * Runs a UiThreadTimerTask once a minute. onResume replaces it, and onPause and onDestroy
     * cancel it and set it to null, so at most one timer is live while the activity is in the
     * foreground.
     */
    public Timer refreshTimer;

    /**
     * Works only when BillingManager already holds both productDetails and billingClient. The
     * method wraps that one product in a ProductParams, validates it, builds FlowParams with no
     * account, profile or upgrade data, and then runs the client capability checks in order. Each
     * failed check logs a LogEvents entry, reports a Result and leaves the labelled block with
     * result set. On success it starts ProxyBillingActivity. Response codes 0 and 7 count as
     * started. Any other code is passed to showError.
     */
    public static void launchBillingFlow(final Activity activity) {
        final BillingManager billingManager = BillingManager.getInstanceWithRestore(activity, false, false);
        BillingManager.log("B: Started");
        Product product = billingManager.productDetails;
        if (product != null && billingManager.billingClient != null) {
            // purchaseInProgress is set before any check, so it stays true even when the launch fails
            // below.
            billingManager.purchaseInProgress = true;
            // builder.i receives the product and builder.j receives its offer token; ProductParams
            // is then built from this builder.
            r_2 builder = new r_2();
            builder.i = product;
            // The offer token is copied only when getOfferDetails returns an object. Otherwise
            // builder.j keeps whatever value the builder started with.
            if (product.getOfferDetails() != null) {
                builder.j = product.getOfferDetails().offerToken;
            }
            zzm.zzc((Product) builder.i, "ProductDetails is required for constructing ProductDetailsParams.");
            zzm.zzc((String) builder.j, "offerToken is required for constructing ProductDetailsParams.");
            SimpleList items = ListUtil.of(new ProductParams(builder));
            ArrayList list = new ArrayList<>(items);
            // The list is built from exactly one ProductParams, so here hasProducts is true and
            // the exception below is never raised.
            boolean hasProducts = !list.isEmpty();
            if (!hasProducts) {
                throw new IllegalArgumentException("Details of the products must be provided.");
            }
            ProductParams first = (ProductParams) list.get(0);
            // Every entry must be non-null. Entries after the first must have the first entry's
            // productType unless their own type is "play_pass_subs". With the single entry used
            // here, only the null check applies.
            for (int i = 0; i < list.size(); i++) {
                ProductParams params = (ProductParams) list.get(i);
                if (params == null) {
                    throw new IllegalArgumentException("ProductDetailsParams cannot be null.");
                }
                if (i != 0) {
                    Product paramsProduct = params.product;
                    if (!paramsProduct.productType.equals(first.product.productType) && !paramsProduct.productType.equals("play_pass_subs")) {
                        throw new IllegalArgumentException("All products should have same ProductType.");
                    }
                }
            }
            // The package name is read from the first product's JSON, and every entry is compared
            // against it unless either side has type "play_pass_subs". Entry 0 is compared with
            // itself, so it always matches.
            String packageName = first.product.json.optString("packageName");
            for (ProductParams params : (ArrayList<ProductParams>) list) {
                if (!first.product.productType.equals("play_pass_subs") && !params.product.productType.equals("play_pass_subs")
                        && !packageName.equals(params.product.json.optString("packageName"))) {
                    throw new IllegalArgumentException("All products must have the same package name.");
                }
            }
            FlowParams flowParams = new FlowParams();
            // True when the first product's JSON carries a non-empty packageName. Later this alone
            // makes extraParams 1, and that requires client.extraParamsSupported.
            flowParams.hasPackageName = hasProducts && !((ProductParams) list.get(0)).product.json.optString("packageName").isEmpty();
            flowParams.accountId = null;
            flowParams.profileId = null;
            // Both arguments are literal nulls, and TextUtils.isEmpty(null) is true. hasOldSku is
            // therefore 0 and hasExternalId is false, so the "not both" exception cannot fire on
            // this path.
            int hasOldSku = TextUtils.isEmpty(null) && TextUtils.isEmpty(null) ? 0 : 1;
            boolean hasExternalId = !TextUtils.isEmpty(null);
            if (hasOldSku != 0 && hasExternalId) {
                throw new IllegalArgumentException("Please provide Old SKU purchase information(token/id) or original external transaction id, not both.");
            }
            // Zero modes and null tokens describe a plain purchase with no subscription
            // replacement, so the bundle section below writes none of the replacement keys.
            UpdateParams updateParams = new UpdateParams();
            updateParams.oldPurchaseToken = null;
            updateParams.replaceMode = 0;
            updateParams.prorationMode = 0;
            updateParams.externalTransactionId = null;
            flowParams.updateParams = updateParams;
            flowParams.skuDetails = new ArrayList<>();
            flowParams.offerPersonalized = false;
            flowParams.products = zzu.zzj(list);
            Client client = billingManager.billingClient;
            Activity launchActivity = billingManager.activity;
            Result result;
            launch: {
                // A client that is not ready fails at once with SERVICE_DISCONNECTED. The first
                // argument of LogEvents.create differs for every failure branch in this method (2,
                // 9, 18, 19, 20, 21, 3, 5 and 4), which keeps the log entries apart.
                if (!client.isReady()) {
                    r_2 logger = client.logger;
                    result = Results.SERVICE_DISCONNECTED;
                    logger.C(LogEvents.create(2, 2, result));
                    client.reportResult(result);
                } else {
                    ArrayList skuDetailsList = new ArrayList<>();
                    skuDetailsList.addAll((ArrayList) flowParams.skuDetails);
                    List productParamsList = (zzu) flowParams.products;
                    g_2.x(zzz.zza(skuDetailsList, null));
                    ProductParams firstParams = (ProductParams) zzz.zza(productParamsList, null);
                    Product firstProduct = firstParams.product;
                    // The first product's id and type are the only identifiers passed directly to
                    // BuyIntentTask or LegacyBuyIntentTask; any further products travel only
                    // inside the bundle.
                    String productId = firstProduct.productId;
                    String productType = firstProduct.productType;
                    // Only the type "subs" depends on client.subscriptionsSupported. Other types
                    // pass this check whatever that flag holds.
                    if (productType.equals("subs") && !client.subscriptionsSupported) {
                        zzb.zzj("BillingClient", "Current client doesn't support subscriptions.");
                        r_2 logger = client.logger;
                        result = Results.SUBSCRIPTIONS_NOT_SUPPORTED;
                        logger.C(LogEvents.create(9, 2, result));
                        client.reportResult(result);
                    } else {
                        UpdateParams update;
                        int extraParams;
                        // extraParams stays 0 only when accountId, profileId and
                        // externalTransactionId are all null, both modes are 0, hasPackageName is
                        // false and the offer is not personalized. For example, a product whose
                        // JSON has packageName "x" sets hasPackageName, so extraParams becomes 1.
                        if ((String) flowParams.accountId == null && (String) flowParams.profileId == null
                                && (update = (UpdateParams) flowParams.updateParams).externalTransactionId == null && update.replaceMode == 0
                                && update.prorationMode == 0 && !flowParams.hasPackageName && !flowParams.offerPersonalized) {
                            extraParams = 0;
                        } else {
                            extraParams = 1;
                        }
                        if (extraParams != 0 && !client.extraParamsSupported) {
                            zzb.zzj("BillingClient", "Current client doesn't support extra params for buy intent.");
                            r_2 logger = client.logger;
                            result = Results.EXTRA_PARAMS_NOT_SUPPORTED;
                            logger.C(LogEvents.create(18, 2, result));
                            client.reportResult(result);
                        } else if (skuDetailsList.size() > 1 && !client.multiItemSupported) {
                            zzb.zzj("BillingClient", "Current client doesn't support multi-item purchases.");
                            r_2 logger = client.logger;
                            result = Results.MULTI_ITEM_NOT_SUPPORTED;
                            logger.C(LogEvents.create(19, 2, result));
                            client.reportResult(result);
                        } else if (!productParamsList.isEmpty() && !client.productDetailsSupported) {
                            zzb.zzj("BillingClient", "Current client doesn't support purchases with ProductDetails.");
                            r_2 logger = client.logger;
                            result = Results.PRODUCT_DETAILS_NOT_SUPPORTED;
                            logger.C(LogEvents.create(20, 2, result));
                            client.reportResult(result);
                        } else {
                            boolean extraSupported = client.extraParamsSupported;
                            Handler handler = client.handler;
                            Future future;
                            // The choice between the two tasks depends on
                            // client.extraParamsSupported: BuyIntentTask receives the assembled
                            // bundle, while LegacyBuyIntentTask gets only id, type and the
                            // constant 2. Both are submitted with a 5000 ms timeout on the
                            // client's handler.
                            if (extraSupported) {
                                boolean pendingEnabled = client.pendingPurchases;
                                boolean alternativeEnabled = client.alternativeBilling;
                                Bundle bundle = new Bundle();
                                bundle.putString("playBillingLibraryVersion", client.libraryVersion);
                                Object updateObject = flowParams.updateParams;
                                // A non-zero prorationMode takes precedence over replaceMode, and
                                // both are written under the same "prorationMode" key. Here both
                                // are 0, so the key is left out.
                                if (((UpdateParams) updateObject).prorationMode != 0) {
                                    bundle.putInt("prorationMode", ((UpdateParams) updateObject).prorationMode);
                                } else if (((UpdateParams) updateObject).replaceMode != 0) {
                                    bundle.putInt("prorationMode", ((UpdateParams) updateObject).replaceMode);
                                }
                                if (!TextUtils.isEmpty((String) flowParams.accountId)) {
                                    bundle.putString("accountId", (String) flowParams.accountId);
                                }
                                if (!TextUtils.isEmpty((String) flowParams.profileId)) {
                                    bundle.putString("obfuscatedProfileId", (String) flowParams.profileId);
                                }
                                if (flowParams.offerPersonalized) {
                                    bundle.putBoolean("isOfferPersonalizedByDeveloper", true);
                                }
                                if (!TextUtils.isEmpty(null)) {
                                    bundle.putStringArrayList("skusToReplace",
                                            new ArrayList<>(Arrays.asList(new String[]{null})));
                                }
                                if (!TextUtils.isEmpty(((UpdateParams) flowParams.updateParams).oldPurchaseToken)) {
                                    bundle.putString("oldSkuPurchaseToken", ((UpdateParams) flowParams.updateParams).oldPurchaseToken);
                                }
                                if (!TextUtils.isEmpty(null)) {
                                    bundle.putString("oldSkuPurchaseId", null);
                                }
                                if (!TextUtils.isEmpty(((UpdateParams) flowParams.updateParams).externalTransactionId)) {
                                    bundle.putString("originalExternalTransactionId", ((UpdateParams) flowParams.updateParams).externalTransactionId);
                                }
                                if (!TextUtils.isEmpty(null)) {
                                    bundle.putString("paymentsPurchaseParams", null);
                                }
                                // These two flags come from the client itself, not from
                                // FlowParams, so every flow launched through this client carries
                                // them.
                                if (pendingEnabled) {
                                    bundle.putBoolean("enablePendingPurchases", true);
                                }
                                if (alternativeEnabled) {
                                    bundle.putBoolean("enableAlternativeBilling", true);
                                }
                                if (!skuDetailsList.isEmpty()) {
                                    ArrayList<String> detailsTokens = new ArrayList<>();
                                    new ArrayList<>();
                                    new ArrayList<>();
                                    new ArrayList<>();
                                    new ArrayList<>();
                                    Iterator iterator = skuDetailsList.iterator();
                                    if (iterator.hasNext()) {
                                        g_2.x(iterator.next());
                                        throw null;
                                    }
                                    if (!detailsTokens.isEmpty()) {
                                        bundle.putStringArrayList("skuDetailsTokens", detailsTokens);
                                    }
                                    if (skuDetailsList.size() > 1) {
                                        ArrayList<String> additionalSkus = new ArrayList<>(skuDetailsList.size() - 1);
                                        ArrayList<String> additionalSkuTypes = new ArrayList<>(skuDetailsList.size() - 1);
                                        if (1 < skuDetailsList.size()) {
                                            g_2.x(skuDetailsList.get(1));
                                            throw null;
                                        }
                                        bundle.putStringArrayList("additionalSkus", additionalSkus);
                                        bundle.putStringArrayList("additionalSkuTypes", additionalSkuTypes);
                                    }
                                } else {
                                    // For each product this collects the non-empty detailsTokens,
                                    // every offerToken and the non-empty serialized doc ids. Only
                                    // entries after the first go to additionalSkus and their
                                    // types. With three products, two additional skus are written.
                                    // With one product, as here, both lists stay empty and are
                                    // left out.
                                    ArrayList<String> additionalSkus = new ArrayList<>(productParamsList.size() - 1);
                                    ArrayList<String> additionalSkuTypes = new ArrayList<>(productParamsList.size() - 1);
                                    ArrayList<String> detailsTokens = new ArrayList<>();
                                    ArrayList<String> offerTokens = new ArrayList<>();
                                    ArrayList<String> docIds = new ArrayList<>();
                                    for (int index = 0; index < productParamsList.size(); index++) {
                                        ProductParams item = (ProductParams) productParamsList.get(index);
                                        Product itemProduct = item.product;
                                        if (!itemProduct.detailsToken.isEmpty()) {
                                            detailsTokens.add(itemProduct.detailsToken);
                                        }
                                        offerTokens.add(item.offerToken);
                                        String docId = itemProduct.serializedDocId;
                                        if (!TextUtils.isEmpty(docId)) {
                                            docIds.add(docId);
                                        }
                                        if (index > 0) {
                                            additionalSkus.add(((ProductParams) productParamsList.get(index)).product.productId);
                                            additionalSkuTypes.add(((ProductParams) productParamsList.get(index)).product.productType);
                                        }
                                    }
                                    // This branch always writes the offer-token list, so the check
                                    // below then depends on client.offerTokenSupported.
                                    bundle.putStringArrayList("SKU_OFFER_ID_TOKEN_LIST", offerTokens);
                                    if (!detailsTokens.isEmpty()) {
                                        bundle.putStringArrayList("skuDetailsTokens", detailsTokens);
                                    }
                                    if (!docIds.isEmpty()) {
                                        bundle.putStringArrayList("SKU_SERIALIZED_DOCID_LIST", docIds);
                                    }
                                    if (!additionalSkus.isEmpty()) {
                                        bundle.putStringArrayList("additionalSkus", additionalSkus);
                                        bundle.putStringArrayList("additionalSkuTypes", additionalSkuTypes);
                                    }
                                }
                                // Leaving with break launch skips starting the purchase, so no
                                // task is submitted when offer tokens are unsupported.
                                if (bundle.containsKey("SKU_OFFER_ID_TOKEN_LIST") && !client.offerTokenSupported) {
                                    r_2 logger = client.logger;
                                    result = Results.OFFER_TOKEN_NOT_SUPPORTED;
                                    logger.C(LogEvents.create(21, 2, result));
                                    client.reportResult(result);
                                    break launch;
                                }
                                Product packageProduct = firstParams.product;
                                int hasSkuPackage;
                                // hasSkuPackage feeds the apiVersion choice below: skuPackageName
                                // is written only when the first product's JSON has a non-empty
                                // packageName.
                                if (!TextUtils.isEmpty(packageProduct.json.optString("packageName"))) {
                                    bundle.putString("skuPackageName", packageProduct.json.optString("packageName"));
                                    hasSkuPackage = 1;
                                } else {
                                    hasSkuPackage = 0;
                                }
                                if (!TextUtils.isEmpty(null)) {
                                    bundle.putString("accountName", null);
                                }
                                // The intent of billingManager.activity, not of the activity
                                // argument, is read here. When it carries a PROXY_PACKAGE extra,
                                // that package and its versionName are added, or the text "package
                                // not found" if PackageManager cannot resolve the package. A null
                                // intent is only logged.
                                Intent intent = launchActivity.getIntent();
                                if (intent == null) {
                                    zzb.zzj("BillingClient", "Activity's intent is null.");
                                } else if (!TextUtils.isEmpty(intent.getStringExtra("PROXY_PACKAGE"))) {
                                    String proxyPackage = intent.getStringExtra("PROXY_PACKAGE");
                                    bundle.putString("proxyPackage", proxyPackage);
                                    try {
                                        bundle.putString("proxyPackageVersion",
                                                client.context.getPackageManager().getPackageInfo(proxyPackage, 0).versionName);
                                    } catch (PackageManager.NameNotFoundException ex) {
                                        bundle.putString("proxyPackageVersion", "package not found");
                                    }
                                }
                                // The version is chosen as 17 when product details are supported
                                // and products exist, else 15 when package names are supported and
                                // skuPackageName was written, else 9 with pending purchases, else
                                // 6. This point is reached only if productDetailsSupported is
                                // true, because the one-product list was rejected otherwise, so
                                // the value is 17 here.
                                int apiVersion = client.productDetailsSupported && !productParamsList.isEmpty() ? 17
                                        : client.packageNameSupported && hasSkuPackage != 0 ? 15 : client.pendingPurchases ? 9 : 6;
                                future = client.submit(new BuyIntentTask(client, apiVersion, productId, productType, flowParams, bundle), 5000L, null, handler);
                            } else {
                                future = client.submit(new LegacyBuyIntentTask(client, productId, productType, 2), 5000L, null, handler);
                            }
                            // Two labels separate the outcomes. A timeout or cancellation from
                            // future.get leaves timedOut and ends with TIMEOUT. Any other
                            // exception reports SERVICE_DISCONNECTED and leaves handled, skipping
                            // the timeout logging. A normal return reaches Results.OK.
                            handled: {
                                Exception exception;
                                timedOut: {
                                    try {
                                        try {
                                            // Blocks the calling thread for up to 5000 ms while
                                            // the buy-intent task runs on the client.
                                            Bundle buyBundle = (Bundle) future.get(5000L, TimeUnit.MILLISECONDS);
                                            int responseCode = zzb.zzb(buyBundle, "BillingClient");
                                            String debugMessage = zzb.zzf(buyBundle, "BillingClient");
                                            // A non-zero code read from the returned bundle
                                            // becomes a new Result carrying that code and the
                                            // bundle's debug message. It is logged and reported,
                                            // and no activity is started.
                                            if (responseCode != 0) {
                                                zzb.zzj("BillingClient",
                                                        "Unable to buy item, Error response code: " + responseCode);
                                                result = new Result();
                                                result.responseCode = responseCode;
                                                result.debugMessage = debugMessage;
                                                client.logger.C(LogEvents.create(3, 2, result));
                                                client.reportResult(result);
                                                break launch;
                                            }
                                            // ProxyBillingActivity receives the PendingIntent
                                            // stored under "BUY_INTENT" and is started from
                                            // billingManager.activity.
                                            Intent intent = new Intent(launchActivity, ProxyBillingActivity.class);
                                            intent.putExtra("BUY_INTENT",
                                                    (PendingIntent) buyBundle.getParcelable("BUY_INTENT"));
                                            launchActivity.startActivity(intent);
                                        } catch (TimeoutException ex) {
                                            exception = ex;
                                            break timedOut;
                                        } catch (CancellationException ex) {
                                            exception = ex;
                                            break timedOut;
                                        }
                                    } catch (Exception ex) {
                                        zzb.zzk("BillingClient",
                                                "Exception while launching billing flow. Try to reconnect", ex);
                                        r_2 logger = client.logger;
                                        result = Results.SERVICE_DISCONNECTED;
                                        logger.C(LogEvents.create(5, 2, result));
                                        client.reportResult(result);
                                        break handled;
                                    }
                                    result = Results.OK;
                                    break launch;
                                }
                                zzb.zzk("BillingClient", "Time out while launching billing flow. Try to reconnect", exception);
                                r_2 logger = client.logger;
                                result = Results.TIMEOUT;
                                logger.C(LogEvents.create(4, 2, result));
                                client.reportResult(result);
                            }
                        }
                    }
                }
            }
            // result.responseCode is logged first. Codes 0 and 7 both mark purchase_started and
            // return. Every other code shows an error tagged "0 - " followed by the code.
            BillingManager.log("B: Result " + ((result != null) ? result.responseCode : ""));
            if (result != null && (result.responseCode == 0 || result.responseCode == 7)) {
                ProfilePreferences.getInstanceFor(activity).putBoolean("purchase_started", true);
                return;
            } else {
                billingManager.showError("0 - " + ((result != null) ? result.responseCode : ""), (result != null) ? result.debugMessage : "");
            }
        } else {
            // Without product details or a client, the error is shown and billingClient is dropped
            // before connect() is called, so a later call can work with a newly connected client.
            BillingManager.log("B: ERROR: Details: " + billingManager.productDetails + " Client: " + billingManager.billingClient);
            billingManager.showError("1 - Not available - Please try again", "");
            billingManager.billingClient = null;
            billingManager.connect();
        }
        // Reached after an error was shown in either branch, so purchase_started becomes true on
        // failure paths as well as on the success path at 418.
        ProfilePreferences.getInstanceFor(activity).putBoolean("purchase_started", true);
    }

    /**
     * The base context gets the language first, and that result is passed to applyLargeFont. Any
     * exception thrown during this wrapping is swallowed.
     */
    @Override
    public final void attachBaseContext(final Context newBase) {
        try {
            super.attachBaseContext(AppController.applyLargeFont(AppController.applyLanguage(newBase)));
        } catch (final Exception e) {
        }
    }

    /**
     * Returns a fixed negative delay chosen by device model. Exact model matches are checked
     * first, then isFireTvModel, then the brand property, and anything else gets -125. For
     * example, "AFTA" returns -300 from its exact match before isFireTvModel, which would give
     * -275, is ever consulted. toUpperCase together with equalsIgnoreCase makes every model
     * comparison case-insensitive.
     */
    public static int getAudioDelayForDevice() {
        String model = android.os.Build.MODEL;
        if (model != null && model.toUpperCase().equalsIgnoreCase("AFTN")) {
            return -200;
        } else if (model != null && model.toUpperCase().equalsIgnoreCase("AFTA")) {
            return -300;
        } else if (model != null && model.toUpperCase().equalsIgnoreCase("AFTS")) {
            return -125;
        } else if (model != null && model.toUpperCase().equalsIgnoreCase("AFTMM")) {
            return -125;
        } else if (model != null && model.toUpperCase().equalsIgnoreCase("AFTT")) {
            return -125;
        } else if (isFireTvModel()) {
            return -275;
        } else if ("Thomson".equals(DeviceInfo.getSystemProperty("ro.product.brand"))) {
            return -300;
        }
        return -125;
    }

    /**
     * Returns true on the first of four checks that passes: the leanback feature, a missing
     * touchscreen, television UI mode, or the named system feature. A device without a touchscreen
     * counts as TV even without leanback. Any exception thrown by these checks gives false.
     */
    public static boolean isTvDevice(final Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();

            // Android TV feature check
            if (packageManager.hasSystemFeature(PackageManager.FEATURE_LEANBACK)) {
                return true;
            }

            // If no touchscreen feature, assume it's not a phone/tablet -> likely TV or TV box
            if (!packageManager.hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN)) {
                return true;
            }

            // UiModeManager check as backup
            UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
            if (uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION) {
                return true;
            }

            // Check if device supports Google TV features
            if (packageManager.hasSystemFeature("com.google.android.tv")) {
                return true;
            }

        } catch (Exception e) {
            // Fallback if checks fail
        }
        return false;
    }

    /**
     * The brand property is compared ignoring case. The model prefix test is case-sensitive, so
     * only models starting with upper-case "AF" or "AE" qualify.
     */
    public static boolean isAmazonDevice() {
        if ("AMAZON".equalsIgnoreCase(DeviceInfo.getSystemProperty("ro.product.brand"))) {
            String model = android.os.Build.MODEL;
            return (model.startsWith("AF") || model.startsWith("AE"));
        }
        return false;
    }

    /**
     * Two models must match exactly and six are matched by prefix after upper-casing. For example,
     * "AFTS" does not start with "AFTSS", so it is not matched here and getAudioDelayForDevice
     * handles it with its own exact check. A null model gives false.
     */
    public static boolean isFireTvModel() {
        String model = android.os.Build.MODEL;
        return
                model != null && (
                model.equalsIgnoreCase("AFTA")
                        || model.equalsIgnoreCase("AFTMM")
                        || model.toUpperCase().startsWith("AFTSS")
                        || model.toUpperCase().startsWith("AFTD")
                        || model.toUpperCase().startsWith("AFTBA")
                        || model.toUpperCase().startsWith("AFTBE")
                        || model.toUpperCase().startsWith("AFTE")
                        || model.toUpperCase().startsWith("AFTL"));

    }

    /**
     * Returns false only after showing a blocking dialog whose TvExitAction handles closing.
     * onCreate then skips the layout and the setup block. A device that fails isTvDevice passes
     * only in landscape with a width of 1920 or 1280 and a height of 1080 or 720. The two sizes
     * are checked independently, so 1280 by 1080 also passes.
     */
    public final boolean checkTvRequirements() {

        if (!isTvDevice(this)) {
            AppController.getInstanceWithContext(this);
            boolean portrait = getResources() != null && getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
            boolean tvResolution = false;
            if (!portrait) {
                final AppController appController = AppController.getInstanceWithContext(this);
                int width = appController.getDisplayWidth(true, this);
                int height = appController.getDisplayHeight(true, this);
                tvResolution = (width == 1920 || width == 1280) && (height == 1080 || height == 720);
            }

            // When the user has chosen to ignore the warning, this returns true immediately and
            // skips the build checks and the one-time notice below.
            if (!tvResolution) {
                // Ignored?
                if (ProfilePreferences.getInstanceFor(this).getBoolean2("notv_ignore", false)) {
                    return true;
                }

                // Show dialog
                MessageDialogFragment.showWithOptionalButtons(this, R.string.notv_title, R.string.notv_msg2, R.string.close, R.string.tv_ignore, null, new TvExitAction(this, 4));
                return false;
            }
        }

        // These two checks cross the device brand with the build variant. A device recognised by
        // isAmazonDevice needs the legacy-3 variant, and other devices are refused that variant
        // unless debugBuild is set. Each case shows its own message and exit code.
        if (isAmazonDevice() && !AppController.getInstanceWithContext(this).isLegacyVersion3()) {
            MessageDialogFragment.showWithResIds(this, R.string.notv_title, R.string.notv_msg3, R.string.close, new TvExitAction(this, 5));
            return false;
        }

        if (!isAmazonDevice() && AppController.getInstanceWithContext(this).isLegacyVersion3() && !AppController.getInstanceWithContext(this).debugBuild) {
            MessageDialogFragment.showWithResIds(this, R.string.notv_title, R.string.notv_msg4, R.string.close, new TvExitAction(this, 6));
            return false;
        }

        // A device that failed isTvDevice but passed the resolution test gets this notice once,
        // guarded by the notv_msg flag, and startup continues.
        if (!isTvDevice(this)) {
            if (!ProfilePreferences.getInstanceFor(this).getBoolean2("notv_msg", false)) {
                ProfilePreferences.getInstanceFor(this).putBoolean("notv_msg", true);
                MessageDialogFragment.showWithResIds(this, R.string.notv_title, R.string.notv_msg, R.string.notv_continue, null);
            }
        }

        return true;
    }

    /**
     * g_2.B() decides first. When it is false, file events are allowed only if their file is in
     * MovieCursorAdapter.loadedFiles, and other events only if their service ref is in
     * EpgRowAdapter.listeners. A refusal opens this activity again with action "BUY", the action
     * handleBuyIntent looks for, and finishes the current instance.
     */
    public final boolean isPlaybackAllowed(EpgEvent2 event) {
        boolean isAllowed = g_2.B();

        // Check for certain files and listeners
        if (!isAllowed) {
            if (event.isFileEvent()) {
                isAllowed = MovieCursorAdapter.loadedFiles.contains(event.file);
            } else if (EpgRowAdapter.listeners.contains(event.getServiceRef())) {
                isAllowed = true;
            }
        }

        // Switch to TV activity
        if (!isAllowed) {
            final Intent intent = new Intent(this, MainActivityTV.class);
            intent.setAction("BUY");
            startActivity(intent);
            finish();
        }

        return isAllowed;
    }

    /**
     * Only called from onCreate after setup, so these checks run once per activity creation at
     * most. Any exception, such as a date that cannot be parsed or a missing package, silently
     * ends the remaining checks.
     */
    public final void runDailyChecks() {
        DateFormat df = new SimpleDateFormat("dd.MM.yyyy");
        // Version check
        try {
            // While update_required is set, a VersionTask is queued on every call, and the
            // versionCheck date is neither read nor written.
            if (ProfilePreferences.getInstanceFor(this).getBoolean2("update_required", false)) {
                TaskManager.getInstanceForActivity(this).addTask(new VersionTask());
            } else {
                if (ProfilePreferences.getInstanceFor(this).getString2("versionCheck", "").equals("")) {
                    ProfilePreferences.getInstanceFor(this).putString("versionCheck", df.format(new Date()));
                } else {
                    // Dates are stored at day precision and parse to midnight, and 24000 * 60 * 60
                    // is 86,400,000 ms, that is 24 hours. A launch at 10:00 on the day after the
                    // stored day is 34 hours later, so the check runs on the first launch of any
                    // later day. The very first call only records the date.
                    if (new Date().getTime() - df.parse(ProfilePreferences.getInstanceFor(this).getString2("versionCheck", df.format(new Date()))).getTime() > 24000 * 60 * 60) {
                        ProfilePreferences.getInstanceFor(this).putString("versionCheck", df.format(new Date()));
                        TaskManager.getInstanceForActivity(this).addTask(new VersionTask());
                    }
                }
            }

            // First time installed, not updated -> store the install date
            if (ProfilePreferences.getInstanceFor(this).getString2("install_date", "").length() == 0) {
                ProfilePreferences.getInstanceFor(this).putString("install_date", df.format(new Date()));
                ProfilePreferences.getInstanceFor(this).putString("install_version", "" + this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName);
            }

            // License checks once a month
            if (TimerHelper.getInstance().isLicensed()) {
                // The monthly check is skipped on the install day itself. After that, licCheck
                // holds "MM-yyyy", so getInstanceWithRestore(this, false, true) runs on the first
                // launch of each new month.
                if (!ProfilePreferences.getInstanceFor(this).getString2("install_date", "").equals(df.format(new Date())) ) {
                    df = new SimpleDateFormat("MM-yyyy");
                    if (!df.format(new Date()).equals(ProfilePreferences.getInstanceFor(this).getString2("licCheck", "")) ) {
                        ProfilePreferences.getInstanceFor(this).putString("licCheck", df.format(new Date()));
                        BillingManager.getInstanceWithRestore(this, false, true);
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Only API 21 and later create a session, which is why every later use checks both
     * mediaSession and the SDK level. The callback and flags are set before the initial state and
     * metadata, and the session is activated last.
     */
    public final void initMediaSession() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mediaSession = new MediaSessionCompat(this, MainActivityTV.class.getSimpleName(), null, null);
            mediaSession.setCallback(new MediaSessionCallback(this, 1), null);
            mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);

            // Set initial playback state
            ArrayList list = new ArrayList<>();
            long elapsedRealtime = SystemClock.elapsedRealtime();
            // The state, position and action mask are fixed values passed straight to the builder,
            // with the current elapsedRealtime as the update time.
            PlaybackStateCompat state = new PlaybackStateCompat.Builder().setState(2, 36000000L, 1.0F, elapsedRealtime).setActions(895L).build();
            mediaSession.setPlaybackState(state);

            if (ProfilePreferences.getInstanceFor(this).getBoolean2("use_mediasession", true)) {
                // Set initial metadata
                // An empty title gives the session metadata before anything is playing.
                MediaMetadataCompat metadata = new MediaMetadataCompat.Builder().putString(MediaMetadataCompat.METADATA_KEY_TITLE, "").build();
                mediaSession.setMetadata(metadata);
            }

            mediaSession.setActive(true);
        }
    }

    /**
     * Only an intent with action "BUY" opens PremiumDialog. An exception from show is ignored, and
     * buyDialogShown is set either way, so autoplay stays blocked even if the dialog failed to
     * appear.
     */
    public final void handleBuyIntent(final Intent data) {
        if (data != null && "BUY".equals(data.getAction())) {
            final DialogFragment df = new PremiumDialog();
            try {
                df.show(getFragmentManager(), "fragment_buy_dialog");
            } catch (final Exception e) {
            }
            buyDialogShown = true;
        }
    }

    /**
     * The start offset is one less than the update_time_tv hour, converted to milliseconds: the
     * default "10" gives 9 * 3,600,000 = 32,400,000. A value that is not numeric makes parseInt
     * throw, and onCreate's outer catch records that as a startup crash.
     */
    public final void scheduleUpdateCheck() {
        AlarmManagerReceiver.scheduleUpdate(this, ProfilePreferences.getInstance().getBoolean2("check_dataupdate", true), ProfilePreferences.getInstance().getString2("update_interval", "0"),
                (Integer.parseInt(ProfilePreferences.getInstance().getString2("update_time_tv", "10")) - 1) * 60 * 60 * 1000, false);
    }

    /**
     * Pending TaskManager2 work is cancelled and EpgManager is stopped before playback, the same
     * two steps onPause takes. The first service in any bouquet whose ref equals autoplay_channel
     * is used, and the method returns after that match even when isPlaybackAllowed refuses it.
     * Without a match, the first service of the first bouquet is used instead.
     */
    public final void startAutoplayChannel() {
        final List<Bouquet> bouquets = AppController.getInstanceWithContext(this).getBouquets();
        String playChId = ProfilePreferences.getInstanceFor(this).getString2("autoplay_channel", "");
        TaskManager2.getInstance(this).cancelAll();
        EpgManager.getInstance(this).stopped = true;

        if (playChId.length() > 0) {
            for (final Bouquet bq : bouquets) {
                // getServices() is called on each bouquet before its servicesWithoutMarker list is
                // read, here and in the fallback below.
                bq.getServices();
                for (final Service2 s : bq.servicesWithoutMarker) {
                    if (playChId.equals(s.getServiceRef())) {
                        // If found, start playback and stop searching
                        EpgEvent2 event = new EpgEvent2();
                        event.setServiceRef(s.getServiceRef());
                        event.setPath(s.path);
                        event.setTitle("");

                        if (isPlaybackAllowed(event)) {
                            TVVideoActivity.startPlayer(this, event, bq.title, null);
                        }

                        return;
                    }
                }
            }
        }

        if (bouquets.size() > 0) {
            bouquets.get(0).getServices();
            if (bouquets.get(0).servicesWithoutMarker.size() > 0) {
                EpgEvent2 event = new EpgEvent2();
                bouquets.get(0).getServices();
                final Service2 service = bouquets.get(0).servicesWithoutMarker.get(0);
                event.setServiceRef(service.getServiceRef());
                event.setPath(service.path);
                event.setTitle("");

                if (isPlaybackAllowed(event)) {
                    TVVideoActivity.startPlayer(this, event, bouquets.get(0).title, null);
                }

            }
        }
    }

    /**
     * The whole body sits in one try block. An exception stores the stack trace under LAST_CRASH,
     * which the crash section of the next onCreate reports and then clears. Most one-time steps
     * write their guard flag before doing the work, so a step that throws is not retried on the
     * next start.
     */
    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            ProfilePreferences.getInstanceFor(this);
            // Gives TVVideoActivity a static reference to this instance as soon as creation
            // starts.
            TVVideoActivity.mainActivity = this;

            // Components
            final AppController appController = AppController.getInstanceWithContext(this);
            AppController.getInstanceWithContext(this).resetThemeColor();
            AppController.getInstanceWithContext(this).syncTimezone();
            TvHelper.getInstance(this).update(this);
            EpgManager.getInstance(this);
            TaskManager.getInstanceForActivity(this);
            TaskManager2.getInstance(this);
            WebRequestHandler.mode = -1;
            WebRequestHandler.subMode = -1;

            // Registers for propertyChange. onDestroy removes the listener again.
            appController.addListenerUnique(this);

            // Only the layout and this first block depend on checkTvRequirements. Everything after
            // this block also runs when a blocking dialog is showing.
            if (checkTvRequirements()) {
                setContentView(R.layout.activity_main_tv);
                ProfilePreferences.getInstanceFor(this);
                AppController.applyLanguage(this);

                AppController.getInstanceWithContext(this).hideSystemUi(this);

                final String format = ProfilePreferences.getInstanceFor(this).getString2("time_format", "0");
                final String lang = ProfilePreferences.getInstanceFor(this).getString2("language_id", "de");

                // Force it for TV if not already set
                ProfilePreferences.getInstanceFor(this).putBoolean("alwaysHDIcon", true);

                // Reload language resources if necessary
                if ("0".equals(format) && !("en".equals(lang) || "it".equals(lang) || "pt".equals(lang)
                        || "fr".equals(lang) || "pl".equals(lang) || "es".equals(lang) || "nl".equals(lang)
                        || "ru".equals(lang) || "sk".equals(lang))) {
                    // Not necessary, skip
                } else {
                    appController.getDataLoader().resetFormatters();
                }

                DreamEpgConnection.getInstance().setResources(getResources());

                // Check for missing purchase
                if (!(TimerHelper.getInstance().isLicensed() && TimerHelper.getInstance().isPurchaseCheckDue())) {
                    if (TimerHelper.getInstance().isLicensed()) {
                        AppController.logMessage("Premium not validated");
                        TimerHelper.getInstance().resetValidation();
                        BillingManager.getInstanceWithRestore(this, true, false);
                    } else {
                        BillingManager.getInstanceWithRestore(this, true, false);
                    }
                }

                // Check for completed setup
                boolean setupDone = ProfilePreferences.getInstanceFor(this).getBoolean2("setup_complete", false);
                boolean initalUpdateDone = ProfilePreferences.getInstanceFor(this).getBoolean2("initial_update", false);
                if (setupDone && !initalUpdateDone) {
                    ProfilePreferences.getInstanceFor(this).putBoolean("initial_update", true);
                }

                // The WeakReference stored in the controller lets it reach this activity without
                // keeping it alive, and the timeline then opens on top of it.
                if (ProfilePreferences.getInstanceFor(this).getBoolean2("start_timeline", false)) {
                    final AppController controller2 = AppController.getInstanceWithContext(this);
                    controller2.mainActivity = new WeakReference<Activity>(this);
                    this.startActivity(new Intent(this, TimelineActivity.class));
                }

                // Check for new install
                if (!setupDone) {
                    // New setup, set to highest possible value by default
                    ProfilePreferences.getInstanceFor(this).putString("max_services", "1000");
                    ProfilePreferences.getInstance().putBoolean("v600", true);
                    ProfilePreferences.getInstance().putBoolean("v610", true);
                    ProfilePreferences.getInstance().putBoolean("check_radio_bq", true);
                    ProfilePreferences.getInstanceFor(this.getApplicationContext()).setChanged(true);

                    // Mark db cleanup as complete
                    ProfilePreferences.getInstanceFor(this).putBoolean("db_cleanup_complete", true);

                    // Show guided step wizard
                    final Intent intent = new Intent(this, GuidedStepWizardActivity.class);

                    // NO_HISTORY keeps the wizard off the back stack in every variant except
                    // legacy-3.
                    if (!AppController.getInstanceWithContext(this).isLegacyVersion3()) {
                        intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_NO_HISTORY);
                    }

                    startActivity(intent);

                    finish();
                } else {
                    // Only a completed setup without these flags reaches here. v600 queues a
                    // device-info task and a bouquet refresh, and v610 shows a one-time notice on
                    // legacy builds.
                    if (!ProfilePreferences.getInstance().getBoolean2("v600", false)) {
                        ProfilePreferences.getInstance().putBoolean("v600", true);
                        ProfilePreferences.getInstanceFor(this).putBoolean("check_radio_bq", true);
                        TaskManager.getInstanceForActivity(this).addTask(new DeviceInfoTask());
                        TaskManager.getInstanceForActivity(this).addTask(new BouquetsChangedTask(TaskPriority.NORMAL, "Bouquets Update", false));
                    }

                    if (!ProfilePreferences.getInstance().getBoolean2("v610", false)) {
                        ProfilePreferences.getInstance().putBoolean("v610", true);

                        if (AppController.getInstanceWithContext(this).isLegacyBuild()) {
                            MessageDialogFragment.showWithResIds(this, R.string.livechannels_title, R.string.livechannels_msg, R.string.close, null);
                        }
                    }
                }

                // Must come before the autostart section so that buyDialogShown can block
                // autoplay.
                handleBuyIntent(this.getIntent());

                // Show warnings
                if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && !ProfilePreferences.getInstanceFor(this).getBoolean2("kitkat_note", false)) {
                    ProfilePreferences.getInstanceFor(this).putBoolean("kitkat_note", true);
                    MessageDialogFragment.showWithResIds(this, R.string.kitkat_title, R.string.kitkat_msg, R.string.ok, null);
                }

                // useConsentKey decides which preference key records the policy decision. When
                // that key is unset, the wizard opens in data-policy mode with the avoidback
                // extra.
                if (setupDone && !ProfilePreferences.getInstanceFor(this).getBoolean2(AppController.getInstanceWithContext(this).useConsentKey ? "data_policy_consent" : "data_policy_checked", false)) {
                    // Show data policy again
                    final Intent intent = new Intent(this, GuidedStepWizardActivity.class);
                    intent.putExtra("datapolicy", true);
                    intent.putExtra("avoidback", true);
                    startActivity(intent);
                }
            }

            // Read again here because the earlier variable exists only inside the requirements
            // block, and the following steps run even when that block was skipped.
            boolean setupDone = ProfilePreferences.getInstanceFor(this).getBoolean2("setup_complete", false);

            // Show rate dialog once for licensed users
            if (TimerHelper.getInstance().isLicensed()) {
                if (!ProfilePreferences.getInstance().getBoolean2("raterequest2", false) && setupDone) {
                    ProfilePreferences.getInstance().putBoolean("raterequest2", true);
                    MessageDialogFragment.showWithResIds(this, R.string.ratereq_title, R.string.ratereq_msg, R.string.ok, null);
                }
            }

            // Check for update resume
            if (TimerHelper.getInstance().checkUpdateResumed(this)) {
                scheduleUpdateCheck();
            }

            TimerHelper.getInstance().checkMissingTimers(this, true);

            if (setupDone && !ProfilePreferences.getInstanceFor(this).getBoolean2("recommendations_setup_new3", false) && android.os.Build.VERSION.SDK_INT >= 26
                    && AppController.getInstanceWithContext(this).isLegacyBuild()) {
                ProfilePreferences.getInstanceFor(this).putBoolean("recommendations_setup_new3", true);
            }

            if (setupDone && ProfilePreferences.getInstanceFor(this).getBoolean2("update_movie_locations_after_restart", false)) {
            }

            // Cleanup
            if (setupDone && !ProfilePreferences.getInstanceFor(this).getBoolean2("v8000", false)) {
                ProfilePreferences.getInstanceFor(this).putBoolean("guidedstep_workaround", true);
                ProfilePreferences.getInstanceFor(this).remove("settings_buffer");
                ProfilePreferences.getInstanceFor(this).remove("opengl_tv");
                ProfilePreferences.getInstanceFor(this).putBoolean("default_buffer_set", false);
                ProfilePreferences.getInstanceFor(this).putInt(-1, "opengl_tv");
                ProfilePreferences.getInstanceFor(this).putBoolean("v8000", true);
                ProfilePreferences.getInstanceFor(this).putBoolean("v8000", true);
                ProfilePreferences.getInstanceFor(this).putBoolean("recommendations_setup_new3", false);

                // Show changelog
                final Intent intent = new Intent(this, GuidedStepWizardActivity.class);
                intent.putExtra("changelog", true);
                startActivity(intent);
            } else if (setupDone && !ProfilePreferences.getInstanceFor(this).getBoolean2("v8000", false)) {
                ProfilePreferences.getInstanceFor(this).putBoolean("v8000", true);
                ProfilePreferences.getInstanceFor(this).putInt(-1, "opengl_tv");
                ProfilePreferences.getInstanceFor(this).putBoolean("default_buffer_set", false);
            }

            // Both preferences default to true, so a session is created unless the user has turned
            // both off.
            if (ProfilePreferences.getInstanceFor(this).getBoolean2("use_voice", true) || ProfilePreferences.getInstanceFor(this).getBoolean2("use_mediasession", true)) {
                initMediaSession();
            }

            if (!ProfilePreferences.getInstanceFor(this).getBoolean2("audio_passthrough_set2", false)) {
                ProfilePreferences.getInstanceFor(this).putBoolean("audio_passthrough_set2", true);
                ProfilePreferences.getInstanceFor(this).putBoolean("audio_passthrough", true);
            }

            // On API 29 and later, recording_dir_set is cleared once, so the recording directory
            // has to be set again.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                if (!ProfilePreferences.getInstanceFor(this).getBoolean2("recording_dir_updated", false)) {
                    ProfilePreferences.getInstanceFor(this).putBoolean("recording_dir_updated", true);
                    ProfilePreferences.getInstanceFor(this).putBoolean("recording_dir_set", false);
                }
            }

            // Both flags must be true. The PIN dialog then opens in enter mode for PIN index 0
            // with cancel disabled, and any exception from show is ignored.
            if (ProfilePreferences.getInstanceFor(this).getBoolean2("check_password_protection", false)) {
                if (ProfilePreferences.getInstanceFor(this).getBoolean2("check_password_protect_app", false)) {
                    PasswordDialog pd = new PasswordDialog();
                    pd.setEnterMode();
                    pd.setPinIndex(0);
                    pd.disableCancel();
                    try {
                        pd.show(getFragmentManager(), "fragment_change_pin_dialog");
                    } catch (Exception e) {
                    }

                }
            }

            // Check for app lock
            if (ProfilePreferences.getInstanceFor(this).getString2("locked_until", null) != null) {
                try {
                    if (DatabaseHelper.getSqlDateFormat().parse(ProfilePreferences.getInstanceFor(this).getString2("locked_until", null)).getTime() - System.currentTimeMillis() < 0) {
                        ProfilePreferences.getInstanceFor(this).putString("locked_until", null);
                    } else {
                        MessageDialogFragment.showWithResIds(this, R.string.password_protection_title, R.string.password_wrong_locked, R.string.ok, new TvExitAction(this, 1));
                    }
                } catch (Exception e) {
                    // Ignored
                }

            }

            // Autostart requires a completed setup, either autostart preference, no earlier
            // autoplay and no buy dialog. With autostart_pip set, TVVideoActivity.needsRestart is
            // raised before the channel starts.
            if (setupDone && (ProfilePreferences.getInstanceFor(this).getBoolean2("autostart_playback", false) || ProfilePreferences.getInstanceFor(this).getBoolean2("autostart_pip", false)) && !this.autostartPlayed) {
                if (!this.buyDialogShown) {
                    this.autostartPlayed = true;
                    if (ProfilePreferences.getInstanceFor(this).getBoolean2("autostart_pip", false)) {
                        TVVideoActivity.needsRestart = true;
                    }
                    startAutoplayChannel();
                }
            }

            if (!ProfilePreferences.getInstanceFor(this).getBoolean2("check_dataupdate_set", false)) {
                ProfilePreferences.getInstanceFor(this).putBoolean("check_dataupdate_set", true);
                ProfilePreferences.getInstanceFor(this).putBoolean("check_dataupdate", true);
            }

            // Runs once per install: on one specific model it switches to the EXO player with
            // tunneled playback and a 1500 buffer. The flag is set first, so other models are
            // never checked again.
            if (!ProfilePreferences.getInstanceFor(this).getBoolean2("aftt_workaround_set", false)) {
                ProfilePreferences.getInstanceFor(this).putBoolean("aftt_workaround_set", true);
                String model = android.os.Build.MODEL;
                if (model != null && model.toUpperCase().equalsIgnoreCase("AFTT")) {
                    ProfilePreferences.getInstanceFor(this).putString("global_player", "EXO");
                    ProfilePreferences.getInstanceFor(this).putBoolean("tunneled_playback", true);
                    ProfilePreferences.getInstanceFor(this).putBoolean("default_buffer_set", true);
                    ProfilePreferences.getInstanceFor(this).putInt(1500, "settings_buffer");
                }
            }

            // Station search
            DateFormat df = new SimpleDateFormat("dd.MM.yyyy");

            // The day string makes the station search run at most once per day. Before setup is
            // done the date is not stored, so the search is tried on the first start after setup.
            boolean dailySearchDoneToday = df.format(new Date()).equals(ProfilePreferences.getInstanceFor(this).getString2("laststationsearch", ""));
            if (!dailySearchDoneToday) {
                if (setupDone) {
                    AppController.logMessage("Daily station search started");
                    ProfilePreferences.getInstanceFor(this.getApplicationContext()).putString("laststationsearch", df.format(new Date()));
                    TaskManager.getInstanceForActivity(this).addTask(new StationUpdateTask(TaskPriority.BACKGROUND, true));
                }
            }

            // Log crash
            if (ProfilePreferences.getInstanceFor(this).getString2("LAST_CRASH", "").length() > 0) {
                String crashLog = ProfilePreferences.getInstanceFor(this.getApplicationContext()).getString2("LAST_CRASH", "");
                df = new SimpleDateFormat("dd.MM.yyyy HH");
                if (!ProfilePreferences.getInstanceFor(this).getString2("lastCrashTime", "").equals(df.format(new Date()))) {
                    ProfilePreferences.getInstanceFor(this).putString("lastCrashTime", df.format(new Date()));
                    if (!ProfilePreferences.getInstanceFor(this).hasSendCrashLog()) {
                        // Ask if log should be sent
                        MessageDialogFragment.showWithOptionalButtons(this, R.string.sendcrash_title, R.string.sendcrash_msg, R.string.always, R.string.yes, R.string.no, new r_2(this,
                                crashLog, 26));
                    } else if (ProfilePreferences.getInstanceFor(this).getBoolean2("sendCrashLog", false)) {
                        TaskManager.getInstanceForActivity(this).addTask(
                                new LicenseTask("C_" + REQUEST_CODE, AppController.getInstanceWithContext(this).getInstallerPackage(), TimerHelper.getInstance().isLicensed(),
                                        ProfilePreferences.getInstance().getBoolean2("564E6916225CB52D17A77B9D2C58AF65CC773271B44BB895A3F286FADD8A40611F60EB6278802A19880BBD421E440BB9", false),
                                        TimerHelper.getInstance().isLicensed() ? TimerHelper.getInstance().hasPurchaseToken() : false, crashLog));
                    }
                }

                AppController.logError("Last crash: " + crashLog);
                ProfilePreferences.getInstanceFor(this).putString("LAST_CRASH", "");

                // On small screens the raw crash text is shown as well, and closing it goes
                // through TvExitAction code 2.
                if (AppController.isSmallScreen()) {
                    MessageDialogFragment.showWithStrings(this, "Application crash", crashLog, "OK", null, null, new TvExitAction(this, 2));
                }
            }

            // Show info for fire tv stick
            if (setupDone && android.os.Build.MODEL != null && android.os.Build.MODEL.toUpperCase().equalsIgnoreCase("AFTT") && !ProfilePreferences.getInstanceFor(this).getBoolean2("aftt_shown2", false)) {
                ProfilePreferences.getInstanceFor(this).putBoolean("aftt_shown2", true);
                MessageDialogFragment.showWithResIds(this, R.string.firetvstick2_title, R.string.firetvstick2_msg, R.string.understood, null);
            }

            // These defaults are written once each, guarded by their own *Set flags, so later user
            // changes are kept.
            if (!ProfilePreferences.getInstanceFor(this).getBoolean2("defaultDisplayModeSet", false)) {
                ProfilePreferences.getInstanceFor(this).putBoolean("defaultDisplayModeSet", true);
                ProfilePreferences.getInstanceFor(this).putString("defaultDisplayMode", "-2");
            }

            // Default value for autorefresh
            if (!ProfilePreferences.getInstanceFor(this).getBoolean2("settingsAutorefreshSet", false)) {
                ProfilePreferences.getInstanceFor(this).putBoolean("settingsAutorefreshSet", true);
                ProfilePreferences.getInstanceFor(this).putString("settings_autorefresh", "-1");
            }

            df = new SimpleDateFormat("dd.MM.yyyy");

            if (setupDone) {
                TimerHelper.getInstance();
                // After setup, either INVALID_VERSION or onlinePurchase triggers a billing restore
                // and a background LicenseTask tagged "D_8000" at most once per day, tracked by
                // lastLicenseCheck.
                if ((ProfilePreferences.getInstance().getBoolean2("INVALID_VERSION", false) || ProfilePreferences.getInstanceFor(this).getBoolean2("onlinePurchase", false))
                        && !ProfilePreferences.getInstanceFor(this).getString2("lastLicenseCheck", "").equals(df.format(new Date()))) {
                    ProfilePreferences.getInstanceFor(this).putString("lastLicenseCheck", df.format(new Date()));

                    BillingManager.getInstanceWithRestore(this, true, false);

                    TaskManager.getInstanceForActivity(this).addTask(
                            new LicenseTask("OC", TaskPriority.BACKGROUND, "D_" + REQUEST_CODE, AppController.getInstanceWithContext(this).getInstallerPackage(), TimerHelper.getInstance()
                                    .isLicensed(), ProfilePreferences.getInstance().getBoolean2("564E6916225CB52D17A77B9D2C58AF65CC773271B44BB895A3F286FADD8A40611F60EB6278802A19880BBD421E440BB9", false),
                                    TimerHelper.getInstance().isLicensed() ? TimerHelper.getInstance().hasPurchaseToken() : false));
                }

            }

            // Applies once on legacy-3 devices that match isFireTvModel. The -275 delay is the
            // same value getAudioDelayForDevice returns for that group.
            if (AppController.getInstanceWithContext(this).isLegacyVersion3() && isFireTvModel() && !ProfilePreferences.getInstanceFor(this).getBoolean2(
                    "fireTVDVBCModeSet3", false)) {
                ProfilePreferences.getInstanceFor(this).putBoolean("fireTVDVBCModeSet3", true);
                ProfilePreferences.getInstanceFor(this).putInt(2, "settings_hardware");
                ProfilePreferences.getInstanceFor(this).putInt(-275, "audio_delay_global");
            }

            if (AppController.getInstanceWithContext(this).isLegacyVersion3() && android.os.Build.MODEL.toUpperCase().startsWith("AFTK") && !ProfilePreferences.getInstanceFor(this).getBoolean2(
                    "fireTVDVBCModeSet4", false)) {
                ProfilePreferences.getInstanceFor(this).putBoolean("fireTVDVBCModeSet4", true);
                ProfilePreferences.getInstanceFor(this).putInt(0, "settings_hardware");
                ProfilePreferences.getInstanceFor(this).putInt(1, "m2hwnew");
            }

            // Written once. Only devices whose brand property matches get -300, the same value
            // getAudioDelayForDevice uses for them.
            if (!ProfilePreferences.getInstanceFor(this).getBoolean2("audioDelayThomsonSet", false)) {
                ProfilePreferences.getInstanceFor(this).putBoolean("audioDelayThomsonSet", true);
                if ("Thomson".equals(DeviceInfo.getSystemProperty("ro.product.brand"))) {
                    ProfilePreferences.getInstanceFor(this).putInt(-300, "audio_delay_global");
                }
            }

            if (AppController.getInstanceWithContext(this).isLegacyVersion3() && android.os.Build.MODEL.toUpperCase().startsWith("AFTMM") && !ProfilePreferences.getInstanceFor(this).getBoolean2(
                    "fireTVDVBCModeSet5", false)) {
                ProfilePreferences.getInstanceFor(this).putBoolean("fireTVDVBCModeSet5", true);
                ProfilePreferences.getInstanceFor(this).putInt(1, "m2hwnew");
            }

            // While a recording is active, RECORDING_STARTED is passed to runDeferred;
            // propertyChange also handles that name with MainStatusRunnable code 2.
            if (RecordingDownloader.recordingActive) {
                AppController.getInstanceWithContext(this).runDeferred(Boolean.TRUE, "RECORDING_STARTED");
            }

            // Runs once after setup: each stored download of type 9 is turned into a movie entry
            // through TaskManager.createMovieFromDownload.
            if (setupDone && !ProfilePreferences.getInstanceFor(this).getBoolean2("downloads_migrated", false)) {
                // Migrate downloads to create new movies
                ProfilePreferences.getInstanceFor(this).putBoolean("downloads_migrated", true);
                DatabaseHelper dh2 = AppController.getInstanceWithContext(this).getDataLoader();
                List<Integer> types = new ArrayList<Integer>();
                types.add(9);
                for (FileInfo fi : dh2.loadDownloads(types)) {
                    TaskManager.createMovieFromDownload(this, fi);
                }
            }

            PreferenceBridge.getInstance(this).check();
            AppController.logMessage("Last EPG download: " + ProfilePreferences.getInstanceFor(null).getString2("last_epg_download", ""));

            // The HbbTV preference defaults to true, so after setup the update task is queued once
            // per day unless the user has turned it off.
            if (setupDone && ProfilePreferences.getInstanceFor(null).getBoolean2("hbbtv", true)) {
                if (!df.format(new Date()).equals(ProfilePreferences.getInstanceFor(this).getString2("last_hbbtv_update", ""))) {
                    ProfilePreferences.getInstanceFor(this).putString("last_hbbtv_update", df.format(new Date()));
                    TaskManager.getInstanceForActivity(this).addTask(new HbbTvUpdateTask(false));
                }
            }

            if (setupDone && !ProfilePreferences.getInstanceFor(null).getBoolean2("timezone_checked", false)) {
                ProfilePreferences.getInstanceFor(null).putBoolean("timezone_checked", true);
                TaskManager.getInstanceForActivity(this).addTask(new TimezoneCheckTask());
            }

            // Enable strictmode
            if (AppController.getInstanceWithContext(this).getReady() && !AppController.getInstanceWithContext(this).isLegacyVersion3()) {
                StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectActivityLeaks().detectLeakedSqlLiteObjects()
                        .detectLeakedClosableObjects().penaltyLog()
                        .build());
            }

            if (!AppController.appReady) {
                AppController.applyLanguage(this);
            }

            // last_epg_download is removed once after setup. This happens after its value has
            // already been logged above.
            if (setupDone && !ProfilePreferences.getInstanceFor(this).getBoolean2("epg_download_first_start", false)) {
                ProfilePreferences.getInstanceFor(this).putBoolean("epg_download_first_start", true);
                ProfilePreferences.getInstanceFor(this).remove("last_epg_download");
            }

            // Queued once after setup, ahead of normal tasks, with the tag "C_8000". Both trailing
            // booleans read the same hexadecimal-keyed preference.
            if (setupDone && !ProfilePreferences.getInstanceFor(this).getBoolean2("lic_check", false)) {
                ProfilePreferences.getInstanceFor(this).putBoolean("lic_check", true);
                TaskManager.getInstanceForActivity(this).addTask(
                        new LicenseTask("LC", TaskPriority.NORMAL_BEFORE, "C_" + SOURCE_REQUEST_CODE, AppController.getInstanceWithContext(this).getInstallerPackage(), TimerHelper.getInstance()
                                .isLicensed(), ProfilePreferences.getInstance().getBoolean2("564E6916225CB52D17A77B9D2C58AF65CC773271B44BB895A3F286FADD8A40611F60EB6278802A19880BBD421E440BB9", false),
                                ProfilePreferences.getInstance().getBoolean2("564E6916225CB52D17A77B9D2C58AF65CC773271B44BB895A3F286FADD8A40611F60EB6278802A19880BBD421E440BB9", false)));
            }

            if (setupDone && !ProfilePreferences.getInstanceFor(this).getBoolean2("tv_provider_hint_shown", false)) {
                ProfilePreferences.getInstanceFor(this).putBoolean("tv_provider_hint_shown", true);
                MessageDialogFragment.showWithResIds(this, R.string.tv_provider_hint_title, R.string.tv_provider_hint_msg, R.string.close, null);
            }

            if (setupDone) {
                runDailyChecks();
            }

            // On an Echo Show device the font scale is set to 1.9 once, the cached
            // fontScaleSetting is cleared, and the app restarts into this activity so the new
            // scale takes effect.
            if (!ProfilePreferences.getInstance().getBoolean2("echo_show_set", false) && AppController.isEchoShowDevice()) {
                ProfilePreferences.getInstance().putBoolean("echo_show_set", true);
                ProfilePreferences.getInstanceFor(null).putString("fontScale", "1.9");
                AppController.fontScaleSetting = null;
                AppController.getInstanceWithContext(this);
                AppController.restartToActivity(this, MainActivityTV.class);
            }

            // Converts the boolean use_up_down into change_channels "up" once. When it was false,
            // change_channels is left untouched.
            if (!ProfilePreferences.getInstance().getBoolean2("change_channels_set", false)) {
                ProfilePreferences.getInstance().putBoolean("change_channels_set", true);
                if (ProfilePreferences.getInstanceFor(this).getBoolean2("use_up_down", false)) {
                    ProfilePreferences.getInstanceFor(this).putString("change_channels", "up");
                }
            }

            if (setupDone) {
                // API 34 and later only, after setup: asks AppController to request the
                // exact-alarm permission.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                    AppController.requestExactAlarmPermission(this, false);
                }
            }
        } catch (final Exception e) {
            // The exception is logged twice, once with a message and once as the full stack trace
            // text. LAST_CRASH then records the versionCode, which stays 0 if it cannot be read,
            // followed by the trace.
            AppController.logException("App crashed on startup", e);
            final StringWriter sw = new StringWriter();
            final PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            AppController.logException(sw.toString(), e);
            int buildVersion = 0;
            try {
                buildVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
            } catch (final Exception e2) {
            }
            ProfilePreferences.getInstanceFor(this.getApplicationContext()).putString("LAST_CRASH", new StringBuilder().append("Crashed on startup in build ").append(buildVersion)
                    .append(" ").append(sw.toString()).toString());
        }
    }

    /**
     * Releases the session on API 21 and later, resets the PIN success flag and empties the
     * unlocked bouquet and directory sets, so the next start sees them all locked. It then
     * unregisters the listener and cancels the timer.
     */
    @Override
    public final void onDestroy() {
        if (mediaSession != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mediaSession.release();
            }
            mediaSession = null;
        }

        ProfilePreferences.getInstanceFor(this).putBoolean("pin_success", false);
        ProfilePreferences.getInstanceFor(this).putStringSet("unlocked_bqs", new HashSet<String>());
        ProfilePreferences.getInstanceFor(this).putStringSet("unlocked_dirs", new HashSet<String>());

        AppController.getInstanceWithContext(this).removePropertyChangeListener(this);

        try {
            if (refreshTimer != null) {
                refreshTimer.cancel();
                refreshTimer = null;
            }
        } catch (Exception e) {

        }

        super.onDestroy();
    }

    /**
     * The back key, with ask_close_app set, opens a confirmation and consumes the event. The guide
     * key opens the timeline but still passes the event to super.
     */
    @Override
    public final boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // Ask to exit if necessary
        if (BasePlayerActivity.isBackKey(keyCode)) {
            if (ProfilePreferences.getInstanceFor(this).getBoolean2("ask_close_app", false)) {
                MessageDialogFragment.showWithOptionalButtons(this, R.string.close, R.string.ask_close_app_question, R.string.ok, R.string.cancel, null, new TvExitAction(this, 0));
                return true;
            }
        } else if (keyCode == KeyEvent.KEYCODE_GUIDE) {
            this.startActivity(new Intent(this, TimelineActivity.class));
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Handles a "BUY" intent delivered to an instance that already exists, so the purchase dialog
     * appears there too.
     */
    @Override
    public final void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        handleBuyIntent(intent);
    }

    /**
     * Stops queued TaskManager2 work and EpgManager the same way startAutoplayChannel does, sets
     * recommendations_setup once setup is complete, deactivates the session and drops the refresh
     * timer.
     */
    @Override
    public final void onPause() {
        super.onPause();

        TaskManager2.getInstance(this).cancelAll();
        EpgManager.getInstance(this).stopped = true;

        if (ProfilePreferences.getInstanceFor(this).getBoolean2("setup_complete", false) && !ProfilePreferences.getInstanceFor(this).getBoolean2("recommendations_setup", false)) {
            ProfilePreferences.getInstanceFor(this).putBoolean("recommendations_setup", true);
        }

        if (mediaSession != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mediaSession.setActive(false);
        }

        try {
            if (refreshTimer != null) {
                refreshTimer.cancel();
                refreshTimer = null;
            }
        } catch (Exception e) {

        }

    }

    @Override
    public final void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only request code 0 is handled. An empty grantResults array, as returned when the
        // request is interrupted, counts as denied and sends FALSE.
        if (requestCode == 0) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                AppController.getInstanceWithContext(this).runDeferred(Boolean.TRUE, "PERMISSION_WRITE_RESULT");
            } else {
                AppController.getInstanceWithContext(this).runDeferred(Boolean.FALSE, "PERMISSION_WRITE_RESULT");
            }
        }
    }

    /**
     * Licensing is re-checked on every resume: unlicensed users get a BillingManager restore, and
     * a BLKD flag outside debug builds shows a blocking invalid-version dialog. The session is
     * reactivated, the notification reset, and the refresh timer rebuilt.
     */
    @Override
    public final void onResume() {
        super.onResume();

        AppController.getInstanceWithContext(this).hideSystemUi(this);

        if (!TimerHelper.getInstance().isLicensed()) {
            BillingManager.getInstanceWithRestore(this, false, false);
        }

        if (mediaSession != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mediaSession.setActive(true);
        }

        // Reset notification
        AppController.getInstanceWithContext(null).runDeferred(null, "NOTIFICATION_STOP");

        if (ProfilePreferences.getInstanceFor(this).getBoolean2("BLKD", false) && !AppController.getInstanceWithContext(this).debugBuild) {

            BillingManager.getInstanceWithRestore(this, true, false);

            TaskManager.getInstanceForActivity(this).addTask(
                    new LicenseTask("OC", TaskPriority.BACKGROUND, "B_" + REQUEST_CODE, AppController.getInstanceWithContext(this).getInstallerPackage(), g_2.B(), ProfilePreferences
                            .getInstance().getBoolean2("564E6916225CB52D17A77B9D2C58AF65CC773271B44BB895A3F286FADD8A40611F60EB6278802A19880BBD421E440BB9", false), g_2.B() ? TimerHelper.getInstance()
                            .hasPurchaseToken() : false));
            String reason = ProfilePreferences.getInstanceFor(this).getString2("REASON", getString(R.string.invalid_version_message));
            // {MAC} is replaced before braces and quotes are stripped, because stripping "}" first
            // would destroy the placeholder. For example, {"S":"Device {MAC}"} with id AB12
            // becomes Device AB12.
            reason = reason.replace("{MAC}", TimerHelper.getInstance().getMacId(this)).replace("{\"S\":", "").replace("}", "").replace("\"", "").trim();
            MessageDialogFragment.show(this, getString(R.string.invalid_version_title), reason, getString(R.string.buy_now_option), null, null, false, new TvExitAction(this, 3));
        }

        // Start refresh timer
        final boolean autorefresh = ProfilePreferences.getInstance().getBoolean2("dashboard_autorefresh", true);
        boolean clockRefresh = ProfilePreferences.getInstance().getBoolean2("show_clock", true);
        // The timer runs only after setup and when either the dashboard refresh or the clock is
        // enabled. Any old timer is cancelled first, and the new one fires after 60 s and then
        // every 60 s.
        if (ProfilePreferences.getInstanceFor(this).getBoolean2("setup_complete", false)) {
            if (autorefresh || clockRefresh) {
                try {
                    if (refreshTimer != null) {
                        refreshTimer.cancel();
                    }
                    refreshTimer = new Timer();
                    final UiThreadTimerTask ttask = new UiThreadTimerTask(this, clockRefresh, autorefresh);
                    refreshTimer.schedule(ttask, 1000 * 60, 1000 * 60);
                } catch (final Exception e) {
                    Logger2.logException(e, new StringBuilder("Timer exception: "), false, false, false);
                }
            }
        }

        // On API 24 and later, resuming while in picture-in-picture mode sends STOP_PIP and
        // finishes this activity.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N && this.isInPictureInPictureMode()) {
            AppController.getInstanceWithContext(null).runDeferred(null, "STOP_PIP");
            this.finish();
        }

    }

    /**
     * Dispatches on the event's property name. Events that touch the UI are posted through
     * runOnUiThread, while preference writes, finish and restarts run directly on the delivering
     * thread. Names that match no branch are ignored.
     */
    @Override
    public final void propertyChange(final PropertyChangeEvent e) {
        if ("NOTIFICATION_START".equals(e.getPropertyName())) {
            this.runOnUiThread(new StatusRunnable(this, e, 1));
        } else if ("REMOVE_PR".equals(e.getPropertyName())) {
            TimerHelper.getInstance();
            // Clears the hexadecimal-keyed preference, the same key that LICENSED_VERSION sets
            // below and that the LicenseTask calls read.
            ProfilePreferences.getInstance().putBoolean("564E6916225CB52D17A77B9D2C58AF65CC773271B44BB895A3F286FADD8A40611F60EB6278802A19880BBD421E440BB9", false);
        } else if ("SHOW_TOAST".equals(e.getPropertyName())) {
            this.runOnUiThread(new StatusRunnable(this, e, 0));
        } else if ("LICENSED_VERSION".equals(e.getPropertyName())) {
            // Only when g_2.B() is false: sets the hexadecimal-keyed flag, stores the device id
            // from getMacId as PURCHASE_TOKEN, marks onlinePurchase so the daily license check in
            // onCreate runs, and requests RESTART_ACTIVITY.
            if (!g_2.B()) {
                TimerHelper.getInstance();
                ProfilePreferences.getInstance().putBoolean("564E6916225CB52D17A77B9D2C58AF65CC773271B44BB895A3F286FADD8A40611F60EB6278802A19880BBD421E440BB9", true);
                ProfilePreferences.getInstance().putString("PURCHASE_TOKEN", TimerHelper.getInstance().getMacId(this));
                ProfilePreferences.getInstance().putBoolean("onlinePurchase", true);
                AppController.getInstance().runDeferred(null, "RESTART_ACTIVITY");
            }
        } else if ("FINISH_APP".equals(e.getPropertyName())) {
            this.finish();
        } else if ("RESTART_APP_TV".equals(e.getPropertyName())) {
            AppController.getInstanceWithContext(this).restartToActivity(this, MainActivityTV.class);
        } else if ("RESTART_APP_LEGACY".equals(e.getPropertyName())) {
            AppController.getInstanceWithContext(this).showRestartDialog(this);
        } else if ("NOTIFICATION_STOP".equals(e.getPropertyName())) {
            // The notification, timezone, recording and decoder events share MainStatusRunnable,
            // and the integer codes 0 to 4 select which update it performs.
            runOnUiThread(new MainStatusRunnable(this, 0));
        } else if ("TIMEZONE_WRONG".equals(e.getPropertyName())) {
            runOnUiThread(new MainStatusRunnable(this, 1));
        } else if ("RECORDING_STARTED".equals(e.getPropertyName())) {
            runOnUiThread(new MainStatusRunnable(this, 2));
        } else if ("RECORDING_FINISHED".equals(e.getPropertyName())) {
            runOnUiThread(new MainStatusRunnable(this, 3));
        } else if ("DECODER_CHANGED".equals(e.getPropertyName())) {
            runOnUiThread(new MainStatusRunnable(this, 4));
        } else if ("HBBTV_UPDATED".equals(e.getPropertyName())) {
        }
    }

}
