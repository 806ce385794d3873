// Stand-in for the ad SDK's Ad Manager banner view (the SDK is not served; no ad service is
// rebuilt): it keeps its unit, sizes, listener and last request, and answers every load with
// "no fill" on the main looper.
package com.google.android.gms.ads.admanager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;

public class AdManagerAdView extends View {

    private String adUnitId;
    private AdSize[] adSizes;
    private AdListener adListener;
    private AdManagerAdRequest request;

    public AdManagerAdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdSizes(AdSize... adSizes) {
        this.adSizes = adSizes;
    }

    public AdSize[] getAdSizes() {
        return adSizes;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public AdManagerAdRequest getRequest() {
        return request;
    }

    /**
     * Unlike the SDK, which fetches an ad, every load here ends in onAdFailedToLoad with no fill,
     * posted to the main looper.
     */
    public void loadAd(AdManagerAdRequest request) {
        this.request = request;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adListener != null) {
                adListener.onAdFailedToLoad(AdManagerAdRequest.ERROR_CODE_NO_FILL);
            }
        });
    }
}
