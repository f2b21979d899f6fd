/*
 * Lets the user assign a text string to each digit 0 through 9 and stores them in the default
 * SharedPreferences under keys num_string_0 to num_string_9. initializeViews loads the saved
 * values into ten EditTexts, and onPause writes the current text of all ten back. The screen stays
 * open only while this app's keyboard is the system default input method; onResume checks this
 * with isEnabled. As in the other screens, the activity listens to the ad manager to rebuild or
 * hide the banner and to finish after an interstitial closes.
 */
package com.lantavel.template.db.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.lantavel.template.db.Manager.WebelinxAdManager;
import com.lantavel.template.db.R;
import com.lantavel.template.db.SharedPreferencesCompat;

import java.util.List;

public class StringsForNumbersActivity extends Activity implements WebelinxAdManager.AdManagerListener {
    RelativeLayout BannerHolder;
    SharedPreferences sp;
    SharedPreferences.Editor editor;
    /**
     * One field per digit; textN holds the string for digit N and maps to key num_string_N.
     */
    EditText text1, text2, text3, text4, text5,text0, text6, text7, text8, text9;
    RelativeLayout saveButton;
    ImageView backButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_strings_for_numbers);
        if(WebelinxAdManager.getInstance() == null)
            new WebelinxAdManager(getApplicationContext());

        sp= PreferenceManager.getDefaultSharedPreferences(this);
        // One editor is kept for the activity's lifetime and reused by both the save button and
        // onPause.
        editor=sp.edit();

        initializeViews();

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Writes all ten fields, then applies them through SharedPreferencesCompat.
                editor.putString("num_string_0", text0.getText().toString());
                editor.putString("num_string_1", text1.getText().toString());
                editor.putString("num_string_2", text2.getText().toString());
                editor.putString("num_string_3", text3.getText().toString());
                editor.putString("num_string_4", text4.getText().toString());
                editor.putString("num_string_5", text5.getText().toString());
                editor.putString("num_string_6", text6.getText().toString());
                editor.putString("num_string_7", text7.getText().toString());
                editor.putString("num_string_8", text8.getText().toString());
                editor.putString("num_string_9", text9.getText().toString());
                SharedPreferencesCompat.apply(editor);
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // A view keeps only one click listener, so this replaces the save listener set above. A
        // tap opens MainSettingsActivity with FLAG_ACTIVITY_CLEAR_TOP, and the strings are still
        // written by onPause as this activity leaves the foreground.
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(StringsForNumbersActivity.this, MainSettingsActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }
        });

        // The listener is registered only if a manager exists, after the views are set up.
        if(WebelinxAdManager.getInstance() != null)
            WebelinxAdManager.getInstance().setAdManagerListener(this);

        initBannerAM();
    }

    /**
     * Adds the manager's banner view to the holder found in initializeViews. The else branch looks
     * the holder up again and clears it, and the inner check leaves it empty when no manager
     * exists.
     */
    private void initBannerAM() {
        if(BannerHolder != null) {
            if (WebelinxAdManager.getInstance() != null)
                BannerHolder.addView(WebelinxAdManager.getInstance().getBanner(this));
            else{
                BannerHolder = (RelativeLayout) findViewById(R.id.adsdkContent);
                BannerHolder.removeAllViews();
                if(WebelinxAdManager.getInstance() != null)
                    BannerHolder.addView(WebelinxAdManager.getInstance().getBanner(this));
            }
        }
    }

    /**
     * Must run before any listener is attached, because it assigns every view field. It fills each
     * EditText from its key, using an empty string when the key is missing.
     */
    private void initializeViews() {
        BannerHolder = (RelativeLayout) findViewById(R.id.adsdkContent);
        backButton = (ImageView) findViewById(R.id.main_settings_back);
        text0 = (EditText) findViewById(R.id.number_0_text);
        text0.setText(sp.getString("num_string_0",""));
        text1 = (EditText) findViewById(R.id.number_1_text);
        text1.setText(sp.getString("num_string_1",""));
        text2 = (EditText) findViewById(R.id.number_2_text);
        text2.setText(sp.getString("num_string_2", ""));
        text3 = (EditText) findViewById(R.id.number_3_text);
        text3.setText(sp.getString("num_string_3", ""));
        text4 = (EditText) findViewById(R.id.number_4_text);
        text4.setText(sp.getString("num_string_4", ""));
        text5 = (EditText) findViewById(R.id.number_5_text);
        text5.setText(sp.getString("num_string_5", ""));
        text6 = (EditText) findViewById(R.id.number_6_text);
        text6.setText(sp.getString("num_string_6", ""));
        text7 = (EditText) findViewById(R.id.number_7_text);
        text7.setText(sp.getString("num_string_7", ""));
        text8 = (EditText) findViewById(R.id.number_8_text);
        text8.setText(sp.getString("num_string_8", ""));
        text9 = (EditText) findViewById(R.id.number_9_text);
        text9.setText(sp.getString("num_string_9", ""));
        saveButton = (RelativeLayout) findViewById(R.id.save_strings);
    }

    /**
     * Saving here keeps edits whenever the user leaves by back, home or the save button, without a
     * separate save step.
     */
    public void onPause() {
        super.onPause();
        WebelinxAdManager.inApp = false;
        editor.putString("num_string_0", text0.getText().toString());
        editor.putString("num_string_1", text1.getText().toString());
        editor.putString("num_string_2", text2.getText().toString());
        editor.putString("num_string_3", text3.getText().toString());
        editor.putString("num_string_4", text4.getText().toString());
        editor.putString("num_string_5", text5.getText().toString());
        editor.putString("num_string_6", text6.getText().toString());
        editor.putString("num_string_7", text7.getText().toString());
        editor.putString("num_string_8", text8.getText().toString());
        editor.putString("num_string_9", text9.getText().toString());
        SharedPreferencesCompat.apply(editor);
    }

    @Override
    public void onBackPressed() {
        // Finishes directly only when a manager exists and showAd returns false. If an ad is
        // shown, onInterstitialClose finishes the activity instead.
        if(WebelinxAdManager.getInstance() != null && !WebelinxAdManager.getInstance().showAd(this.getString(R.string.OtherBack)))
            this.finish();
    }

    public void onResume() {
        super.onResume();
        WebelinxAdManager.inApp = true;
        // Closes the screen whenever this app is not the current default keyboard, including after
        // returning from system settings.
        if (!isEnabled()) {
            finish();
        }
    }

    /**
     * Walks the enabled input methods, looking for the one whose id equals the
     * DEFAULT_INPUT_METHOD secure setting. It returns whether that method belongs to this package.
     * If the default is another package's keyboard, the match returns false; if nothing matches,
     * the loop ends and it also returns false.
     */
    public boolean isEnabled() {
        InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        List<InputMethodInfo> list = manager.getEnabledInputMethodList();
        for (int i = 0, size = list.size(); i < size; i++) {
            InputMethodInfo imi = list.get(i);
            if (imi.getId().equals(Settings.Secure.getString(getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD))) {
                return imi.getPackageName().equals(getPackageName());
            }
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Destroys the banner's AdView when the activity ends; the cast assumes the first child is
        // that AdView.
        if(BannerHolder.getChildCount()> 0)
            ((AdView) BannerHolder.getChildAt(0)).destroy();
    }

    @Override
    public void onInterstitialLoaded(String requestingView) {

    }

    @Override
    public void onInterstitialClose(String requestingView) {
        finish();
    }

    @Override
    public void onInterstitialShow(String requestingView) {

    }

    @Override
    public void onBannerClicked() {
        // The old banner is destroyed and removed before the manager's next banner is added, so
        // the holder keeps at most one AdView.
        if(BannerHolder.getChildCount()> 0) {
            ((AdView) BannerHolder.getChildAt(0)).destroy();
            BannerHolder.removeAllViews();
            if (WebelinxAdManager.getInstance() != null)
                BannerHolder.addView(WebelinxAdManager.getInstance().getBanner(this));
        }
    }

    @Override
    public void onBannerLoaded() {
        // The holder is shown only after a banner loads and hidden again if loading fails.
        if (BannerHolder != null)
            BannerHolder.setVisibility(View.VISIBLE);

    }

    @Override
    public void onBannerFailedToLoad() {
        if(BannerHolder != null)
            BannerHolder.setVisibility(View.GONE);
    }

    @Override
    public void onNativeLoaded(UnifiedNativeAd nad) {

    }

    @Override
    public void onNativeClicked() {

    }
}
