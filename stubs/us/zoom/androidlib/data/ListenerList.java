package us.zoom.androidlib.data;

// Stand-in for the meeting SDK's vendor UI library listener list (us.zoom.androidlib).
import java.util.ArrayList;
import java.util.List;
import us.zoom.androidlib.util.IListener;

public class ListenerList {
    private final List<IListener> listeners = new ArrayList<>();
    public synchronized void add(IListener l) { if (l != null && !listeners.contains(l)) listeners.add(l); }
    public synchronized void remove(IListener l) { listeners.remove(l); }
    public synchronized void clear() { listeners.clear(); }
    public synchronized IListener[] getAll() { return listeners.toArray(new IListener[0]); }
    public synchronized int size() { return listeners.size(); }
}
