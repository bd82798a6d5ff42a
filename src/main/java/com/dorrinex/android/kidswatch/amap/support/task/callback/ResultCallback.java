/*
 * Callback contract: onResult delivers a typed value, onFinish signals completion.
 */
package com.dorrinex.android.kidswatch.amap.support.task.callback;

public interface ResultCallback <T> {

    void onResult(T param);

    void onFinish();
}
