/*
 * Shows a bottom sheet for one conference app, chosen by its position in the app list, and lists
 * the users tied to that app. onViewCreated loads that app's helper from the arguments into the
 * adapter, sets up the list and back button, and registers a command listener that onDestroyView
 * removes. The adapter puts the app header at row 0 and moves each user down by one row. When an
 * icon-updated command arrives for the shown app, the new local path is stored on the helper. A
 * deferred event action then finds the sheet by tag and rebinds row 0.
 */
package com.belrozo.videobox.view;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrozo.videobox.VideoBoxApplication;
import com.belrozo.videobox.confapp.CmmConfAppMgr;
import com.belrozo.videobox.confapp.ConfAppProtos;
import com.belrozo.videobox.confapp.ConfMgr;
import com.belrozo.videobox.confui.ConfUiCommandHelper;
import com.belrozo.videobox.conference.context.ZmUISessionType;
import com.belrozo.videobox.conference.model.handler.ZmConfUIHandler;
import com.belrozo.videobox.conference.model.event.ConfAppIconEvent;
import com.belrozo.videobox.conference.model.message.ConfUICommand;
import com.belrozo.videobox.conference.model.message.ZmConfUICmdType;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import us.zoom.androidlib.app.ZMActivity;
import us.zoom.androidlib.app.ZMBaseBottomSheetFragment;
import us.zoom.androidlib.data.IUIElement;
import us.zoom.androidlib.data.event.EventAction;
import us.zoom.androidlib.util.ZMLog;
import us.zoom.androidlib.utils.ZmAccessibilityUtils;
import us.zoom.androidlib.utils.ZmStringUtils;
import us.zoom.androidlib.widget.pinnedsectionrecyclerview.BaseRecyclerViewAdapter;
import us.zoom.videomeetings.R;

/**
 * Bottom sheet dialog fragment to list users of third-party app
 */
public class AppUsersBottomSheetFragment extends ZMBaseBottomSheetFragment {

    /**
     * Key for the index into the app helper list; show stores it and loadConfAppItem reads it.
     */
    public static final String ARG_POSITION = "postion";
    /**
     * Used to show and dismiss the sheet, to find it again from the deferred icon action, and as
     * the adapter's log tag.
     */
    public static final String TAG = "ZmAppUsersBottomSheet";

    /**
     * The command types the listener is added and removed for; here only the app icon update.
     */
    private static final HashSet<ZmConfUICmdType> UI_CMD_TYPES = new HashSet<>();

    static {
        UI_CMD_TYPES.add(ZmConfUICmdType.ON_CONF_APP_ICON_UPDATED);
    }

    /**
     * Kept across view recreation: onViewCreated creates it once and afterwards only points it at
     * this fragment again.
     */
    private ConfUICommandListener uiCommandListener;

    /**
     * Stays an empty list when the arguments, manager, position or helper are missing in
     * loadConfAppItem.
     */
    List<CmmConfAppMgr.UserInfo> userInfos = new ArrayList();
    AppUsersAdapter usersAdapter = new AppUsersAdapter(getContext());

    /**
     * Null until loadConfAppItem finds a helper; while it is null, handleConfAppIconChanged
     * ignores every event.
     */
    private CmmConfAppMgr.ConfAppItemHelper confAppItemHelper;

