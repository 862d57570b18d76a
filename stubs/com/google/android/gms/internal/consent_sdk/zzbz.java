/* Stand-in for the consent SDK's device helper: emulator check and this device's debug-settings id. */
package com.google.android.gms.internal.consent_sdk;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

public final class zzbz {
    private zzbz() {
    }

    /** Whether this device always gets debug settings, i.e. it looks like an emulator. */
    public static boolean zza() {
        String[] fields = {Build.FINGERPRINT, Build.MODEL, Build.PRODUCT};
        String[] marks = {"generic", "emulator", "sdk"};
        for (String field : fields) {
            if (field == null)
                continue;
            String value = field.toLowerCase(Locale.US);
            for (String mark : marks) {
                if (value.contains(mark))
                    return true;
            }
        }
        return false;
    }

    /** This device's id as a debug-settings list holds it: the upper-case MD5 hex of ANDROID_ID. */
    public static String zza(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (androidId == null)
            androidId = "emulator";
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] digest = md5.digest(androidId.getBytes("UTF-8"));
            return String.format(Locale.US, "%032X", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            return null;
        } catch (java.io.UnsupportedEncodingException e) {
            return null;
        }
    }
}
