/*
 * Renders each watch as a round avatar button over a background that reflects its online state and
 * whether its row is selected, plus battery level and charging state for online watches. getView
 * resolves the avatar's remote URL and local cache path through WatchApplication and reuses a
 * ViewHolder kept in the row tag. It then either sets a static avatar or asks UrlImageView to load
 * the image. setSelectedPosition changes which row gets the selected drawables and refreshes the
 * list.
 */
package com.dorrinex.android.kidswatch.ui.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrinex.android.kidswatch.R;
import com.dorrinex.android.kidswatch.amap.support.WatchApplication;
import com.dorrinex.android.kidswatch.server.database.Watch;
import com.dorrinex.android.kidswatch.ui.view.UrlImageView;

import java.util.List;

public class WatchButtonAdapter extends ArrayAdapter<Watch>
{
    private Activity activity;
    private List<Watch> watches;

    /**
     * Starts at 0, so the first watch is drawn as selected until setSelectedPosition is called.
     */
    private int selectedPosition;

    public WatchButtonAdapter(Activity activity, int layout, List<Watch> watches) {
        super(activity, layout, watches);
        this.activity = activity;
        this.watches = watches;
    }

    /**
     * Positions at or past the list size are ignored and no refresh happens; with three watches, 3
     * is dropped while 2 is applied.
     */
    public void setSelectedPosition(int selectedPosition) {
        if (selectedPosition < watches.size())
        {
            this.selectedPosition = selectedPosition;
            notifyDataSetChanged();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        Watch watch = watches.get(position);

        final String path = watch.getAvatar();

        String localPath = "";
        String fileUrl = "";

        // Paths are resolved only for a non-empty avatar; otherwise both stay empty and the static
        // drawable branch below is taken.
        if (!TextUtils.isEmpty(path)) {
            localPath = WatchApplication.getInstance().getHeadImagePath(watch.getWatchId() + "");
            fileUrl = WatchApplication.getInstance().getFileUrl(path);
        }

        ViewHolder holder;
        if (convertView == null)
        {
            // Inflating against parent without attaching gives the row the parent's layout params.
            convertView = activity.getLayoutInflater().inflate(R.layout.watch_button_layout, parent, false);

            holder = new ViewHolder();
            holder.backgroundView = (ImageView) convertView.findViewById(R.id.button_background);
            holder.avatarView = (UrlImageView) convertView.findViewById(R.id.button_foreground);

            holder.briefInfoLayout = (RelativeLayout) convertView.findViewById(R.id.watch_brief_info);
            holder.batteryText = (TextView) convertView.findViewById(R.id.battery_value);
            holder.chargerState = (ImageView) convertView.findViewById(R.id.charger_state);

            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        // The URL tag is written on every call, so a recycled row takes this watch's URL.
        if (!TextUtils.isEmpty(fileUrl)) {
            holder.avatarView.setTag(fileUrl);
        }

        holder.avatarView.setRoundWithUrl(true, getClass().getSimpleName());

        // With no URL the online or offline avatar drawable is shown. Otherwise the same drawable,
        // chosen by online state, is passed to load together with the URL and the cache path.
        if (TextUtils.isEmpty(fileUrl) || !fileUrl.equals(holder.avatarView.getTag()))
        {
            holder.avatarView.setImageResource(watch.isOnline() ? R.drawable.gps_avatar_online : R.drawable.gps_avatar_offline);
        }
        else
        {
            holder.avatarView.load(fileUrl, localPath, watch.isOnline() ? R.drawable.gps_avatar_online : R.drawable.gps_avatar_offline, watch.isOnline() ? R.drawable.gps_avatar_online : R.drawable.gps_avatar_offline, 1);
        }

        // Every branch sets the background image and the visibility of the info layout, battery
        // text and charger icon, so a recycled row never keeps another watch's state.
        if (watch.isOnline()) {
            holder.chargerState.setVisibility(watch.getChareEleFlag() ? View.VISIBLE : View.GONE);
            holder.briefInfoLayout.setVisibility(View.VISIBLE);
            holder.batteryText.setVisibility(View.VISIBLE);
            holder.batteryText.setText(watch.getEleRate());

            if (selectedPosition == position)
            {
                holder.briefInfoLayout.setBackgroundResource(R.drawable.battery_select);
                holder.backgroundView.setImageResource(R.drawable.avatar_online_select);
                holder.batteryText.setTextColor(activity.getResources().getColor(R.color.white));
                holder.chargerState.setImageResource(R.drawable.charger_selected);
            }
            else
            {
                holder.briefInfoLayout.setBackgroundResource(R.drawable.battery_unselect);
                holder.backgroundView.setImageResource(R.drawable.avatar_online);
                holder.batteryText.setTextColor(activity.getResources().getColor(R.color.main_title_color));
                holder.chargerState.setImageResource(R.drawable.charger_unselect);
            }
        }
        else
        {
            // Offline watches hide the battery details with GONE so they take no space, and only
            // the background image marks the selection.
            holder.briefInfoLayout.setVisibility(View.GONE);
            holder.batteryText.setVisibility(View.GONE);
            holder.chargerState.setVisibility(View.GONE);
            if (selectedPosition == position)
            {
                holder.backgroundView.setImageResource(R.drawable.avatar_offline_select);
            }
            else
            {
                holder.backgroundView.setImageResource(R.drawable.avatar_offline);
            }
        }

        return convertView;
    }

    private class ViewHolder
    {
        UrlImageView avatarView;

        ImageView backgroundView;
        ImageView chargerState;

        TextView batteryText;

        RelativeLayout briefInfoLayout;
    }
}
