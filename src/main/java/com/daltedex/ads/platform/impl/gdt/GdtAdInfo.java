package com.daltedex.ads.platform.impl.gdt;

/**
 * What a Gdt reward video is loaded for.
 */
public class GdtAdInfo {
}
