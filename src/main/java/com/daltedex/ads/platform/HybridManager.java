package com.daltedex.ads.platform;

/**
 * Ads shown inside a web view.
 */
public interface HybridManager {
}
