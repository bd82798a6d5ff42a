package com.dorrinex.android.kidswatch.logintab.common.logger;

import android.content.Context;
import android.widget.TextView;

/**
 * The TextView that LogFragment shows its log text in.
 */
public class LogView extends TextView implements LogSink {

    public LogView(Context context) {
        super(context);
    }
}
