package com.daltedex.ads.platform.impl.gdt;

/**
 * Hands a loaded Gdt reward video on.
 */
public interface GdtSetAdCall {
}
