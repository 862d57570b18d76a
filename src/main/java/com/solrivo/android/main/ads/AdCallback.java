/*
 * Receives an ad loader's result: a typed loaded view, or failure.
 */
package com.solrivo.android.main.ads;

public interface AdCallback {
    void onLoaded(int adtype, Object view);

    void onFailed();
}
