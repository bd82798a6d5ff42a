/*
 * Builds a three-tab pager screen (contacts, call history, messages) and colors each tab strip
 * from the same tab list. onCreate fills the list of TabInfo entries, and the list index becomes
 * the page position used everywhere else. onViewCreated wires a ViewPager to PageAdapter, hands
 * the pager to the SlidingTabLayout, and installs a colorizer that reads colors from the same
 * list. PageAdapter asks each TabInfo for its title and its page fragment, so the list must be
 * filled before the view is created.
 */
package com.dorrinex.android.kidswatch.logintab.slidingtabscolors;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorrinex.android.kidswatch.R;
import com.dorrinex.android.kidswatch.logintab.common.view.SlidingTabLayout;

import java.util.ArrayList;
import java.util.List;

public class SlidingTabsColorsFragment extends Fragment {

    /**
     * One page's settings: the title shown on the tab, the tab's indicator and divider colors, and
     * the kind of page to build.
     */
    static class TabInfo {

        public enum TabType
        {
            Contacts(1),
            CallHistory(2),
            Message(3);

            private int code;

            private TabType(int code) {
                this.code = code;
            }
        }

        private final CharSequence title;
        private final int indicatorColor;
        private final int dividerColor;
        private final TabType type;
        TabInfo(CharSequence title, int indicatorColor, int dividerColor, TabType type) {
            this.title = title;
            this.indicatorColor = indicatorColor;
            this.dividerColor = dividerColor;
            this.type=type;
        }

        /**
         * Picks the fragment class from the tab's type and passes it the title and both colors.
         * Each of the three enum values has its own case.
         */
        Fragment createFragment() {
            Fragment fragment;

            switch (this.type){
                case Contacts:
                    fragment=ContactsFragment.newInstance(title, indicatorColor, dividerColor);
                    break;
                case CallHistory:
                    fragment= CallHistoryFragment.newInstance(title, indicatorColor, dividerColor);
                    break;
                case Message:
                    fragment= MessageFragment.newInstance(title, indicatorColor, dividerColor);
                    break;
                default:
                    fragment=ContentFragment.newInstance(title,indicatorColor,dividerColor);
                    break;
            }

            return fragment;
        }

        CharSequence getTitle() {
            return title;
        }

        int getIndicatorColor() {
            return indicatorColor;
        }

        int getDividerColor() {
            return dividerColor;
        }

    }
    /**
     * Shared by PageAdapter and the colorizer, which both index it directly by page position, so
     * its order is the on-screen tab order.
     */
    private List<TabInfo>tabs=new ArrayList<TabInfo>();
    private ViewPager viewPager;
    private SlidingTabLayout tabLayout;



    public SlidingTabsColorsFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The order of these adds fixes the positions: 0 is contacts, 1 is call history, 2 is
        // messages. Colors are ARGB ints with full alpha, so position 0 gets a blue indicator
        // (0xFF0000FF), the other two get red, and every divider is gray.
        tabs.add(new TabInfo(getString(R.string.tab_manager_contacts),  0xFF0000FF, Color.GRAY, TabInfo.TabType.Contacts));
        tabs.add(new TabInfo(getString(R.string.tab_manager_callhistory), 0xFFFF0000, Color.GRAY, TabInfo.TabType.CallHistory));
        tabs.add(new TabInfo(getString(R.string.tab_manager_message), 0xFFFF0000, Color.GRAY,TabInfo.TabType.Message));
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sample, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // BEGIN_INCLUDE (setup_viewpager)
        // Get the ViewPager and set it's PagerAdapter so that it can display items
        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        // Uses the child fragment manager because the page fragments are nested inside this
        // fragment rather than owned by the activity.
        viewPager.setAdapter(new PageAdapter(getChildFragmentManager()));

        // Give the SlidingTabLayout the ViewPager, this must be done AFTER the ViewPager has had
        // it's PagerAdapter set.
        tabLayout= (SlidingTabLayout) view.findViewById(R.id.sliding_tabs);
        tabLayout.setViewPager(viewPager);
        // END_INCLUDE (setup_viewpager)

        // BEGIN_INCLUDE (tab_colorizer)
        // Set a TabColorizer to customize the indicator and divider colors. Here we just retrieve
        // the tab at the position, and return it's set color
        tabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                // The position comes straight from the tab layout, so it must be within 0 to
                // tabs.size() - 1.
                return tabs.get(position).getIndicatorColor();
            }

            @Override
            public int getDividerColor(int position) {
                return tabs.get(position).getDividerColor();
            }
        });
        // END_INCLUDE (tab_colorizer)
    }


    /**
     * Inner (non-static) class so it can read the enclosing fragment's tab list; the page count
     * always equals the list size.
     */
    class PageAdapter extends FragmentPagerAdapter {

        PageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return tabs.size();
        }

        @Override
        public Fragment getItem(int i) {
            // FragmentPagerAdapter only calls this when no fragment for position i is already held
            // by the fragment manager, so a new page fragment is not built on every swipe.
            return tabs.get(i).createFragment();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabs.get(position).getTitle();
        }

    }

}
