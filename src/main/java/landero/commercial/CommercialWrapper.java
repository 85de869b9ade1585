/*
 * Adapts the shared commercial ad framework to this app by implementing its wrapper hooks. The
 * application context and auth token come from LandeRoTestEntry, control switches are looked up by
 * key in the Controller singleton, and a fixed ad model is built on each call.
 */
package landero.commercial;

import android.app.Activity;
import android.content.Context;

import com.daltedex.dialer.commercial.AbsCommercialWrapper;
import com.daltedex.dialer.commercial.Controller;
import com.daltedex.dialer.commercial.fortune.model.FortuneAdTuModel;

import landero.LandeRoTestEntry;

import rx.Observable;

public class CommercialWrapper extends AbsCommercialWrapper {
    public static String TAG = "CommercialWrapper";

    @Override
    public Context getApplication() {
        return LandeRoTestEntry.getAppContext();
    }


    @Override
    public String getAuthToken() {
        return LandeRoTestEntry.getToken();
    }

    @Override
    public void setTime(String s) {

    }

    @Override
    public void openAssetCenter(Activity activity, String s) {

    }

    @Override
    public String getControlResult(String key) {
        return Controller.getInst().getResult(key);
    }

    @Override
    public FortuneAdTuModel getTuModel() {
        // A new model is built on every call, so callers never share one instance.
        return new FortuneAdTuModel(103024, 103800, 103801);
    }

    @Override
    public Observable getControlData(int i) {
        return null;
    }

    @Override
    public boolean isTimeValid(String s) {
        return false;
    }
}
