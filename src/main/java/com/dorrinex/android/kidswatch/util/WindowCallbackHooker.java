/*
 * Uses reflection to reach the Window held inside an AppCompatActivity's delegate and read its
 * current callback.
 */
package com.dorrinex.android.kidswatch.util;

import android.os.Build;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;

import java.lang.reflect.Field;

public class WindowCallbackHooker {
    public static void hook(AppCompatActivity activity) {
        new WindowCallbackHooker(activity);
    }

    private WindowCallbackHooker(AppCompatActivity activity) {
        try {
            // Reads the private mDelegate field from AppCompatActivity, so this depends on that
            // support-library field name.
            Field mAppCompatDelegateField = AppCompatActivity
                    .class
                    .getDeclaredField("mDelegate");
            mAppCompatDelegateField.setAccessible(true);
            Object appCompatDelegate = mAppCompatDelegateField.get(activity);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                // getDeclaredField only sees fields declared on that exact class. The lookup
                // therefore walks two superclasses up from the delegate's runtime class on
                // Honeycomb and later, and one before it.
                Field mWindowField = appCompatDelegate
                        .getClass()
                        .getSuperclass()
                        .getSuperclass()
                        .getDeclaredField("mWindow");
                mWindowField.setAccessible(true);
                Window w = (Window) mWindowField.get(appCompatDelegate);
                w.getCallback();
            } else {
                Field mWindowField = appCompatDelegate
                        .getClass()
                        .getSuperclass()
                        .getDeclaredField("mWindow");
                mWindowField.setAccessible(true);
                Window w = (Window) mWindowField.get(appCompatDelegate);
                w.getCallback();
            }
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }
}
