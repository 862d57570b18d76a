package com.google.android.a;

import android.content.Context;

import com.google.android.gms.internal.consent_sdk.zzbz;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class a {
    private final boolean a_4;
    private final int b;

    /**
     * Builder class for {@link a}.
     */
    public static final class a_2 {
        private final Context b;
        private final List<String> a = new ArrayList<>();
        private int c = 0;
        private boolean d;

        public a_2(Context context) {
            this.b = context.getApplicationContext();
        }

        /**
         * Builds the settings from this builder.
         */
        public final a a() {
            Context context = this.b;
            Collection<String> ids = this.a;
            // The flag is true if zza() is true, if this device's zza(context) id is in the list,
            // or if d is set; any one is enough.
            boolean value = zzbz.zza() || ids.contains(
                    zzbz.zza(context)) || d;
            // The byte argument only selects the package-private constructor.
            return new a(value, this, (byte) 0);
        }
    }

    private a(boolean value, a_2 builder) {
        this.a_4 = value;
        // Copies the builder's int c (zero unless changed) at build time.
        this.b = builder.c;
    }

    public final boolean a() {
        return a_4;
    }

    public final int b() {
        return b;
    }

    a(boolean value, a_2 builder, byte unused) {
        this(value, builder);
    }
}
