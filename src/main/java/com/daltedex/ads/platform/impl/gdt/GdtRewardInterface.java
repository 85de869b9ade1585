package com.daltedex.ads.platform.impl.gdt;

/**
 * A reward video of the Gdt platform.
 */
public interface GdtRewardInterface {
    boolean isAdLoaded();

    boolean isAdCached();

    void loadAD();

    void showAD();

    void cacheAD();
}
