/*
 * Shows a user's profile as one line of text, filled from the user id and the from code that
 * ProfileUtil puts in the starting intent.
 */
package com.daltedex.andes.personalprofile;

import android.os.Bundle;
import android.widget.TextView;

import com.daltedex.dialer.base.activity.BaseAppCompatActivity;
import com.game.matrix_landero.R;

/**
 * A user's profile.
 */
public class ProfileActivity extends BaseAppCompatActivity {
    /**
     * Extra keys shared with ProfileUtil; if the two disagree, the page shows null and 0.
     */
    static final String EXTRA_USER_ID = "user_id";
    static final String EXTRA_FROM = "from";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText(getString(R.string.hometown_profile_text,
                getIntent().getStringExtra(EXTRA_USER_ID), getIntent().getIntExtra(EXTRA_FROM, 0)));
        setContentView(text);
    }
}
