/*
 * Claims a box award through HometownServer on an IO thread and hands the answer to the view on
 * the main thread, where view calls must run.
 */
package com.daltedex.smartdialer.hometown.presenter;

import com.daltedex.base.tplog.TLog;
import com.daltedex.smartdialer.hometown.contract.HometownRewardContract;
import com.daltedex.smartdialer.retrofit.HometownServer;
import com.daltedex.smartdialer.retrofit.model.hometown.resultbean.HometownReceiveRewardBean;

import java.util.concurrent.Callable;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Claims box awards from the server and hands the answer to its view on the main thread.
 */
public class HometownRewardPresenter {
    private final HometownRewardContract.IHometownRewardView mView;

    public HometownRewardPresenter(HometownRewardContract.IHometownRewardView view) {
        mView = view;
    }

    /**
     * Each call starts its own request; the subscription is not kept, so it is not cancelled when
     * the view goes away.
     */
    public void applyHometownAward(final String type) {
        Observable.fromCallable(new Callable<HometownReceiveRewardBean>() {
            @Override
            public HometownReceiveRewardBean call() {
                return HometownServer.get().claimBox(type);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<HometownReceiveRewardBean>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors are only logged; the view hears nothing, so it stays as it was
                        // before the claim.
                        TLog.printStackTrace(e);
                    }

                    @Override
                    public void onNext(HometownReceiveRewardBean bean) {
                        // A null answer means the box cannot be opened now, so the view gets a
                        // fixed reason to show in place of an award.
                        if (bean == null) {
                            mView.onUnableReceiveAward("宝箱暂时不能开启");
                        } else {
                            mView.onApplyHometownAwardResult(bean);
                        }
                    }
                });
    }
}
