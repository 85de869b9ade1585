package com.daltedex.andes.personalprofile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class ProfileUtil {

    /** Opens the profile of a user; from tells where it was opened from. */
    public static void startProfileWithFrom(Context context, String userId, int from) {
        Intent intent = new Intent(context, ProfileActivity.class)
                .putExtra(ProfileActivity.EXTRA_USER_ID, userId)
                .putExtra(ProfileActivity.EXTRA_FROM, from);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
