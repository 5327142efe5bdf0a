/*
 * Stands for Google Play's in-app billing service interface (IInAppBillingService.aidl, billing
 * API version 3) in the shape AIDL generates it, reduced to the three calls IabHelper makes.
 * Only an implementation in the app's own process is reached: asInterface answers the local
 * Stub (as for PlayBillingStandIn, or a test's substitute) and null for any other binder.
 */
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IInAppBillingService extends IInterface {

    /**
     * Answers 0 (RESULT_OK) if this API version supports the item type ("inapp" or "subs").
     */
    int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

    /**
     * Answers RESPONSE_CODE and, when it is 0, BUY_INTENT: the PendingIntent of the purchase
     * screen, whose activity result carries RESPONSE_CODE and INAPP_PURCHASE_DATA.
     */
    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
                        String developerPayload) throws RemoteException;

    /**
     * Answers RESPONSE_CODE, INAPP_PURCHASE_ITEM_LIST, INAPP_PURCHASE_DATA_LIST,
     * INAPP_DATA_SIGNATURE_LIST and, if more pages follow, INAPP_CONTINUATION_TOKEN.
     */
    Bundle getPurchases(int apiVersion, String packageName, String type,
                        String continuationToken) throws RemoteException;

    /**
     * The service side: a Binder that is its own interface.
     */
    public static abstract class Stub extends Binder implements IInAppBillingService {
        private static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The service behind a binder handed to onServiceConnected, or null.
         */
        public static IInAppBillingService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IInAppBillingService) {
                return (IInAppBillingService) iin;
            }
            return null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
