/*
 * Runs the splash screen: a chain of view animations, a countdown whose length comes from the
 * loading_time_ms string, and the start interstitial, ending in Main. onCreate builds a new ad
 * manager, registers as its listener, starts the countdown and starts the first animation. Main is
 * reached through showStartAd when a start ad has loaded while at least 3000 ms remain, or through
 * the countdown's onFinish, which tries the start ad and falls back to Main. A pause during the
 * countdown makes onResume replace the first timer with a second one for the time that was left,
 * never less than 2000 ms. A shown ad reaches Main through onInterstitialClose.
 */
package com.lantavel.template.db.activities;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.lantavel.template.db.Manager.WebelinxAdManager;
import com.lantavel.template.db.R;
import com.lantavel.template.db.helpers.CountDownTimer;
import com.wang.avi.AVLoadingIndicatorView;

public class LoadingActivity extends Activity implements WebelinxAdManager.AdManagerListener {

    ImageView bgApp, logoApp, logoAccount;
    AVLoadingIndicatorView avi;
    CountDownTimer mCountDownTimer;
    /**
     * True until a countdown finishes; onResume starts the second timer only while it is true.
     */
    boolean showAppStart = true;
    Animation accountEnter, accountExit, logoEnter, aviEnter, logoAppMoveUp;
    /**
     * loadingTime is the full countdown length; loadingTime2 is the time left as last seen by the
     * first timer, floored at 2000 ms.
     */
    long loadingTime, loadingTime2;
    /**
     * Set by onInterstitialLoaded when the start ad arrives; the timers' ticks read it.
     */
    boolean startAdLoaded;
    CountDownTimer mCountDownTimerSecond = null;
    /**
     * Set when onPause interrupts the first timer; showStartAd clears it.
     */
    boolean resumeCounter = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);
        Log.v("APP_START","start_app");
        // Builds a fresh ad manager on each create, passing true, and sets the listener right
        // after.
        new WebelinxAdManager(getApplicationContext(), true);
        if (WebelinxAdManager.getInstance() != null)
            WebelinxAdManager.getInstance().setAdManagerListener(this);
        startAdLoaded = false;
        initLoading();
        startAnimation();
    }

    /**
     * Loads every animation before any starts, because the listeners chain into accountExit,
     * logoEnter, aviEnter and logoAppMoveUp. Only accountEnter starts here, while the background
     * fades from alpha 0 to 1 over fade_in_time ms.
     */
    private void startAnimation() {
        logoAppMoveUp = AnimationUtils.loadAnimation(this, R.anim.logo_move_up);
        logoAppMoveUp.setFillAfter(true);

        setAccountEnter();
        setAccountExit();
        setLogoEnter();
        setLoadingEnter();

        logoAccount.startAnimation(accountEnter);
        ObjectAnimator animator = ObjectAnimator.ofFloat(bgApp, "alpha", 0f, 1f);
        animator.setDuration(getResources().getInteger(R.integer.fade_in_time)).start();
    }

    private void setLoadingEnter() {

        // Takes the entry direction from a string resource; any value other than left, right, top
        // or bottom falls back to left.
        switch (getString(R.string.loadingIndicatorEnter)) {
            case "left":
                aviEnter = AnimationUtils.loadAnimation(this, R.anim.left_to_center);
                break;
            case "right":
                aviEnter = AnimationUtils.loadAnimation(this, R.anim.right_to_center);
                break;
            case "top":
                aviEnter = AnimationUtils.loadAnimation(this, R.anim.top_to_center);
                break;
            case "bottom":
                aviEnter = AnimationUtils.loadAnimation(this, R.anim.bottom_to_center);
                break;
            default:
                aviEnter = AnimationUtils.loadAnimation(this, R.anim.left_to_center);
                break;
        }
        aviEnter.setFillBefore(true);
        aviEnter.setFillAfter(true);

    }

    private void setLogoEnter() {
        switch (getString(R.string.logoAppEnter)) {
            case "left":
                logoEnter = AnimationUtils.loadAnimation(this, R.anim.left_to_center);
                break;
            case "right":
                logoEnter = AnimationUtils.loadAnimation(this, R.anim.right_to_center);
                break;
            case "top":
                logoEnter = AnimationUtils.loadAnimation(this, R.anim.top_to_center);
                break;
            case "bottom":
                logoEnter = AnimationUtils.loadAnimation(this, R.anim.bottom_to_center);
                break;
            default:
                logoEnter = AnimationUtils.loadAnimation(this, R.anim.left_to_center);
                break;
        }
        logoEnter.setFillBefore(true);
        logoEnter.setFillAfter(true);
        // Once the app logo has arrived, waits delay_2 ms, then moves the logo up and slides the
        // indicator in; this is the last step of the animation chain.
        logoEnter.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                // The app's own CountDownTimer helper; only onFinish matters, and the 500 ms ticks
                // do nothing.
                new CountDownTimer(getResources().getInteger(R.integer.delay_2), 500) {
                    @Override
                    public void onTick(long l) {

                    }

                    @Override
                    public void onFinish() {
                        avi.setVisibility(View.VISIBLE);
                        logoApp.clearAnimation();
                        logoApp.startAnimation(logoAppMoveUp);
                        avi.show();
                        avi.startAnimation(aviEnter);

                        Log.v("APP_START","start_move_up");

                    }
                }.start();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    private void setAccountExit() {
        switch (getString(R.string.accountExit)) {
            case "left":
                accountExit = AnimationUtils.loadAnimation(this, R.anim.center_to_left);
                break;
            case "right":
                accountExit = AnimationUtils.loadAnimation(this, R.anim.center_to_right);
                break;
            case "top":
                accountExit = AnimationUtils.loadAnimation(this, R.anim.center_to_top);
                break;
            case "bottom":
                accountExit = AnimationUtils.loadAnimation(this, R.anim.center_to_bottom);
                break;
            default:
                // Unknown values exit to the right, while the enter animations default to the
                // left.
                accountExit = AnimationUtils.loadAnimation(this, R.anim.center_to_right);
                break;
        }
        accountExit.setFillAfter(false);

    }

    private void setAccountEnter() {
        switch (getString(R.string.accountEnter)) {
            case "left":
                accountEnter = AnimationUtils.loadAnimation(this, R.anim.left_to_center);
                break;
            case "right":
                accountEnter = AnimationUtils.loadAnimation(this, R.anim.right_to_center);
                break;
            case "top":
                accountEnter = AnimationUtils.loadAnimation(this, R.anim.top_to_center);
                break;
            case "bottom":
                accountEnter = AnimationUtils.loadAnimation(this, R.anim.bottom_to_center);
                break;
            default:
                accountEnter = AnimationUtils.loadAnimation(this, R.anim.left_to_center);
                break;
        }
        accountEnter.setFillBefore(true);
        accountEnter.setFillAfter(true);
        // Once the account logo has arrived, waits delay_1 ms, then sends it out and brings in the
        // app logo, whose own listener continues the chain.
        accountEnter.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                new CountDownTimer(getResources().getInteger(R.integer.delay_1), 500) {
                    @Override
                    public void onTick(long l) {

                    }

                    @Override
                    public void onFinish() {
                        logoAccount.clearAnimation();
                        logoAccount.startAnimation(accountExit);
                        logoApp.setVisibility(View.VISIBLE);
                        logoApp.startAnimation(logoEnter);
                        Log.v("APP_START","start_account");
                    }
                }.start();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }


    private void initLoading() {
        showAppStart = true;
        avi = (AVLoadingIndicatorView) findViewById(R.id.avi);
        logoApp = (ImageView) findViewById(R.id.loading_logo_image);
        logoAccount = (ImageView) findViewById(R.id.loading_logo_account);
        bgApp = (ImageView) findViewById(R.id.bgApp);
        // The string resource is parsed as an int, so a non-numeric value throws
        // NumberFormatException here.
        loadingTime = loadingTime2 = Integer.parseInt(getString(R.string.loading_time_ms));

        mCountDownTimer = new CountDownTimer(loadingTime, 250) {
            @Override
            public void onTick(long millisUntilFinished) {
                loadingTime2 = millisUntilFinished;
                // The test reduces to millisUntilFinished >= 3000: with 8000 ms, a loaded ad can
                // interrupt during the first 5000 ms, and after that only onFinish shows it.
                if (loadingTime - millisUntilFinished <= (loadingTime - 3000) && startAdLoaded)
                    showStartAd();

                // Floors the time kept for a second timer, so a pause with 1200 ms left still
                // gives a 2000 ms second countdown.
                if (loadingTime2 < 2000)
                    loadingTime2 = 2000;

                // Hides the indicator during roughly the last half second.
                if (millisUntilFinished < 501)
                    avi.hide();
            }

            @Override
            public void onFinish() {
                Log.v("APP_START","start_done");
                // The countdown is over, so no pause or resume restarts it. If the start ad is
                // shown, onInterstitialClose opens Main later. Otherwise Main opens immediately.
                showAppStart = false;
                mCountDownTimer = null;
                if (WebelinxAdManager.getInstance() != null)
                    if (!WebelinxAdManager.getInstance().showStartAd()) {
                        startMain();
                    }
            }
        }.start();

    }

    private void startSecondTimer() {
        // Runs for loadingTime2, the time the first timer had left. It never updates loadingTime2,
        // so each later pause and resume starts it again with that same length.
        mCountDownTimerSecond = new CountDownTimer(loadingTime2, 250) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The same test as the first timer, made against the full loadingTime: the ad may
                // interrupt while 3000 ms or more remain.
                if (loadingTime - millisUntilFinished <= (loadingTime - 3000) && startAdLoaded)
                    showStartAd();
                if (millisUntilFinished < 501)
                    avi.hide();
            }

            @Override
            public void onFinish() {
                showAppStart = false;
                mCountDownTimerSecond = null;
                if (WebelinxAdManager.getInstance() != null)
                    if (!WebelinxAdManager.getInstance().showStartAd()) {
                        startMain();
                    }
            }
        }.start();
    }


    @Override
    protected void onPause() {
        super.onPause();
        WebelinxAdManager.inApp = false;

        // Marks that the countdown was interrupted, so onResume knows to continue it. A running
        // second timer is cancelled, and onResume starts a fresh one.
        if (mCountDownTimer != null) {
            mCountDownTimer.pause();
            resumeCounter = true;
        }
        if (mCountDownTimerSecond != null)
            mCountDownTimerSecond.cancel();
    }


    @Override
    public void onResume() {
        super.onResume();
        WebelinxAdManager.inApp = true;

        // Reached only after a pause during the countdown. The first timer is cancelled but stays
        // non-null, so a later pause sets resumeCounter again and this branch runs once more.
        if (showAppStart && resumeCounter) {
            Log.e("TAG", "Second Counter Started");
            mCountDownTimer.cancel();
            startSecondTimer();
        } else if (mCountDownTimer != null && resumeCounter)
            mCountDownTimer.resume();
    }

    /**
     * Left empty, so back is ignored while loading.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * Finishing removes the splash screen, so back from Main does not return to it.
     */
    private void startMain() {
        startActivity(new Intent(this, Main.class));
        finish();
    }

    @Override
    public void onInterstitialLoaded(String adName) {

        // Only the interstitial named by the StartAd string counts, compared without regard to
        // case.
        if (adName.equalsIgnoreCase(getString(R.string.StartAd))) {

            startAdLoaded = true;
        }
    }

    /**
     * Both timers are cancelled and dropped so that neither onFinish calls startMain while the ad
     * is up. Clearing resumeCounter keeps onResume from restarting a countdown after the ad. If
     * the ad does not show, Main opens at once.
     */
    private void showStartAd() {
        if (WebelinxAdManager.getInstance() != null) {

            if (mCountDownTimer != null) {
                mCountDownTimer.cancel();
                mCountDownTimer = null;
            }

            if (mCountDownTimerSecond != null) {
                mCountDownTimerSecond.cancel();
                mCountDownTimerSecond = null;
            }
            // Clears the running view animations and hides the indicator before the ad is
            // requested.
            logoAccount.clearAnimation();
            logoApp.clearAnimation();
            avi.clearAnimation();
            avi.hide();
            resumeCounter = false;
            // When the ad does show, Main opens later through onInterstitialClose.
            if (!WebelinxAdManager.getInstance().showStartAd())
                startMain();
        }
    }

    @Override
    public void onBannerLoaded() {

    }

    @Override
    public void onBannerFailedToLoad() {

    }

    @Override
    public void onInterstitialClose(String adName) {
        // Any interstitial that closes leads to Main, whatever its name.
        startMain();
    }

    @Override
    public void onNativeLoaded(UnifiedNativeAd nativeAd) {

    }

    @Override
    public void onNativeClicked() {

    }

    @Override
    public void onBannerClicked() {

    }

    @Override
    public void onInterstitialShow(String adName) {

    }


}
