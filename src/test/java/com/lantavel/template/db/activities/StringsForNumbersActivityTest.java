/*
 * Checks StringsForNumbersActivity, whose ten fields map to the preferences num_string_0 to
 * num_string_9. A stored value must load into its field, and the save button must open
 * MainSettingsActivity. Pausing the activity must then write every field back.
 */
package com.lantavel.template.db.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.lantavel.template.db.KeyboardState;
import com.lantavel.template.db.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StringsForNumbersActivityTest {

    /**
     * Index i of this array is the field for the preference key "num_string_" + i.
     */
    private static final int[] FIELDS = {R.id.number_0_text, R.id.number_1_text, R.id.number_2_text,
            R.id.number_3_text, R.id.number_4_text, R.id.number_5_text, R.id.number_6_text,
            R.id.number_7_text, R.id.number_8_text, R.id.number_9_text};

    @Test
    public void fieldsLoadTheStoredStringsAndAreStoredOnPauseAndSaveOpensTheSettings() {
        KeyboardState.set(true, true);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        prefs.edit().putString("num_string_3", "three").commit();
        ActivityController<StringsForNumbersActivity> controller =
                Robolectric.buildActivity(StringsForNumbersActivity.class, new Intent()).setup();
        StringsForNumbersActivity screen = controller.get();
        for (int i = 0; i < 10; i++) {
            // Only key 3 was stored, so every other field must start empty; each field is then
            // given "n" plus its index.
            assertEquals(i == 3 ? "three" : "", ((EditText) screen.findViewById(FIELDS[i])).getText().toString());
            ((EditText) screen.findViewById(FIELDS[i])).setText("n" + i);
        }

        screen.findViewById(R.id.save_strings).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainSettingsActivity.class.getName(), next.getComponent().getClassName());
        // The flags are compared whole, so the intent must carry FLAG_ACTIVITY_CLEAR_TOP and no
        // other flag.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, next.getFlags());

        // The stored values are checked after controller.pause(): each key i must then hold "n" +
        // i.
        controller.pause();
        for (int i = 0; i < 10; i++) {
            assertEquals("n" + i, prefs.getString("num_string_" + i, null));
        }
    }
}