    private RecyclerView recyclerView;
    private View backButton;


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes the same command types added in onViewCreated, so the listener is no longer
        // called for a destroyed view; the null check covers a view destroyed before a listener
        // was made.
        if (uiCommandListener != null) {
            ConfUiCommandHelper.removeConfUICommands(this, ZmUISessionType.Dialog, uiCommandListener, UI_CMD_TYPES, false);
        }
    }

    @Override
    protected View onGetContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.zm_app_users_bottom_sheet, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Fills the adapter before it is attached to the list below, so the first layout already
        // has the data.
        loadConfAppItem();

        recyclerView = view.findViewById(R.id.recyclerViewUsers);

        if (recyclerView != null) {
            recyclerView.setVisibility(View.VISIBLE);
            LinearLayoutManager layoutManagerTabs = new LinearLayoutManager(getContext());
            recyclerView.setLayoutManager(layoutManagerTabs);

            // With a screen reader on, row animations are dropped and rows get stable ids;
            // setHasStableIds must run before setAdapter, because RecyclerView rejects the change
            // once the adapter has observers.
            if (ZmAccessibilityUtils.isSpokenFeedbackEnabled(getContext())) {
                recyclerView.setItemAnimator(null);
                usersAdapter.setHasStableIds(true);
            }

            recyclerView.setAdapter(usersAdapter);
        }

        backButton = view.findViewById(R.id.btnBack);
        if (backButton != null) {
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The click can arrive after the activity is gone, so the sheet is dismissed
                    // only through a live activity.
                    if (getActivity() != null) {
                        dismiss(getActivity().getSupportFragmentManager(), TAG);
                    }
                }
            });
        }

        if (uiCommandListener == null) {
            uiCommandListener = new ConfUICommandListener(this);
        } else {
            uiCommandListener.setTarget(this);
        }
        // Paired with removeConfUICommands in onDestroyView; each view creation registers again.
        ConfUiCommandHelper.addConfUICommands(this, ZmUISessionType.Dialog, uiCommandListener, UI_CMD_TYPES);
    }

    private void handleConfAppIconChanged(@NonNull final ConfAppIconEvent g) {
        final String appId = g.getAppId();

        // Drops events for other apps, and events that arrive before a helper was loaded.
        if (confAppItemHelper == null || !confAppItemHelper.getConfAppItem().getId().equals(appId)) {
            return;
        }

        final String localPath = g.getLocalPath();
        // A null or empty path leaves the stored icon path unchanged and triggers no refresh.
        if (ZmStringUtils.isEmptyOrNull(localPath)) {
            return;
        }
        confAppItemHelper.setIconLocalPath(localPath);

        ZMActivity activity = (ZMActivity) getActivity();
        if (activity == null) {
            return;
        }
        // Adding the app id gives each app its own event name, i.e. the tag,
        // "-sinkConfAppIconChanged-", then the id.
        String eventName = TAG + "-sinkConfAppIconChanged-" + appId;
        activity.getNonNullEventTaskManagerOrThrowException()
                .pushLater(eventName, new EventAction(eventName) {
                    @Override
                    public void run(IUIElement iuiElement) {
                        // The action gets the activity when it runs and looks up the sheet by tag
                        // instead of using this instance, so it reaches whichever sheet is
                        // attached then and does nothing if none is.
                        AppUsersBottomSheetFragment fragment =
                                (AppUsersBottomSheetFragment) ((ZMActivity) iuiElement).getSupportFragmentManager()
                                        .findFragmentByTag(TAG);
                        if (fragment != null) {
                            fragment.refreshIcon(g);
                        }
                    }
                });
    }

    /**
     * Makes a new sheet only when shouldShow allows it for this tag and these arguments; showNow
     * commits the transaction at once instead of scheduling it.
     */
    public static void show(FragmentManager fragmentManager, int position) {
        Bundle args = new Bundle();
        args.putInt(ARG_POSITION, position);

        if (shouldShow(fragmentManager, TAG, args)) {
            AppUsersBottomSheetFragment fragment =
                    new AppUsersBottomSheetFragment();
            fragment.setArguments(args);
            fragment.showNow(fragmentManager, TAG);
        }
    }

    private void loadConfAppItem() {
        Bundle args = getArguments();
        if (args == null) {
            return;
        }

        // Bundle.getInt returns 0 for a missing key, so arguments without a position select the
        // first helper.
        int position = args.getInt(ARG_POSITION);

        CmmConfAppMgr confAppMgr = ConfMgr.getInstance().getConfAppMgr();
        if (confAppMgr == null) {
            return;
        }

        List<CmmConfAppMgr.ConfAppItemHelper> confAppItemHelpers = confAppMgr.getConfAppItemHelpers(true);
        // Example: with 2 helpers, positions 0 and 1 load data, while 2 or -1 return and leave the
        // adapter with only its header.
        if (position < 0 || position >= confAppItemHelpers.size()) {
            return;
        }
        confAppItemHelper = confAppItemHelpers.get(position);
        if (confAppItemHelper == null) {
            return;
        }

        userInfos = confAppItemHelper.getUserInfos();
        // The helper feeds the header row, and its user list feeds the rows below it.
        usersAdapter.setConfAppItemHelper(confAppItemHelper);
        usersAdapter.setData(userInfos);
    }

    private void refreshIcon(ConfAppIconEvent g) {
        // Only row 0 shows the app icon, so only it is rebound; AppHeaderViewHolder.bind then
        // reads the avatar from the helper that now holds the new path.
        usersAdapter.notifyItemChanged(0);
    }

    /**
     * Puts one header row before the data: row 0 shows the app, and row n shows data item n-1.
     */
    public static class AppUsersAdapter extends BaseRecyclerViewAdapter<CmmConfAppMgr.UserInfo> {

        private CmmConfAppMgr.ConfAppItemHelper confAppItemHelper;

        public AppUsersAdapter(Context context) {
            super(context);
        }

        public void setConfAppItemHelper(CmmConfAppMgr.ConfAppItemHelper helper) {
            confAppItemHelper = helper;
        }

        @Override
        public boolean hasHeader() {
            return true;
        }

        @Override
        public int getItemCount() {
            // One extra row for the header, so the sheet has a row 0 even with no users.
            return super.getItemCount()+1;
        }

        @Override
        public int getItemViewType(int position) {
            // Type 1 means the header and type 2 a user; onCreateViewHolder picks the layout and
            // holder class from these values.
            return position == 0 ? 1 : 2;
        }

        @Override
        public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
            ZMLog.i(TAG, "Performance, onBindViewHolder " + position);
            // Row 0 always has view type 1, so its holder is always an AppHeaderViewHolder and the
            // cast holds.
            if (position == 0){
                ((AppHeaderViewHolder) holder).bind(confAppItemHelper);
                return;
            }
            if (holder instanceof UserViewHolder) {
                ((UserViewHolder) holder).bind(getItem(position));
            }
        }

        @Override
        public CmmConfAppMgr.UserInfo getItem(int position) {
            // Row 0 is the header and maps to no user. Example: with 3 users there are 4 rows;
            // getItem(3) returns mData.get(2), and getItem(4) or getItem(0) returns null.
            if (mData == null || position > getItemCount() - 1 || position <= 0) {
                return null;
            }
            return mData.get(position-1);
        }

        @NonNull
        @Override
        public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == 1) {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.zm_app_users_bottom_sheet_header, parent, false);
                return new AppHeaderViewHolder(view);
            }

            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.zm_app_with_real_time_access_people_item, parent, false);
            return new UserViewHolder(view);
        }

        @Override
        public void update(int position, CmmConfAppMgr.UserInfo item) {
            // Takes a data index, not a row: update(2, x) sets mData[2] and refreshes row 3
            // because of the header.
            if (mData == null || position > mData.size() - 1 || position < 0) {
                return;
            }
            mData.set(position, item);
            notifyItemChanged(position+1);
        }
    }

    /**
     * Binds one user row, showing the display name and the avatar.
     */
    private static class UserViewHolder extends BaseRecyclerViewAdapter.BaseViewHolder {
        AvatarView avatarView;
        TextView nameView;

        public UserViewHolder(@NonNull View itemView) {
            super(itemView);

            avatarView = itemView.findViewById(R.id.imgUserIcon);
            nameView = itemView.findViewById(R.id.txtUserName);
        }

        public void bind(CmmConfAppMgr.UserInfo userInfo) {
            // If the user or either view is missing, the row keeps whatever it was last bound to.
            if (userInfo == null || nameView == null || avatarView == null) {
                return;
            }

            // An empty display name clears the text the view already had.
            if (!ZmStringUtils.isEmptyOrNull(userInfo.getDisplayName())) {
                nameView.setText(userInfo.getDisplayName());
            } else {
                nameView.setText("");
            }
            avatarView.setAvatar(userInfo.getAvatarParamsBuilder());
        }
    }

    /**
     * Binds the header row, showing the app title and the app icon.
     */
    private static class AppHeaderViewHolder extends BaseRecyclerViewAdapter.BaseViewHolder {
        private final AvatarView avatarView;
        private final TextView titleView;

        public AppHeaderViewHolder(View view) {
            super(view);
            avatarView = view.findViewById(R.id.imgAppIcon);
            titleView = view.findViewById(R.id.txtAppInfo);
        }

        public void bind(CmmConfAppMgr.ConfAppItemHelper confAppItemHelper) {
            if (confAppItemHelper == null || avatarView == null || titleView == null) {
                return;
            }

            ConfAppProtos.ConfAppItem confAppItem = confAppItemHelper.getConfAppItem();
            // Formats the title string resource with the app's name.
            String title = VideoBoxApplication.getNonNullInstance().getString(
                    R.string.zm_third_app_notice_list_people_top_133459,
                    confAppItem.getName());
            titleView.setText(title);

            avatarView.setAvatar(confAppItemHelper.getAvatarParamsBuilder());
        }
    }


    /**
     * Reaches the fragment only through the base class's weak reference, so a pending command does
     * not keep a destroyed fragment alive; setTarget points it at the recreated fragment.
     */
    private static class ConfUICommandListener extends ZmConfUIHandler<AppUsersBottomSheetFragment> {

        public ConfUICommandListener(@NonNull AppUsersBottomSheetFragment target) {
            super(target);
        }

        @Override
        public <T> boolean handleUICommand(@NonNull final ConfUICommand<T> cmd) {
            ZMLog.d(ConfUICommandListener.class.getName(), "handleUICommand cmd=%s", cmd.toString());
            final WeakReference<AppUsersBottomSheetFragment> mRef = this.mRef;
            // Returns false, handling nothing, once the fragment has been collected or was never
            // set.
            if (mRef == null) {
                return false;
            }

            final AppUsersBottomSheetFragment host = mRef.get();
            if (host == null) {
                return false;
            }

            ZmConfUICmdType type = cmd.getType();
            T data = cmd.getData();

            // Only icon updates carrying a ConfAppIconEvent are handled and return true; every
            // other command returns false.
            if (type == ZmConfUICmdType.ON_CONF_APP_ICON_UPDATED && data instanceof ConfAppIconEvent) {
                host.handleConfAppIconChanged((ConfAppIconEvent) data);
                return true;
            }
            return false;
        }
    }
}
