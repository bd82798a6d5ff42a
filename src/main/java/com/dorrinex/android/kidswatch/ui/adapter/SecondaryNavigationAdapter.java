/*
 * Adapter for a second drawer list whose rows show an icon and a title taken from a string
 * resource, with entries held in its own items list instead of the base adapter's storage.
 */
package com.dorrinex.android.kidswatch.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrinex.android.kidswatch.R;

import java.util.ArrayList;

public class SecondaryNavigationAdapter extends ArrayAdapter<SecondaryNavigationAdapter.SecondaryNavigationItem> {

    private ArrayList<SecondaryNavigationItem> items = new ArrayList<>();

    public SecondaryNavigationAdapter(Context context)
    {
        super(context, R.layout.item_navigation_secondary);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View view = convertView;

        if (view == null)
        {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.item_navigation_secondary, null);
        }

        SecondaryNavigationItem item = items.get(position);
        if (item != null)
        {
            ImageView navigationIcon = (ImageView) view.findViewById(R.id.navigation_secondary_item_icon);
            TextView navigationTitle = (TextView) view.findViewById(R.id.navigation_secondary_item_title);
            navigationIcon.setImageResource(item.getIconRes());
            // setText with an int resolves a string resource id, whereas NavigationAdapter stores
            // text that is already resolved.
            navigationTitle.setText(item.getTitleRes());
        }
        return view;
    }

    /**
     * Overridden because the base adapter was built without an objects list, so the row count, and
     * the positions getView is asked for, come from items.
     */
    @Override
    public int getCount()
    {
        return items.size();
    }

    /**
     * Uses the same sizing rule as the primary drawer: the item count times nav_drawer_item_height
     * in pixels.
     */
    public int getTotalHeight()
    {
        return getCount() * getContext().getResources().getDimensionPixelSize(R.dimen.nav_drawer_item_height);
    }

    public class SecondaryNavigationItem {
        private int iconRes;
        private int titleRes;

        public int getIconRes() {
            return iconRes;
        }

        public int getTitleRes() {
            return titleRes;
        }
    }
}
