package com.dorrinex.android.kidswatch;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app in its host: `mvn -q test -Dtest=AppLauncher` (surefire's listener has started the stand-in
 * server). Opens the manifest's launcher activity through the real WatchApplication, follows the screens it
 * opens until one stays, and prints each screen and its visible texts.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void launch() {
        android.content.Context app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = AppRunner.start(launcher);
        for (int i = 0; i < 5; i++) {
            show(screen);
            try {
                screen = AppRunner.follow();
            } catch (AssertionError noneStarted) {
                break;
            }
        }
    }

    private static void show(Activity screen) {
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        System.out.println("  texts: " + AppRunner.texts(screen.getWindow().getDecorView()));
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("  dialog: " + AppRunner.texts(dialog.getWindow().getDecorView()));
        }
    }
}
