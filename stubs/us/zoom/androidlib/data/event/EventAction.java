package us.zoom.androidlib.data.event;

// Stand-in for the meeting SDK's vendor UI library deferred UI action (us.zoom.androidlib).
import us.zoom.androidlib.data.IUIElement;

public abstract class EventAction {
    private final String name;
    public EventAction() { this(null); }
    public EventAction(String name) { this.name = name; }
    public String getName() { return name; }
    public abstract void run(IUIElement element);
}
