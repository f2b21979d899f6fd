/*
 * Tests the settings screen through default-preference keys: vibrate_on, sound_on and popup_on for
 * the toggles. FIRST_TIME_SP, RATED_SP and RATE_CLICK_SP decide whether a rate prompt comes before
 * the theme list opens. The static rateShown holds the once-per-process rule and outlives any
 * single activity, so it is reset before each test. The keyboard is set enabled and default, since
 * the last test shows every settings screen closes otherwise.
 */
package com.lantavel.template.db.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.ToggleButton;

import com.lantavel.template.db.KeyboardState;
import com.lantavel.template.db.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainSettingsActivityTest {

    private SharedPreferences prefs;

    @Before
    public void setUp() {
        KeyboardState.set(true, true);
        // Reset so an earlier test's prompt does not hide this one's.
        MainSettingsActivity.rateShown = false;
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private static MainSettingsActivity start() {
        return Robolectric.buildActivity(MainSettingsActivity.class, new Intent()).setup().get();
    }

    /**
     * Pops the next started intent, so each call consumes one.
     */
    private static void assertOpened(Activity from, Class<?> screen) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
    }

    /**
     * Returns the dialog only while it shows and has a yes button, so other dialogs count as no
     * prompt.
     */
    private static Dialog ratePrompt() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.dialog_button_yes) != null
                ? dialog : null;
    }

    @Test
    public void togglesStartFromTheStoredKeysAndStoreEachChange() {
        // Only vibrate_on is stored; sound and preview have no key and must start checked, so both
        // default to on.
        prefs.edit().putBoolean("vibrate_on", false).commit();
        MainSettingsActivity settings = start();
        ToggleButton vibration = settings.findViewById(R.id.vibration_onoff);
        ToggleButton sound = settings.findViewById(R.id.sound_onoff);
        ToggleButton preview = settings.findViewById(R.id.previewn_onoff);
        assertFalse(vibration.isChecked());
        assertTrue(sound.isChecked());
        assertTrue(preview.isChecked());

        // Each click flips its toggle and stores it at once; the preview toggle writes popup_on.
        vibration.performClick();
        sound.performClick();
        preview.performClick();
        assertTrue(prefs.getBoolean("vibrate_on", false));
        assertFalse(prefs.getBoolean("sound_on", true));
        assertFalse(prefs.getBoolean("popup_on", true));
    }

    @Test
    public void chooseThemeOpensTheThemeListOnFirstRun() {
        MainSettingsActivity settings = start();
        settings.findViewById(R.id.select_theme_btn).performClick();
        assertNull(ratePrompt());
        ShadowActivity.IntentForResult next = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(ThemeSelectionActivity.class.getName(), next.intent.getComponent().getClassName());
    }

    @Test
    public void notRatedAfterTheFirstRunTheRatePromptComesOncePerProcessAndNoOpensThemes() {
        // Not first run and not rated: the first tap prompts and No closes it and opens themes;
        // the second tap skips the prompt because rateShown is now set.
        prefs.edit().putBoolean("FIRST_TIME_SP", false).commit();
        MainSettingsActivity settings = start();

        settings.findViewById(R.id.select_theme_btn).performClick();
        Dialog prompt = ratePrompt();
        assertEquals(settings.getString(R.string.rate_question),
                ((android.widget.TextView) prompt.findViewById(R.id.dialog_text)).getText().toString());
        prompt.findViewById(R.id.dialog_button_no).performClick();
        assertFalse(prompt.isShowing());
        assertOpened(settings, ThemeSelectionActivity.class);

        settings.findViewById(R.id.select_theme_btn).performClick();
        assertNull(ratePrompt());
        assertOpened(settings, ThemeSelectionActivity.class);
    }

    @Test
    public void ratedThePromptComesBackOnEveryTenthClick() {
        // Rated with the counter at 8: one tap stores 9 with no prompt; the next would reach 10,
        // so it prompts and stores 0.
        prefs.edit().putBoolean("FIRST_TIME_SP", false).putBoolean("RATED_SP", true)
                .putInt("RATE_CLICK_SP", 8).commit();
        MainSettingsActivity settings = start();

        settings.findViewById(R.id.select_theme_btn).performClick();
        assertNull(ratePrompt());
        assertEquals(9, prefs.getInt("RATE_CLICK_SP", -1));

        settings.findViewById(R.id.select_theme_btn).performClick();
        assertTrue(ratePrompt() != null);
        assertEquals(0, prefs.getInt("RATE_CLICK_SP", -1));
    }

    @Test
    public void yesStoresRatedAndOpensTheStoreOrSaysRateIsNotAvailable() {
        // Yes stores RATED_SP even when nothing handles the store intent; the prompt then stays
        // open with a toast.
        prefs.edit().putBoolean("FIRST_TIME_SP", false).commit();
        MainSettingsActivity settings = start();
        settings.findViewById(R.id.select_theme_btn).performClick();
        Dialog prompt = ratePrompt();

        prompt.findViewById(R.id.dialog_button_yes).performClick();
        assertTrue(prefs.getBoolean("RATED_SP", false));
        assertEquals("Rate not available.", ShadowToast.getTextOfLatestToast());
        assertTrue(prompt.isShowing());

        // Only the data is compared below, so this intent need not match flags or extras.
        Intent market = new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + settings.getPackageName()));
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new android.content.pm.ActivityInfo();
        store.activityInfo.packageName = "com.example.store";
        store.activityInfo.name = "Store";
        // Once an activity resolves the intent, Yes closes the prompt and starts it for a result.
        shadowOf(settings.getPackageManager()).addResolveInfoForIntent(market, store);
        prompt.findViewById(R.id.dialog_button_yes).performClick();
        assertFalse(prompt.isShowing());
        ShadowActivity.IntentForResult opened = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(market.getData(), opened.intent.getData());

        // back from the store, the theme list opens
        shadowOf(settings).receiveResult(opened.intent, Activity.RESULT_CANCELED, null);
        // The returned result, even RESULT_CANCELED, leads on to the theme list.
        assertOpened(settings, ThemeSelectionActivity.class);
    }

    @Test
    public void setKeyboardAndBackCloseTheSettings() {
        // Set keyboard and back both finish the screen.
        MainSettingsActivity settings = start();
        settings.findViewById(R.id.set_kb_btn).performClick();
        assertTrue(settings.isFinishing());

        settings = start();
        settings.findViewById(R.id.main_settings_back).performClick();
        assertTrue(settings.isFinishing());
    }

    @Test
    public void eachSettingsScreenClosesWhenThisKeyboardIsNotTheDefault() {
        // Enabled but not default: each of the four screens finishes during setup; as default
        // again, main settings stays open.
        KeyboardState.set(true, false);
        for (Class<? extends Activity> screen : java.util.Arrays.asList(MainSettingsActivity.class,
                ThemeSelectionActivity.class, LanguageSelectionActivity.class, StringsForNumbersActivity.class)) {
            // The class name is the failure message, to tell which screen stayed open.
            assertTrue(screen.getSimpleName(),
                    Robolectric.buildActivity(screen, new Intent()).setup().get().isFinishing());
        }
        KeyboardState.set(true, true);
        assertFalse(start().isFinishing());
    }
}
