/*
 * Sends read marks for tweets to HometownServer on IO threads, keeping each pending send in one
 * composite subscription so they can all be dropped together.
 */
package com.daltedex.smartdialer.hometown.presenter;

import com.daltedex.base.tplog.TLog;
import com.daltedex.smartdialer.retrofit.HometownServer;

import rx.Observable;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Reports watched tweets as read to the server.
 */
public class VideoReadStatusPresenter {
    private final CompositeSubscription mSubscription = new CompositeSubscription();

    public void uploadReadStatus(String tweetId) {
        mSubscription.add(Observable.just(tweetId)
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String id) {
                        // Runs on an IO thread; an exception here goes to the error action and is
                        // logged.
                        HometownServer.get().markRead(id);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        TLog.printStackTrace(e);
                    }
                }));
    }

    /** Drops the reports not sent yet. */
    public void unSubscribe() {
        // clear() rather than unsubscribe() leaves the composite usable, so later uploads still
        // run.
        mSubscription.clear();
    }
}
