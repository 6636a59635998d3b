package com.talsano.surveys.targeting;

import com.talsano.surveys.helpers.Observable;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/** The screens the user is on right now (a screen is entered on resume and left on pause). */
public class CurrentScreensStore {
    private final Set<String> screens = new HashSet<>();
    private final Observable<Set<String>> observable = new Observable<>(Collections.<String>emptySet());

    public void userEntersScreen(String screenName) {
        screens.add(screenName);
        publish();
    }

    public void userLeavesScreen(String screenName) {
        screens.remove(screenName);
        publish();
    }

    public void clear() {
        screens.clear();
        publish();
    }

    public Observable<Set<String>> observeCurrentScreens() {
        return observable;
    }

    private void publish() {
        observable.notifyObservers(Collections.unmodifiableSet(new HashSet<>(screens)));
    }
}
