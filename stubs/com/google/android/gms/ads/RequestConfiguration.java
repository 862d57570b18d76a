/* Stand-in for the ad SDK's request configuration: it only holds the test device ids. */
package com.google.android.gms.ads;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds only test device ids; the SDK's also holds content-rating settings.
 */
public class RequestConfiguration {
    private final List<String> testDeviceIds;

    RequestConfiguration(List<String> testDeviceIds) {
        this.testDeviceIds = testDeviceIds;
    }

    public static class Builder {
        private final List<String> testDeviceIds = new ArrayList<String>();

        public Builder setTestDeviceIds(List<String> ids) {
            testDeviceIds.clear();
            if (ids != null)
                testDeviceIds.addAll(ids);
            return this;
        }

        public RequestConfiguration build() {
            return new RequestConfiguration(new ArrayList<String>(testDeviceIds));
        }
    }
}
