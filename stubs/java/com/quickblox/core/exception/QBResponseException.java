/*
 * Stand-in for the QuickBlox SDK's QBResponseException: a failed request with its HTTP status
 * and the server's error texts.
 */
package com.quickblox.core.exception;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class QBResponseException extends Exception {

    private final int httpStatusCode;
    private final List<String> errors;

    public QBResponseException(int httpStatusCode, String... errors) {
        super(TextUtils.join(", ", errors));
        this.httpStatusCode = httpStatusCode;
        this.errors = Collections.unmodifiableList(new ArrayList<>(Arrays.asList(errors)));
    }

    public int getHttpStatusCode() {
        return httpStatusCode;
    }

    public List<String> getErrors() {
        return errors;
    }
}
