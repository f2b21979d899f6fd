/*
 * Finds the launcher activity through the package manager instead of naming it, so it follows
 * whatever the manifest marks. It then lets ten seconds of fake time pass on the main looper for
 * the splash's delayed work, and builds the activity the splash started, with the splash's own
 * intent. Finally it prints each setup step's text, whether that step is tappable, and any dialog
 * left showing. Nothing is asserted: a missing step throws, and everything else is only printed.
 */
package com.lantavel.template.db;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * Starts the app in its host, Robolectric, as a launcher would: `mvn -q test -Dtest=StartApp`.
 * It opens the manifest's launcher activity, lets the splash run its course and prints the screen
 * that follows. Not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // setPackage limits the query to this app; get(0) takes the first match and throws if
        // there is none.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launch, 0).get(0);
        System.out.println("launcher: " + launcher.activityInfo.name);

        Activity splash = Robolectric.buildActivity(
                Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), launch).setup().get();
        // If the splash has started nothing within these ten seconds, getNextStartedActivity
        // returns null and the next line throws.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        Intent next = shadowOf(splash).getNextStartedActivity();
        System.out.println("splash finished: " + splash.isFinishing() + ", then opened: "
                + next.getComponent().getClassName());

        Activity main = Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        for (int id : new int[]{R.id.enable_kb_text, R.id.default_kb_text, R.id.customize_kb_text}) {
            TextView step = main.findViewById(id);
            // The tap is taken by the step's parent layout, so its clickability tells which step
            // is open.
            System.out.println("step: " + step.getText() + (((android.view.View) step.getParent()).isClickable() ? " (tap it)" : ""));
        }
        // The latest dialog may be null or already dismissed, hence both checks.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("dialog: " + ((TextView) dialog.findViewById(R.id.dialog_text_caption)).getText()
                    + " - " + ((TextView) dialog.findViewById(R.id.dialog_text)).getText());
        }
    }
}
