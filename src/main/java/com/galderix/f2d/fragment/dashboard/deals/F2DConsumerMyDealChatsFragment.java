/*
 * Shows a two-page chat list inside the dashboard, with a TabLayout bound to a ViewPager whose
 * pages are two F2DChatsFragment instances built with a "consumer" or "retailer" userType
 * argument. initViews finds the views, sets the parent's title and registers the tab listener.
 * refreshLayout then builds the adapter and binds the tabs to it, and the listener's casts depend
 * on that adapter. When a tab is selected, the shared chat lists in F2DApplication are cleared;
 * one second later the page still selected connects its web socket and the other page disconnects.
 * Whether the user is a consumer decides the page order and which query name each page sends.
 */
package com.galderix.f2d.fragment.dashboard.deals;

import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import com.galderix.f2d.F2DApplication;
import com.galderix.f2d.R;
import com.galderix.f2d.activity.F2DMainActivity;
import com.galderix.f2d.controllers.F2DController;
import com.galderix.f2d.fragment.F2DBaseFragment;
import com.galderix.f2d.fragment.dashboard.F2DDashBoardFragment;

import java.util.ArrayList;
import java.util.List;

public class F2DConsumerMyDealChatsFragment extends F2DBaseFragment {
    private F2DMainActivity activity;
    private F2DDashBoardFragment parentFragment;
    private TabLayout mTabLayout;
    private ViewPager mViewPager;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_mydealchats;
    }

    @Override
    public byte getScreenIndex() {
        return 2;
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        activity = (F2DMainActivity) getActivity();
        parentFragment = (F2DDashBoardFragment) getParentFragment();
        activity.getSupportActionBar().setHomeAsUpIndicator(R.drawable.icon_menu);

        mTabLayout = (TabLayout) view.findViewById(R.id.f2d_tabs_mychats);

        mViewPager = (ViewPager) view.findViewById(R.id.f2d_viewpager_mychats);

        //setup toolbar
        parentFragment.setTitle(activity.getResources().getString(R.string.SideMenu_My_ChatTitle), null);
        activity.getSupportActionBar().setHomeAsUpIndicator(R.drawable.icon_menu);
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(final TabLayout.Tab tab) {
                activity.showProgressBar();
                // These lists are static and shared across the app, so they may not exist yet;
                // clearing them stops the next page from showing the previous page's chats.
                if (F2DApplication.otherChatResponse != null) {
                    F2DApplication.otherChatResponse.clear();
                }
                if (F2DApplication.myChatResponse != null) {
                    F2DApplication.myChatResponse.clear();
                }

                // Switch the web socket to the newly selected tab once the selection has settled
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("tab", "" + tab.getPosition());
                        Log.d("tab selected", "" + mTabLayout.getSelectedTabPosition());

                        // Runs only if tab 1 was tapped and is still selected. The selected page
                        // connects and the other disconnects; the user role decides which query
                        // name it sends.
                        if (tab.getPosition() == 1 && mTabLayout.getSelectedTabPosition() == 1) {

                            // Page order comes from setupViewPager. For a consumer, page 1 is
                            // their own chats and asks for "getmydealchats"; for anyone else, page
                            // 1 holds the other party's chats and asks for "getotherdealchats".
                            if (F2DApplication.launchBean.getUser().isConsumer()) {

                                ((F2DChatsFragment) ((ViewPagerAdapter) mViewPager
                                        .getAdapter()).getItem(0)).disconnectWebSocket();
                                ((F2DChatsFragment) ((ViewPagerAdapter) mViewPager
                                        .getAdapter()).getItem(1)).connectWebSocket("getmydealchats");
                            } else {
                                ((F2DChatsFragment) ((ViewPagerAdapter) mViewPager
                                        .getAdapter()).getItem(0)).disconnectWebSocket();
                                ((F2DChatsFragment) ((ViewPagerAdapter) mViewPager
                                        .getAdapter()).getItem(1)).connectWebSocket("getotherdealchats");
                            }
                        }

                        // Mirror of the tab-1 case: a consumer's page 0 is the retailer chats
                        // ("getotherdealchats"), and a non-consumer's page 0 is their own chats
                        // ("getmydealchats").
                        if (tab.getPosition() == 0 && mTabLayout.getSelectedTabPosition() == 0) {

                            if (F2DApplication.launchBean.getUser().isConsumer()) {
                                ((F2DChatsFragment) ((ViewPagerAdapter) mViewPager.getAdapter()).getItem(1)).disconnectWebSocket();
                                ((F2DChatsFragment) ((ViewPagerAdapter) mViewPager.getAdapter()).getItem(0)).connectWebSocket("getotherdealchats");
                            } else {
                                ((F2DChatsFragment) ((ViewPagerAdapter) mViewPager.getAdapter()).getItem(1)).disconnectWebSocket();
                                ((F2DChatsFragment) ((ViewPagerAdapter) mViewPager.getAdapter()).getItem(0)).connectWebSocket("getmydealchats");
                            }
                        }
                    }
                }, 1000);


            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    /**
     * Each refresh builds a new adapter with two new page fragments and binds the tabs to it
     * again.
     */
    @Override
    protected void refreshLayout() {
        super.refreshLayout();
        initScreen();
    }

    private void initScreen() {
        initScreenObjects();
        updateScreenComponents();
    }

    private void initScreenObjects() {

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * The order matters: setupWithViewPager takes its tabs and their titles from the adapter that
     * setupViewPager has just set.
     */
    private void updateScreenComponents() {
        setupViewPager();
        mTabLayout.setupWithViewPager(mViewPager);
    }

    /**
     * The pages use the child fragment manager, so they are nested in this fragment and not in the
     * activity.
     */
    private void setupViewPager() {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getChildFragmentManager());

        F2DChatsFragment fragment1 = new F2DChatsFragment();
        Bundle bundle1 = new Bundle();
        bundle1.putString("userType", "consumer");
        fragment1.setArguments(bundle1);

        F2DChatsFragment fragment2 = new F2DChatsFragment();
        Bundle bundle2 = new Bundle();
        bundle2.putString("userType", "retailer");
        fragment2.setArguments(bundle2);

        // The adapter index is the tab index, so this choice fixes what each position means for
        // the web socket code above. A consumer sees retailer chats at 0 and their own at 1;
        // others see their own at 0 and other chats at 1.
        if (F2DApplication.launchBean.getUser().isConsumer()) {
            adapter.addFragment(fragment2, activity.getResources().getString(R.string.retailer_chats));
            adapter.addFragment(fragment1, activity.getResources().getString(R.string.my_chats_tab));
        } else {
            adapter.addFragment(fragment1, activity.getResources().getString(R.string.my_chats_tab));
            adapter.addFragment(fragment2, activity.getResources().getString(R.string.other_chats));
        }

        mViewPager.setAdapter(adapter);
    }

    private void fetchChats() {

        Log.d("tab fetched", "" + mTabLayout.getSelectedTabPosition());

        if (mTabLayout.getSelectedTabPosition() == 1) {
            ((F2DChatsFragment) ((ViewPagerAdapter) mViewPager
                    .getAdapter()).getItem(1)).updateUI();


        }

        if (mTabLayout.getSelectedTabPosition() == 0) {
            ((F2DChatsFragment) ((ViewPagerAdapter) mViewPager
                    .getAdapter()).getItem(0)).updateUI();
        }


    }

    /**
     * The add action opens a blank chat screen in the parent dashboard. Other items return false,
     * so other handlers still get them.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_add:
                F2DChatScreenFragment fragment = new F2DChatScreenFragment();
                F2DController.replaceChildFragment(parentFragment, fragment, true);
                return true;


        }
        return false;
    }

    @Override
    public void onClick(View v) {
        Log.i("Websocket", "changed");
    }

    /**
     * Holds pages and titles in two parallel lists: index i of each belongs to page i, and
     * addFragment keeps them in step. getItem returns the stored instance itself, so the listener
     * can cast it and call that page's socket methods.
     */
    public class ViewPagerAdapter extends FragmentPagerAdapter {

        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        /**
         * A position at or past the number of pages added makes the list throw
         * IndexOutOfBoundsException.
         */
        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }
}
