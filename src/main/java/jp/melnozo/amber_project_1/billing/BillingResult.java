/*
 * Wraps one response code; isFailure is the negation of isSuccess, so 0 is the only success.
 */
package jp.melnozo.amber_project_1.billing;

/**
 * The store's answer to a billing request: 0 is success, anything else a failure code.
 */
public final class BillingResult {
    private final int response;

    public BillingResult(int response) {
        this.response = response;
    }

    public boolean isSuccess() {
        return response == 0;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    public int getResponse() {
        return response;
    }
}
