package com.google.android.a;

/**
 * Nested interface a has no members.
 */
public interface b {

    interface a {}

}
