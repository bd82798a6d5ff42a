/*
 * A dialog built from the loading_dialog layout that starts its waiting animation as soon as it is
 * constructed and can show an optional text message.
 */
package com.dorrinex.android.kidswatch.helper;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrinex.android.kidswatch.R;

public class LoadingDialog extends Dialog
{
    private TextView messageView;

    public LoadingDialog(Context context, int theme)
    {
        super(context, theme);
        initView(context);
    }

    private void initView(Context context)
    {
        View templateView = LayoutInflater.from(context).inflate(R.layout.loading_dialog, null);
        setContentView(templateView);
        messageView = (TextView)templateView.findViewById(R.id.tv_msg);
        
       ImageView iv_waiting = (ImageView)templateView.findViewById(R.id.iv_waiting);
       // The image's background must be an AnimationDrawable; any other drawable makes this cast
       // throw during construction.
       AnimationDrawable anim = (AnimationDrawable)iv_waiting.getBackground();
       anim.start();
    }

    public void setMessage(String message)
    {
        // A null or empty message changes nothing, leaving the view's earlier text and visibility
        // as they were.
        if(!TextUtils.isEmpty(message))
        {
            messageView.setVisibility(View.VISIBLE);
            messageView.setText(message);
        }
    }
}
