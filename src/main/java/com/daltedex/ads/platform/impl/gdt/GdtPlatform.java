/*
 * Implements the Platform contract by answering every ad request without producing an ad. The
 * native, reward and native-express calls return Observables that complete without emitting any
 * AD, the hybrid and splash calls return null, and the banner and interaction calls return without
 * touching the container or listener. Only the constructor's id is kept, and getId returns it
 * unchanged.
 */
package com.daltedex.ads.platform.impl.gdt;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.daltedex.ads.platform.AD;
import com.daltedex.ads.platform.ADListener;
import com.daltedex.ads.platform.HybridManager;
import com.daltedex.ads.platform.Platform;

import rx.Observable;

public class GdtPlatform implements Platform {
    private String TAG = "PlatformAds.GdtPlatform";
    private final String id;

    public GdtPlatform(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    @Override
    public Observable<AD> getNativeAd(Context context, String placementId) {
        // The two-argument form delegates with a count of zero, so both forms yield the same empty
        // stream.
        return getNativeAd(context, placementId, 0);
    }

    @Override
    public Observable<AD> getNativeAd(Context context, String placementId, int count) {
        return Observable.empty();
    }

    @Override
    public Observable<AD> getRewardAd(Context context, String placementId, String code) {
        return Observable.empty();
    }

    @Override
    public HybridManager getHybridAd(WebView webView) {
        return null;
    }

    @Override
    public Object getSplashAd(Context context, ViewGroup container, final String placementId, final ADListener listener) {
        return null;
    }

    @Override
    public void showBannerAd(Activity activity, ViewGroup container, String placementId, int width, int height, ADListener listener) {

    }

    @Override
    public void showInteractionAd(Activity activity, String placementId, int width, int height, ADListener listener) {

    }

    public Observable<AD> getNativeExpressAd(Context context, String placementId, ADListener listener) {
        return Observable.empty();
    }

}
