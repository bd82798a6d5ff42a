/*
 * Page for the contacts tab, a ContentFragment whose factory stores the title and indicator colour
 * as arguments.
 */
package com.dorrinex.android.kidswatch.logintab.slidingtabscolors;

/**
 * 联系人标签的页面
 */
public class ContactsFragment extends ContentFragment {

    public static ContactsFragment newInstance(CharSequence title, int indicatorColor, int dividerColor) {
        return withArguments(new ContactsFragment(), title, indicatorColor);
    }
}
