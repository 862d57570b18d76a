/*
 * Declares two empty nested listener interfaces, one for update success and one for update
 * failure.
 */
package com.google.android.ump;

public interface ConsentInformation {

    interface OnConsentInfoUpdateSuccessListener {
    }

    interface OnConsentInfoUpdateFailureListener {
    }
}
