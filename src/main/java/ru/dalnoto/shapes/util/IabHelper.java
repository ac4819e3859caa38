/*
 * Connects to the billing service through a bound interface, lists what the user owns and runs a
 * purchase, passing on only purchase data whose RSA signature checks out. startSetup must run
 * first: its connection callback fills the shared service field, and checkSetupDone makes
 * queryInventoryAsync and launchPurchaseFlow throw while that field is null. The inventory query
 * pages through the service on a worker thread and posts its answer to the main thread through
 * handler. A purchase spans two calls: launchPurchaseFlow stores the request code and listener,
 * and handleActivityResult, fed from the activity's result callback, matches them, verifies the
 * returned data and reports once.
 */
package ru.dalnoto.shapes.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

import org.json.JSONException;

/**
 * Talks to the Play billing service (in-app billing API version 3): binds it, asks what the user
 * owns, and starts a purchase. Owned items are kept only when their signature verifies against
 * the public key given to the constructor.
 */
public class IabHelper {
    /**
     * Codes 0 and 3 come from the billing service itself; the negative IABHELPER_ codes are made
     * here for failures on the app's side, so they cannot clash with a service code, and
     * IabResult.isSuccess counts each of them as a failure.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    public static final int IABHELPER_USER_CANCELLED = -1005;

    /**
     * Keys of the bundles and intent extras the billing service answers with.
     */
    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    public static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
    public static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    public static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";
    public static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    public static final String RESPONSE_INAPP_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
    public static final String INAPP_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN";

    static final String TAG = "IabHelper";
    /**
     * Sent with every service call, and checked once by isBillingSupported during setup.
     */
    static final int API_VERSION = 3;
    static final String ITEM_TYPE_INAPP = "inapp";

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    private final Context context;
    private final String publicKeyBase64;
    /**
     * Bound to the main looper, so inventory answers computed on the worker thread reach their
     * listener on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean debugLog = false;
    /**
     * Set when the service connects and cleared when it disconnects; checkSetupDone refuses every
     * operation while it is null.
     */
    private IInAppBillingService service;
    /**
     * Kept by launchPurchaseFlow so handleActivityResult can tell the purchase's result from other
     * activity results; purchaseListener being non-null marks a pending purchase.
     */
    private int purchaseRequestCode;
    private OnIabPurchaseFinishedListener purchaseListener;

    public IabHelper(Context context, String base64PublicKey) {
        // The application context outlives any activity, so binding through it does not keep the
        // caller's activity alive.
        this.context = context.getApplicationContext();
        this.publicKeyBase64 = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) {
        debugLog = enable;
    }

