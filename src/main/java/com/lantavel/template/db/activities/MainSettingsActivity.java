/*
 * Settings screen for this app's input method. It loads three boolean preferences (vibration,
 * sound, preview popup) from the default SharedPreferences into toggles and writes each toggle
 * change back through one shared editor. Tapping the theme row may first show a rating dialog,
 * depending on the stored first-time flag, rated flag and click counter. After that it opens theme
 * selection for a result, and a successful result forces the soft keyboard up on a test edit
 * field. The activity registers itself as the ad manager singleton's listener, so banner load
 * results toggle the holder's visibility and a closed interstitial finishes the screen. Each
 * resume closes the screen unless this app's input method is the system default.
 */
package com.lantavel.template.db.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.lantavel.template.db.Manager.WebelinxAdManager;
import com.lantavel.template.db.R;
import com.lantavel.template.db.SharedPreferencesCompat;

import java.util.List;

public class MainSettingsActivity extends Activity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, WebelinxAdManager.AdManagerListener {
    /**
     * Request code that lets onActivityResult tell theme selection results apart from the return
     * from the store page, which uses RATE_REQUEST.
     */
    private final static int THEME_REQUEST_CODE = 10001;
    /**
     * Static, so every instance in the process shares it. showRateDialog sets it true and nothing
     * in this class clears it, so both dialog branches in onClick stay closed afterwards.
     */
    public static boolean rateShown;
    /**
     * Resources
     */
    ImageView backButton;
    /**
     * Supplies the window token for every keyboard hide call and is the focus target when the
     * keyboard is forced up after a theme is chosen.
     */
    EditText testEditText;
    /**
     * Toggle Buttons
     */
    ToggleButton vibrationToggle, soundToggle, previewToggle;
    /**
     * Relative Layout
     */
    RelativeLayout themeSelection, languageSelection, numberStrings, setTheKeyboard, BannerHolder;

    SharedPreferences sp;
    /**
     * Created once in onCreate and reused for every preference write; each put is followed by
     * SharedPreferencesCompat.apply on this same editor.
     */
    SharedPreferences.Editor editor;

    Boolean vibrationOn = true, soundOn = true, previewOn = true;
    /**
     * firstTime is read from FIRST_TIME_SP with a default of true and rated from RATED_SP with a
     * default of false; this class writes only RATED_SP.
     */
    private boolean firstTime, rated;
    private String firstTimeSP = "FIRST_TIME_SP";
    private String ratedSP = "RATED_SP";
    private String rateClick = "RATE_CLICK_SP";
    /**
     * Persisted under RATE_CLICK_SP and kept in the range 0 to 10 by the wrap in onClick.
     */
    private int rateClickCounter = 0;
    boolean cmsShouldExit = false;

