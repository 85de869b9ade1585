/*
 * Builds three pages and their tabs in onCreate, and keeps the tab colours and the pager's current
 * page in step in both directions. It listens on EventBus for the subscription offer while it
 * lives. When the subscribe guide is due, it hands over to SubscribeActivity before any layout or
 * registration, so onDestroy must cope with a screen that never registered.
 */
package landero.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltedex.dialer.base.activity.BaseAppCompatActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

import landero.R;
import landero.callback.OnBackHandler;
import landero.common.MessageEvent;
import landero.common.Settings;
import landero.fragment.LibraryFragment;
import landero.fragment.MyWorkFragment;
import landero.fragment.UserImportFragment;

/**
 * The launcher: a ViewPager of the app's pages with a plain tab bar below it. Back on the library
 * page asks the registered handler first.
 */
public class MainActivity extends BaseAppCompatActivity {

    /**
     * addPage fills pages and tabs together, so index i in each list always refers to the same
     * page.
     */
    private final List<Fragment> pages = new ArrayList<>();
    private final List<TextView> tabs = new ArrayList<>();
    private ViewPager mViewPager;
    private LinearLayout mTabBar;
    /**
     * Set from outside through setOnBackHandler. While it is null, back is never intercepted.
     */
    private OnBackHandler mOnBackHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On the first start the subscription offer comes first; it opens this screen again.
        if (Settings.isShowSubscribeGuide()) {
            startActivity(new Intent(this, SubscribeActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_main);
        mViewPager = findViewById(R.id.main_pager);
        mTabBar = findViewById(R.id.main_tabs);
        // Pages, in tab order.
        addPage(new LibraryFragment(), R.string.tab_library);
        addPage(new MyWorkFragment(), R.string.tab_mywork);
        addPage(new UserImportFragment(), R.string.tab_import);

        mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return pages.get(position);
            }

            @Override
            public int getCount() {
                return pages.size();
            }
        });
        // With three pages this keeps two off-screen, so every page stays alive while another is
        // shown. The max keeps the limit at 1 or more, the lowest value ViewPager accepts.
        mViewPager.setOffscreenPageLimit(Math.max(1, pages.size() - 1));
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // This fires for swipes and also for tab clicks made through setCurrentItem, so
                // all recolouring happens in one place.
                selectTab(position);
            }
        });
        // onPageSelected is not called for the first page, so the initial colours are set here.
        selectTab(0);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The check covers the subscribe-guide path, which finishes before registering.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * A subscription picture tapped in My Work opens the offer.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        // ThreadMode.MAIN delivers on the main thread whatever thread posted the event, so
        // starting an activity here is allowed. Other event names are ignored.
        if (MessageEvent.CLICK_SUBS_IMAGE.equals(event.event)) {
            startActivity(new Intent(this, SubscribeActivity.class));
        }
    }

    private void addPage(Fragment page, int title) {
        // The size is read before the add, so position is this page's index and the tab click
        // moves the pager to it.
        final int position = pages.size();
        pages.add(page);
        TextView tab = new TextView(this);
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        tab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mViewPager.setCurrentItem(position);
            }
        });
        // A width of 0 with weight 1 gives each tab an equal share of the bar.
        mTabBar.addView(tab, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        tabs.add(tab);
    }

    private void selectTab(int position) {
        for (int i = 0; i < tabs.size(); i++) {
            tabs.get(i).setTextColor(getResources().getColor(i == position ? R.color.main_tab_selected : R.color.main_tab_normal));
        }
    }

    public void setOnBackHandler(OnBackHandler handler) {
        mOnBackHandler = handler;
    }

    @Override
    public void onBackPressed() {
        // Only the library page, the first, handles back itself.
        if (mOnBackHandler != null && mViewPager.getCurrentItem() == 0 && mOnBackHandler.onBackPressed()) {
            return;
        }
        // Reached when no handler is set, when another page is showing, or when the handler
        // returns false.
        super.onBackPressed();
    }
}
