/*
 * Binds one nearby person to a list row and handles that row's taps. bindHolder fills the
 * nickname, gender, age, distance, last-online time, shared occupation and tag, praise count and
 * avatar synchronously. It then starts asyncBind, which decides off the main thread whether to
 * hide the hi button. Clicks on the profile, hi and praise views act only when NearbyManager
 * reports the nearby profile as complete; otherwise they open a complete-profile hint dialog.
 * mPerson, set by bindHolder, is the state that clicks, the praise update and async callbacks all
 * read, so clicks assume a non-null bind has happened.
 */
package com.daltedex.smartdialer.nearby.holder;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.daltedex.andes.personalprofile.ProfileUtil;
import com.daltedex.andes.tools.uitools.ContactPhotoView;
import com.daltedex.base.tplog.TLog;
import com.daltedex.dialer.base.ui.ToastUtil;
import com.daltedex.dialer.base.ui.TouchPalTypeface;
import com.daltedex.smartdialer.nearby.CompleteProfileHintDialogFragment;
import com.daltedex.smartdialer.nearby.LeaveMessageDialogFragment;
import com.daltedex.smartdialer.nearby.NearbyManager;
import com.daltedex.smartdialer.nearby.NearbyPersonAdapter;
import com.daltedex.smartdialer.nearby.ReportNearbyDialogFragment;
import com.daltedex.smartdialer.retrofit.model.nearby.NearbyPerson;
import com.daltedex.smartdialer.touchlife.util.AppUtils;
import com.daltedex.smartdialer.usage.StatRecorder;
import com.daltedex.smartdialer.voiceavtor.util.ChatUtil;
import com.daltedex.smartdialer.widget.PraiseView;
import com.game.matrix_landero.R;

import java.text.DateFormat;
import java.util.Date;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * One instance is the click and long-click listener for its own child views, and onClick and
 * onLongClick dispatch on the tapped view's id.
 */
public class HolderNearbyPerson extends HolderBase<NearbyPerson> implements View.OnClickListener, View.OnLongClickListener {

    /**
     * Looked up once in the constructor and reused as the row is recycled, so each bind sets
     * visibility and colour on both branches; otherwise a view would keep the previous person's
     * state.
     */
    private final ContactPhotoView mAvatar;
    private final TextView mNickName;
    private final View mGenderContainer;
    private final TextView mGender;
    private final TextView mAge;
    private final TextView mOccupation;
    private final TextView mTags;
    private final TextView mDistance;
    private final TextView mHi;
    private final TextView mPraise;
    private final TextView mPraiseIcon;
    private final TextView mLastOnlineTime;

    /**
     * Replaced on every bindHolder by casting its untyped arguments; passing another activity or
     * adapter type fails with ClassCastException.
     */
    private AppCompatActivity mActivity;
    private final Resources mResources;
    private final Context mContext;
    /**
     * The person from the last bind with non-null data; asyncBind's callback compares against it
     * by reference to drop stale results.
     */
    private NearbyPerson mPerson;
    private NearbyPersonAdapter mAdapter;
    /**
     * Passed as the format argument to every stat string recorded from onClick.
     */
    private final String mModuleName = "nearby";
    /**
     * Formatted on each call, with the default locale's date format. asyncBind hides the hi button
     * only when the stored occurrence string is exactly equal to this text.
     */
    private static String today() {
        return DateFormat.getDateInstance().format(new Date());
    }

    /**
     * The tags container gets the click listener but is not kept as a field, and the praise text
     * and its icon share one listener so tapping either praises.
     */
    public HolderNearbyPerson(View itemView) {
        super(itemView);
        mContext = itemView.getContext();
        mResources = itemView.getResources();
        mAvatar = (ContactPhotoView) itemView.findViewById(R.id.holder_nearby_person_item_avatar);
        mAvatar.setOnClickListener(this);
        mNickName = (TextView) itemView.findViewById(R.id.holder_nearby_person_item_nickname);
        mNickName.setOnClickListener(this);
        itemView.findViewById(R.id.holder_nearby_person_item_tags_container).setOnClickListener(this);
        mGenderContainer = itemView.findViewById(R.id.holder_nearby_person_item_gender_container);
        mGender = (TextView) itemView.findViewById(R.id.holder_nearby_person_item_gender);
        mAge = (TextView) itemView.findViewById(R.id.holder_nearby_person_item_age);
        mOccupation = (TextView) itemView.findViewById(R.id.holder_nearby_person_item_occupation);
        mTags = (TextView) itemView.findViewById(R.id.holder_nearby_person_item_tags);
        mDistance = (TextView) itemView.findViewById(R.id.holder_nearby_person_item_distance);
        mHi = (TextView) itemView.findViewById(R.id.holder_nearby_person_item_hi);
        mHi.setOnClickListener(this);
        mPraise = (TextView) itemView.findViewById(R.id.holder_nearby_person_item_praise);
        mPraiseIcon = (TextView) itemView.findViewById(R.id.holder_nearby_person_item_praise_icon);
        // The icon font is fixed for the row, so it is set once here rather than on every bind.
        mPraiseIcon.setTypeface(TouchPalTypeface.ICON4_V6);
        mPraise.setOnClickListener(this);
        mPraiseIcon.setOnClickListener(this);
        mLastOnlineTime = (TextView) itemView.findViewById(R.id.holder_nearby_person_item_last_online_time);
        itemView.findViewById(R.id.holder_nearby_person_item_root).setOnLongClickListener(this);
    }

