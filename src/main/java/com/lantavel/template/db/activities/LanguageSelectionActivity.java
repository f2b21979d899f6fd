/*
 * Lets the user choose which languages are checked, reading the choice from the default shared
 * preferences under "selected_languages" and writing it back on save. onCreate takes the stored
 * comma-separated string, derives a two-letter code from each entry of languages_list_array and
 * fills the static checkedLanguagesArray map with one flag per code, counting the checked ones.
 * The views are then built, the activity registers as the ad manager's listener and a banner goes
 * into the adsdkContent holder. The save button turns the map back into a string in array order
 * and closes the screen. onResume closes it whenever this app's input method is not the default
 * one.
 */
package com.lantavel.template.db.activities;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.lantavel.template.db.Manager.WebelinxAdManager;
import com.lantavel.template.db.R;
import com.lantavel.template.db.SharedPreferencesCompat;
import com.lantavel.template.db.adapters.LanguageListRecyclerAdapter;

import java.util.HashMap;
import java.util.List;

public class LanguageSelectionActivity extends Activity implements WebelinxAdManager.AdManagerListener {

    /**
     * Container for the banner; onDestroy and onBannerClicked treat its first child as an AdView.
     */
    RelativeLayout BannerHolder;

    //    views
    ImageView backButton;
    RecyclerView languageListRecycler;
    RelativeLayout saveButton;
    //    adapters
    LanguageListRecyclerAdapter languageAdapter;

