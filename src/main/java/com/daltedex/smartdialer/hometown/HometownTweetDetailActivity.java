/*
 * Opens the detail page of a tweet by its id and shows the id and the source type as one line of
 * text.
 */
package com.daltedex.smartdialer.hometown;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.daltedex.dialer.base.activity.BaseAppCompatActivity;
import com.game.matrix_landero.R;

/**
 * The detail page of one tweet.
 */
public class HometownTweetDetailActivity extends BaseAppCompatActivity {
    private static final String EXTRA_TWEET_ID = "tweet_id";
    private static final String EXTRA_SOURCE_TYPE = "source_type";

    /**
     * Adds the new-task flag only for a non-Activity context, where starting an activity needs it.
     */
    public static void start(Context context, String tweetId, int sourceType) {
        Intent intent = new Intent(context, HometownTweetDetailActivity.class)
                .putExtra(EXTRA_TWEET_ID, tweetId)
                .putExtra(EXTRA_SOURCE_TYPE, sourceType);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        // A missing tweet id is shown as null and a missing source type as 0.
        text.setText(getString(R.string.hometown_tweet_detail_text,
                getIntent().getStringExtra(EXTRA_TWEET_ID), getIntent().getIntExtra(EXTRA_SOURCE_TYPE, 0)));
        setContentView(text);
    }
}
