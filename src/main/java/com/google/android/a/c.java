package com.google.android.a;

public interface c {

    interface a {
    }

    /**
     * Both nested interfaces have no members.
     */
    interface b {
    }
}
