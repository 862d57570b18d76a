package com.google.android.ump;

import android.content.Context;

import com.google.android.gms.internal.consent_sdk.zzbz;

import java.util.ArrayList;
import java.util.List;

/**
 * Both values are fixed when build() runs; later builder changes don't reach a built instance.
 */
public final class ConsentDebugSettings {
    private final boolean testDevice;
    private final int debugGeography;

    /**
     * Builder class for {@link ConsentDebugSettings}.
     */
    public static final class Builder {
        private final Context context;
        private final List<String> testDeviceHashedIds = new ArrayList<>();
        private int debugGeography = 0;
        private boolean forceTesting;

        public Builder(Context context) {
            // Keeps the application context, not the one passed in, so a kept builder holds no
            // activity.
            this.context = context.getApplicationContext();
        }

        /**
         * Builds the settings from this builder.
         */
        public final ConsentDebugSettings build() {
            // The flag is true on an emulator, if this device's hashed id is in the list,
            // or if forceTesting is set; any one is enough.
            boolean value = zzbz.zza() || testDeviceHashedIds.contains(
                    zzbz.zza(context)) || forceTesting;
            // forceTesting starts false, so without it the flag rests on the two zzbz checks
            // alone.
            return new ConsentDebugSettings(value, this);
        }
    }

    private ConsentDebugSettings(boolean value, Builder builder) {
        this.testDevice = value;
        // Copies the builder's debugGeography (zero unless changed) at build time.
        this.debugGeography = builder.debugGeography;
    }

    public final boolean isTestDevice() {
        return testDevice;
    }

    public final int getDebugGeography() {
        return debugGeography;
    }
}
