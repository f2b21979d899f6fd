/*
 * Tests the setup screen Main in three keyboard states: not enabled, enabled but not default, and
 * both. A step's state shows in its clickability and its background resource: btn_normal_click is
 * the open step, btn_no_press a locked one, and btn_done a finished one. The tests also cover the
 * intro and tutorial dialogs, the watch service that brings Main back, the privacy links, and the
 * flags written on destroy. They also cover how a native ad is cut to fit.
 */
package com.lantavel.template.db.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.lantavel.template.db.KeyboardState;
import com.lantavel.template.db.R;
import com.lantavel.template.db.services.MyIntentService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

    /**
     * Returns the controller, not the activity, so a test can still drive pause, stop and destroy.
     */
    private static ActivityController<Main> start() {
        return Robolectric.buildActivity(Main.class, new Intent()).setup();
    }

    private static int background(View view) {
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void keyboardNotEnabledShowsTheIntroAndOnlyTheEnableStep() {
        // Not enabled: the intro dialog shows with the keyboard's name formatted into its warning,
        // and only the enable step is open.
        KeyboardState.set(false, false);
        Main main = start().get();

        Dialog intro = ShadowDialog.getLatestDialog();
        assertTrue(intro.isShowing());
        assertEquals(main.getString(R.string.main_warning_caption), text(intro, R.id.dialog_text_caption));
        assertEquals(main.getString(R.string.main_warning_warning, main.getString(R.string.english_ime_name)),
                text(intro, R.id.dialog_text));

        View enable = main.findViewById(R.id.enable_kb_layout);
        View byDefault = main.findViewById(R.id.default_kb_layout);
        View customize = main.findViewById(R.id.customize_kb_layout);
        assertTrue(enable.isClickable());
        assertFalse(byDefault.isClickable());
        assertFalse(customize.isClickable());
        assertEquals(R.drawable.btn_normal_click, background(enable));
        assertEquals(R.drawable.btn_no_press, background(byDefault));
        assertEquals(R.drawable.btn_no_press, background(customize));
    }

    @Test
    public void enableStartsTheWatchServiceAndTheInputMethodSettings() {
        KeyboardState.set(false, false);
        Main main = start().get();

        // Enable starts MyIntentService and the system's input method settings screen.
        main.findViewById(R.id.enable_kb_layout).performClick();
        Intent service = shadowOf(main).getNextStartedService();
        assertEquals(MyIntentService.class.getName(), service.getComponent().getClassName());
        assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());

        // the user enables the keyboard: the service notices and brings Main back
        Main.EnableKeyboardRequest = false;
        // With EnableKeyboardRequest cleared just above, the assert below proves the service set
        // it. The keyboard is enabled before the service handles the very intent Main sent.
        KeyboardState.set(true, false);
        // handleIntent runs the service's work at once on this thread.
        MyIntentService watcher = Robolectric.buildIntentService(MyIntentService.class, service)
                .create().handleIntent().get();
        Intent back = shadowOf(watcher).getNextStartedActivity();
        assertTrue(Main.EnableKeyboardRequest);
        assertEquals(Main.class.getName(), back.getComponent().getClassName());
        // The flags must match exactly, so an extra flag fails.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK, back.getFlags());
    }

    @Test
    public void enabledNotDefaultOpensThePickerAndRechecksWhenItCloses() {
        KeyboardState.set(true, false);
        Main main = start().get();
        View enable = main.findViewById(R.id.enable_kb_layout);
        View byDefault = main.findViewById(R.id.default_kb_layout);
        View customize = main.findViewById(R.id.customize_kb_layout);
        // In this state no dialog may be showing.
        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(R.drawable.btn_done, background(enable));
        assertTrue(byDefault.isClickable());
        assertEquals(R.drawable.btn_normal_click, background(byDefault));

        byDefault.performClick(); // the picker opens: onWindowFocusChanged now follows it

        // The picker's choice is made before the focus events.
        KeyboardState.set(true, true);
        // Losing focus does not recheck: customize stays locked though the keyboard is now
        // default.
        main.onWindowFocusChanged(false); // the picker takes focus
        assertFalse(customize.isClickable());
        // Regaining focus rechecks: default is done and customize opens.
        main.onWindowFocusChanged(true);  // the picker closed
        assertFalse(byDefault.isClickable());
        assertEquals(R.drawable.btn_done, background(byDefault));
        assertTrue(customize.isClickable());
        assertEquals(R.drawable.btn_normal_click, background(customize));
    }

    @Test
    public void enabledAndDefaultCustomizeOpensTheSettings() {
        KeyboardState.set(true, true);
        Main main = start().get();
        View customize = main.findViewById(R.id.customize_kb_layout);
        assertTrue(customize.isClickable());

        customize.performClick();
        assertEquals(MainSettingsActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void instructionsShowTheTutorialUntilItsButtonIsTapped() {
        KeyboardState.set(true, true);
        Main main = start().get();

        main.findViewById(R.id.instructions_layout).performClick();
        Dialog tutorial = ShadowDialog.getLatestDialog();
        assertTrue(tutorial.isShowing());
        String name = main.getString(R.string.english_ime_name);
        assertEquals(main.getString(R.string.main_tutorial_caption), text(tutorial, R.id.dialog_text_caption));
        assertEquals(main.getString(R.string.main_tutorial_text_1, name, name), text(tutorial, R.id.dialog_text));

        tutorial.findViewById(R.id.dialog_button).performClick();
        assertFalse(tutorial.isShowing());
    }

    @Test
    public void moreKeyboardsButtonOpensTheMoreKeyboardsScreen() {
        KeyboardState.set(true, true);
        Main main = start().get();
        View more = main.findViewById(R.id.more_keyboards);
        // The button's visibility is checked only while has_more_apps is "1"; this line fails
        // first if the resource changes.
        assertEquals("1", main.getString(R.string.has_more_apps));
        assertEquals(View.VISIBLE, more.getVisibility());

        more.performClick();
        assertEquals(MoreKeyboards.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void privacyPolicyOpensWithTappableLinksAndBackClosesIt() {
        KeyboardState.set(true, true);
        Main main = start().get();

        main.findViewById(R.id.privacyPolicy).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(PrivacyPolicyActivity.class.getName(), intent.getComponent().getClassName());

        // Built from Main's own intent, as the system would.
        PrivacyPolicyActivity policy = Robolectric.buildActivity(PrivacyPolicyActivity.class, intent).setup().get();
        for (int id : new int[]{R.id.txtPrivacyPolicyBody, R.id.txtPrivacyPolicyLink}) {
            TextView view = policy.findViewById(id);
            assertTrue(view.getMovementMethod() instanceof LinkMovementMethod);
            CharSequence shown = view.getText();
            // Each text needs at least one URLSpan and LinkMovementMethod for its links to be
            // tappable.
            assertTrue(((Spanned) shown).getSpans(0, shown.length(), URLSpan.class).length > 0);
        }
        policy.onBackPressed();
        assertTrue(policy.isFinishing());
    }

    @Test
    public void backFinishesMainAndItsDestroyStoresTheFlags() {
        KeyboardState.set(true, true);
        ActivityController<Main> controller = start();
        Main main = controller.get();
        main.onBackPressed();
        assertTrue(main.isFinishing());

        // ExitAd is set true so the assert below proves destroy writes false; likewise
        // FIRST_TIME_SP is read with a default of true.
        main.getSharedPreferences(main.getPackageName() + ".Exit", Context.MODE_PRIVATE).edit()
                .putBoolean("ExitAd", true).apply();

        controller.pause().stop().destroy();
        assertFalse(PreferenceManager.getDefaultSharedPreferences(main).getBoolean("FIRST_TIME_SP", true));
        assertFalse(main.getSharedPreferences(main.getPackageName() + ".Exit", Context.MODE_PRIVATE)
                .getBoolean("ExitAd", true));
    }

    @Test
    public void nativeAdFillsItsHolderCutToLengthAndHidesTheBanner() {
        KeyboardState.set(true, true);
        Main main = start().get();
        View holder = main.findViewById(R.id.native_ad_holder);

        // Only three getters are overridden: the headline has 43 characters, the body 10 and the
        // call to action 20.
        main.onNativeLoaded(new UnifiedNativeAd() {
            public String getHeadline() { return "A headline that runs past thirty characters"; }
            public String getBody() { return "Short body"; }
            public String getCallToAction() { return "Install now for free"; }
        });
        assertEquals(View.VISIBLE, holder.getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.adsdkContent).getVisibility());
        UnifiedNativeAdView ad = (UnifiedNativeAdView) ((android.view.ViewGroup) holder).getChildAt(0);
        // The headline keeps 30 characters and gains "...".
        assertEquals("A headline that runs past thir...", ((TextView) ad.getHeadlineView()).getText().toString());
        assertEquals("Short body", ((TextView) ad.getBodyView()).getText().toString());
        // The body stays whole at 10; the call to action keeps 15 characters plus "...", so its
        // limit is shorter than the headline's.
        assertEquals("Install now for...", ((TextView) ad.getCallToActionView()).getText().toString());

        // A null ad hides the holder again.
        main.onNativeLoaded(null);
        assertEquals(View.GONE, holder.getVisibility());
    }
}
