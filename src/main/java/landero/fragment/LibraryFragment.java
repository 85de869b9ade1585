/*
 * Hosts the library: a ViewPager with one LibraryCategoryFragment per tab name from
 * ImageDataHelper, and a SmartTabLayout whose icons switch between normal and pressed drawables as
 * the selection moves. On first run it shows a guide dialog and marks a preference. After that,
 * until an image click records a second preference, a bouncing hand hint is shown. A static
 * reference set in onCreate and cleared in onDestroy lets category fragments stop the hint, and
 * Back returns to the first tab before the host handles it. Home music plays on create and resume
 * and stops on pause.
 */
package landero.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.daltedex.dialer.base.pref.PrefUtil;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;

import java.util.List;

import landero.R;
import landero.activity.MainActivity;
import landero.callback.OnBackHandler;
import landero.data.ImageDataHelper;
import landero.dialog.HomeGuideDialog;
import landero.fragment_assist.LibraryGuideAssist;
import landero.manager.SoundManager;
import landero.util.Util;

public class LibraryFragment extends Fragment implements OnBackHandler {

    private View mRootView;
    private SmartTabLayout mSmartTabLayout;
    private ViewPager mViewPager;
    private HomeGuideDialog guideDialog;


    /**
     * Index of the tab that shows the pressed icon. Both listeners below set it, so it follows tab
     * clicks and swipes alike.
     */
    private int defaultSelectTab = 0;

    /**
     * Normal and pressed icons are parallel arrays indexed by tab position, so the tab list must
     * not be longer than their 12 entries.
     */
    private int[] tabResnArr = new int[]{
            R.drawable.remen_normal,
            R.drawable.dongwu_normal,
            R.drawable.renxiang_normal,
            R.drawable.shiwu_normal,
            R.drawable.shenghuo_normal,
            R.drawable.wanju_normal,
            R.drawable.youxi_normal,
            R.drawable.zhiwu_normal,
            R.drawable.jieri_normal,
            R.drawable.fangwu_normal,
            R.drawable.biaoqing_normal,
            R.drawable.yishuhua_normal
    };
    private int[] tabRessArr = new int[]{
            R.drawable.remen_pressed,
            R.drawable.dongwu_pressed,
            R.drawable.renxiang_pressed,
            R.drawable.shiwu_pressed,
            R.drawable.shenghuo_pressed,
            R.drawable.wanju_pressed,
            R.drawable.youxi_pressed,
            R.drawable.zhiwu_pressed,
            R.drawable.jieri_pressed,
            R.drawable.fangwu_pressed,
            R.drawable.biaoqing_pressed,
            R.drawable.yishuhua_pressed
    };