    @Override
    public void bindHolder(NearbyPerson data, Object activity, Object adapter) {
        super.bindHolder(data, activity, adapter);
        mActivity = (AppCompatActivity) activity;
        mAdapter = (NearbyPersonAdapter) adapter;
        // A null item returns after storing the activity and adapter, leaving mPerson and every
        // view as the previous bind set them.
        if(data == null)
            return;
        mPerson = data;

        mNickName.setText(data.nickName);
        // Gender is matched against localized resource strings. A value matching neither hides the
        // icon but still gets the pink background and age colour.
        if (TextUtils.equals(mResources.getString(R.string.nearby_male_text), data.gender)) {
            mGender.setTypeface(TouchPalTypeface.ICON3_V6);
            mGender.setText(R.string.male);
            mGender.setTextColor(mResources.getColor(landero.R.color.nearby_azure));
            mGender.setVisibility(View.VISIBLE);
            mAge.setTextColor(mResources.getColor(landero.R.color.nearby_azure));
            mGenderContainer.setBackgroundDrawable(mResources.getDrawable(R.drawable.shape_bg_nearby_age_male));
        } else if (TextUtils.equals(mResources.getString(R.string.nearby_female_text), data.gender)) {
            mGender.setTypeface(TouchPalTypeface.ICON3_V6);
            mGender.setText(R.string.female);
            mGender.setTextColor(mResources.getColor(landero.R.color.nearby_warm_pink_two));
            mGender.setVisibility(View.VISIBLE);
            mAge.setTextColor(mResources.getColor(landero.R.color.nearby_warm_pink));
            mGenderContainer.setBackgroundDrawable(mResources.getDrawable(R.drawable.shape_bg_radius_pink));
        } else {
            TLog.e(TAG, "bindHolder : param error, gender is illegal !!! person=[%s] ", data);
            mGender.setVisibility(View.GONE);
            mAge.setTextColor(mResources.getColor(landero.R.color.nearby_warm_pink));
            mGenderContainer.setBackgroundDrawable(mResources.getDrawable(R.drawable.shape_bg_radius_pink));
        }

        // An empty or null age group hides the age view, while the gender container around it
        // stays visible.
        if (TextUtils.isEmpty(data.ageGroup)) {
            mAge.setVisibility(View.GONE);
        } else {
            mAge.setVisibility(View.VISIBLE);
            mAge.setText(data.ageGroup);
        }

        mDistance.setText(data.distance);

        // Only an exact match with the resource text gets the light blue colour; any other value,
        // including null, is grey, and the text is shown either way.
        if (TextUtils.equals(data.lastOnlineTime, mResources.getString(R.string.nearby_last_online_time_text))) {
            mLastOnlineTime.setTextColor(mResources.getColor(landero.R.color.light_blue_500));
        } else {
            mLastOnlineTime.setTextColor(mResources.getColor(landero.R.color.grey_400));
        }

        mLastOnlineTime.setText(data.lastOnlineTime);

        if (TextUtils.isEmpty(data.sameOccupation)) {
            mOccupation.setVisibility(View.GONE);
        } else {
            mOccupation.setText(data.sameOccupation);
            mOccupation.setVisibility(View.VISIBLE);
        }

        // A shared tag of "0" counts as none, so "0" and "" both hide the view while "3" is shown.
        if (TextUtils.isEmpty(data.sameTag) || TextUtils.equals(data.sameTag, "0")) {
            mTags.setVisibility(View.GONE);
        } else {
            mTags.setVisibility(View.VISIBLE);
            mTags.setText(data.sameTag);
        }

        // For example, a count of 0 shows the placeholder label at 11dp, while a count of 5 shows
        // "5" at 12dp.
        if (data.praiseCount <= 0) {
            mPraise.setTextSize(TypedValue.COMPLEX_UNIT_DIP,11);
            mPraise.setText(mResources.getString(R.string.nearby_praise_text));
        } else {
            mPraise.setTextSize(TypedValue.COMPLEX_UNIT_DIP,12);
            mPraise.setText(String.valueOf(data.praiseCount));
        }

        // A value of 1 greys both views; every other value, including the 0 that praiseUI stores,
        // colours them pink.
        if (data.canBePraise == 1) {
            mPraise.setTextColor(mResources.getColor(landero.R.color.grey_400));
            mPraiseIcon.setTextColor(mResources.getColor(landero.R.color.grey_300));
        } else {
            mPraise.setTextColor(mResources.getColor(landero.R.color.pink_400));
            mPraiseIcon.setTextColor(mResources.getColor(landero.R.color.pink_400));
        }

        // An empty or null avatar is logged and replaced by the default image.
        if (TextUtils.isEmpty(data.avatar)) {
            TLog.e(TAG, "bindHolder : param error, avatar is empty !!! person=[%s] ", data);
            mAvatar.setDefaultAvatar();
        } else {
            mAvatar.setImage(mPerson.avatar);
        }

        // Runs last, so the row is laid out before the hi button's visibility arrives; until then
        // the button keeps whatever visibility the row had before.
        asyncBind(data);
    }

