package com.belrozo.videobox.confapp;

// Stand-in for the native meeting engine's in-meeting apps manager: app items with the users who use them.
import java.util.ArrayList;
import java.util.List;

public class CmmConfAppMgr {
    public static class UserInfo {
        private final String displayName;
        private final String avatarPath;
        public UserInfo(String displayName, String avatarPath) { this.displayName = displayName; this.avatarPath = avatarPath; }
        public String getDisplayName() { return displayName; }
        public com.belrozo.videobox.view.AvatarView.AvatarParamsBuilder getAvatarParamsBuilder() {
            return new com.belrozo.videobox.view.AvatarView.AvatarParamsBuilder().setName(displayName).setPath(avatarPath);
        }
    }
    public static class ConfAppItemHelper {
        private final ConfAppProtos.ConfAppItem item;
        private final List<UserInfo> users;
        private String iconLocalPath;
        public ConfAppItemHelper(ConfAppProtos.ConfAppItem item, List<UserInfo> users) { this.item = item; this.users = users; iconLocalPath = item.getIconPath(); }
        public ConfAppProtos.ConfAppItem getConfAppItem() { return item; }
        public List<UserInfo> getUserInfos() { return users; }
        public void setIconLocalPath(String path) { iconLocalPath = path; }
        public String getIconLocalPath() { return iconLocalPath; }
        public com.belrozo.videobox.view.AvatarView.AvatarParamsBuilder getAvatarParamsBuilder() {
            return new com.belrozo.videobox.view.AvatarView.AvatarParamsBuilder().setName(item.getName()).setPath(iconLocalPath);
        }
    }
    public final List<ConfAppItemHelper> items = new ArrayList<>();
    public List<ConfAppItemHelper> getConfAppItemHelpers(boolean withRealTimeAccess) { return items; }
}
