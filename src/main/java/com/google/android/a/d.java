package com.google.android.a;

public final class d {
    private boolean a;
    private String b;
    /**
     * Never assigned here, so b() returns null.
     */
    private a c;

    public final boolean a() {
        return a;
    }

    public final a b() {
        return c;
    }

    public final String c() {
        return b;
    }
}
