/*
 * Checks the MoreKeyboards screen against a FeedServer. Each test builds the server's XML, opens
 * the activity through Robolectric, then polls until the screen's checkLoading flag drops before
 * reading views. List rows come from the apps document and the featured card comes from the
 * one-app document. A tap on either must start an activity on the entry's market link, or show an
 * error toast when nothing can take it. The server field exists so tearDown can stop whatever
 * server a test started.
 */
package com.lantavel.template.db.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lantavel.template.db.FeedServer;
import com.lantavel.template.db.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MoreKeyboardsTest {

    /**
     * Three entries, and the middle one links to FeedServer.OURS; the list is expected to drop it,
     * leaving two rows.
     */
    private static final String APPS = "<apps>" + FeedServer.app("Neon Keyboard", "market://details?id=com.example.neon")
            + FeedServer.app("Template Keyboard", FeedServer.OURS)
            + FeedServer.app("Emoji Keyboard", "market://details?id=com.example.emoji") + "</apps>";
    private static final String ONE_APP = "<oneApp title=\"Galaxy Keyboard\" promoGraphic=\"\" "
            + "googlePlayLink=\"market://details?id=com.example.galaxy\"/>";

    private FeedServer server;

    @After
    public void tearDown() {
        if (server != null) server.stop();
    }

    private static MoreKeyboards open() {
        return Robolectric.buildActivity(MoreKeyboards.class, new Intent()).setup().get();
    }

    private static void waitForFeed(MoreKeyboards screen) throws InterruptedException {
        // Polls up to 500 times at 10 ms each, about five seconds. Each pass idles the main looper
        // so work the load posts to the main thread gets run. The assert below then fails the test
        // instead of hanging if loading never ends.
        for (int i = 0; i < 500 && screen.checkLoading; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(screen.checkLoading);
    }

    private static int shown(MoreKeyboards screen, int id) {
        return screen.findViewById(id).getVisibility();
    }

    @Test
    public void theFeedListsOtherKeyboardsAndTheFeaturedAppAndTheirTapsOpenTheLinks() throws Exception {
        server = new FeedServer(APPS, ONE_APP, false);
        MoreKeyboards screen = open();
        waitForFeed(screen);

        ListView list = screen.findViewById(R.id.keyboard_list_view);
        assertEquals(2, list.getAdapter().getCount());
        // Row views are built straight from the adapter, so titles can be read without layout;
        // order is kept, so Emoji moves up to position 1.
        assertEquals("Neon Keyboard", ((TextView) list.getAdapter().getView(0, null, list)
                .findViewById(R.id.latestAppTitle)).getText().toString());
        assertEquals("Emoji Keyboard", ((TextView) list.getAdapter().getView(1, null, list)
                .findViewById(R.id.latestAppTitle)).getText().toString());
        assertEquals(View.GONE, shown(screen, R.id.emptyListText));
        assertEquals(View.GONE, shown(screen, R.id.loadingPromo));

        // With checkActivities on, Robolectric makes startActivity fail for an intent nothing
        // resolves, so row 1's market link can't open and the screen must show its error toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        list.performItemClick(list, 1, 0);
        assertEquals("Error while starting Google Play Store, please try again later!",
                ShadowToast.getTextOfLatestToast());

        // With it off, the start is just recorded, and the recorded intent must carry the Emoji
        // entry's link.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        list.performItemClick(list, 1, 0);
        assertEquals("market://details?id=com.example.emoji",
                shadowOf(screen).getNextStartedActivity().getDataString());

        assertEquals(View.VISIBLE, shown(screen, R.id.promo_app));
        assertEquals("Galaxy Keyboard", ((TextView) screen.findViewById(R.id.one_app_title)).getText().toString());
        screen.findViewById(R.id.one_app_button).performClick();
        assertEquals("market://details?id=com.example.galaxy",
                shadowOf(screen).getNextStartedActivity().getDataString());
    }

    @Test
    public void withNoServerOrOnlyThisKeyboardInTheFeedTheEmptyTextShows() throws Exception {
        // No FeedServer has been started here, so the load ends with no rows and the empty text
        // replaces the list.
        MoreKeyboards screen = open();
        waitForFeed(screen);
        assertEquals(View.VISIBLE, shown(screen, R.id.emptyListText));
        assertEquals(View.GONE, shown(screen, R.id.keyboard_list_view));

        // A feed whose only entry is this app's own link also yields no rows, so the same empty
        // state must show.
        server = new FeedServer("<apps>" + FeedServer.app("Template Keyboard", FeedServer.OURS) + "</apps>",
                ONE_APP, false);
        screen = open();
        waitForFeed(screen);
        assertEquals(View.VISIBLE, shown(screen, R.id.emptyListText));
        assertEquals(View.GONE, shown(screen, R.id.keyboard_list_view));
    }

    @Test
    public void backIsIgnoredWhileTheFeedLoadsAndClosesTheScreenAfter() throws Exception {
        // Passing true means the test must count down server.release before the feed can finish,
        // which keeps the screen loading while back is pressed.
        server = new FeedServer(APPS, ONE_APP, true);
        MoreKeyboards screen = open();
        screen.onBackPressed();
        assertFalse(screen.isFinishing());

        server.release.countDown();
        waitForFeed(screen);
        screen.findViewById(R.id.more_apps_back).performClick();
        assertTrue(screen.isFinishing());
    }
}
