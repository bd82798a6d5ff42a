/*
 * Handler that passes each message to a listener it holds only through a WeakReference, so the
 * handler does not keep the listener alive. Messages that arrive after the listener has been
 * collected, or while the handler is disabled, are dropped.
 */
package com.dorrinex.android.kidswatch.util;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * A Handler that forwards messages to a weakly referenced listener
 */

public class WeakHandler extends Handler {

    /**
     * While false, incoming messages are discarded rather than held back, so turning it on again
     * does not replay them.
     */
    private boolean enabled = true;

    public interface MessageListener {
        void onMessage(Message message);
    }

    private WeakReference<MessageListener> listenerRef;

    public WeakHandler(MessageListener messageListener) {
        // Only a weak reference is kept, so the caller must hold the listener strongly elsewhere,
        // or it may be collected and its messages silently lost. The implicit Handler()
        // constructor ties this handler to the current thread's Looper.
        listenerRef = new WeakReference<>(messageListener);
    }

    @Override
    public void handleMessage(Message msg) {
        MessageListener listener = listenerRef != null ? listenerRef.get() : null;
        if (listener != null && enabled) {
            listener.onMessage(msg);
        }
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
