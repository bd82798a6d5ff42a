/*
 * Binds each Watch to a list row showing its name, an online dot, a marker for an updated SIM, and
 * a round avatar loaded through UrlImageView. Views found when the row is first inflated are kept
 * in a ViewHolder stored as the row tag and reused when the row is recycled.
 */
package com.dorrinex.android.kidswatch.ui.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrinex.android.kidswatch.R;
import com.dorrinex.android.kidswatch.amap.support.WatchApplication;
import com.dorrinex.android.kidswatch.server.database.Watch;
import com.dorrinex.android.kidswatch.ui.view.UrlImageView;

import java.util.List;

public class WatchListAdapter extends ArrayAdapter<Watch> {

    private Activity activity;
    private List<Watch> watches;
    private int layoutResId;

    public WatchListAdapter(Activity act, int resource, List<Watch> objects) {
        super(act, resource, objects);

        activity = act;
        layoutResId = resource;
        watches = objects;
    }

    class ViewHolder {
        ImageView onlineStatus;
        TextView nameText;
        UrlImageView avatarImage;
        View checkedLayout;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if(convertView == null) {
            convertView = activity.getLayoutInflater().inflate(layoutResId, parent, false);

            holder = new ViewHolder();
            holder.onlineStatus = (ImageView)convertView.findViewById(R.id.iv_online_status);
            holder.nameText = (TextView)convertView.findViewById(R.id.item_name);
            holder.avatarImage = (UrlImageView)convertView.findViewById(R.id.item_image);
            holder.checkedLayout = convertView.findViewById(R.id.iv_checked_layout);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }

        Watch watch = watches.get(position);

        String name = watch.getWatchName();
        // A null or empty watch name falls back to the serial number, so an unnamed watch still
        // gets a label.
        if (name == null || name.length() == 0) name = watch.getSerialNum();

        holder.nameText.setText(name);

        // Both branches set the dot and the text colour, so a recycled row never keeps the
        // previous watch's colours.
        if (watch.getOnline()) {
            holder.onlineStatus.setImageResource(R.drawable.circle_blue_bg);
            holder.nameText.setTextColor(activity.getResources().getColor(R.color.main_blue));
        } else {
            holder.onlineStatus.setImageResource(R.drawable.circle_gray_bg);
            holder.nameText.setTextColor(activity.getResources().getColor(R.color.main_text_grey));
        }

        if (watch.getSimUpdated()) {
            holder.checkedLayout.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the marker's space, so the row layout does not
            // shift between updated and not-updated watches.
            holder.checkedLayout.setVisibility(View.INVISIBLE);
        }

        // Both paths are derived from the avatar value on every bind, and the contact icon is
        // passed for both drawable arguments of load.
        String path = WatchApplication.getInstance().getFileUrl(watch.getAvatar());
        String localPath = WatchApplication.getInstance().getLocalImagePath(activity, watch.getAvatar());
        holder.avatarImage.setRoundWithUrl(true, getClass().getSimpleName());
        holder.avatarImage.load(path, localPath, R.drawable.contact_detail_icon, R.drawable.contact_detail_icon, 1);

        return convertView;
    }
}
