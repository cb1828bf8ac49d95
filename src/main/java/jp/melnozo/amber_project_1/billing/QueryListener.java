/*
 * Receives only the result code, with no inventory data.
 */
package jp.melnozo.amber_project_1.billing;

/** Told when the billing setup has finished. */
public interface QueryListener {
    void onQueryResult(BillingResult result);
}