    /**
     * Binds the billing service and checks that it supports in-app items. The listener hears
     * "unavailable" at once when nothing answers the billing intent.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        logDebug("Starting in-app billing setup.");
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // asInterface wraps the binder in a proxy; every later call on service goes to the
                // billing process and may throw RemoteException.
                service = IInAppBillingService.Stub.asInterface(binder);
                IabResult result;
                try {
                    // A response of 0 means in-app items are supported at this API version; any
                    // other code is handed to the listener as the result's code.
                    int response = service.isBillingSupported(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP);
                    result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
                            ? "Setup successful." : "Error checking for billing v3 support.");
                } catch (RemoteException e) {
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing.");
                }
                // bindService delivers connection callbacks on the main thread, so the setup
                // listener hears success here on that thread.
                listener.onIabSetupFinished(result);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Called when the billing process goes away; later operations then fail
                // checkSetupDone until onServiceConnected sets the field again.
                service = null;
            }
        };
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // Restricts resolution to that one package, so only a service inside it can be bound.
        intent.setPackage("com.android.vending");
        // bindService is tried only when some service answers the intent. If either check fails no
        // connection callback will come, so the listener is told here instead, synchronously on
        // the caller's thread.
        if (context.getPackageManager().queryIntentServices(intent, 0).isEmpty()
                || !context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing service unavailable on device."));
        }
    }

    /**
     * Asks the service, off the main thread, for the items the user owns; the listener hears the
     * answer on the main thread.
     */
    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        // Checked on the caller's thread, so a call before setup throws at once instead of failing
        // inside the worker.
        checkSetupDone("queryInventory");
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Inventory inventory = new Inventory();
                IabResult result;
                try {
                    // queryPurchases fills inventory in place; after a failure part of it may
                    // already be filled, but the listener then gets null instead.
                    int response = queryPurchases(inventory);
                    result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
                            ? "Inventory refresh successful." : "Error refreshing inventory (querying owned items).");
                } catch (RemoteException e) {
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
                }
                // The Runnable needs a final variable, and result is assigned in either the try or
                // the catch.
                final IabResult answer = result;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A failed query passes a null inventory, so the listener must check the
                        // result before reading items.
                        listener.onQueryInventoryFinished(answer, answer.isSuccess() ? inventory : null);
                    }
                });
            }
        }).start();
    }

    /**
     * Collects every owned in-app item into inventory, page by page, and returns a service code or
     * IABHELPER_BAD_RESPONSE. An item whose signature fails is logged and skipped without failing
     * the query, while unparsable JSON in a verified item stops the whole query.
     */
    private int queryPurchases(Inventory inventory) throws RemoteException {
        // Null asks for the first page; each page's continuation token asks for the next.
        String continueToken = null;
        do {
            Bundle owned = service.getPurchases(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP, continueToken);
            // A bundle without RESPONSE_CODE counts as OK.
            int response = owned.getInt(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
            if (response != BILLING_RESPONSE_RESULT_OK) return response;
            ArrayList<String> data = owned.getStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST);
            ArrayList<String> signatures = owned.getStringArrayList(RESPONSE_INAPP_SIGNATURE_LIST);
            // Both lists are read with the same index: signature i belongs to data item i.
            if (data == null || signatures == null) return IABHELPER_BAD_RESPONSE;
            for (int i = 0; i < data.size(); i++) {
                if (!verify(data.get(i), signatures.get(i))) {
                    logDebug("Purchase signature verification FAILED: " + data.get(i));
                    continue;
                }
                try {
                    inventory.addPurchase(new Purchase(data.get(i)));
                } catch (JSONException e) {
                    return IABHELPER_BAD_RESPONSE;
                }
            }
            continueToken = owned.getString(INAPP_CONTINUATION_TOKEN);
        } while (!TextUtils.isEmpty(continueToken));
        return BILLING_RESPONSE_RESULT_OK;
    }

    /**
     * Asks the service for the buy intent of the SKU and starts it; its answer comes back through
     * handleActivityResult. A refusal goes straight to the listener.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) {
        checkSetupDone("launchPurchaseFlow");
        IabResult result;
        try {
            logDebug("Constructing buy intent for " + sku);
            // extraData is handed to the service as the developer payload of the buy request.
            Bundle buyIntentBundle = service.getBuyIntent(API_VERSION, context.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
            int response = buyIntentBundle.getInt(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
            if (response == BILLING_RESPONSE_RESULT_OK) {
                PendingIntent pendingIntent = buyIntentBundle.getParcelable(RESPONSE_BUY_INTENT);
                // Stored before the buy activity starts, because its answer can only be matched
                // against them later in handleActivityResult.
                purchaseRequestCode = requestCode;
                purchaseListener = listener;
                // The empty Intent and zero flags add nothing to the sender's intent; the answer
                // arrives in the activity's onActivityResult, which has to pass it to
                // handleActivityResult.
                act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
                return;
            }
            result = new IabResult(response, "Unable to buy item");
        } catch (IntentSender.SendIntentException e) {
            result = new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent.");
        } catch (RemoteException e) {
            result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow");
        }
        // Reached only on failure; a started flow returned above and is reported later by
        // handleActivityResult.
        listener.onIabPurchaseFinished(result, null);
    }

    /**
     * Ends the purchase flow with the buy activity's answer. Returns false when the result is not
     * the purchase flow's.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Results of other requests, and a second result after this flow has already reported, are
        // left to the caller.
        if (requestCode != purchaseRequestCode || purchaseListener == null) return false;
        OnIabPurchaseFinishedListener listener = purchaseListener;
        // Cleared before the listener runs, so each purchase is reported once and a new flow
        // started from inside the listener keeps its own listener.
        purchaseListener = null;
        IabResult result;
        Purchase purchase = null;
        // A missing Intent becomes IABHELPER_BAD_RESPONSE, and an Intent without RESPONSE_CODE
        // counts as OK.
        int response = data == null ? IABHELPER_BAD_RESPONSE : data.getIntExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
        if (resultCode != Activity.RESULT_OK || response != BILLING_RESPONSE_RESULT_OK) {
            // A cancelled activity reports IABHELPER_USER_CANCELLED whatever the response;
            // otherwise the response code is kept, so RESULT_OK with a null Intent reports
            // IABHELPER_BAD_RESPONSE.
            result = new IabResult(resultCode == Activity.RESULT_CANCELED ? IABHELPER_USER_CANCELLED : response, "Purchase not completed.");
        } else {
            String purchaseData = data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
            // Verification runs on the exact JSON string the service signed, before any parsing; a
            // missing data or signature extra fails here, because verify returns false on empty
            // input.
            if (!verify(purchaseData, data.getStringExtra(RESPONSE_INAPP_SIGNATURE))) {
                result = new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed.");
            } else {
                try {
                    purchase = new Purchase(purchaseData);
                    result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
                } catch (JSONException e) {
                    result = new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data.");
                }
            }
        }
        listener.onIabPurchaseFinished(result, purchase);
        return true;
    }

    /**
     * True when the signature (Base64, SHA1withRSA) of the data verifies against the public key.
     */
    boolean verify(String data, String signature) {
        // Without a key, data or signature nothing can match, so each of these cases returns false
        // instead of throwing.
        if (TextUtils.isEmpty(publicKeyBase64) || TextUtils.isEmpty(data) || TextUtils.isEmpty(signature)) return false;
        try {
            // The key is decoded and built again on every call; a key that is not Base64 of an
            // X.509 RSA key throws and lands in the catch below.
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(publicKeyBase64, Base64.DEFAULT)));
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(key);
            sig.update(data.getBytes());
            return sig.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            logDebug("Signature check failed: " + e);
            return false;
        }
    }

    private void checkSetupDone(String operation) {
        // Passes as soon as the service has connected, whatever the support check during setup
        // answered.
        if (service == null) throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
    }

    private void logDebug(String msg) {
        // Output goes to Log.d under TAG only after enableDebugLogging(true).
        if (debugLog) Log.d(TAG, msg);
    }
}
