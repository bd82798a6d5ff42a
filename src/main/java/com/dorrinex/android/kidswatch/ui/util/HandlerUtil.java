/*
 * Runs runnables through one shared Handler on the Looper of the thread that first loaded this
 * class. Each runnable is wrapped as a RUNNABLE_MESSAGE and runs about 16 ms after it is posted.
 */
package com.dorrinex.android.kidswatch.ui.util;

import android.os.Handler;
import android.os.Message;

public class HandlerUtil {
    private static final int RUNNABLE_MESSAGE = 1000;

    private static final Handler handler = new RunnableMessageHandler();

    public static void postRunnable(Runnable runnable) {
        Message message = new Message();
        message.what = RUNNABLE_MESSAGE;
        message.obj = runnable;
        handler.sendMessageDelayed(message, 16);
    }

    private static class RunnableMessageHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case RUNNABLE_MESSAGE: {
                    // Null runnables are skipped, and messages with any other what code are
                    // ignored.
                    if (msg.obj != null) {
                        ((Runnable)msg.obj).run();
                    }
                    break;
                }
            }
        }
    }
}
