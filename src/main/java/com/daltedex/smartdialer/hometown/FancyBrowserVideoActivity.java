/*
 * Opens the video page of a tweet and shows it as text: the tweet's content and the source type,
 * or the video task's text when no tweet came with the intent.
 */
package com.daltedex.smartdialer.hometown;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.daltedex.dialer.base.activity.BaseAppCompatActivity;
import com.daltedex.smartdialer.retrofit.model.hometown.TweetModel;
import com.game.matrix_landero.R;

/**
 * The video page of a tweet; with no tweet, the video task's page.
 */
public class FancyBrowserVideoActivity extends BaseAppCompatActivity {
    private static final String EXTRA_TWEET = "tweet";
    private static final String EXTRA_SOURCE_TYPE = "source_type";

    /**
     * tweetModel may be null, which opens the task page; the tweet travels as a Serializable
     * extra, and a non-Activity context needs the new-task flag to start an activity.
     */
    public static void start(Context context, TweetModel tweetModel, int sourceType) {
        Intent intent = new Intent(context, FancyBrowserVideoActivity.class)
                .putExtra(EXTRA_TWEET, tweetModel)
                .putExtra(EXTRA_SOURCE_TYPE, sourceType);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TweetModel tweetModel = (TweetModel) getIntent().getSerializableExtra(EXTRA_TWEET);
        TextView text = new TextView(this);
        // The source type falls back to 0 when the extra is missing.
        text.setText(tweetModel == null ? getString(R.string.hometown_video_task_text)
                : getString(R.string.hometown_video_text, tweetModel.tweet.content,
                getIntent().getIntExtra(EXTRA_SOURCE_TYPE, 0)));
        setContentView(text);
    }
}
