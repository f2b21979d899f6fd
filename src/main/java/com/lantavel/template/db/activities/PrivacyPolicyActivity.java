/*
 * Shows the privacy policy text with tappable links and routes the back button through a possible
 * interstitial ad. onCreate builds a new ad manager with a false flag and registers the activity
 * as its listener. Back either closes the screen at once or, when showAd returns true, waits for
 * onInterstitialClose to finish it.
 */
package com.lantavel.template.db.activities;

import android.app.Activity;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.lantavel.template.db.Manager.WebelinxAdManager;
import com.lantavel.template.db.R;

public class PrivacyPolicyActivity extends Activity implements WebelinxAdManager.AdManagerListener{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);
        // A new manager is constructed on every creation, without checking for an existing
        // instance.
        new WebelinxAdManager(this, false);
        if(WebelinxAdManager.getInstance() != null)
            WebelinxAdManager.getInstance().setAdManagerListener(this);
        TextView tv = (TextView) findViewById(R.id.txtPrivacyPolicyBody);
        // LinkMovementMethod makes links embedded in these TextViews respond to taps.
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        TextView tvLink = (TextView) findViewById(R.id.txtPrivacyPolicyLink);
        tvLink.setMovementMethod(LinkMovementMethod.getInstance());
    }


    @Override
    public void onBackPressed() {
        // Finishes at once when there is no manager or no ad is shown; otherwise
        // onInterstitialClose finishes later.
        if(WebelinxAdManager.getInstance() == null || !WebelinxAdManager.getInstance().showAd(this.getString(R.string.EnableKbBack))) {
            this.finish();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        WebelinxAdManager.inApp = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // inApp is true only between onResume and onPause.
        WebelinxAdManager.inApp = true;
    }

    @Override
    public void onInterstitialLoaded(String s) {

    }

    @Override
    public void onInterstitialClose(String s) {
        finish();
    }

    @Override
    public void onInterstitialShow(String s) {

    }

    @Override
    public void onBannerClicked() {

    }

    @Override
    public void onBannerLoaded() {

    }

    @Override
    public void onBannerFailedToLoad() {

    }

    @Override
    public void onNativeLoaded(UnifiedNativeAd unifiedNativeAd) {

    }

    @Override
    public void onNativeClicked() {

    }
}
