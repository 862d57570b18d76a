package com.google.android.a;

public final class e {
    private final int a;
    private final String b;

    /**
     * Stores the int and string as given; no accessors.
     */
    public e(int a, String b) {
        this.a = a;
        this.b = b;
    }
}