    private void asyncBind(final NearbyPerson person) {
        // The lookup runs on the io thread and the result is applied on the main thread, unless
        // the holder has been bound to another person meanwhile. Errors are only logged, so mHi
        // then keeps the visibility left by an earlier bind.
        Observable.just(person.userId)
                .subscribeOn(Schedulers.io())
                .map(new Func1<String, Boolean>() {
                    @Override
                    public Boolean call(String userId) {
                        // The Boolean returned is true only when the stored occurrence string for
                        // this user equals today's formatted date exactly.
                        String lastTime = NearbyManager.getInst().getOccurrence(userId);
                        String today = today();
                        TLog.d(TAG, "asyncBind : lastTime=[%s], today=[%s]", lastTime, today);
                        return TextUtils.equals(NearbyManager.getInst().getOccurrence(userId), today);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Boolean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        TLog.printStackTrace(e);
                    }

                    @Override
                    public void onNext(Boolean isToday) {
                        // Compares references, so a result for a person the row no longer shows is
                        // ignored even if the user ids match.
                        if (person != mPerson) {
                            return;
                        }
                        if (isToday) {
                            mHi.setVisibility(View.GONE);
                        } else {
                            mHi.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {

        // Taps for which AppUtils.isFastClick(300L) returns true are dropped before any branch
        // runs, including the gated checks.
        if (AppUtils.isFastClick(300L))
            return;

        switch (v.getId()) {
            case R.id.holder_nearby_person_item_avatar:
            case R.id.holder_nearby_person_item_nickname:
            case R.id.holder_nearby_person_item_tags_container:

                // Each gated action passes its own hint kind when the profile is incomplete: 2 for
                // viewing the profile, 3 for hi and 4 for praise, together with the tapped
                // person's avatar.
                if (NearbyManager.getInst().isNearbyComplete()) {
                    enterProfile(mPerson);
                    StatRecorder.record("path_nearby_person", "nearby_person_behaviour", mContext.getString(R.string.nearby_click_look_profile, mModuleName));
                } else {
                    showCompleteProfileDialog(2, mPerson.avatar);
                }
                break;
            case R.id.holder_nearby_person_item_hi:

                if (NearbyManager.getInst().isNearbyComplete()) {
                    LeaveMessageDialogFragment dialogFragment = LeaveMessageDialogFragment.newInstance(mPerson);
                    // Once sent, the cell reads the greeting back and hides its hi button.
                    dialogFragment.setOnSent(new Action0() {
                        @Override
                        public void call() {
                            asyncBind(mPerson);
                        }
                    });
                    // The dialog is added as a tagged fragment with commitAllowingStateLoss, so it
                    // can be added even after the activity has saved its state, and that
                    // transaction may then be lost on restore.
                    mActivity.getSupportFragmentManager()
                            .beginTransaction()
                            .add(dialogFragment, LeaveMessageDialogFragment.class.getSimpleName())
                            .commitAllowingStateLoss();
                    StatRecorder.record("path_nearby_person", "nearby_person_behaviour", mContext.getString(R.string.nearby_click_send_hi, mModuleName));
                } else {
                    showCompleteProfileDialog(3, mPerson.avatar);
                }
                break;
            case R.id.holder_nearby_person_item_praise:
            case R.id.holder_nearby_person_item_praise_icon:
                if (NearbyManager.getInst().isNearbyComplete()) {
                    // A value of 0, including the one praiseUI stores after a praise, records the
                    // failure stat and shows a toast, then returns without praising again.
                    if (mPerson.canBePraise == 0) {
                        StatRecorder.record("path_nearby_person", "nearby_person_behaviour", mContext.getString(R.string.nearby_click_praise_fail, mModuleName));
                        ToastUtil.showMessage(mActivity, mActivity.getString(R.string.nearby_support_toast_text), Toast.LENGTH_SHORT);
                        return;
                    }
                    // The row and adapter are updated before NearbyManager.praise is called, and
                    // nothing here waits for or checks that call's outcome.
                    praiseUI();
                    NearbyManager.getInst().praise(mPerson.userId);
                    StatRecorder.record("path_nearby_person", "nearby_person_behaviour", mContext.getString(R.string.nearby_click_praise_success, mModuleName));
                } else {
                    showCompleteProfileDialog(4, mPerson.avatar);
                }
                break;
        }
    }

    private void enterProfile(NearbyPerson person) {
        // The user source is saved with value 5 on the io thread, then the profile is started with
        // value 8. With no observeOn, the profile start also runs on that io thread. If saving
        // throws, the error is only logged and no profile opens.
        Observable.just(person).subscribeOn(Schedulers.io())
                .map(new Func1<NearbyPerson, NearbyPerson>() {
                    @Override
                    public NearbyPerson call(NearbyPerson person) {
                        ChatUtil.saveUserSource(person.userId, 5);
                        return person;
                    }
                }).subscribe(new Subscriber<NearbyPerson>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                TLog.printStackTrace(e);
            }

            @Override
            public void onNext(NearbyPerson person) {
                ProfileUtil.startProfileWithFrom(mContext, person.userId, 8);
            }
        });
    }

    /**
     * Shared by the three gated click branches; the fragment is added by its class name tag with
     * the same state-loss-tolerant commit as the other dialogs.
     */
    private void showCompleteProfileDialog(@CompleteProfileHintDialogFragment.CompleteProfileHintKindSpec int kind, String avatar) {
        CompleteProfileHintDialogFragment fragment = CompleteProfileHintDialogFragment.newInstance(kind, avatar);
        mActivity.getSupportFragmentManager()
                .beginTransaction()
                .add(fragment, CompleteProfileHintDialogFragment.class.getSimpleName())
                .commitAllowingStateLoss();
    }

    private void praiseUI() {
        // praiseCount 0 becomes 1, so the count, at the count's 12dp, replaces the placeholder
        // label that bindHolder shows for counts of 0 or below.
        mPerson.praiseCount++;
        mPerson.canBePraise = 0;
        mPraise.setTextSize(TypedValue.COMPLEX_UNIT_DIP,12);
        mPraise.setTextColor(mResources.getColor(landero.R.color.pink_400));
        mPraiseIcon.setTextColor(mResources.getColor(landero.R.color.pink_400));
        mPraise.setText(String.valueOf(mPerson.praiseCount));
        // Passes the mutated person to the adapter so later binds of this position see the new
        // count and the 0 value.
        mAdapter.update(mPerson);
        // Plays the praise animation anchored on the icon view, after the text has already been
        // updated.
        new PraiseView(mActivity).show(mPraiseIcon, PraiseView.PraiseKind.Nearby);
    }

    @Override
    public boolean onLongClick(View v) {
        switch (v.getId()) {
            case R.id.holder_nearby_person_item_root:
                showReportDialog();
                break;
        }
        return true;
    }

    /**
     * Opens the report dialog for the person currently bound, using the same fragment transaction
     * pattern as the other dialogs.
     */
    private void showReportDialog() {
        ReportNearbyDialogFragment dialogFragment = ReportNearbyDialogFragment.newInstance(mPerson);
        mActivity.getSupportFragmentManager()
                .beginTransaction()
                .add(dialogFragment, ReportNearbyDialogFragment.class.getSimpleName())
                .commitAllowingStateLoss();
    }
}
