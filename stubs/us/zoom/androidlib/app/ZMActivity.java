package us.zoom.androidlib.app;

// Stand-in for the meeting SDK's vendor UI library activity base (us.zoom.androidlib): an AppCompat activity that keeps
// the in-process activity stack, knows whether it is active (resumed) and owns an EventTaskManager.
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import java.util.ArrayList;
import java.util.List;
import us.zoom.androidlib.app.model.ZmActivityLifecycleMgr;
import us.zoom.androidlib.data.IUIElement;
import us.zoom.androidlib.util.EventTaskManager;

public class ZMActivity extends AppCompatActivity implements IUIElement {
    private static final List<ZMActivity> STACK = new ArrayList<>();
    private final EventTaskManager eventTaskManager = new EventTaskManager(this);
    private boolean active;

    public static int getInProcessActivityCountInStack() { return STACK.size(); }
    public static ZMActivity getInProcessActivityInStackAt(int index) {
        return index >= 0 && index < STACK.size() ? STACK.get(index) : null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) { super.onCreate(savedInstanceState); STACK.add(this); }
    @Override
    protected void onStart() { super.onStart(); ZmActivityLifecycleMgr.getInstance().onActivityStarted(); }
    @Override
    protected void onResume() { super.onResume(); active = true; eventTaskManager.setActive(true); }
    @Override
    protected void onPause() { active = false; eventTaskManager.setActive(false); super.onPause(); }
    @Override
    protected void onStop() { ZmActivityLifecycleMgr.getInstance().onActivityStopped(); super.onStop(); }
    @Override
    protected void onDestroy() { STACK.remove(this); super.onDestroy(); }

    public boolean isActive() { return active; }
    public EventTaskManager getEventTaskManager() { return eventTaskManager; }
    public EventTaskManager getNonNullEventTaskManagerOrThrowException() {
        if (eventTaskManager == null) throw new IllegalStateException("no EventTaskManager");
        return eventTaskManager;
    }
}
