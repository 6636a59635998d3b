/*
 * Runs onTick repeatedly on a Handler. startTimer sets mStarted and posts message 1, and each
 * handled message calls onTick, then reposts itself after mIntervalMs. stop clears the flag and
 * every queued message. The no-arg Handler is bound to the Looper of the thread that builds the
 * object.
 */
package com.belrozo.videobox.conference.context.cache;

import android.os.Handler;
import android.os.Message;

public abstract class PeriodicCachePolicy {

    private static final int DEFAULT_INTERVAL_MS = 300;

    private final int mPriority = 1;

    protected long mIntervalMs = DEFAULT_INTERVAL_MS;

    protected boolean mStarted = false;

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what != 1) {
                super.handleMessage(msg);
                return;
            }

            if (mStarted) {
                onTick();
                // mIntervalMs is read at each repost, so a changed interval applies from the next
                // tick.
                mHandler.sendEmptyMessageDelayed(1, mIntervalMs);
            }
        }
    };

    /** 初始回调间隔 */
    protected final long mInitialIntervalMs;

    public PeriodicCachePolicy() {
        mInitialIntervalMs = DEFAULT_INTERVAL_MS;
    }

    public PeriodicCachePolicy(long initialIntervalMs) {
        mIntervalMs = initialIntervalMs;
        mInitialIntervalMs = mIntervalMs;
    }

    protected void startTimer() {
        mStarted = true;
        // Removing a queued tick first keeps a repeated start from running two chains.
        mHandler.removeMessages(1);
        mHandler.sendEmptyMessage(1);
    }

    protected abstract void onTick();

    public void stop() {
        mStarted = false;
        mHandler.removeCallbacksAndMessages(null);
    }
}
