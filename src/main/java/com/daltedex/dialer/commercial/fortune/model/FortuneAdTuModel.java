package com.daltedex.dialer.commercial.fortune.model;

/**
 * The tu ids of the fortune ads.
 */
public class FortuneAdTuModel {
    private final int[] mTus;

    public FortuneAdTuModel(int tu1, int tu2, int tu3) {
        mTus = new int[]{tu1, tu2, tu3};
    }
}