    @SuppressLint("CommitPrefEdits")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_settings);

        // Constructs the ad manager when no instance exists; later steps still check getInstance
        // for null before using it.
        if (WebelinxAdManager.getInstance() == null)
            new WebelinxAdManager(getApplicationContext());

        testEditText = (EditText) findViewById(R.id.test_edit_text);

        sp = PreferenceManager.getDefaultSharedPreferences(this);
        editor = sp.edit();

        vibrationOn = sp.getBoolean("vibrate_on", true);
        soundOn = sp.getBoolean("sound_on", true);
        previewOn = sp.getBoolean("popup_on", true);

        // Runs after the three flags are read because initializeViews sets each toggle's checked
        // state from them.
        initializeViews();

        // Writes the toggle states straight back, so on a first run with absent keys the default
        // of true for each flag gets stored.
        editor.putBoolean("vibrate_on", vibrationToggle.isChecked());
        editor.putBoolean("sound_on", soundToggle.isChecked());
        editor.putBoolean("popup_on", previewToggle.isChecked());
        SharedPreferencesCompat.apply(editor);

        Log.v("SETTINGS_KB", vibrationOn.toString() + soundOn.toString() + previewOn.toString());

        firstTime = sp.getBoolean(firstTimeSP, true);
        rated = sp.getBoolean(ratedSP, false);
        rateClickCounter = sp.getInt(rateClick, 0);

        if (WebelinxAdManager.getInstance() != null)
            WebelinxAdManager.getInstance().setAdManagerListener(this);

        // Must run after initializeViews, which assigns BannerHolder; while the holder is null no
        // banner is added.
        initBannerAM();
    }

    /**
     * With both the holder and the manager present, appends the manager's banner for this activity
     * to the holder.
     */
    private void initBannerAM() {
        if (BannerHolder != null) {
            if (WebelinxAdManager.getInstance() != null) {
                BannerHolder.addView(WebelinxAdManager.getInstance().getBanner(this));
            } else {
                BannerHolder = (RelativeLayout) findViewById(R.id.adsdkContent);
                BannerHolder.removeAllViews();
                if (WebelinxAdManager.getInstance() != null)
                    BannerHolder.addView(WebelinxAdManager.getInstance().getBanner(this));
            }
        }
    }

    /**
     * Inizializing views of the layout
     */
    private void initializeViews() {
        BannerHolder = (RelativeLayout) findViewById(R.id.adsdkContent);

        backButton = (ImageView) findViewById(R.id.main_settings_back);
        backButton.setOnClickListener(this);

        vibrationToggle = (ToggleButton) findViewById(R.id.vibration_onoff);
        soundToggle = (ToggleButton) findViewById(R.id.sound_onoff);
        previewToggle = (ToggleButton) findViewById(R.id.previewn_onoff);

        Log.v("CHECK_TEST", "vibrationOn = " + vibrationOn);

        // The checked states are set before the listeners are attached below, so these initial
        // setChecked calls never reach onCheckedChanged and cause no writes.
        if (vibrationOn)
            vibrationToggle.setChecked(true);
        else
            vibrationToggle.setChecked(false);

        if (soundOn)
            soundToggle.setChecked(true);
        else
            soundToggle.setChecked(false);

        if (previewOn)
            previewToggle.setChecked(true);
        else
            previewToggle.setChecked(false);

        vibrationToggle.setOnCheckedChangeListener(this);
        soundToggle.setOnCheckedChangeListener(this);
        previewToggle.setOnCheckedChangeListener(this);

        themeSelection = (RelativeLayout) findViewById(R.id.select_theme_btn);
        themeSelection.setOnClickListener(this);

        languageSelection = (RelativeLayout) findViewById(R.id.language_selection_layout);
        languageSelection.setOnClickListener(this);

        numberStrings = (RelativeLayout) findViewById(R.id.string_selection_layout);
        numberStrings.setOnClickListener(this);

        setTheKeyboard = (RelativeLayout) findViewById(R.id.set_kb_btn);
        setTheKeyboard.setOnClickListener(this);
    }

    /**
     * Clears the manager's inApp flag, which onResume sets again, and hides the keyboard before
     * the activity leaves the foreground.
     */
    public void onPause() {
        WebelinxAdManager.inApp = false;
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(testEditText.getWindowToken(), 0);
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.main_settings_back:
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(testEditText.getWindowToken(), 0);
                onBackPressed();
                break;

            case R.id.select_theme_btn:
                Log.v("RATE_TEST", "first = " + firstTime + ", rated = " + rated + ", shown = " + rateShown + ", rateClick = "
                        + rateClickCounter);

                // After rating, each theme tap advances the counter and saves it, wrapping past 10
                // back to 0. For example, a stored 9 becomes 10 on a tap, and if the dialog has
                // not been shown that tap takes the second branch below.
                if (rated) {
                    rateClickCounter++;
                    if (rateClickCounter > 10)
                        rateClickCounter = 0;
                    editor.putInt(rateClick, rateClickCounter);
                    SharedPreferencesCompat.apply(editor);
                }

                // The first branch runs for a user past the first run who has not rated. The
                // second runs for a rated user on the tenth counted tap, resets the counter to 0
                // and persists it. Any other case goes straight to theme selection.
                if (!firstTime && !rated && !rateShown)
                    showRateDialog();
                else if (rated && !rateShown && rateClickCounter == 10) {
                    rateClickCounter = 0;
                    editor.putInt(rateClick, rateClickCounter);
                    SharedPreferencesCompat.apply(editor);
                    showRateDialog();
                } else {
                    Intent intent = new Intent(this, ThemeSelectionActivity.class);
                    startActivityForResult(intent, THEME_REQUEST_CODE);
                }
                break;

            case R.id.language_selection_layout:
                Intent language_intent = new Intent(this, LanguageSelectionActivity.class);
                startActivity(language_intent);
                break;

            case R.id.string_selection_layout:
                Intent string_selection_intent = new Intent(this, StringsForNumbersActivity.class);
                startActivity(string_selection_intent);
                break;

            // The set-keyboard row hides the keyboard and leaves the same way the back arrow does.
            case R.id.set_kb_btn:
                InputMethodManager imm2 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm2.hideSoftInputFromWindow(testEditText.getWindowToken(), 0);
                onBackPressed();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Finishes only when the manager exists and showAd returns false for the back screen name.
        // When an ad is shown instead, onInterstitialClose finishes the activity later.
        if (WebelinxAdManager.getInstance() != null && !WebelinxAdManager.getInstance().showAd(getString(R.string.CustomizeKbBack)))
            finish();
    }

    protected void onDestroy() {
        super.onDestroy();
        // Destroy bannerView
        if (BannerHolder.getChildCount() > 0) {
            AdView adView = (AdView) BannerHolder.getChildAt(0);
            adView.destroy();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        WebelinxAdManager.inApp = true;
        if (WebelinxAdManager.getInstance() != null)
            WebelinxAdManager.getInstance().setAdManagerListener(this);
        // The holder is looked up again and refilled only when the field is null.
        if (BannerHolder == null) {
            BannerHolder = (RelativeLayout) findViewById(R.id.adsdkContent);
            BannerHolder.removeAllViews();
            if (WebelinxAdManager.getInstance() != null)
                BannerHolder.addView(WebelinxAdManager.getInstance().getBanner(this));
        }
        // Closes the settings as soon as the system default input method is not one from this
        // app's package.
        if (!isEnabled())
            finish();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The toggle's id picks the preference key; the stored value is read from the matching
        // toggle field.
        switch (buttonView.getId()) {
            case R.id.vibration_onoff:
                editor.putBoolean("vibrate_on", vibrationToggle.isChecked());
                Log.v("CHECK_TEST", "check = " + vibrationToggle.isChecked());
                SharedPreferencesCompat.apply(editor);
                break;

            case R.id.sound_onoff:
                editor.putBoolean("sound_on", soundToggle.isChecked());
                Log.v("CHECK_TEST", "check = " + soundToggle.isChecked());
                SharedPreferencesCompat.apply(editor);
                break;

            case R.id.previewn_onoff:
                editor.putBoolean("popup_on", previewToggle.isChecked());
                Log.v("CHECK_TEST", "check = " + previewToggle.isChecked());
                SharedPreferencesCompat.apply(editor);
                break;
        }
        // Every toggle change, including one with an unmatched id, hides the keyboard afterwards.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(testEditText.getWindowToken(), 0);
    }

    private final static int RATE_REQUEST = 1234;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A theme chosen with RESULT_OK focuses the test field and forces the soft keyboard up on
        // it; any other result does nothing.
        if (requestCode == THEME_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                testEditText.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            }
        } else if (requestCode == RATE_REQUEST) {
            Intent intent = new Intent(this, ThemeSelectionActivity.class);
            startActivityForResult(intent, THEME_REQUEST_CODE);
        }
    }

    /**
     * Returns true only when the default input method id from secure settings matches an enabled
     * input method whose package is this app. With no match, or an empty list, it returns false.
     */
    public boolean isEnabled() {
        InputMethodManager mgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        List<InputMethodInfo> list = mgr.getEnabledInputMethodList();

        String selectedInputMethodId = Settings.Secure.getString(getContentResolver(),
                Settings.Secure.DEFAULT_INPUT_METHOD);

        int lCount = list.size();

        boolean enabled = false;

        // Scans every enabled entry and sets the result from each one whose id equals the default
        // id.
        for (int i = 0; i < lCount; ++i) {
            InputMethodInfo imi = list.get(i);
            if (imi.getId().equals(selectedInputMethodId))
                enabled = (imi.getPackageName().equals(getPackageName()));
        }
        return enabled;
    }

    private void showRateDialog() {
        // Set before the dialog is built, so the dialog branches in onClick stay closed even if
        // the dialog is dismissed without an answer.
        rateShown = true;
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_layout_yn);

        TextView dialogText = (TextView) dialog.findViewById(R.id.dialog_text);
        Button yes = (Button) dialog.findViewById(R.id.dialog_button_yes);
        yes.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The rated flag is saved as soon as yes is tapped, even when no activity can open
                // the store link. In that case a toast appears and the dialog stays open.
                editor.putBoolean(ratedSP, true);
                SharedPreferencesCompat.apply(editor);
                Uri uri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                // Opens the store page for a result only when at least one activity resolves the
                // market link; onActivityResult then continues to theme selection.
                if (getPackageManager().queryIntentActivities(goToMarket, 0).size() > 0) {
                    dialog.dismiss();
                    startActivityForResult(goToMarket, RATE_REQUEST);
                } else {
                    Toast.makeText(getApplicationContext(), "Rate not available.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        Button no = (Button) dialog.findViewById(R.id.dialog_button_no);
        // Declining dismisses the dialog and goes on to theme selection, leaving the rated flag
        // unchanged.
        no.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(MainSettingsActivity.this, ThemeSelectionActivity.class);
                startActivityForResult(intent, THEME_REQUEST_CODE);
            }
        });
        dialog.show();
    }

    @Override
    public void onNativeLoaded(UnifiedNativeAd nativeAd) {

    }

    @Override
    public void onInterstitialLoaded(String screenName) {

    }

    @Override
    public void onInterstitialShow(String screenName) {

    }

    /**
     * Finishes the screen once an interstitial closes, which completes the back path when showAd
     * displayed an ad.
     */
    @Override
    public void onInterstitialClose(String screenName) {
        finish();
    }

    @Override
    public void onNativeClicked() {

    }

    @Override
    public void onBannerClicked() {
        // Replaces a clicked banner with a fresh one from the manager, destroying the old first
        // child first; an empty holder is left as it is.
        if (BannerHolder.getChildCount() > 0) {
            AdView adView = (AdView) BannerHolder.getChildAt(0);
            adView.destroy();
            BannerHolder.removeAllViews();
            if (WebelinxAdManager.getInstance() != null)
                BannerHolder.addView(WebelinxAdManager.getInstance().getBanner(this));
        }
    }

    @Override
    public void onBannerLoaded() {
        // Shows the holder once a banner loads and hides it with GONE on failure, so a failed
        // banner takes up no layout space.
        if (BannerHolder != null)
            BannerHolder.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBannerFailedToLoad() {
        if (BannerHolder != null)
            BannerHolder.setVisibility(View.GONE);
    }
}
