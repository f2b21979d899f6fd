package com.lantavel.template.db;

import android.inputmethodservice.InputMethodService;

import java.util.Locale;

/**
 * The package's input method: the keyboard that Main enables and sets as the default.
 */
public class LatinIME extends InputMethodService {

    /**
     * A single shared instance for the whole process, so every reader sees the same inputLocale.
     */
    public static final KeyboardSettings sKeyboardSettings = new KeyboardSettings();

    public static class KeyboardSettings {
        /** The locale the keyboard types in. */
        public Locale inputLocale = Locale.getDefault();
    }
}
