/*
 * Shows the task center's rules as a single text view filled from a string resource; the page
 * takes no extras.
 */
package com.daltedex.smartdialer.hometown;

import android.os.Bundle;
import android.widget.TextView;

import com.daltedex.dialer.base.activity.BaseAppCompatActivity;
import com.game.matrix_landero.R;

/**
 * The rules of the task center.
 */
public class TaskRuleActivity extends BaseAppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText(R.string.hometown_task_rule_text);
        setContentView(text);
    }
}
