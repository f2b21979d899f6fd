/*
 * Runs a countdown on a Handler bound to the main looper, measured against
 * SystemClock.elapsedRealtime. start sets an absolute stop time and posts the first message at
 * once. Each handled message then does one of three things: it ticks and reposts after the
 * interval, it waits out a remainder shorter than one interval, or it finishes. pause keeps the
 * time left and drops pending messages, and resume rebuilds the stop time from it. Every public
 * method and the handler lock the instance, so flag checks and message removal never interleave.
 */
package com.lantavel.template.db.helpers;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

/**
 * Counts down to a time in the future, calling onTick every countDownInterval and onFinish at the
 * end. Unlike android.os.CountDownTimer it can be paused, and resume goes on from the time left at
 * the pause.
 */
public abstract class CountDownTimer {

    /**
     * The one message code the handler posts, so removeMessages(MSG) clears any pending step.
     */
    private static final int MSG = 1;

    private final long mMillisInFuture;
    private final long mCountdownInterval;
    private long mStopTimeInFuture;
    /**
     * Time left at the pause: with a stop time of 10000 and a pause at 6500 this holds 3500, so a
     * resume at 20000 sets the stop time to 23500.
     */
    private long mPauseTimeLeft;
    private boolean mCancelled = false;
    private boolean mPaused = false;

    public CountDownTimer(long millisInFuture, long countDownInterval) {
        mMillisInFuture = millisInFuture;
        mCountdownInterval = countDownInterval;
    }

    public abstract void onTick(long millisUntilFinished);

    public abstract void onFinish();

    /**
     * Clears both flags, so a cancelled or paused timer starts over from the full length. A length
     * of zero or less calls onFinish at once on the caller's thread and posts nothing.
     */
    public synchronized final CountDownTimer start() {
        mCancelled = false;
        mPaused = false;
        if (mMillisInFuture <= 0) {
            onFinish();
            return this;
        }
        mStopTimeInFuture = SystemClock.elapsedRealtime() + mMillisInFuture;
        mHandler.sendMessage(mHandler.obtainMessage(MSG));
        return this;
    }

    public synchronized final void cancel() {
        mCancelled = true;
        mHandler.removeMessages(MSG);
    }

    public synchronized final void pause() {
        // The guard keeps a second pause from recomputing the time left.
        if (mPaused || mCancelled) return;
        mPauseTimeLeft = mStopTimeInFuture - SystemClock.elapsedRealtime();
        mPaused = true;
        mHandler.removeMessages(MSG);
    }

    public synchronized final void resume() {
        if (!mPaused || mCancelled) return;
        mPaused = false;
        mStopTimeInFuture = SystemClock.elapsedRealtime() + mPauseTimeLeft;
        mHandler.sendMessage(mHandler.obtainMessage(MSG));
    }

    /**
     * Tied to the main looper, so onTick and onFinish from here run on the main thread whichever
     * thread called start or resume.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            synchronized (CountDownTimer.this) {
                if (mCancelled || mPaused) return;
                // With a 1000 ms interval and 2500 left, it ticks and waits 1000. At 1500 it ticks
                // again. At 500, below the interval, it waits 500 with no tick. At 0 it finishes.
                // The delay is posted after onTick returns, so time spent in onTick pushes later
                // steps back.
                long millisLeft = mStopTimeInFuture - SystemClock.elapsedRealtime();
                if (millisLeft <= 0) {
                    onFinish();
                } else if (millisLeft < mCountdownInterval) {
                    // no tick, just wait for the end
                    sendMessageDelayed(obtainMessage(MSG), millisLeft);
                } else {
                    onTick(millisLeft);
                    sendMessageDelayed(obtainMessage(MSG), mCountdownInterval);
                }
            }
        }
    };
}
