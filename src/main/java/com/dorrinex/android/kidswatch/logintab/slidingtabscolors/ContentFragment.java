/*
 * Page shown under each coloured tab. The factory packs the title and indicator colour into the
 * fragment's arguments bundle, and onCreateView reads them back to build a centred TextView in
 * that colour. The subclasses reuse withArguments, so every page type carries the same two keys.
 */
package com.dorrinex.android.kidswatch.logintab.slidingtabscolors;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 标签页的内容：显示标签的标题，文字为标签的指示条颜色。
 * ContactsFragment、CallHistoryFragment、MessageFragment是各自标签的页面。
 */
public class ContentFragment extends Fragment {

    private static final String KEY_TITLE = "title";
    private static final String KEY_INDICATOR_COLOR = "indicator_color";

    /**
     * The divider colour is the tab strip's (SlidingTabLayout draws it); the page does not use it.
     */
    public static ContentFragment newInstance(CharSequence title, int indicatorColor, int dividerColor) {
        return withArguments(new ContentFragment(), title, indicatorColor);
    }

    /**
     * Generic, so each subclass's factory gets its own type back without a cast. The arguments
     * bundle is kept when the fragment is re-created, which plain constructor fields would not be.
     */
    static <T extends ContentFragment> T withArguments(T fragment, CharSequence title, int indicatorColor) {
        Bundle bundle = new Bundle();
        bundle.putCharSequence(KEY_TITLE, title);
        bundle.putInt(KEY_INDICATOR_COLOR, indicatorColor);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Assumes the fragment was made through withArguments. Otherwise args is null.
        Bundle args = getArguments();
        TextView titleText = new TextView(getActivity());
        titleText.setGravity(Gravity.CENTER);
        titleText.setTextSize(24);
        titleText.setText(args.getCharSequence(KEY_TITLE));
        // If the key is absent, getInt returns 0, which is a fully transparent colour.
        titleText.setTextColor(args.getInt(KEY_INDICATOR_COLOR));
        return titleText;
    }
}
