/*
 * Tracks foreground time with a counter of started activities. The first start marks when the app
 * came to the front, and the last stop folds that span into this run's count and saves the
 * all-runs total. That total is the saved total from earlier runs plus this run's count. start
 * must run once first, because it loads the saved total and registers the callbacks.
 */
package landero.util.timetracker;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.SystemClock;

import com.daltedex.dialer.base.pref.PrefUtil;

/**
 * Counts the time the app's screens are in front: in this run (current) and in all runs (total,
 * kept in preferences each time the app leaves the front).
 */
public class AppTimeTracker implements Application.ActivityLifecycleCallbacks {
    private static final String TOTAL_STAY_TIME_MILLIS = "total_stay_time_millis";

    private static AppTimeTracker sInstance;

    /**
     * The total saved by earlier runs, read once in start.
     */
    private long mEarlierStayTimeMillis;
    private long mCurrentStayTimeMillis;
    /**
     * -1 while no activity is started; otherwise the elapsedRealtime at which the app came to the
     * front.
     */
    private long mFrontSince = -1;
    private int mStartedActivities;

    public static synchronized AppTimeTracker getInstance() {
        if (sInstance == null) {
            sInstance = new AppTimeTracker();
        }
        return sInstance;
    }

    /**
     * Called once by the application when it is created.
     */
    public void start(Application application) {
        mEarlierStayTimeMillis = PrefUtil.getKeyLong(TOTAL_STAY_TIME_MILLIS, 0L);
        mCurrentStayTimeMillis = 0;
        mFrontSince = -1;
        mStartedActivities = 0;
        application.registerActivityLifecycleCallbacks(this);
    }

    public long getCurrentStayTimeMillis() {
        if (mFrontSince < 0) {
            return mCurrentStayTimeMillis;
        }
        // Adds the live span: 2000 ms stored plus 500 ms since the front time gives 2500.
        return mCurrentStayTimeMillis + SystemClock.elapsedRealtime() - mFrontSince;
    }

    public void setCurrentStayTimeMillis(long millis) {
        mCurrentStayTimeMillis = millis;
        if (mFrontSince >= 0) {
            // Restarts the live span so the time before this call is not added on top of the new
            // value.
            mFrontSince = SystemClock.elapsedRealtime();
        }
    }

    public long getTotalStayTimeMillis() {
        return mEarlierStayTimeMillis + getCurrentStayTimeMillis();
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Post-increment: only the move from 0 to 1 starts a span. When moving between screens the
        // new one starts before the old one stops, so the count stays above 0.
        if (mStartedActivities++ == 0) {
            mFrontSince = SystemClock.elapsedRealtime();
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (--mStartedActivities == 0) {
            mCurrentStayTimeMillis = getCurrentStayTimeMillis();
            mFrontSince = -1;
            // Saves the earlier total plus this run: with 5000 loaded and 2000 in this run, 7000
            // is stored and becomes the next run's starting total.
            PrefUtil.setKey(TOTAL_STAY_TIME_MILLIS, getTotalStayTimeMillis());
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
