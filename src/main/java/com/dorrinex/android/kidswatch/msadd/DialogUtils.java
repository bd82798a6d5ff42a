/*
 * Gives static helpers for a long toast and for a modal AlertDialog. Each part of the dialog is
 * added only when its argument is set, and button clicks are reported through DialogCallback.
 */
package com.dorrinex.android.kidswatch.msadd;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.dorrinex.android.kidswatch.amap.support.WatchApplication;

public class DialogUtils {


    static Context context;


    /**
     * @param msg 提示消息
     */
    public static void showToast(String msg) {
        // The application context lets this be called without an Activity, from anywhere in the
        // app.
        Toast.makeText(WatchApplication.getAppContext(), msg, Toast.LENGTH_LONG).show();
    }


    /**
     * @param icon  -1表示不要标题的图标
     * @param title 为null表示不要标题
     */
    public static void showDialog(Context context,
                                  String title, String msg,
                                  String positiveMsg,
                                  String negativeMsg, int icon,
                                  final DialogCallback callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (icon != -1) builder.setIcon(icon);
        if (title != null) builder.setTitle(title);
        if (msg != null) builder.setMessage(msg);
        // A null text means that button is not added, so its callback method can never fire.
        if (positiveMsg != null)
            builder.setPositiveButton(positiveMsg, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The callback is optional; with null, the button only closes the dialog, and
                    // it notifies the callback before dismissing.
                    if (callback != null) callback.onConfirm();
                    dialog.dismiss();
                }
            });

        if (negativeMsg != null)
            builder.setNegativeButton(negativeMsg, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (callback != null) callback.onCancel();
                    dialog.dismiss();
                }
            });
        // The back key and outside taps don't close the dialog, so only the buttons added above
        // can dismiss it.
        builder.setCancelable(false);
        builder.create().show();

    }

    /**
     * onConfirm comes from the positive button and onCancel from the negative one, each before the
     * dialog is dismissed.
     */
    public interface DialogCallback {
        public void onConfirm();

        public void onCancel();
    }

}
