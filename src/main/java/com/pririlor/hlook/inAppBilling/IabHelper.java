package com.pririlor.hlook.inAppBilling;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Talks to Google Play's billing service (in-app billing API version 3) for the subscriptions:
 * binds the service, checks that billing is supported, lists the owned items and runs the
 * subscription purchase flow. Purchase signatures are not checked; the callers check the
 * developer payload (MainActivity.verifyDeveloperPayload).
 */
public class IabHelper {
    static final int BILLING_RESPONSE_RESULT_OK = 0;
    private static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    private static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    // This helper's own failures
    private static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    private static final int IABHELPER_BAD_RESPONSE = -1002;
    private static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    private static final int IABHELPER_NOT_SET_UP = -1008;
    private static final int IABHELPER_SUBSCRIPTIONS_NOT_AVAILABLE = -1009;

    private static final int API_VERSION = 3;
    private static final String ITEM_TYPE_INAPP = "inapp";
    private static final String ITEM_TYPE_SUBS = "subs";

    private static final String RESPONSE_CODE = "RESPONSE_CODE";
    private static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
    private static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    private static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    private static final String INAPP_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN";

    private final Context mContext;
    private IInAppBillingService mService;
    private ServiceConnection mServiceConn;
    private boolean mSetupDone;
    private boolean mSubscriptionsSupported;

    // The purchase flow waiting for its activity result
    private int mRequestCode;
    private OnIabPurchaseFinishedListener mPurchaseListener;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        /**
         * @param purchase the bought item, or null if the result is a failure.
         */
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public IabHelper(Context ctx) {
        mContext = ctx.getApplicationContext();
    }

    /**
     * Binds the billing service. The listener hears once the service is connected and billing
     * support is known (on the main thread, after bindService returns), or at once if the
     * service cannot be bound.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // Disposed of in the meantime?
                if (mServiceConn != this) return;
                mService = IInAppBillingService.Stub.asInterface(service);
                listener.onIabSetupFinished(checkBillingSupported());
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                mService = null;
                mSetupDone = false;
            }
        };
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        if (!mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE)) {
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing service unavailable on device."));
        }
    }

    private IabResult checkBillingSupported() {
        if (mService == null) {
            return new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing service unavailable on device.");
        }
        try {
            String packageName = mContext.getPackageName();
            int response = mService.isBillingSupported(API_VERSION, packageName, ITEM_TYPE_INAPP);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                return new IabResult(response, "Billing v3 is not supported.");
            }
            mSubscriptionsSupported = mService.isBillingSupported(API_VERSION, packageName,
                    ITEM_TYPE_SUBS) == BILLING_RESPONSE_RESULT_OK;
        } catch (RemoteException e) {
            return new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up billing.");
        }
        mSetupDone = true;
        return new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful.");
    }

    /**
     * Unbinds the billing service. The helper is not usable afterwards.
     */
    public void dispose() {
        if (mServiceConn != null) {
            mContext.unbindService(mServiceConn);
        }
        mServiceConn = null;
        mService = null;
        mSetupDone = false;
        mPurchaseListener = null;
    }

    /**
     * Lists the owned items (in-app items, and subscriptions where supported), synchronously.
     * No caller reads SKU details, so querySkuDetails and moreSkus ask for nothing more.
     *
     * @throws IabException if setup has not finished successfully or the service fails.
     */
    public Inventory queryInventory(boolean querySkuDetails, List<String> moreSkus) throws IabException {
        if (!mSetupDone) {
            throw new IabException(IABHELPER_NOT_SET_UP, "IAB helper is not set up.");
        }
        Inventory inventory = new Inventory();
        queryPurchases(inventory, ITEM_TYPE_INAPP);
        if (mSubscriptionsSupported) {
            queryPurchases(inventory, ITEM_TYPE_SUBS);
        }
        return inventory;
    }

