package com.daltedex.ads.platform;

/**
 * An ad fetched from one of the ad platforms; the raw object is the platform's own ad.
 */
public interface AD {
    Object getRaw();
}
