/* Stand-in for the Audience Network SDK's settings: it only keeps the test device ids. */
package com.facebook.ads;

import java.util.ArrayList;
import java.util.List;

public class AdSettings {
    private static final List<String> testDevices = new ArrayList<String>();

    private AdSettings() {
    }

    public static synchronized void addTestDevice(String deviceIdHash) {
        if (!testDevices.contains(deviceIdHash))
            testDevices.add(deviceIdHash);
    }
}
