/*
 * Supplies the four fixed entries of a navigation drawer, each an icon with a localized title, and
 * draws unread indicators beside two of them. The entries are built in the constructor and kept in
 * items rather than in the base adapter's storage, which is why getCount is overridden. Callers
 * move the highlight with setSelectedPosition and set the public static counters before the list
 * refreshes. getView reads those counters on each bind, and drawBadge paints a count string onto a
 * badge bitmap sized to the screen height.
 */
package com.dorrinex.android.kidswatch.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrinex.android.kidswatch.R;

import java.util.ArrayList;

public class NavigationAdapter extends ArrayAdapter<NavigationAdapter.NavigationItem> {

    /**
     * These counters are static and public, so they are shared by every instance and written from
     * outside. watchUnreadFlag above zero shows the plain indicator on row 1, and
     * unreadMessageCount drives the numbered badge on row 2.
     */
    public static int watchUnreadFlag = 0;
    public static int unreadMessageCount = 0;
    public static int pendingCount = 0;

    private ArrayList<NavigationItem> items = new ArrayList<>();

    private int selectedPosition = 0;

    /**
     * The order must match the order in which items are added in the constructor, because
     * getSelectedTitle maps a position straight to an index here.
     */
    private int[] titleResIds = {
            R.string.item_home,
            R.string.item_watch_manager,
            R.string.item_information,
            R.string.item_settings
    };

    private Context context;
    public NavigationAdapter(Context context)
    {
        super(context, R.layout.item_navigation);
        this.context = context;

        items.add(new NavigationItem(R.drawable.gps, context.getString(titleResIds[0])));
        items.add(new NavigationItem(R.drawable.watch_management, context.getString(titleResIds[1])));
        items.add(new NavigationItem(R.drawable.message, context.getString(titleResIds[2])));
        items.add(new NavigationItem(R.drawable.settings, context.getString(titleResIds[3])));

    }

    /**
     * Any int is stored; notifyDataSetChanged makes the visible rows rebind so getView sees the
     * new value.
     */
    public void setSelectedPosition(int selectedPosition)
    {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    public int getSelectedPosition()
    {
        return this.selectedPosition;
    }

    /**
     * Positions 0 to 3 return the matching title; any other value, such as -1, falls back to the
     * home title rather than throwing.
     */
    public String getSelectedTitle()
    {
        String selectedTitle = "";
        switch (selectedPosition)
        {
            case 0:
                selectedTitle = context.getString(titleResIds[0]);
                break;
            case 1:
                selectedTitle = context.getString(titleResIds[1]);
                break;
            case 2:
                selectedTitle = context.getString(titleResIds[2]);
                break;
            case 3:
                selectedTitle = context.getString(titleResIds[3]);
                break;
            default:
                selectedTitle = context.getString(titleResIds[0]);
                break;
        }
        return selectedTitle;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View view = convertView;

        if (view == null)
        {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.item_navigation, null);
        }

        NavigationItem item = items.get(position);
        if (item != null)
        {
            ImageView navigationIcon = (ImageView) view.findViewById(R.id.navigation_item_icon);
            TextView navigationTitle = (TextView) view.findViewById(R.id.navigation_item_title);

            ImageView watchUnread = (ImageView) view.findViewById(R.id.navigation_item_information);
            // Row 2 is left out of this branch so that only the unread-message logic below decides
            // its indicator. Row 1 with a zero flag, and rows 0 and 3, get the indicator hidden.
            if (watchUnreadFlag > 0 && 1 == position) {
                watchUnread.setVisibility(View.VISIBLE);
            } else if (2 != position) {
                watchUnread.setVisibility(View.INVISIBLE);
            }

            if (2 == position) {
                if (unreadMessageCount > 0) {
                    watchUnread.setVisibility(View.VISIBLE);
                    // Counts above 99 are capped in the text, so 150 shows as 99+ while 7 shows as
                    // 7.
                    if (unreadMessageCount > 99) {
                        drawBadge(watchUnread, "99+");
                    }
                    else {
                        drawBadge(watchUnread, unreadMessageCount + "");
                    }
                }
                else {
                    watchUnread.setVisibility(View.INVISIBLE);
                }
            }

            navigationIcon.setImageResource(item.getIconRes());
            navigationTitle.setText(item.getTitle());

            Resources res = getContext().getResources();
            int notSelectedBackground = res.getColor(android.R.color.transparent);
            int selectedBackground = res.getColor(R.color.navigation_selected_backgroundcolor);
            int normalTextColor = res.getColor(R.color.wanikani_burned);
            int selectedTextColor = res.getColor(R.color.wanikani_burned);

            view.setBackgroundColor(position == selectedPosition ? notSelectedBackground : notSelectedBackground);
            navigationTitle.setTextColor(position == selectedPosition ? selectedTextColor : normalTextColor);
            navigationIcon.setColorFilter(position == selectedPosition ? selectedTextColor : normalTextColor, PorterDuff.Mode.SRC_ATOP);
        }
        return view;
    }

