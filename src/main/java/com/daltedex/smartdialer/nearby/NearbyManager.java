package com.daltedex.smartdialer.nearby;

import com.daltedex.base.tplog.TLog;
import com.daltedex.smartdialer.retrofit.HometownServer;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * The nearby feature's calls to the server.
 */
public class NearbyManager {
    private static final NearbyManager sInst = new NearbyManager();
    private static final Action1<Throwable> LOG_ERROR = new Action1<Throwable>() {
        @Override
        public void call(Throwable e) {
            TLog.printStackTrace(e);
        }
    };

    public static NearbyManager getInst() {
        return sInst;
    }

    /** Whether the user's own profile is complete enough to use the nearby feature. */
    public boolean isNearbyComplete() {
        return HometownServer.get().isProfileComplete();
    }

    /** The day the user was last greeted, or null. */
    public String getOccurrence(String userId) {
        return HometownServer.get().greetedOn(userId);
    }

    public void praise(String userId) {
        Observable.just(userId).subscribeOn(Schedulers.io()).subscribe(new Action1<String>() {
            @Override
            public void call(String id) {
                HometownServer.get().praise(id);
            }
        }, LOG_ERROR);
    }

    /** Leaves the message, which greets the user for today; onSent then runs on the main thread. */
    public void greet(String userId, final String message, final Action0 onSent) {
        Observable.just(userId).subscribeOn(Schedulers.io()).doOnNext(new Action1<String>() {
            @Override
            public void call(String id) {
                HometownServer.get().greet(id, message);
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<String>() {
            @Override
            public void call(String id) {
                onSent.call();
            }
        }, LOG_ERROR);
    }

    public void report(String userId) {
        Observable.just(userId).subscribeOn(Schedulers.io()).subscribe(new Action1<String>() {
            @Override
            public void call(String id) {
                HometownServer.get().report(id);
            }
        }, LOG_ERROR);
    }
}