    @Override
    public void onResume() {
        super.onResume();
        // Skipped while detached, when getContext returns null.
        if (getContext()!=null) SoundManager.getSoundManager(getContext()).playLongBgm(SoundManager.HOME_BGM);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Lets MainActivity route Back presses to onBackPressed when this fragment lives in it.
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).setOnBackHandler(this);
        }

        // Set before any child page exists, so category fragments can reach clearAnimation through
        // getLibraryFragment.
        libraryFragment = this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_library, container, false);
        initWidget();
        // The guide dialog wins on first run and starts the hint itself when it closes. On later
        // runs the hint starts here only while click_normal_image is still false.
        if (!PrefUtil.getKeyBoolean("home_guide_has_showed", false)) {
            showGuideDialog();
        } else if (!PrefUtil.getKeyBoolean("click_normal_image", false)) {
            initHintAnimation();
        }
        SoundManager.getSoundManager(getContext()).playLongBgm(SoundManager.HOME_BGM);
        return mRootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // This can be called while the fragment is detached and getContext is null, so the sound
        // plays only for an attached, visible fragment.
        if (isVisibleToUser && getContext() != null) {
            SoundManager.getSoundManager(getContext()).playShort(SoundManager.HOME_SCROLL);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        SoundManager.getSoundManager(getContext()).stopLongBgm(SoundManager.HOME_BGM);
    }

    private void initWidget() {
        mSmartTabLayout = mRootView.findViewById(R.id.smart_tab);
        mViewPager = mRootView.findViewById(R.id.view_pager);
        List<String> tabs = ImageDataHelper.get().getTabs();
        FragmentPagerItems.Creator creator = FragmentPagerItems.with(getContext());
        for (String tab : tabs) {
            Bundle args = new Bundle();
            args.putString(LibraryCategoryFragment.ARGS_TAB_NAME, tab);
            creator.add(tab, LibraryCategoryFragment.class, args);
        }

        FragmentPagerItemAdapter adapter = new FragmentPagerItemAdapter(getChildFragmentManager(), creator.create());

        mViewPager.setAdapter(adapter);
        // Keeps every tab's page alive beside the current one, so each category fragment stays
        // created and subscribed to the bus. For example, 12 tabs give a limit of 11.
        mViewPager.setOffscreenPageLimit(tabs.size() - 1);
        mSmartTabLayout.setCustomTabView(new SmartTabLayout.TabProvider() {
            @Override
            public View createTabView(ViewGroup container, int position, PagerAdapter adapter) {

                View root = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_library_tabitem,null);
                ImageView imageView = root.findViewById(R.id.tabicon);
                // The selected tab gets the pressed icon and a 10dp left margin. The last tab, if
                // not selected, gets a 10dp right margin, and the others keep the layout margins
                // with the normal icon. With defaultSelectTab at 0 when the tabs are built, this
                // pads both ends of the strip.
                if(position == defaultSelectTab){
                    imageView.setImageDrawable(getResources().getDrawable(tabRessArr[defaultSelectTab]));
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imageView.getLayoutParams();
                    params.setMargins(Util.dip2px(getActivity(),10),params.topMargin,params.rightMargin,params.bottomMargin);

                }else{
                    if (position == tabs.size() - 1){
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imageView.getLayoutParams();
                        params.setMargins(params.leftMargin,params.topMargin,Util.dip2px(getActivity(),10),params.bottomMargin);
                    }
                    imageView.setImageDrawable(getResources().getDrawable(tabResnArr[position]));
                }
                return root;
            }
        });

        mSmartTabLayout.setOnTabClickListener(new SmartTabLayout.OnTabClickListener() {
            @Override
            public void onTabClicked(int position) {
                // Resets the previously selected icon to normal before pressing the new one.
                // Clicking the current tab resets and presses the same index, which leaves it
                // pressed.
                ImageView iv = mSmartTabLayout.getTabAt(defaultSelectTab).findViewById(R.id.tabicon);
                iv.setImageDrawable(getResources().getDrawable(tabResnArr[defaultSelectTab]));

                ImageView iv2 = mSmartTabLayout.getTabAt(position).findViewById(R.id.tabicon);
                iv2.setImageDrawable(getResources().getDrawable(tabRessArr[position]));
                defaultSelectTab = position;
            }
        });


        mSmartTabLayout.setViewPager(mViewPager);

        // Swipes reach this listener as well as tab clicks, so the same icon swap may run twice.
        // It gives the same icons whichever runs first, and it also plays the scroll sound.
        mSmartTabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                SoundManager.getSoundManager(getContext()).playShort(SoundManager.HOME_SCROLL);
                ImageView iv = mSmartTabLayout.getTabAt(defaultSelectTab).findViewById(R.id.tabicon);
                iv.setImageDrawable(getResources().getDrawable(tabResnArr[defaultSelectTab]));

                ImageView iv2 = mSmartTabLayout.getTabAt(position).findViewById(R.id.tabicon);
                iv2.setImageDrawable(getResources().getDrawable(tabRessArr[position]));
                defaultSelectTab = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    private void initHintAnimation() {
        if (Util.activityIsAlive(getActivity())) {
            // Waits for the first global layout so mRootView and the hand view have real widths,
            // and removes the listener inside so the hint starts only once.
            getActivity().getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    getActivity().getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    startHintAnimation();
                }
            });
        }
    }

    private void startHintAnimation() {
        int width = mRootView.getWidth();
        View handView = mRootView.findViewById(R.id.guide_click_hand);
        int handViewWidth = handView.getWidth();
        // Worked example: root width 1080 px, hand 120 px wide, and 20dp converting to 60 px give
        // X = 270 - 60 + 135 = 345 and Y = 270 + 60 + 135 = 465.
        int handViewX = width / 4 - handViewWidth / 2;
        int handViewY = width / 4 + Util.dip2px(getContext(), 20) + width / 8;

        handView.setX(handViewX + width / 8);
        handView.setY(handViewY);
        handView.setVisibility(View.VISIBLE);
        // Moves the hand vertically from 20dp above to its set position over 400 ms and reverses
        // forever, until clearAnimation stops it.
        translateAnimation = new TranslateAnimation(0.0f, 0.0f, -Util.dip2px(getContext(), 20), 0.0f);
        translateAnimation.setDuration(400);
        translateAnimation.setRepeatMode(Animation.REVERSE);
        translateAnimation.setRepeatCount(Animation.INFINITE);
        handView.startAnimation(translateAnimation);
    }

    TranslateAnimation translateAnimation;

    private void showGuideDialog() {
        // Goes through the static reference and needs a live activity. The preference is written
        // after the dialog is shown, so the guide appears only once.
        if (libraryFragment != null && Util.activityIsAlive(libraryFragment.getContext())) {
            guideDialog = new HomeGuideDialog(libraryFragment.getContext());
            guideDialog.show();
            guideDialog.setCloseListener(new HomeGuideDialog.CloseListener() {
                @Override
                public void onClose() {
                    // On close it starts the hint directly and shows the guide popup, but only
                    // while the activity is still alive.
                    if (Util.activityIsAlive(libraryFragment.getContext())) {
                        startHintAnimation();
                        new LibraryGuideAssist(libraryFragment, mRootView).showGuidePopup();
                    }
                }
            });
            guideDialog.playVideo();
            PrefUtil.setKey("home_guide_has_showed", true);
        }
    }

    public static LibraryFragment libraryFragment;

    public static LibraryFragment getLibraryFragment() {
        return libraryFragment;
    }

    /**
     * Acts only while click_normal_image is false, stopping and hiding the hand. isRecord true
     * also saves the flag so later views skip the hint, while onDestroy passes false and leaves it
     * unsaved.
     */
    public void clearAnimation(boolean isRecord) {
        if (!PrefUtil.getKeyBoolean("click_normal_image", false)) {
            View handView = mRootView.findViewById(R.id.guide_click_hand);
            handView.clearAnimation();
            handView.setVisibility(View.GONE);
            if (isRecord) {
                PrefUtil.setKey("click_normal_image", true);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        clearAnimation(false);
        // Cleared so getLibraryFragment returns null once this fragment is destroyed.
        libraryFragment = null;
    }

    @Override
    public boolean onBackPressed() {
        // Consumes Back by jumping to the first tab when another tab is shown. Returning false
        // lets the host handle it.
        if (mViewPager != null && mViewPager.getCurrentItem() != 0) {
            mViewPager.setCurrentItem(0);
            return true;
        } else {
            return false;
        }
    }
}
