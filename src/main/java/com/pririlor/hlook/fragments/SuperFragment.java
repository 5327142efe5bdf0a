package com.pririlor.hlook.fragments;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.pririlor.hlook.R;
import com.pririlor.hlook.activities.MainActivity;
import com.pririlor.hlook.inAppBilling.IabHelper;
import com.pririlor.hlook.inAppBilling.IabResult;
import com.pririlor.hlook.inAppBilling.Purchase;

/**
 * The subscription offer for someone who is not a subscriber. Arguments: "action" "tips" with
 * the "pUser" whose tips were asked for, or "action" "undo" with "username". A button starts
 * the monthly or yearly subscription purchase. After a verified purchase the tips show; for undo
 * the caller's listener (setPurchaseFinishedListener) hears the purchase instead.
 */
public class SuperFragment extends DialogFragment {
    private static final int RC_SUBSCRIPTION = 10001;

    private IabHelper.OnIabPurchaseFinishedListener callerListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_super, container, false);
        Button monthly = rootView.findViewById(R.id.super_monthly);
        Button yearly = rootView.findViewById(R.id.super_yearly);
        monthly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                subscribe(MainActivity.SKU_INFINITE_GAS_MONTHLY);
            }
        });
        yearly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                subscribe(MainActivity.SKU_INFINITE_GAS_YEARLY);
            }
        });
        return rootView;
    }

    /**
     * The listener that takes the purchase in place of this fragment's own handling (undo).
     */
    public void setPurchaseFinishedListener(IabHelper.OnIabPurchaseFinishedListener listener) {
        callerListener = listener;
    }

    private void subscribe(String sku) {
        MainActivity activity = (MainActivity) getActivity();
        if (activity.mHelper == null) return;
        activity.mHelper.launchSubscriptionPurchaseFlow(activity, sku, RC_SUBSCRIPTION,
                mPurchaseFinishedListener, activity.getDeveloperPayload());
    }

    private final IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener
            = new IabHelper.OnIabPurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            if (callerListener != null) {
                // The caller does the work; the offer closes once something was bought.
                callerListener.onIabPurchaseFinished(result, purchase);
                if (!result.isFailure() && isAdded()) dismiss();
                return;
            }

            MainActivity activity = (MainActivity) getActivity();
            // Gone or disposed of in the meantime? Then quit.
            if (activity == null || activity.mHelper == null) return;

            // Failed purchases and purchases whose payload does not verify leave the offer open.
            if (result.isFailure()) {
                Log.d("tag", "Purchase failed: " + result.getMessage());
                return;
            }
            if (!activity.verifyDeveloperPayload(purchase)) return;

            if (purchase.getSku().equals(MainActivity.SKU_INFINITE_GAS_MONTHLY)
                    || purchase.getSku().equals(MainActivity.SKU_INFINITE_GAS_YEARLY)) {
                Log.d("tag", "Infinite gas subscription purchased.");
                activity.mSubscribedToInfiniteGas = true;
                if ("tips".equals(getArguments().getString("action"))) {
                    showTips();
                }
                dismiss();
            }
        }
    };

    private void showTips() {
        TipsFragment tipsFragment = new TipsFragment();
        Bundle b = new Bundle();
        b.putParcelable("pUser", getArguments().getParcelable("pUser"));
        tipsFragment.setArguments(b);
        tipsFragment.show(getActivity().getSupportFragmentManager(), "Dialog Fragment");
    }
}
