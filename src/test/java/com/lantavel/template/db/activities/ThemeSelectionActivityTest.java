/*
 * Checks the theme picker both when it is started from MainSettingsActivity and when it is opened
 * on its own. Each theme's preview is awaited from the image loader and matched by its first pixel
 * against the drawables keyboard1 to keyboard6. The stored pref_keyboard_layout string picks the
 * checked row. A tap stores the new index, finishes with RESULT_OK, and leads settings to focus
 * its test field. A native ad takes row 0 and shifts the theme rows down by one, while stored
 * indexes still count themes only.
 */
package com.lantavel.template.db.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.lantavel.template.db.KeyboardState;
import com.lantavel.template.db.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

/**
 * The tall screen leaves room to lay out the rows looked up, since
 * findViewHolderForAdapterPosition returns null for a row that isn't laid out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class ThemeSelectionActivityTest {

    private SharedPreferences prefs;

    @Before
    public void setUp() {
        KeyboardState.set(true, true);
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private static View row(RecyclerView list, int position) {
        // Idling 100 ms of main-looper time first lets pending binding and layout run, so the
        // holder exists.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Waits for the image loader to show a row's theme preview, and returns its first pixel. */
    private static int preview(RecyclerView list, int position) throws InterruptedException {
        ImageView image = row(list, position).findViewById(R.id.row_image);
        // Runs up to 200 passes of 20 ms, about four seconds. A drawable only counts once it is a
        // bitmap 32 pixels wide, and its pixel (0, 0) is what gets compared.
        for (int i = 0; i < 200; i++) {
            Drawable shown = image.getDrawable();
            if (shown instanceof BitmapDrawable && ((BitmapDrawable) shown).getBitmap().getWidth() == 32) {
                return ((BitmapDrawable) shown).getBitmap().getPixel(0, 0);
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        throw new AssertionError("no preview on row " + position);
    }

    private static int color(String drawable) {
        // The drawable is looked up by name in the app's package, so color("keyboard3") decodes
        // the keyboard3 drawable and returns its top-left pixel.
        Bitmap bitmap = BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(),
                RuntimeEnvironment.getApplication().getResources().getIdentifier(drawable, "drawable",
                        "com.lantavel.template.db"));
        return bitmap.getPixel(0, 0);
    }

    @Test
    public void sixThemesWithTheStoredOneCheckedAndATapStoresItsIndex() throws Exception {
        prefs.edit().putString("pref_keyboard_layout", "2").commit();
        MainSettingsActivity settings = Robolectric.buildActivity(MainSettingsActivity.class, new Intent())
                .setup().get();
        settings.findViewById(R.id.select_theme_btn).performClick();
        // The theme screen is built from the very intent settings started for a result, so the
        // reply can later be delivered to that request.
        ShadowActivity.IntentForResult request = shadowOf(settings).getNextStartedActivityForResult();

        ThemeSelectionActivity themes = Robolectric.buildActivity(ThemeSelectionActivity.class, request.intent)
                .setup().get();
        RecyclerView list = themes.findViewById(R.id.theme_list_recycler);
        assertEquals(6, list.getAdapter().getItemCount());
        for (int i = 0; i < 6; i++) {
            assertEquals(color("keyboard" + (i + 1)), preview(list, i));
            // A stored "2" checks index 2, the third row, and every other row must be unchecked.
            assertEquals(i == 2, ((CheckBox) row(list, i).findViewById(R.id.row_checkbox)).isChecked());
        }

        // Tapping row 4 must move the check there, store "4" and finish with RESULT_OK.
        row(list, 4).performClick();
        assertTrue(((CheckBox) row(list, 4).findViewById(R.id.row_checkbox)).isChecked());
        assertFalse(((CheckBox) row(list, 2).findViewById(R.id.row_checkbox)).isChecked());
        assertEquals("4", prefs.getString("pref_keyboard_layout", null));
        assertTrue(themes.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(themes).getResultCode());

        View testField = settings.findViewById(R.id.test_edit_text);
        assertFalse(testField.isFocused());
        // Delivering the theme screen's result back to settings is what moves focus onto its test
        // field.
        shadowOf(settings).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(themes).getResultIntent());
        assertTrue(testField.isFocused());
    }

    @Test
    public void aNativeAdTakesTheFirstRowAndATappedThemeKeepsItsIndex() throws Exception {
        ThemeSelectionActivity themes = Robolectric.buildActivity(ThemeSelectionActivity.class, new Intent())
                .setup().get();
        RecyclerView list = themes.findViewById(R.id.theme_list_recycler);

        // Calling onNativeLoaded directly gives the screen an ad carrying just these three texts.
        themes.onNativeLoaded(new UnifiedNativeAd() {
            public String getHeadline() { return "Ad headline"; }
            public String getBody() { return "Ad body"; }
            public String getCallToAction() { return "Open"; }
        });
        assertEquals(7, list.getAdapter().getItemCount());
        assertTrue(row(list, 0).findViewById(R.id.NativeContentView) instanceof UnifiedNativeAdView);
        assertEquals(View.GONE, themes.findViewById(R.id.adsdkContent).getVisibility());
        // With nothing stored, the first theme is the checked one, now at row 1 below the ad.
        assertEquals(color("keyboard1"), preview(list, 1));
        assertTrue(((CheckBox) row(list, 1).findViewById(R.id.row_checkbox)).isChecked());

        row(list, 3).performClick();
        // Row 3 is the third theme once the ad row is counted out, so 3 − 1 = 2 is what gets
        // stored.
        assertEquals("2", prefs.getString("pref_keyboard_layout", null));
        assertEquals(Activity.RESULT_OK, shadowOf(themes).getResultCode());
    }
}
