package com.belrozo.videobox;

// Stand-in for the meeting app's Application (the host program): a context wrapper over the process's application,
// with the conference-process flags the SDK pieces read and set. attach() binds it; without that, the current
// application of the process is taken.
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;

public class VideoBoxApplication extends ContextWrapper {
    private static VideoBoxApplication instance;
    private boolean confProcessReady = true;
    private boolean confUIPreloaded;
    private int confServiceStops;

    private VideoBoxApplication(Context base) { super(base); }

    public static VideoBoxApplication attach(Context context) {
        instance = new VideoBoxApplication(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        return instance;
    }
    public static VideoBoxApplication getInstance() {
        if (instance == null) {
            try {
                Application app = (Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
                if (app != null) attach(app);
            } catch (ReflectiveOperationException ignored) { }
        }
        return instance;
    }
    public static VideoBoxApplication getNonNullInstance() {
        VideoBoxApplication app = getInstance();
        if (app == null) throw new IllegalStateException("VideoBoxApplication is not attached");
        return app;
    }
    public static Context getGlobalContext() { return getInstance(); }

    public boolean isConfProcessReady() { return confProcessReady; }
    public void setConfProcessReady(boolean ready) { confProcessReady = ready; }
    public boolean isConfUIPreloaded() { return confUIPreloaded; }
    public void setConfUIPreloaded(boolean preloaded) { confUIPreloaded = preloaded; }
    public void stopConfService() { confServiceStops++; }
    public int getConfServiceStops() { return confServiceStops; }
}
