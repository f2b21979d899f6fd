/*
 * Stand-in for the app's ad manager, an ad service that can't be had here. No ad network is
 * reachable, so no ad ever loads: banners are empty views, every show call answers false (the
 * caller then goes on at once) and no listener is ever called back.
 */
package com.lantavel.template.db.Manager;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

public class WebelinxAdManager {

    public static boolean inApp;
    private static WebelinxAdManager instance;

    public interface AdManagerListener {
        void onInterstitialLoaded(String adName);

        void onInterstitialShow(String adName);

        void onInterstitialClose(String adName);

        void onBannerClicked();

        void onBannerLoaded();

        void onBannerFailedToLoad();

        void onNativeLoaded(UnifiedNativeAd nativeAd);

        void onNativeClicked();
    }

    public WebelinxAdManager(Context context) {
        this(context, false);
    }

    public WebelinxAdManager(Context context, boolean startAd) {
        instance = this;
    }

    public static WebelinxAdManager getInstance() {
        return instance;
    }

    public void setAdManagerListener(AdManagerListener listener) {
    }

    public AdView getBanner(Activity activity) {
        return new AdView(activity);
    }

    public void getNativeAd() {
    }

    public void loadUnityExitAd(Activity activity) {
    }

    public boolean showAd(String placement) {
        return false;
    }

    public boolean showStartAd() {
        return false;
    }

    public boolean showUnityAd() {
        return false;
    }

    public void exitApp() {
    }
}
