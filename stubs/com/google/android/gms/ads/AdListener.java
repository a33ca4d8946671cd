// Stand-in for Google Mobile Ads' listener: only the event that the game listens to.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }
}
