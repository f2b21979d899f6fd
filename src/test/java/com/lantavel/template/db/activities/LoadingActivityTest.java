/*
 * Runs the splash activity on Robolectric's paused main looper and moves fake time forward in
 * multiples of loading_time_ms read from resources, so the tests follow whatever length that
 * string sets. Each test checks that Main is started, and finally that it is started once, across
 * pauses, resumes and the start-ad callbacks. The paused cases show that the countdown does not
 * run while the activity is paused.
 */
package com.lantavel.template.db.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.lantavel.template.db.Manager.WebelinxAdManager;
import com.lantavel.template.db.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LoadingActivityTest {

    /**
     * Builds the intent a launcher would send; setup runs create, start and resume, so the splash
     * is already counting.
     */
    private ActivityController<LoadingActivity> launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage("com.lantavel.template.db");
        return Robolectric.buildActivity(LoadingActivity.class, launcher).setup();
    }

    /**
     * Advances the fake clock and runs every task and delayed message that falls due.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void splashRunsItsAnimationsAndCountdownThenOpensMain() {
        LoadingActivity activity = launch().get();
        // The resource must hold a plain integer, or parseInt throws.
        int loadingTime = Integer.parseInt(activity.getString(R.string.loading_time_ms));

        idle(loadingTime / 2);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loading_logo_image).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.avi).getVisibility());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Now one and a half loading times have passed, past the end.
        idle(loadingTime);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Main.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertEquals(View.GONE, activity.findViewById(R.id.avi).getVisibility());
    }

    @Test
    public void pausedHalfwayTheSplashStillEndsInMainAfterResume() {
        ActivityController<LoadingActivity> controller = launch();
        LoadingActivity activity = controller.get();
        int loadingTime = Integer.parseInt(activity.getString(R.string.loading_time_ms));

        // Example with 4000: paused at 2000, then 8000 pass while paused with nothing started, so
        // the countdown stopped. After resume, 4000 more covers the remaining 2000.
        idle(loadingTime / 2);
        controller.pause();
        idle(loadingTime * 2);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());

        controller.resume();
        idle(loadingTime);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Main.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    /**
     * Takes the first started intent, then requires the queue to be empty, so a second start of
     * Main fails.
     */
    private static void assertMainOpensOnce(LoadingActivity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Main.class.getName(), next.getComponent().getClassName());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void pausedTwiceTheSplashOpensMainOnce() {
        ActivityController<LoadingActivity> controller = launch();
        LoadingActivity activity = controller.get();
        int loadingTime = Integer.parseInt(activity.getString(R.string.loading_time_ms));

        // A pause and resume, then 500 ms, then a second pause: Main must still open only once, so
        // the resumes must not leave two countdowns running.
        idle(loadingTime / 2);
        controller.pause().resume();
        idle(500);
        controller.pause();
        idle(loadingTime * 2);
        assertNull(shadowOf(activity).getNextStartedActivity());

        controller.resume();
        idle(loadingTime * 2);
        assertMainOpensOnce(activity);
    }

    @Test
    public void theStartAdShownWhenTheCountdownEndsOpensMainOnceItCloses() {
        ActivityController<LoadingActivity> controller = launch();
        LoadingActivity activity = controller.get();
        int loadingTime = Integer.parseInt(activity.getString(R.string.loading_time_ms));
        // an ad manager that has the start ad ready once, as a test's own manager
        new WebelinxAdManager(RuntimeEnvironment.getApplication()) {
            // Counts calls, so showStartAd reports the ad shown only the first time.
            int shown;
            public boolean showStartAd() { return shown++ == 0; }
        };

        // The ad reported shown when the countdown ended holds Main back until the ad closes.
        idle(loadingTime * 2);
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Main must open only after the close callback for the StartAd id, and only once.
        controller.pause().resume();
        activity.onInterstitialClose(activity.getString(R.string.StartAd));
        idle(loadingTime * 2);
        assertMainOpensOnce(activity);
    }

    @Test
    public void aStartAdThatLoadedButFailsToShowStillOpensMain() {
        LoadingActivity activity = launch().get();
        int loadingTime = Integer.parseInt(activity.getString(R.string.loading_time_ms));

        // Only the loaded callback arrives and no manager reports the ad shown, yet the
        // countdown's end must still open Main.
        activity.onInterstitialLoaded(activity.getString(R.string.StartAd));
        idle(loadingTime * 2);
        assertMainOpensOnce(activity);
    }
}
