package com.pririlor.hlook.inAppBilling;

/**
 * Thrown by IabHelper.queryInventory when the owned items cannot be listed.
 */
public class IabException extends Exception {

    public IabException(int response, String message) {
        super(new IabResult(response, message).getMessage());
    }
}
