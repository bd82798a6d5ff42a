/*
 * Builds three kinds of dialog: a ProgressDialog that is shown at once, a LoadingDialog that is
 * configured but left for the caller to show, and a one-button AlertDialog that is shown at once.
 */
package com.dorrinex.android.kidswatch.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.text.TextUtils;

import com.dorrinex.android.kidswatch.R;
import com.dorrinex.android.kidswatch.helper.LoadingDialog;

/**
 * 对话框工具
 */
public class DialogUtil {

    public static ProgressDialog showProgressDialog(final Context context,
                                                    final String message, boolean cancable) {

        // Passes no title and an indeterminate spinner. cancable decides whether back or an
        // outside touch can dismiss it.
        return ProgressDialog.show(context, null, message, true, cancable);
    }

    public static LoadingDialog createLoadingDialog(final Context context,
                                                    final String message, boolean cancable) {
        // This method never calls show(), so the caller must show the dialog and later dismiss it.
        LoadingDialog loadingDialog = new LoadingDialog(context,
                R.style.loading_dialog);
        loadingDialog.setCancelable(cancable);
        loadingDialog.setMessage(message);
        return loadingDialog;
    }

    public static void showAlertDialog(final Context context,
                                       final String title, final String message, final String buttonText) {
        // A null or empty buttonText falls back to R.string.ok. The button has no listener, so a
        // tap only closes the dialog.
        final String tmpText = TextUtils.isEmpty(buttonText) ? context
                .getString(R.string.ok) : buttonText;
        new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton(tmpText, null).show();
    }

}