    private void queryPurchases(Inventory inventory, String itemType) throws IabException {
        String continueToken = null;
        try {
            do {
                Bundle ownedItems = mService.getPurchases(API_VERSION, mContext.getPackageName(),
                        itemType, continueToken);
                int response = ownedItems.getInt(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
                if (response != BILLING_RESPONSE_RESULT_OK) {
                    throw new IabException(response, "Error listing owned " + itemType + " items.");
                }
                ArrayList<String> purchaseDataList =
                        ownedItems.getStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST);
                if (purchaseDataList == null) {
                    throw new IabException(IABHELPER_BAD_RESPONSE, "No purchase data list in the answer.");
                }
                for (String purchaseData : purchaseDataList) {
                    inventory.addPurchase(new Purchase(purchaseData));
                }
                continueToken = ownedItems.getString(INAPP_CONTINUATION_TOKEN);
            } while (!TextUtils.isEmpty(continueToken));
        } catch (RemoteException e) {
            throw new IabException(IABHELPER_REMOTE_EXCEPTION, "RemoteException while listing owned items.");
        } catch (JSONException e) {
            throw new IabException(IABHELPER_BAD_RESPONSE, "Bad purchase data in the answer.");
        }
    }

    /**
     * Starts buying a subscription: the billing service's purchase screen opens for a result,
     * which the activity hands back through handleActivityResult; the listener then hears the
     * outcome. Failures to start are reported to the listener at once.
     *
     * @param extraData the developer payload, answered back in the purchase.
     */
    public void launchSubscriptionPurchaseFlow(Activity act, String sku, int requestCode,
                                               OnIabPurchaseFinishedListener listener, String extraData) {
        if (!mSetupDone) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_NOT_SET_UP, "IAB helper is not set up."), null);
            return;
        }
        if (!mSubscriptionsSupported) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_SUBSCRIPTIONS_NOT_AVAILABLE,
                    "Subscriptions are not available."), null);
            return;
        }
        try {
            Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(),
                    sku, ITEM_TYPE_SUBS, extraData);
            int response = buyIntentBundle.getInt(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
            PendingIntent pendingIntent = buyIntentBundle.getParcelable(RESPONSE_BUY_INTENT);
            if (response != BILLING_RESPONSE_RESULT_OK || pendingIntent == null) {
                listener.onIabPurchaseFinished(new IabResult(response == BILLING_RESPONSE_RESULT_OK
                        ? IABHELPER_BAD_RESPONSE : response, "Unable to buy item."), null);
                return;
            }
            mRequestCode = requestCode;
            mPurchaseListener = listener;
            act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode,
                    new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            mPurchaseListener = null;
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED,
                    "Failed to send intent."), null);
        } catch (RemoteException e) {
            mPurchaseListener = null;
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION,
                    "RemoteException while launching purchase flow."), null);
        }
    }

    /**
     * Hands the purchase screen's activity result to the waiting purchase flow.
     *
     * @return true if the result was the purchase flow's (and its listener has heard it),
     * false if the activity should handle it itself.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != mRequestCode || mPurchaseListener == null) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        mPurchaseListener = null;

        // No answer counts as the user backing out.
        int response = data == null ? BILLING_RESPONSE_RESULT_USER_CANCELED
                : data.getIntExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
        if (resultCode != Activity.RESULT_OK || response != BILLING_RESPONSE_RESULT_OK) {
            listener.onIabPurchaseFinished(new IabResult(response == BILLING_RESPONSE_RESULT_OK
                    ? BILLING_RESPONSE_RESULT_USER_CANCELED : response, "Purchase not completed."), null);
            return true;
        }

        String purchaseData = data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
        Purchase purchase = null;
        if (purchaseData != null) {
            try {
                purchase = new Purchase(purchaseData);
            } catch (JSONException e) {
                // reported as a bad response below
            }
        }
        if (purchase == null) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE,
                    "Bad purchase data in the result."), null);
        } else {
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success."), purchase);
        }
        return true;
    }
}
