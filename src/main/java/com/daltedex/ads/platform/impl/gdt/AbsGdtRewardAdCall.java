package com.daltedex.ads.platform.impl.gdt;

/**
 * Hears the events of a Gdt reward video.
 */
public abstract class AbsGdtRewardAdCall {
}
