package us.zoom.androidlib.data.emoji;

// Stand-in for the meeting SDK's vendor UI library emoji download contract (us.zoom.androidlib).
public interface IDownloadEmojiHandler {
    void cancelInstallEmoji();
    void checkDownloadingPkg();
    int getDownloadProcess();
    void startCheckDownloadProgress();
    boolean startParseEmojiPackage();
    void installEmoji(String versions);
}
