/*
 * Stand-in for Google Play's billing service, as IabHelper talks to it. It answers unpaid:
 * billing is supported for "inapp" and "subs", nothing is owned (getPurchases lists nothing), and
 * the buy intent opens PurchaseScreenStandIn, which ends every purchase canceled. There is no
 * way to make it paid; only test code may bind a paid substitute of its own instead.
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

public class PlayBillingStandIn extends IInAppBillingService.Stub {
    private final Context context;

    public PlayBillingStandIn(Context context) {
        this.context = context;
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        // 0 is RESULT_OK, 3 is BILLING_UNAVAILABLE.
        if (apiVersion >= 3 && ("inapp".equals(type) || "subs".equals(type))) {
            return 0;
        }
        return 3;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
                               String developerPayload) {
        Intent intent = new Intent(context, PurchaseScreenStandIn.class);
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", 0);
        bundle.putParcelable("BUY_INTENT",
                PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE));
        return bundle;
    }

    /**
     * Nothing is owned, of any type.
     */
    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type,
                               String continuationToken) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", 0);
        bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>());
        bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
        bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
        return bundle;
    }
}
