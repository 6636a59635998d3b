package us.zoom.androidlib.util;

// Stand-in for the meeting SDK's vendor UI library event queue (us.zoom.androidlib): actions run on the element while it
// is active; pushed while inactive they wait (pushLater replaces a waiting action of the same name) until it resumes.
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import us.zoom.androidlib.data.IUIElement;
import us.zoom.androidlib.data.event.EventAction;

public class EventTaskManager {
    private final IUIElement element;
    private final List<EventAction> pending = new ArrayList<>();
    private boolean active;

    public EventTaskManager(IUIElement element) { this.element = element; }

    public void setActive(boolean active) {
        this.active = active;
        if (!active) return;
        List<EventAction> run = new ArrayList<>(pending);
        pending.clear();
        for (EventAction a : run) a.run(element);
    }
    public boolean isActive() { return active; }
    public void push(EventAction action) { push(action.getName(), action); }
    public void push(String name, EventAction action) {
        if (active) action.run(element); else pending.add(action);
    }
    public void pushLater(EventAction action) { pushLater(action.getName(), action); }
    public void pushLater(String name, EventAction action) {
        if (name != null) {
            for (Iterator<EventAction> it = pending.iterator(); it.hasNext(); ) {
                if (name.equals(it.next().getName())) it.remove();
            }
        }
        push(name, action);
    }
    public int getPendingCount() { return pending.size(); }
}
