/*
 * Opens user profiles from hometown tweets and tags each one with the hometown source code.
 */
package com.daltedex.smartdialer.hometown.handler;

import android.content.Context;

import com.daltedex.andes.personalprofile.ProfileUtil;

public class HometownTweetManager {
    /** Profiles opened from a hometown tweet. */
    private static final int FROM_HOMETOWN = 7;
    /**
     * One shared instance, created when the class loads.
     */
    private static final HometownTweetManager sInst = new HometownTweetManager();

    public static HometownTweetManager getInst() {
        return sInst;
    }

    public void enterProfile(Context context, String userId) {
        ProfileUtil.startProfileWithFrom(context, userId, FROM_HOMETOWN);
    }
}
