/*
 * Runs the setup screen of a keyboard app: the user enables this app's input method in system
 * settings, makes it the default through the input method picker, then opens its settings screen.
 * The three step buttons are made clickable or greyed by enableOrDisableOptions, from flags that
 * checkIfEnabledAndDefaultKB recomputes in onCreate, onResume, after a default-step tap and after
 * the picker closes. The same activity hosts a banner and a native ad from the ad manager
 * singleton and receives its callbacks. A boolean "ExitAd" in the package's ".Exit" preferences
 * file links onBackPressed and onInterstitialClose, so the first back press can show an exit ad
 * and a second, internal call then finishes.
 */
package com.lantavel.template.db.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.lantavel.template.db.Manager.WebelinxAdManager;
import com.lantavel.template.db.R;
import com.lantavel.template.db.SharedPreferencesCompat;
import com.lantavel.template.db.services.MyIntentService;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

public class Main extends Activity implements View.OnClickListener, WebelinxAdManager.AdManagerListener {

    /**
     * Dialog type codes for showAlertDialog; any other value leaves both texts as the dialog
     * layout defines them.
     */
    private static final int DIALOG_INTRO = 0;
    private static final int DIALOG_INFO = 1;
    /**
     * Static, so it outlives this activity instance: set when the enable step is tapped, then read
     * and cleared by onResume on the return from system settings to show an ad once.
     */
    public static boolean EnableKeyboardRequest = false;
    RelativeLayout enableKB, defaultKB, settingsKB, moreKB, infoKB;
    TextView enableKBtext, defaultKBtext, settingsKBtext;
    /**
     * Results of the last checkIfEnabledAndDefaultKB run, which enableOrDisableOptions turns into
     * button states.
     */
    private boolean isEnabledKB, isDefaultKB;
    RelativeLayout BannerHolder;

    RelativeLayout nativeAdHolder;

    private TextView privacyTxt;

    /**
     * Opening the picker costs the activity focus and closing it gives focus back, so mState
     * counts these two focus changes before re-checking the default keyboard.
     */
    private static final int NONE = 0;
    private static final int PICKING = 1;
    private static final int CHOSEN = 2;
    private int mState;

    ImageLoader imageLoader;


    @Override
    protected void onPause() {
        super.onPause();
        WebelinxAdManager.inApp=false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.main);
        // Every later use reads the manager back through getInstance and checks it for null first.
        new WebelinxAdManager(getApplicationContext());
        initializeViews();

        initializeVariables();

        checkIfEnabledAndDefaultKB();

        initImageLoader();

        mState = NONE;

        // The listener is set before the ad requests, so the callback methods below can receive
        // their results in this activity.
        if (WebelinxAdManager.getInstance() != null) {
            WebelinxAdManager.getInstance().setAdManagerListener(this);
            WebelinxAdManager.getInstance().loadUnityExitAd(this);
            WebelinxAdManager.getInstance().getNativeAd();
        }
        // These flags gate the native-ad refresh in onResume; starting with isBannerClicked true
        // keeps the first onResume from requesting another native ad.
        isBannerClicked = true;
        isInterstitialShow = false;

        initBannerAM();

