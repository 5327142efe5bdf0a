/*
 * Stand-in for Google Play's purchase screen, the activity behind the buy intent that
 * PlayBillingStandIn answers. Nothing is paid: it finishes at once with RESULT_CANCELED and
 * RESPONSE_CODE 1 (user canceled), the result Play gives when the buyer backs out.
 */
package com.android.vending.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PurchaseScreenStandIn extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE", 1));
        finish();
    }
}
