/*
 * Fakes the system's keyboard state under Robolectric: the enabled list through the
 * InputMethodManager shadow, and the default through Settings.Secure.DEFAULT_INPUT_METHOD. App
 * code that reads either place sees the chosen pair. OTHER is always enabled and becomes the
 * default whenever this package's keyboard is not, so both reads always find a value.
 */
package com.lantavel.template.db;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.provider.Settings;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Sets this package's keyboard enabled and default the way the system would. */
public class KeyboardState {

    /**
     * getId() gives the component id that is written to DEFAULT_INPUT_METHOD and compared there.
     */
    public static final InputMethodInfo OURS = new InputMethodInfo("com.lantavel.template.db",
            LatinIME.class.getName(), "Template Keyboard", null);
    public static final InputMethodInfo OTHER = new InputMethodInfo("com.example.otherkeyboard",
            "com.example.otherkeyboard.Ime", "Other keyboard", null);

    /**
     * Each call replaces the whole enabled list and the default id, so callers set it before
     * building the activity under test.
     */
    public static void set(boolean enabled, boolean isDefault) {
        Context context = RuntimeEnvironment.getApplication();
        List<InputMethodInfo> list = new ArrayList<>();
        list.add(OTHER);
        if (enabled) list.add(OURS);
        shadowOf(context.getSystemService(InputMethodManager.class)).setEnabledInputMethodInfoList(list);
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD,
                (isDefault ? OURS : OTHER).getId());
    }
}
