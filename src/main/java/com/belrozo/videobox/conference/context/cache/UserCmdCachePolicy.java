/*
 * Buffers user IDs per command ID between timer ticks and hands them to a UserStatusListener in
 * groups. While started, addUserStatus appends to the list of an accepted command. onTick runs
 * flushUsers for each ID in CMD_IDS, which either delivers and clears the list or keeps
 * collecting, and records the size left in mLastSizes. start creates the lists and stop drops them
 * along with the listener; both return early when already in the wanted state.
 */
package com.belrozo.videobox.conference.context.cache;

import android.util.SparseArray;
import android.util.SparseIntArray;

import com.belrozo.videobox.AppSdkMode;
import com.belrozo.videobox.ptapp.PTApp;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import us.zoom.androidlib.util.ZMLog;

public class UserCmdCachePolicy extends PeriodicCachePolicy {

    private static final String TAG = "ZmUserCmdCachePolicy";

    /** 最大不超过该值，超过就立即回调 */
    private static final int MAX_CACHED_USERS = 1000;

    /**
     * sCmdTypes, sCmdLimits and CMD_IDS hold the same nine command IDs; each ID in CMD_IDS needs a
     * nonzero limit, since flushUsers divides by it.
     */
    private static final HashSet<Integer> sCmdTypes = new HashSet<>();

    static {
        sCmdTypes.add(5);
        sCmdTypes.add(82);
        sCmdTypes.add(10);
        sCmdTypes.add(13);
        sCmdTypes.add(23);
        sCmdTypes.add(18);
        sCmdTypes.add(17);
        sCmdTypes.add(16);
        sCmdTypes.add(15);
    }

    /**
     * key为cmd id，value为限制。
     */
    private static SparseIntArray sCmdLimits = new SparseIntArray();

    static {
        sCmdLimits.put(5, 5);
        sCmdLimits.put(82, 5);
        sCmdLimits.put(10, 5);
        sCmdLimits.put(13, 5);
        sCmdLimits.put(23, 5);
        sCmdLimits.put(18, 5);
        sCmdLimits.put(17, 5);
        sCmdLimits.put(16, 5);
        sCmdLimits.put(15, 5);
    }

    private static final int[] CMD_IDS = {
            5,
            82,
            10,
            13,
            23,
            18,
            17,
            16,
            15
    };

    private SparseArray<List<Long>> mPendingUsers = new SparseArray<>();

    private SparseIntArray mLastSizes = new SparseIntArray();

    private UserStatusListener mListener;

    public void start(UserStatusListener listener) {
        ZMLog.d(TAG, "start mStarted =%b", mStarted);
        if (mStarted) {
            return;
        }
        super.startTimer();
        for (int cmdId : CMD_IDS) {
            mPendingUsers.put(cmdId, new ArrayList<>());
        }
        mListener = listener;
    }

    @Override
    protected void onTick() {
        for (int cmdId : CMD_IDS) {
            flushUsers(1, cmdId);
        }
    }

    @Override
    public void stop() {
        ZMLog.d(TAG, "end mStarted =%b", mStarted);
        if (!mStarted) {
            return;
        }
        super.stop();
        mLastSizes.clear();
        mPendingUsers.clear();
        mListener = null;
    }

    /**
     * 接收用户状态变化广播。
     * @param type  类型，目前只有默认类型
     * @param cmd   命令id，对应状态类型
     * @param userId    用户id
     * @param flag  对应状态类型中的变化类型
     * @return  当前是否在缓存和处理流程中
     */
    public boolean addUserStatus(int type, int cmd, long userId, int flag) {
        if (!mStarted) {
            return false;
        }
        if (sCmdTypes.contains(cmd)) {
            // The list is missing only if start has not created it; outside SDK mode, or with full
            // logging on, that throws, and otherwise the status is dropped and false returned.
            List<Long> userIds = mPendingUsers.get(cmd);
            if (userIds != null) {
                userIds.add(userId);
            } else if (!AppSdkMode.isSDKMode() || PTApp.isEnableFullLog) {
                // SDK模式不主动挂
                throw new NullPointerException("onUserStatusChanged");
            } else {
                return false;
            }
            return true;
        }
        return false;
    }

    private void flushUsers(int type, int cmd) {
        List<Long> userIds = mPendingUsers.get(cmd);
        int size = userIds == null ? 0 : userIds.size();
        if (size == 0) {
            return;
        }
        int limit = sCmdLimits.get(cmd);
        // With the 300 ms interval and limit 5, long division gives 300 / 10 = 30, so this is true
        // when the list grew by fewer than 30 since the last tick. Example: last size 0, now 40
        // gives false and the IDs are kept; next tick at 50 the growth is 10, so it is true, and
        // since 50 is not over 60 the list is delivered with isBatch false.
        boolean isMuchIncrease = size - mLastSizes.get(cmd, 0) < mIntervalMs / (limit * 2);
        // Batch delivery happens when growth has slowed and more than 300 / 5 = 60 IDs are
        // waiting, or when 1000 or more are waiting whatever the growth.
        if ((isMuchIncrease && size > mIntervalMs / limit) || size >= MAX_CACHED_USERS) {
            if (mListener != null) {
                // The listener gets the pending list itself, which is cleared right after the
                // call, so it must copy anything it keeps.
                mListener.onUsersStatusChanged(type, true, cmd, userIds);
            }
            userIds.clear();
        } else if (isMuchIncrease) {
            if (mListener != null) {
                mListener.onUsersStatusChanged(type, false, cmd, userIds);
            }
            userIds.clear();
        }

        // cmd list是复用的，因此需要记录PendingSize
        mLastSizes.put(cmd, userIds.size());
    }

    public interface UserStatusListener {
        void onUsersStatusChanged(int type, boolean isBatch, int cmd, List<Long> userIds);
    }
}
