/*
 * Page for the call-history tab, built through ContentFragment.withArguments so it shows its title
 * in the indicator colour.
 */
package com.dorrinex.android.kidswatch.logintab.slidingtabscolors;

/**
 * 通话记录标签的页面
 */
public class CallHistoryFragment extends ContentFragment {

    public static CallHistoryFragment newInstance(CharSequence title, int indicatorColor, int dividerColor) {
        return withArguments(new CallHistoryFragment(), title, indicatorColor);
    }
}