        // Check to see that the IME is not enabled. If it's not
        // prompt the user
        if (!isEnabledKB) {
            // isEnabledKB was just set by checkIfEnabledAndDefaultKB above, so the intro warning
            // shows only while this app's input method is not enabled.
            showAlertDialog(DIALOG_INTRO);
        }

    }

    /**
     * Adds the manager's banner to the holder found in initializeViews; if the holder was not
     * found, nothing is added here and onResume looks it up again.
     */
    private void initBannerAM() {
        if(BannerHolder!=null) {
            if (  WebelinxAdManager.getInstance() != null) {
                BannerHolder.addView(WebelinxAdManager.getInstance().getBanner(this));
            } else {
                BannerHolder = (RelativeLayout) findViewById(R.id.adsdkContent);
                BannerHolder.removeAllViews();
                if (  WebelinxAdManager.getInstance() != null) {
                    BannerHolder.addView(WebelinxAdManager.getInstance().getBanner(this));
                }
            }
        }
    }

    private void initImageLoader() {


        // RGB_565 stores 2 bytes per pixel instead of 4 for ARGB_8888, halving decoded bitmap
        // memory, and the weak memory cache lets the garbage collector reclaim cached bitmaps.
        DisplayImageOptions options = new DisplayImageOptions.Builder().cacheOnDisc()
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .bitmapConfig(Bitmap.Config.RGB_565).build();

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .defaultDisplayImageOptions(options)
                .memoryCache(new WeakMemoryCache())
                .build();


        imageLoader = ImageLoader.getInstance();

        // ImageLoader is a process-wide singleton, so this sets the configuration it uses for
        // every screen.
        imageLoader.init(config);
    }


	/*
     * Initializes all the views.
	 */

    int moreAppsMode = 0;
    String channelLink = "";

    private void initializeViews() {

        // The resource must hold an integer: 0 hides the more-keyboards button, 1 opens
        // MoreKeyboards and 2 opens the channel link; any non-numeric text throws
        // NumberFormatException out of onCreate.
        moreAppsMode = Integer.parseInt(getString(R.string.has_more_apps));
        channelLink = getString(R.string.link_to_channel);

        BannerHolder = (RelativeLayout) findViewById(R.id.adsdkContent);

        nativeAdHolder = (RelativeLayout) findViewById(R.id.native_ad_holder);


        enableKB = (RelativeLayout) findViewById(R.id.enable_kb_layout);
        enableKB.setOnClickListener(this);

        defaultKB = (RelativeLayout) findViewById(R.id.default_kb_layout);
        defaultKB.setOnClickListener(this);

        settingsKB = (RelativeLayout) findViewById(R.id.customize_kb_layout);
        settingsKB.setOnClickListener(this);

        infoKB = (RelativeLayout) findViewById(R.id.instructions_layout);
        infoKB.setOnClickListener(this);

        enableKBtext = (TextView) findViewById(R.id.enable_kb_text);
        defaultKBtext = (TextView) findViewById(R.id.default_kb_text);
        settingsKBtext = (TextView) findViewById(R.id.customize_kb_text);

        moreKB = (RelativeLayout) findViewById(R.id.more_keyboards);

        if (moreAppsMode == 0) {
            moreKB.setVisibility(View.GONE);
        }

        moreKB.setOnClickListener(this);

        privacyTxt = (TextView) findViewById(R.id.privacyPolicy);
        privacyTxt.setOnClickListener(this);
    }


	/*
	 * Function to initialize all the variables
	 */

    private void initializeVariables() {
        isEnabledKB = false;
        isDefaultKB = false;
    }

    /**
     * Builds a new dialog on every call; the only button dismisses it and nothing else happens on
     * close.
     */
    private void showAlertDialog(int dialogType) {

        final Dialog alertDialog = new Dialog(this);

        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background leaves only the dialog layout's own drawables visible.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                android.graphics.Color.TRANSPARENT));

        alertDialog.setContentView(R.layout.dialog_layout);

        TextView descriptionCaption = (TextView) alertDialog.findViewById(R.id.dialog_text_caption);
        TextView description = (TextView) alertDialog.findViewById(R.id.dialog_text);


        if (dialogType == DIALOG_INTRO) {

            descriptionCaption.setText(getString(R.string.main_warning_caption));
            // The input method's name fills the format argument of the warning text; the tutorial
            // text below takes the name twice.
            description.setText(getString(R.string.main_warning_warning, getString(R.string.english_ime_name)));
        } else if (dialogType == DIALOG_INFO) {

            descriptionCaption.setText(getString(R.string.main_tutorial_caption));
            description.setText(getString(R.string.main_tutorial_text_1, getString(R.string.english_ime_name), getString(R.string.english_ime_name)));
        }


        Button dialogButton = (Button) alertDialog.findViewById(R.id.dialog_button);
        // if button is clicked, close the custom dialog
        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        alertDialog.show();
    }

    /**
     * Enforces the step order: each step opens only after the previous one is done. Example:
     * enabled but not default gives enable done, default clickable and settings greyed.
     */
    private void enableOrDisableOptions() {

        if (isEnabledKB) {

            enableKB.setClickable(false);
            enableKB.setBackgroundResource(R.drawable.btn_done);

            if (isDefaultKB) {
                defaultKB.setClickable(false);
                defaultKB.setBackgroundResource(R.drawable.btn_done);

                settingsKB.setClickable(true);
                settingsKB.setBackgroundResource(R.drawable.btn_normal_click);


            } else {
                defaultKB.setClickable(true);
                defaultKB.setBackgroundResource(R.drawable.btn_normal_click);

                settingsKB.setClickable(false);
                settingsKB.setBackgroundResource(R.drawable.btn_no_press);
            }

        } else {
            enableKB.setClickable(true);
            enableKB.setBackgroundResource(R.drawable.btn_normal_click);
            defaultKB.setClickable(false);
            defaultKB.setBackgroundResource(R.drawable.btn_no_press);
            settingsKB.setClickable(false);
            settingsKB.setBackgroundResource(R.drawable.btn_no_press);

        }


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.enable_kb_layout: {
                EnableKeyboardRequest = true;
                // The service starts before the settings screen opens; the flag set above makes
                // onResume show an ad when the user comes back.
                startService(new Intent(this, MyIntentService.class));
                Intent intent = new Intent(Settings.ACTION_INPUT_METHOD_SETTINGS);
                try {
                    // Where no activity handles the settings action the exception is swallowed,
                    // though the flag and service above are already set.
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                }
                break;
            }
            case R.id.default_kb_layout: {
                InputMethodManager imeManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imeManager != null) {
                    // The picker shows asynchronously, so the check below still sees the old
                    // default; the real re-check comes from onWindowFocusChanged.
                    imeManager.showInputMethodPicker();
                    mState = PICKING;
                } else {
                    Toast.makeText(getApplicationContext(), "Error", Toast.LENGTH_LONG).show();
                }
                checkIfEnabledAndDefaultKB();
                break;
            }
            case R.id.customize_kb_layout: {
                Intent mMainSettings = new Intent(this, MainSettingsActivity.class);
                startActivity(mMainSettings);
                break;
            }
            case R.id.instructions_layout: {
                showAlertDialog(DIALOG_INFO);
                break;
            }
            case R.id.more_keyboards: {
                // Mode 0 never reaches here because the button is hidden; any other value does
                // nothing on tap.
                if (moreAppsMode == 1) {
                    startActivity(new Intent(this, MoreKeyboards.class));
                } else if (moreAppsMode == 2) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        // Reads the resource again instead of channelLink, and any failure to
                        // parse or open the link is swallowed.
                        intent.setData(Uri.parse(getString(R.string.link_to_channel)));
                        startActivity(intent);

                    } catch (Exception e) {

                    }
                }
                break;
            }
            case R.id.privacyPolicy:
                startActivity(new Intent(this, PrivacyPolicyActivity.class));
                break;
            default:
                break;
        }

    }

	/* Called when the window focus changes; re-checks the keyboard state after the picker closes. */

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Trace: the default tap sets PICKING; the picker takes focus, PICKING becomes CHOSEN; the
        // picker closes, focus returns, CHOSEN triggers the re-check and resets to NONE.
        if (mState == PICKING) {
            mState = CHOSEN;
        } else if (mState == CHOSEN) {
            checkIfEnabledAndDefaultKB();
            mState = NONE;
        }
    }

    /*
	 * Function to check if the IME is activated or not and if it it is the default keyboard.
	 */

    private void checkIfEnabledAndDefaultKB() {

        InputMethodManager imeManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        List<InputMethodInfo> enabledImes = imeManager.getEnabledInputMethodList();

        isEnabledKB = false;
        isDefaultKB = false;

        int enabledImeCount = enabledImes.size();
        for (int i = 0; i < enabledImeCount; ++i) {
            InputMethodInfo imi = enabledImes.get(i);
            // Enabled means any enabled input method belongs to this app's package.
            if (imi.getPackageName().equals(getPackageName())) {
                isEnabledKB = true;
            }
            // The secure setting holds the id of the current default input method; only the entry
            // whose id matches it decides isDefaultKB, which stays false when none matches.
            if (imi.getId().equals(Settings.Secure.getString(this.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD))) {
                if (imi.getPackageName().equals(getPackageName())) {
                    isDefaultKB = true;
                } else {
                    isDefaultKB = false;
                }
            }
        }

        // Redraws the step buttons from the flags just computed.
        enableOrDisableOptions();

    }

    @Override
    public void onBackPressed() {

        // True means the exit interstitial was already closed, so finish at once; otherwise the
        // manager is asked to show it, and when showUnityAd returns false the activity finishes
        // now. With no manager neither branch runs and the activity stays open.
        SharedPreferences pref1 = getSharedPreferences(getPackageName() + ".Exit", Context.MODE_PRIVATE);
        boolean IsAppToBeExit = pref1.getBoolean("ExitAd", false);
        if (IsAppToBeExit) {
            finish();
        } else if (WebelinxAdManager.getInstance() != null) {
            if (!WebelinxAdManager.getInstance().showUnityAd()) {
                finish();
            }
        }
    }

    @Override
    public void onResume() {
        // Any exception in the steps below is logged and skips the rest of them.
        try {
            super.onResume();

            // Paired with onPause, which sets inApp false again.
            WebelinxAdManager.inApp = true;

            checkIfEnabledAndDefaultKB();
            // Cleared before use so the ad shows once per return from the settings screen.
            if (EnableKeyboardRequest) {
                EnableKeyboardRequest = false;
                if (WebelinxAdManager.getInstance() != null) {
                    WebelinxAdManager.getInstance().showAd(getString(R.string.EnableKbBack));
                }

            }

            if (WebelinxAdManager.getInstance() != null) {
                WebelinxAdManager.getInstance().setAdManagerListener(this);
            }

            // && binds tighter than ||, so this reads (!isBannerClicked && !isInterstitialShow) ||
            // EnableKeyboardRequest.
            if (!isBannerClicked && !isInterstitialShow || EnableKeyboardRequest) {
                if(WebelinxAdManager.getInstance() != null){
                    WebelinxAdManager.getInstance().getNativeAd();
                }else{
                    isInterstitialShow = false;
                    isBannerClicked = false;
                }
            }

            // BannerHolder is null here only when initializeViews could not find the view.
            if (BannerHolder == null) {
                BannerHolder = (RelativeLayout) findViewById(R.id.adsdkContent);
                BannerHolder.removeAllViews();
                if (WebelinxAdManager.getInstance() != null) {
                    BannerHolder.addView(WebelinxAdManager.getInstance().getBanner(this));
                }
            }
        } catch (Exception ex) {
            Log.e("MAIN", "onResume stopped early", ex);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        SharedPreferences pref1 = getSharedPreferences(getPackageName() + ".Exit", Context.MODE_PRIVATE);
        SharedPreferences.Editor preferenceEditor1 = pref1.edit();
        // Reset so the next launch starts the back press with the exit ad again instead of
        // finishing at once.
        preferenceEditor1.putBoolean("ExitAd", false).apply();

        MainSettingsActivity.rateShown = false;


        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("FIRST_TIME_SP", false);
        SharedPreferencesCompat.apply(editor);

        // The holder's first child is assumed to be an AdView and is destroyed with the activity.
        if (BannerHolder.getChildCount() > 0) {
            ((AdView) BannerHolder.getChildAt(0)).destroy();
        }
        if (WebelinxAdManager.getInstance() != null) {
            WebelinxAdManager.getInstance().exitApp();
        }


    }

    @Override
    public void onInterstitialClose(String placement) {

        // Only the exit placement reacts: it stores ExitAd true and calls onBackPressed again,
        // which now takes the finish branch.
        if (placement.equalsIgnoreCase(getString(R.string.ExitAd))) {

            SharedPreferences pref1 = getSharedPreferences(getPackageName() + ".Exit", Context.MODE_PRIVATE);
            SharedPreferences.Editor preferenceEditor1 = pref1.edit();
            preferenceEditor1.putBoolean("ExitAd", true).apply();
            onBackPressed();
        }
    }

    private boolean isBannerClicked;
    private boolean isInterstitialShow;


    /**
     * Nothing to do on show; the interface requires the method.
     */
    @Override
    public void onInterstitialShow(String placementName) {

    }

    @Override
    public void onNativeClicked() {
        // A click on the native ad requests a new one to replace it.
        if (WebelinxAdManager.getInstance() != null) {
            WebelinxAdManager.getInstance().getNativeAd();
            isBannerClicked = true;
        } else {
            isBannerClicked = false;
            isInterstitialShow = false;
        }
    }

    UnifiedNativeAd nativeAd;

    boolean nativeLoaded = false;

    @Override
    public void onNativeLoaded(UnifiedNativeAd unifiedNativeAd) {
        nativeAd = unifiedNativeAd;
        if (nativeAd != null && nativeAdHolder!=null) {
            // A loaded native ad takes the banner's place, and nativeLoaded keeps onBannerLoaded
            // from showing the banner again.
            BannerHolder.setVisibility(View.GONE);
            nativeLoaded = true;
            UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater()
                    .inflate(R.layout.advanced_native_ad, null);

            MediaView mediaView = (MediaView) adView.findViewById(R.id.contentad_image);
            adView.setMediaView(mediaView);

            adView.setHeadlineView(adView.findViewById(R.id.contentad_headline));
            adView.setCallToActionView(adView.findViewById(R.id.contentad_call_to_action));
            adView.setBodyView(adView.findViewById(R.id.contentad_body));

            ((TextView) adView.getHeadlineView()).setText(reformatText(nativeAd.getHeadline(), 30));
            ((TextView) adView.getBodyView()).setText(reformatText(nativeAd.getBody(), 90));
            ((TextView) adView.getCallToActionView()).setText(reformatText(nativeAd.getCallToAction(), 15));

            // The ad is bound after its asset views are registered and filled.
            adView.setNativeAd(nativeAd);

            nativeAdHolder.removeAllViews();
            nativeAdHolder.setVisibility(View.VISIBLE);
            nativeAdHolder.addView(adView);
            Log.v("NATIVE_TEST","object received");
        } else {
            // A null ad hides the native holder; the banner's visibility is left as it is.
            if(nativeAdHolder!=null) {
                nativeAdHolder.setVisibility(View.GONE);
            }
            Log.v("NATIVE_TEST","object NOT received");
        }
    }

    /**
     * Cuts the text to length characters and appends "...", so the result is at most length + 3
     * long. Example: "Download now free" with 15 gives "Download now fr..."; null gives an empty
     * string.
     */
    public CharSequence reformatText(CharSequence charSequence, int length) {
        if (charSequence != null) {
            if (charSequence.length() > length) {
                charSequence = charSequence.subSequence(0, length) + "...";
            }
            return charSequence;
        } else {
            return "";
        }
    }

    @Override
    public void onBannerClicked() {
        // Replaces a clicked banner with a fresh one; the flag keeps onResume from also requesting
        // a native ad.
        isBannerClicked = true;
        if (BannerHolder.getChildCount() > 0) {
            ((AdView) BannerHolder.getChildAt(0)).destroy();
            BannerHolder.removeAllViews();
            if (  WebelinxAdManager.getInstance() != null) {
                BannerHolder.addView(WebelinxAdManager.getInstance().getBanner(this));
            }
        }
    }

    @Override
    public void onBannerLoaded() {
        if (BannerHolder != null) {
            // While a native ad is shown the banner stays hidden even after it loads.
            if(!nativeLoaded)
           BannerHolder.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBannerFailedToLoad() {
        if (BannerHolder != null) {
            // A failed banner is hidden so its empty holder takes no visible space.
            BannerHolder.setVisibility(View.GONE);
        }
    }

    /**
     * Nothing to do on load; the interface requires the method.
     */
    @Override
    public void onInterstitialLoaded(String placementName) {

    }
}