    //    variables
    public static String selectedLanguagePref;
    /**
     * Entries of languages_list_array; each entry's code is the two characters just before its
     * last character.
     */
    String[] languageList;
    /**
     * Maps each two-letter code to whether it is checked. Being static, it is shared by every
     * instance and rebuilt on each onCreate; the save handler reads it back by code.
     */
    public static HashMap<String, Boolean> checkedLanguagesArray;
    /**
     * Comma-terminated list of checked codes built on save, such as "en,fr,"; null when nothing is
     * checked.
     */
    public static String checkedLanguages;
    /**
     * Number of codes found checked when the screen opened; only onCreate sets it here.
     */
    public static int numberOfSelectedLanguages;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language_selection);


        if (WebelinxAdManager.getInstance() == null)
            new WebelinxAdManager(getApplicationContext());

        Context ctx = this;
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ctx);
        // Empty when nothing was saved yet, so no code matches and every flag starts false.
        selectedLanguagePref = pref.getString("selected_languages", "");

        languageList = getResources().getStringArray(R.array.languages_list_array);
        checkedLanguagesArray = new HashMap<>();

        numberOfSelectedLanguages = 0;
        for (int i = 0; i < languageList.length; i++) {
            // Takes the two characters before the last one, so an entry ending in "(en)" gives
            // "en".
            String languageCode = languageList[i].substring(languageList[i].length() - 3, languageList[i].length() - 1);
            boolean isSelected = false;
            // A plain substring test on the stored string: "en,fr," marks both en and fr as
            // checked.
            if (selectedLanguagePref.contains(languageCode)) {
                isSelected = true;
            }
            // Entries sharing a code share one map key, and the later entry's flag overwrites the
            // earlier one.
            checkedLanguagesArray.put(languageCode, isSelected);
            if (isSelected) {
                numberOfSelectedLanguages += 1;
            }
        }

        // Also sets BannerHolder, which initBannerAM needs, so this has to run before it.
        initializeViews();

        if (WebelinxAdManager.getInstance() != null)
            WebelinxAdManager.getInstance().setAdManagerListener(this);

        initBannerAM();


    }

    /**
     * Adds the manager's banner to the holder found by initializeViews; nothing is added while
     * BannerHolder is null.
     */
    private void initBannerAM() {

        if (BannerHolder != null) {
            if (WebelinxAdManager.getInstance() != null)
                BannerHolder.addView(WebelinxAdManager.getInstance().getBanner(this));
            else {
                BannerHolder = (RelativeLayout) findViewById(R.id.adsdkContent);
                BannerHolder.removeAllViews();
                if (WebelinxAdManager.getInstance() != null)
                    BannerHolder.addView(WebelinxAdManager.getInstance().getBanner(this));
            }
        }
    }

    private void initializeViews() {
        BannerHolder = (RelativeLayout) findViewById(R.id.adsdkContent);
//        init views
        backButton = (ImageView) findViewById(R.id.main_settings_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        languageListRecycler = (RecyclerView) findViewById(R.id.languages_recycler_view);
        // Built from the same resource array as languageList, so adapter positions match its
        // indices.
        languageAdapter = new LanguageListRecyclerAdapter(this, getResources().getStringArray(R.array.languages_list_array));
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        languageListRecycler.setAdapter(languageAdapter);
        languageListRecycler.setHasFixedSize(true);
        languageListRecycler.setLayoutManager(mLayoutManager);
        languageListRecycler.setItemAnimator(new DefaultItemAnimator());
        checkedLanguages = "";

//        init view: save button
        saveButton = (RelativeLayout) findViewById(R.id.save_languages);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkedLanguages = "";
                // Walks indices up to the map size and looks each code up again, so output follows
                // array order: with en listed before de and both checked, the result is "en,de,".
                for (int i = 0; i < checkedLanguagesArray.size(); i++) {
                    String languageCode = languageList[i].substring(languageList[i].length() - 3, languageList[i].length() - 1);
                    Boolean isSelected = checkedLanguagesArray.get(languageCode);
                    if (isSelected) {
                        checkedLanguages = checkedLanguages + languageCode + ",";
                    }
                }
                // When no code is checked, null is stored instead of an empty string.
                if (checkedLanguages.length() < 1) {
                    checkedLanguages = null;
                }
                Context ctx = LanguageSelectionActivity.this;
                SharedPreferences pref = PreferenceManager
                        .getDefaultSharedPreferences(ctx);
                SharedPreferences.Editor edit = pref.edit();
                // Overwrites the key that onCreate reads the next time the screen opens.
                edit.putString("selected_languages", checkedLanguages);

                SharedPreferencesCompat.apply(edit);
                finish();
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        WebelinxAdManager.inApp = false;

    }

    @Override
    public void onBackPressed() {
        // Back goes through the OtherBack interstitial first: if showAd reports that no ad was
        // shown, the screen closes now; otherwise onInterstitialClose closes it later.
        if (WebelinxAdManager.getInstance() != null) {

            if (!WebelinxAdManager.getInstance().showAd(getString(R.string.OtherBack)))
                finish();

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Static flag on the ad manager, true while this screen is in front and set back to false
        // in onPause.
        WebelinxAdManager.inApp = true;

        // The screen stays open only while this app's input method is the default one.
        if (!isEnabled()) {
            finish();
        }
    }

    /**
     * Finds the enabled input method whose id equals the secure DEFAULT_INPUT_METHOD setting and
     * reports whether it belongs to this app's package; returns false when none matches.
     */
    public boolean isEnabled() {
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        List<InputMethodInfo> list = imm.getEnabledInputMethodList();
        boolean isEnabled = false;
        for (int i = 0, size = list.size(); i < size; i++) {
            InputMethodInfo imi = list.get(i);
            if (imi.getId().equals(Settings.Secure.getString(this.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD))) {
                isEnabled = imi.getPackageName().equals(this.getPackageName());
            }

        }
        return isEnabled;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Destroys the banner AdView before the activity goes away.
        if (BannerHolder.getChildCount() > 0) {
            ((AdView) BannerHolder.getChildAt(0)).destroy();
        }
    }

    @Override
    public void onInterstitialClose(String adName) {
        finish();
    }

    @Override
    public void onBannerClicked() {
        // After a click, the old banner is destroyed and replaced by a fresh one from the manager;
        // nothing happens while the holder is empty.
        if (BannerHolder.getChildCount() > 0) {
            ((AdView) BannerHolder.getChildAt(0)).destroy();
            BannerHolder.removeAllViews();
            if (WebelinxAdManager.getInstance() != null)
                BannerHolder.addView(WebelinxAdManager.getInstance().getBanner(this));
        }
    }


    @Override
    public void onBannerLoaded() {
        // The holder is shown only once a banner has loaded, and on failure it is set to GONE so
        // it takes no space.
        if (BannerHolder != null)
            BannerHolder.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBannerFailedToLoad() {
        if (BannerHolder != null)
            BannerHolder.setVisibility(View.GONE);
    }

    @Override
    public void onNativeLoaded(UnifiedNativeAd nativeAd) {

    }

    @Override
    public void onNativeClicked() {

    }

    @Override
    public void onInterstitialLoaded(String adName) {

    }

    @Override
    public void onInterstitialShow(String adName) {

    }


}
