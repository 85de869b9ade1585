package landero;

import android.app.Application;
import android.content.Context;

import com.daltedex.dialer.base.baseutil.BaseUtil;
import com.daltedex.dialer.commercial.AbsCommercialWrapper;

import landero.commercial.CommercialWrapper;
import landero.util.timetracker.AppTimeTracker;

/**
 * The app's entry: sets up what the classes read when they start.
 */
public class LandeRoTestEntry extends Application {
    private static Context sAppContext;

    @Override
    public void onCreate() {
        super.onCreate();
        sAppContext = this;
        BaseUtil.setAppContext(this);
        AbsCommercialWrapper.init(new CommercialWrapper());
        AppTimeTracker.getInstance().start(this);
    }

    public static Context getAppContext() {
        return sAppContext;
    }

    /**
     * The app signs in to no account, so it holds no auth token.
     */
    public static String getToken() {
        return null;
    }
}
