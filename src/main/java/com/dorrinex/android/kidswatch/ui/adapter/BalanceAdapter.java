/*
 * Binds each Balance record to a list row, showing its summary and its operation time reformatted
 * for display. getView inflates the row layout once, keeps its three child views in a holder
 * stored as the view's tag, and on later calls for a recycled view reads that holder back instead
 * of looking the views up again.
 */
package com.dorrinex.android.kidswatch.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.easemob.util.DateUtils;
import com.dorrinex.android.kidswatch.R;
import com.dorrinex.android.kidswatch.server.database.Balance;

import java.text.SimpleDateFormat;
import java.util.List;

public class BalanceAdapter extends ArrayAdapter<Balance> {

    private Activity activity;
    /**
     * This is the same list handed to the base adapter; getView reads rows from it by position, so
     * it must stay in step with the adapter's count.
     */
    private List<Balance> balances;
    private int layoutResId;

    public BalanceAdapter(Activity act, int resource, List<Balance> objects) {
        super(act, resource, objects);

        activity = act;
        balances = objects;
        layoutResId = resource;
    }

    class BalanceViewHolder {
        ImageView headImage;
        TextView summaryText;
        TextView timestampText;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        BalanceViewHolder holder = new BalanceViewHolder();

        LayoutInflater inflater = LayoutInflater.from(activity);

        if(convertView == null) {
            convertView = inflater.inflate(layoutResId, null);
            holder.headImage = (ImageView)convertView.findViewById(R.id.iv_userhead);
            holder.summaryText = (TextView)convertView.findViewById(R.id.sms_text_view);
            holder.timestampText = (TextView)convertView.findViewById(R.id.cost_timestamp);
        } else {
            // A recycled view already carries the holder set as its tag at the end of this method,
            // so its child views are not looked up again.
            holder = (BalanceViewHolder)convertView.getTag();
        }

        Balance balance = balances.get(position);
        holder.summaryText.setText(balance.getSummary());

        // A new formatter is built for each row, and its pattern string is also what the length
        // check below compares against.
        SimpleDateFormat inputfmt = new SimpleDateFormat("yyyyMMddHHmmss");
        String timestamp = balance.getOpTime();
        // Only strings exactly as long as the pattern (14 characters) are parsed. A missing or
        // unparsable time leaves the timestamp text empty.
        holder.timestampText.setText("");
        if (timestamp != null && timestamp.length() == inputfmt.toPattern().length()) {
            try {
                holder.timestampText.setText(DateUtils.getTimestampString(inputfmt.parse(timestamp)));
            } catch (Exception e) {}
        }


        // The tag is set on every call, including for a freshly inflated view, which is what lets
        // the recycled-view branch above find a holder next time.
        convertView.setTag(holder);
        return convertView;
    }
}
