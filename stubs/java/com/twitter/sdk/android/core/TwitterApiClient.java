/*
 * Stand-in for Twitter Kit's TwitterApiClient.
 */
package com.twitter.sdk.android.core;

import com.twitter.sdk.android.core.services.AccountService;

/**
 * Its account service answers locally, never reaching Twitter.
 */
public class TwitterApiClient {

    private final AccountService accountService = new AccountService();

    public AccountService getAccountService() {
        return accountService;
    }
}
