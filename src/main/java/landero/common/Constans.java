/*
 * Holds app-wide constants: image unlock types, the rating prompt interval, and ad unit ids
 * derived from a manifest prefix read when the class loads.
 */
package landero.common;

import com.daltedex.dialer.base.baseutil.BaseUtil;

import landero.commercial.ManifestMetaInfoUtil;

public class Constans {

    public static final int IMAGE_UNLOCK_TYPE_NORMAL = 0;
    public static final int IMAGE_UNLOCK_TYPE_AD = 1;
    public static final int IMAGE_UNLOCK_TYPE_SUBSCRIBE = 2;

    /**
     * 7 × 24 × 60 × 60 × 1000 = 604,800,000 ms, one week.
     */
    public static final long SHOW_RATE_INTERVAL = 7 * 24 * 60 * 60 * 1000L;

    public static final int MATRIX_TU_PREFIX = ManifestMetaInfoUtil.getTuPrefix(BaseUtil.getAppContext());
    /**
     * With a prefix of 1000, these give 1001, 1002, 1004 and 1005.
     */
    public static final int AD_FILTER_REWARD_VIDEO_TU = MATRIX_TU_PREFIX + 1;
    public static final int AD_REWARD_PROPERTY_TU = MATRIX_TU_PREFIX + 2;
    public static final int AD_IN_DRAW_TU = MATRIX_TU_PREFIX + 4;
    public static final int AD_DRAW_FINISH_TU = MATRIX_TU_PREFIX + 5;
}
