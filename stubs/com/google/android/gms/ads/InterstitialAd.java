// Stand-in for Google Mobile Ads' interstitial: no registry here serves it, and no ad service is
// reached. It loads a blank ad at once, and show() closes it at once through the listener.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private AdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        // The real Google Mobile Ads loads over the network, and isLoaded() turns true only later.
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * An ad is shown once; the listener hears it closed.
     */
    public void show() {
        loaded = false;
        if (listener != null) {
            listener.onAdClosed();
        }
    }
}
