/*
 * Exposes three request settings through getters. Nothing in the class assigns
 * tagForUnderAgeOfConsent or adMobAppId, so isTagForUnderAgeOfConsent returns false and
 * getAdMobAppId returns null.
 */
package com.google.android.ump;

public final class ConsentRequestParameters {
    private boolean tagForUnderAgeOfConsent;
    private String adMobAppId;
    /**
     * Never assigned here, so getConsentDebugSettings() returns null.
     */
    private ConsentDebugSettings consentDebugSettings;

    public final boolean isTagForUnderAgeOfConsent() {
        return tagForUnderAgeOfConsent;
    }

    public final ConsentDebugSettings getConsentDebugSettings() {
        return consentDebugSettings;
    }

    public final String getAdMobAppId() {
        return adMobAppId;
    }
}
