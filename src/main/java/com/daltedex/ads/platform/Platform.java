/*
 * Declares the calls one ad platform answers: native and reward ads come back as an Observable of
 * AD, a web view is wrapped in a HybridManager, and splash, banner and interaction ads are set up
 * with an ADListener for their events.
 */
package com.daltedex.ads.platform;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;
import android.webkit.WebView;

import rx.Observable;

/**
 * One ad platform: what it can fetch and show.
 */
public interface Platform {

    Observable<AD> getNativeAd(Context context, String placementId);

    Observable<AD> getNativeAd(Context context, String placementId, int count);

    Observable<AD> getRewardAd(Context context, String placementId, String code);

    HybridManager getHybridAd(WebView webView);

    Object getSplashAd(Context context, ViewGroup container, String placementId, ADListener listener);

    void showBannerAd(Activity activity, ViewGroup container, String placementId, int width, int height, ADListener listener);

    void showInteractionAd(Activity activity, String placementId, int width, int height, ADListener listener);
}
