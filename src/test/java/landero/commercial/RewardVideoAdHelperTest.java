/*
 * Checks that a reward-video helper built on a real Robolectric activity gives back, through its
 * callback, each view that asked for a video once that video closes, in the order the views asked,
 * and never reports a failure.
 */
package landero.commercial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import landero.common.Constans;
import landero.testing.AppState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RewardVideoAdHelperTest {

    @Before
    public void setUp() {
        // Runs before each test so that no app state from an earlier test carries over.
        AppState.reset();
    }

    @Test
    public void eachRequestedVideoRewardsTheViewThatAskedOnClose() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<View> closed = new ArrayList<>();
        RewardVideoAdHelper helper = new RewardVideoAdHelper(activity, Constans.AD_REWARD_PROPERTY_TU);
        helper.setCallback(new IVideoRewardCallback() {
            @Override
            public void onVideoClosed(View view) {
                closed.add(view);
            }

            @Override
            public void onVideoFailed(View view) {
                // Throwing here fails the test on any failure report.
                throw new AssertionError("no video for " + view);
            }
        });
        View bomb = new View(activity);
        View eraser = new View(activity);

        helper.startRewardAD(bomb);
        helper.startRewardAD(eraser);

        // The checks come straight after the two requests, so both close callbacks must already
        // have arrived by then, each with the view that asked, bomb first.
        assertEquals(2, closed.size());
        assertSame(bomb, closed.get(0));
        assertSame(eraser, closed.get(1));
    }
}
