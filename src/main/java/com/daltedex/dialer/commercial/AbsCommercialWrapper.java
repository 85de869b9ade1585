package com.daltedex.dialer.commercial;

import android.app.Activity;
import android.content.Context;

import com.daltedex.dialer.commercial.fortune.model.FortuneAdTuModel;

import rx.Observable;

/**
 * What the commercial layer asks of the app that hosts it.
 */
public abstract class AbsCommercialWrapper {
    private static AbsCommercialWrapper sInst;

    /** The app hands its wrapper over once, when it starts; the layer keeps that one. */
    public static void init(AbsCommercialWrapper wrapper) {
        sInst = wrapper;
    }

    public static AbsCommercialWrapper getInst() {
        return sInst;
    }

    public abstract Context getApplication();

    public abstract String getAuthToken();

    public abstract void setTime(String s);

    public abstract void openAssetCenter(Activity activity, String s);

    public abstract String getControlResult(String key);

    public abstract FortuneAdTuModel getTuModel();

    public abstract Observable getControlData(int i);

    public abstract boolean isTimeValid(String s);
}
