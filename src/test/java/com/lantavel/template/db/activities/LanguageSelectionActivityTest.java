/*
 * Drives the language list through the "selected_languages" preference, which stores language
 * codes each followed by a comma. A row counts as selected when its background was inflated from
 * list_item_bg_sel. The keyboard is set enabled and default first, since settings screens close
 * otherwise.
 */
package com.lantavel.template.db.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lantavel.template.db.KeyboardState;
import com.lantavel.template.db.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * A tall screen lets the list lay out more rows at once; row() relies on
 * findViewHolderForAdapterPosition, which finds only rows that are laid out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class LanguageSelectionActivityTest {

    private SharedPreferences prefs;

    @Before
    public void setUp() {
        KeyboardState.set(true, true);
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /**
     * Idles first so a click's rebind and layout have run, then looks the holder up again each
     * time, since a click can rebind the row.
     */
    private static TextView row(RecyclerView list, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        return (TextView) list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Gives the drawable resource the background was created from, so tests compare it with
     * R.drawable ids.
     */
    private static int background(View view) {
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    @Test
    public void storedLanguagesAreMarkedAndTapsToggleThemUpToFour() {
        // "en,fr," marks positions 0 and 2, English and French in the array's order; every other
        // row must show the plain background.
        prefs.edit().putString("selected_languages", "en,fr,").commit();
        LanguageSelectionActivity screen = Robolectric.buildActivity(LanguageSelectionActivity.class, new Intent())
                .setup().get();
        RecyclerView list = screen.findViewById(R.id.languages_recycler_view);
        String[] languages = screen.getResources().getStringArray(R.array.languages_list_array);
        assertEquals(languages.length, list.getAdapter().getItemCount());
        for (int i = 0; i < languages.length; i++) {
            assertEquals(languages[i], row(list, i).getText().toString());
            // The language name is the failure message, so a wrong row names itself.
            assertEquals(languages[i], i == 0 || i == 2 ? R.drawable.list_item_bg_sel : R.drawable.list_item_bg,
                    background(row(list, i)));
        }

        // Trace: English off leaves French. German, Spanish and Italian bring the count to four.
        // The row at 5 is then refused with the toast, and its background stays plain.
        row(list, 0).performClick();  // English off
        assertEquals(R.drawable.list_item_bg, background(row(list, 0)));
        row(list, 1).performClick();  // German
        row(list, 3).performClick();  // Spanish
        row(list, 4).performClick();  // Italian: four with French
        assertEquals(R.drawable.list_item_bg_sel, background(row(list, 4)));
        row(list, 5).performClick();  // a fifth is refused
        assertEquals(R.drawable.list_item_bg, background(row(list, 5)));
        assertEquals(screen.getString(R.string.languages_select_max_4_lang), ShadowToast.getTextOfLatestToast());

        screen.findViewById(R.id.save_languages).performClick();
        // Saved in list order, not tap order: German 1, French 2, Spanish 3, Italian 4, though
        // French was picked first.
        assertEquals("de,fr,es,it,", prefs.getString("selected_languages", null));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void savingWithNoLanguageRemovesTheKey() {
        // "de," marks German at position 1; tapping it leaves nothing selected.
        prefs.edit().putString("selected_languages", "de,").commit();
        LanguageSelectionActivity screen = Robolectric.buildActivity(LanguageSelectionActivity.class, new Intent())
                .setup().get();
        row((RecyclerView) screen.findViewById(R.id.languages_recycler_view), 1).performClick();

        screen.findViewById(R.id.save_languages).performClick();
        // An empty selection removes the key instead of storing an empty string.
        assertFalse(prefs.contains("selected_languages"));
        assertTrue(screen.isFinishing());
    }
}
