package com.google.android.ump;

/**
 * Nested interface OnConsentFormDismissedListener has no members.
 */
public interface ConsentForm {

    /**
     * Has no methods, so implementing it requires nothing.
     */
    interface OnConsentFormDismissedListener {}

}