    /**
     * Copies the badge background into a new ARGB_8888 bitmap of the same size and writes count on
     * it in bold white. Font size and offsets scale with screen height against 960 pixels. At 1920
     * the rate is 2.0, fontSize is 40 and strPos is 2, so the first branch draws a one-character
     * count at x 32, y 40. At 960, fontSize is 20 and strPos is 1, which falls to the last branch
     * with y 24.
     */
    private void drawBadge(ImageView badgeImg, String count) {

        Bitmap coreBkg = BitmapFactory.decodeResource(this.getContext().getResources(), R.drawable.message_noti_int);

        int iconWidth = coreBkg.getWidth();
        int iconHeight = coreBkg.getHeight();

        Bitmap atBkg = Bitmap.createBitmap(iconWidth, iconHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(atBkg);

        Paint paint = new Paint();
        paint.setDither(true);
        paint.setFilterBitmap(true);

        canvas.drawBitmap(coreBkg, new Rect(0, 0, coreBkg.getWidth(), coreBkg.getHeight()), new Rect(0, 0, iconWidth, iconHeight), paint);

        DisplayMetrics displayMetrics = this.context.getResources().getDisplayMetrics();
        int screenHeight = displayMetrics.heightPixels;
        // strPos is rounded on its own, so any height from 720 to just under 1440 gives strPos 1
        // and only the font grows. A height of 1280 gives fontSize 27 and lands in the middle
        // branch.
        float verticalRate = (float) screenHeight / 960;
        int fontSize = Math.round(20 * verticalRate);
        int strPos = Math.round(1 * verticalRate);



        Paint tPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
        tPaint.setTextSize(fontSize);
        tPaint.setTypeface(Typeface.DEFAULT_BOLD);
        tPaint.setColor(Color.WHITE);

        if (fontSize >= 30) {
            // Strings shorter than two characters start 16 steps in and longer ones such as 99+
            // start 8 steps in, so wider text begins further left.
            if (count.length() < 2) {
                canvas.drawText(count, 16 * strPos, 20 * strPos, tPaint);
            } else {
                canvas.drawText(count, 8 * strPos, 20  * strPos, tPaint);
            }
        } else if (fontSize > 22 && fontSize < 30) {
            if (count.length() < 2) {
                canvas.drawText(count, 16 * strPos, 28 * strPos, tPaint);
            } else {
                canvas.drawText(count, 8 * strPos, 28 * strPos, tPaint);
            }
        } else {
            if (count.length() < 2) {
                canvas.drawText(count, 16 * strPos, 24 * strPos, tPaint);
            } else {
                canvas.drawText(count, 8 * strPos, 24 * strPos, tPaint);
            }
        }

        canvas.save(Canvas.ALL_SAVE_FLAG);
        canvas.restore();

        badgeImg.setImageBitmap(atBkg);
    }

    @Override
    public int getCount()
    {
        return items.size();
    }

    /**
     * Returns the pixel height of all rows, which is the count times nav_drawer_item_height; with
     * the four entries that is four item heights.
     */
    public int getTotalHeight()
    {
        return getCount() * getContext().getResources().getDimensionPixelSize(R.dimen.nav_drawer_item_height);
    }

    /**
     * An inner, non-static class holding an icon drawable id and a title string that was already
     * resolved from its resource.
     */
    public class NavigationItem
    {
        private int iconRes;
        private String title;

        public NavigationItem(int iconRes, String title)
        {
            this.iconRes = iconRes;
            this.title = title;
        }

        public int getIconRes()
        {
            return iconRes;
        }

        public String getTitle()
        {
            return title;
        }
    }
}
