/*
 * Opens the task rules page from any context.
 */
package com.daltedex.smartdialer.hometown.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.daltedex.smartdialer.hometown.TaskRuleActivity;

public class TaskRuleUtils {

    public static void showTaskRulePage(Context context) {
        Intent intent = new Intent(context, TaskRuleActivity.class);
        // A non-Activity context cannot start an activity without the new-task flag.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
