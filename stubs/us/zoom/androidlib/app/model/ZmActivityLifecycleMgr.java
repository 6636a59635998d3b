package us.zoom.androidlib.app.model;

// Stand-in for the meeting SDK's vendor UI library process lifecycle tracker (us.zoom.androidlib): counts started
// activities (ZMActivity reports) to tell whether the app is in front.
public class ZmActivityLifecycleMgr {
    public interface IProcessState { }
    private static final ZmActivityLifecycleMgr INSTANCE = new ZmActivityLifecycleMgr();
    private IProcessState processState;
    private int started;
    public static ZmActivityLifecycleMgr getInstance() { return INSTANCE; }
    public void setProcessStateImpl(IProcessState impl) { processState = impl; }
    public IProcessState getProcessStateImpl() { return processState; }
    public void onActivityStarted() { started++; }
    public void onActivityStopped() { if (started > 0) started--; }
    public boolean isAtFront() { return started > 0; }
}
