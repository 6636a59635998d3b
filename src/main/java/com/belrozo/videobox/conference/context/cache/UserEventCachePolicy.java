/*
 * Buffers UserEventInfo records per event type 0, 1 or 2 between timer ticks, using per-type rate
 * divisors and maximum batch sizes set in the constructor. While started, addUserEvent appends a
 * record, and onTick flushes the types in order 0, 1, 2. flushEvents either delivers the list to
 * the UserEventListener and clears it, or keeps collecting, and remembers the size in mCounts.
 * stop clears the lists, counts and listener but keeps the divisor and size tables, so a later
 * start works again.
 */
package com.belrozo.videobox.conference.context.cache;

import android.util.SparseArray;
import android.util.SparseIntArray;

import com.belrozo.videobox.AppSdkMode;
import com.belrozo.videobox.ptapp.PTApp;

import java.util.ArrayList;
import java.util.List;

import us.zoom.androidlib.util.ZMLog;

public class UserEventCachePolicy extends PeriodicCachePolicy {

    private static final String TAG = "ZmUserEventCachePolicy";

    /**
     * 当前事件的缓存数量
     */
    private SparseIntArray mCounts = new SparseIntArray();

    /**
     * 缓存队列
     */
    private SparseArray<List<UserEventInfo>> mEventsByType = new SparseArray<>();

    /**
     * 合并比率，回调间隔除以该值决定是否需要回调
     */
    private SparseIntArray mRateDivisors = new SparseIntArray();

    /**
     * 最大单次回调数量
     */
    private SparseIntArray mMaxBatchSizes = new SparseIntArray();

    private UserEventListener mListener;

    public UserEventCachePolicy() {
        mRateDivisors.put(0, 10);
        mRateDivisors.put(2, 5);
        mRateDivisors.put(1, 10);
        mMaxBatchSizes.put(0, 1000);
        mMaxBatchSizes.put(2, 1500);
        mMaxBatchSizes.put(1, 1000);
    }

    public void start(UserEventListener listener) {
        ZMLog.d(TAG, "start mStarted =%b", mStarted);
        if (mStarted) {
            return;
        }
        super.startTimer();
        mEventsByType.put(0, new ArrayList<>());
        mEventsByType.put(2, new ArrayList<>());
        mEventsByType.put(1, new ArrayList<>());
        mListener = listener;
    }

    @Override
    protected void onTick() {
        flushEvents(0);
        flushEvents(1);
        flushEvents(2);
    }

    @Override
    public void stop() {
        ZMLog.d(TAG, "end mStarted =%b", mStarted);
        if (!mStarted) {
            return;
        }
        super.stop();
        mCounts.clear();
        mEventsByType.clear();
        mListener = null;
    }

    public boolean addUserEvent(int type, long userId, long uuid, int flag) {
        if (!mStarted) {
            return false;
        }
        // Any type without a list, including types other than 0, 1 and 2, throws outside SDK mode
        // or with full logging on, and otherwise returns false.
        List<UserEventInfo> userIds = mEventsByType.get(type);
        if (userIds != null) {
            userIds.add(new UserEventInfo(userId, uuid, flag));
        } else if (!AppSdkMode.isSDKMode() || PTApp.isEnableFullLog) {
            // SDK模式不主动挂
            throw new NullPointerException("onReceiveUserEvent");
        } else {
            return false;
        }
        return true;
    }

    private void flushEvents(int type) {
        List<UserEventInfo> userIds = mEventsByType.get(type);
        int size = userIds == null ? 0 : userIds.size();
        if (size == 0) {
            return;
        }
        int rateDivisor = mRateDivisors.get(type);
        // With the 300 ms interval, types 0 and 1 (divisor 10) give 300 / 20 = 15 and type 2
        // (divisor 5) gives 30; true means fewer new events than that arrived since the last tick.
        boolean isMuchIncrease = size - mCounts.get(type, 0) < mIntervalMs / (rateDivisor * 2);
        // Batch delivery happens when growth has slowed and more than 30 (types 0, 1) or 60 (type
        // 2) are waiting, or once 1000 (types 0, 1) or 1500 (type 2) are reached.
        if ((isMuchIncrease && size > mIntervalMs / rateDivisor) ||
                size >= mMaxBatchSizes.get(type, 0)) {
            if (mListener != null) {
                // The listener receives the live list, which is cleared right after the call.
                mListener.onUserEvents(true, type, userIds);
            }
            userIds.clear();
        } else if (isMuchIncrease) {
            if (mListener != null) {
                mListener.onUserEvents(false, type, userIds);
            }
            userIds.clear();
        }

        // cmd list是复用的，因此需要记录Size
        mCounts.put(type, userIds.size());
    }

    public interface UserEventListener {
        void onUserEvents(boolean isBatch, int type, List<UserEventInfo> eventInfos);
    }
}
