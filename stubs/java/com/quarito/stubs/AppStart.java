/*
 * The start: does the host's part and no more, under Robolectric. Launches MainActivity as the
 * launcher does, and as the game would, asks it for a permission (which the user allows), calls
 * Promo.init and showScreen, then brings up the promo screen that this starts and prints what it
 * lists. Every log line, UnitySendMessage's among them, goes to the console. Needs the promo
 * server replacement running.
 * Start: mvn test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
package com.quarito.stubs;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quarito.Dinotrux.MainActivity;
import com.quarito.promo.Promo;
import com.quarito.promo.PromoScreenActivity;
import com.quarito.promo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        main.RequestPermission(Manifest.permission.INTERNET, 1);
        // The system prompt's answer, as a user who allows it.
        main.onRequestPermissionsResult(1, new String[]{Manifest.permission.INTERNET}, new int[]{PackageManager.PERMISSION_GRANTED});

        Promo.init(main.getApplication(), "com.quarito.Dinotrux");
        Promo.getInstance().setLogEnabled(true);
        Promo.getInstance().showScreen(main);
        Intent started = shadowOf(main).getNextStartedActivity();
        PromoScreenActivity screen = Robolectric.buildActivity(PromoScreenActivity.class, started).setup().get();
        ViewGroup apps = screen.findViewById(R.id.apps);
        for (int i = 0; i < 100 && apps.getChildCount() < 2; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Thread.sleep(500);
        System.out.println("The promo screen lists:");
        for (int i = 0; i < apps.getChildCount(); i++) {
            System.out.println("  " + ((TextView) apps.getChildAt(i)).getText());
        }
    }
}
