/*
 * Checks that CountDownTimer neither ticks nor finishes while paused, that it resumes with the
 * time it had left, and that a cancelled restart never finishes. Time moves only as the test idles
 * the main looper.
 */
package com.lantavel.template.db.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CountDownTimerTest {

    private final List<Long> ticks = new ArrayList<>();
    private int finished;

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void pauseStopsTheCountdownAndResumeGoesOnFromTheTimeLeft() {
        CountDownTimer timer = new CountDownTimer(1000, 100) {
            public void onTick(long millisUntilFinished) { ticks.add(millisUntilFinished); }
            public void onFinish() { finished++; }
        }.start();
        idle(450);
        timer.pause();
        int ticksAtPause = ticks.size();
        idle(5000);
        assertEquals(ticksAtPause, ticks.size());
        assertEquals(0, finished);

        timer.resume();
        // 450 ms before the pause plus 450 after leaves about 100 of the 1000 ms. So there is no
        // finish yet, and the last tick reported is at most 200.
        idle(450);
        assertEquals(0, finished);
        assertTrue(ticks.get(ticks.size() - 1) <= 200);
        idle(200);
        assertEquals(1, finished);

        timer.cancel();
        timer.start();
        // Cancelled right after the restart, so two more seconds pass with no second onFinish.
        timer.cancel();
        idle(2000);
        assertEquals(1, finished);
    }
}
