package com.daltedex.dialer.commercial.strategy.interfaces;

import com.daltedex.ads.platform.AD;

import java.util.List;

/**
 * Shows the ads a presenter fetched.
 */
public interface IAdView {
    void renderAd(List<AD> list);
}
