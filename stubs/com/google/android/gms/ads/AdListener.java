// Stand-in for the ad SDK's AdListener (the SDK is not served): load results of an ad view.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
