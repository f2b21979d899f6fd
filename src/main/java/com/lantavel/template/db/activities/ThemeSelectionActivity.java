/*
 * Lets the user pick a keyboard theme from a list and stores the choice as a decimal string under
 * PREF_KEYBOARD_LAYOUT in the default shared preferences. onCreate reads the stored index into the
 * static currentTheme, builds a ThemeListAdapter around it and registers itself with the
 * WebelinxAdManager singleton. The manager's callbacks then switch between a banner in
 * BannerHolder and a native ad row inside the list. Picking a row saves the index, sets RESULT_OK
 * with an intent for MainSettingsActivity and finishes. onResume closes the screen whenever this
 * app's keyboard is not the system's default input method.
 */
package com.lantavel.template.db.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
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
import com.lantavel.template.db.adapters.ThemeListAdapter;

import java.util.List;

public class ThemeSelectionActivity extends Activity implements View.OnClickListener, ThemeListAdapter.ItemClickListener, WebelinxAdManager.AdManagerListener {

    public final static String PREF_KEYBOARD_LAYOUT = "pref_keyboard_layout";
    /**
     * Static, so the last index read or picked stays visible across instances of this activity.
     */
    public static int currentTheme = 0;
    RelativeLayout BannerHolder;
    ImageView backButton;
    ThemeListAdapter themeAdapter;
    SharedPreferences.Editor prefsEdit;
    RecyclerView themeRecycler;
    /**
     * While true, the next onResume skips requesting a native ad and clears the flag, so it
     * suppresses exactly one reload.
     */
    private boolean isBannerClicked;
    /**
     * Once set, onBannerLoaded no longer reveals the banner, so the native ad row keeps taking its
     * place.
     */
    boolean nativeLoaded = false;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme_selection);

        // The second null check below still guards registration in case no singleton exists after
        // construction.
        if (WebelinxAdManager.getInstance() == null) {
            new WebelinxAdManager(getApplicationContext());
        }

        if(WebelinxAdManager.getInstance() != null) {
            WebelinxAdManager.getInstance().setAdManagerListener(this);
        }

               SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        // The key holds a string; a missing key gives "0", and a stored "3" gives theme 3. A
        // non-numeric value would make Integer.valueOf throw.
        currentTheme = Integer.valueOf(settings.getString(PREF_KEYBOARD_LAYOUT, "0"));
        Log.v("THEME_TEST", "current theme = " + currentTheme);

        BannerHolder = (RelativeLayout) findViewById(R.id.adsdkContent);
        backButton = (ImageView) findViewById(R.id.main_settings_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        prefsEdit = settings.edit();

        themeRecycler = (RecyclerView) findViewById(R.id.theme_list_recycler);
        // The adapter constructor keeps ct as its selection, and setSelectedTheme below sets the
        // same one.
        themeAdapter = new ThemeListAdapter(this, this, currentTheme);
        themeRecycler.setAdapter(themeAdapter);


        themeRecycler.setHasFixedSize(true);
        themeRecycler.setItemAnimator(new DefaultItemAnimator());
        themeRecycler.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false));
        themeAdapter.setSelectedTheme(currentTheme);
        // Scrolls by the zero-based index directly, without the offset the adapter adds for an ad
        // row.
        themeRecycler.scrollToPosition(currentTheme);

        // The adapter constructor has just requested a native ad, so the first onResume after
        // creation must not request another.
        isBannerClicked = true;
        initBannerAM();
        prefsEdit.apply();
    }

    /**
     * Adds the manager's banner to the holder if the layout has one; the else branch looks the
     * holder up again and clears it before adding.
     */
    private void initBannerAM() {
        if(BannerHolder != null) {
            if (WebelinxAdManager.getInstance() != null) {
                BannerHolder.addView(WebelinxAdManager.getInstance().getBanner(this));
            } else {
                BannerHolder = (RelativeLayout) findViewById(R.id.adsdkContent);
                BannerHolder.removeAllViews();
                if (WebelinxAdManager.getInstance() != null) {
                    BannerHolder.addView(WebelinxAdManager.getInstance().getBanner(this));
                }
            }
        }
    }


    @Override
    public void listViewClickListener(View itemView, int givenTheme) {
        themeAdapter.setSelectedTheme(givenTheme);
        currentTheme = givenTheme;
        prefsEdit.putString(PREF_KEYBOARD_LAYOUT, String.valueOf(currentTheme));
        SharedPreferencesCompat.apply(prefsEdit);
        Intent newSettings = new Intent(this, MainSettingsActivity.class);
        newSettings.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        setResult(RESULT_OK, newSettings);
        finish();
    }

    @Override
    public void onClick(View v) {
        prefsEdit.putString(PREF_KEYBOARD_LAYOUT, String.valueOf(currentTheme));
        SharedPreferencesCompat.apply(prefsEdit);
        Intent newSettings = new Intent(this, MainSettingsActivity.class);
        newSettings.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        setResult(RESULT_OK, newSettings);
        finish();
    }
    @Override
    public void onBackPressed() {
        if(WebelinxAdManager.getInstance() != null) {
            if (!WebelinxAdManager.getInstance().showAd(getString(R.string.OtherBack))) {
                finish();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Flags the app as in the foreground until onPause clears it.
        WebelinxAdManager.inApp = true;

        // Requests a fresh native ad on each resume except the one right after onCreate or an
        // interstitial.
        if (themeAdapter != null && !isBannerClicked) {
            themeAdapter.initNativeAd();
        } else {
            isBannerClicked = false;
        }

        if(WebelinxAdManager.getInstance() != null){
            WebelinxAdManager.getInstance().setAdManagerListener(this);
        }

        if(BannerHolder == null){
            BannerHolder = (RelativeLayout) findViewById(R.id.adsdkContent);
            BannerHolder.removeAllViews();
            if (WebelinxAdManager.getInstance() != null) {
                BannerHolder.addView(WebelinxAdManager.getInstance().getBanner(this));
            }
        }
        // Leaves the screen once another keyboard has become the default.
        if (!isEnabled()) finish();
    }

    @Override
    protected void onPause(){
        super.onPause();
        WebelinxAdManager.inApp = false;
    }


    /**
     * Finds the enabled input method whose id equals the system default input method id and
     * reports whether it belongs to this package; returns false when none matches.
     */
    public boolean isEnabled() {
        InputMethodManager mInputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        List<InputMethodInfo> mInputMethodProperties = mInputMethodManager.getEnabledInputMethodList();
        final int N = mInputMethodProperties.size();
        for (int i = 0; i < N; i++) {
            InputMethodInfo imi = mInputMethodProperties.get(i);
            if (imi.getId().equals(Settings.Secure.getString(getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD))) {
                return imi.getPackageName().equals(getPackageName());
            }
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the banner, which is the holder's first child.
        if (BannerHolder.getChildCount() > 0) {
            ((AdView) BannerHolder.getChildAt(0)).destroy();
        }
    }

    @Override
    public void onInterstitialShow(String providerName) {
        isBannerClicked = true;
    }

    @Override
    public void onInterstitialClose(String providerName) {
        finish();
    }

    @Override
    public void onInterstitialLoaded(String providerName) {

    }

    @Override
    public void onNativeClicked() {
        themeAdapter.initNativeAd();
    }

    @Override
    public void onNativeLoaded(UnifiedNativeAd nativeAd) {
        nativeLoaded = true;
        themeAdapter.onNativeLoaded(nativeAd);
        if (BannerHolder != null) {
            BannerHolder.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBannerClicked() {
        if (BannerHolder.getChildCount() > 0) {
            ((AdView) BannerHolder.getChildAt(0)).destroy();
            BannerHolder.removeAllViews();
            if (WebelinxAdManager.getInstance() != null) {
                BannerHolder.addView(WebelinxAdManager.getInstance().getBanner(this));
            }
        }
    }

    @Override
    public void onBannerLoaded() {
        if (BannerHolder != null) {
            if (!nativeLoaded) {
                BannerHolder.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onBannerFailedToLoad() {
        // Keeps an empty banner area from taking space.
        if (BannerHolder != null) {
            BannerHolder.setVisibility(View.GONE);
        }
    }



}
