package com.daltedex.ads.platform;

/**
 * Listens to a splash, banner or interaction ad of a platform.
 */
public interface ADListener {
}
