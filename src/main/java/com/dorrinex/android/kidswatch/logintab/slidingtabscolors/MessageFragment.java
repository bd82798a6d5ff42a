/*
 * Page for the messages tab, a ContentFragment whose factory stores the title and indicator colour
 * as arguments.
 */
package com.dorrinex.android.kidswatch.logintab.slidingtabscolors;

/**
 * 短信标签的页面
 */
public class MessageFragment extends ContentFragment {

    public static MessageFragment newInstance(CharSequence title, int indicatorColor, int dividerColor) {
        return withArguments(new MessageFragment(), title, indicatorColor);
    }
}
