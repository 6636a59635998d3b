package com.talsano.surveys.helpers;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A value that observers follow. A new observer gets the current value at once (if there is one);
 * every later value reaches all observers on the main thread.
 */
public class Observable<T> {

    public interface Observer<T> {
        void update(T value);
    }

    private final List<Observer<T>> observers = new CopyOnWriteArrayList<>();
    private volatile T value;

    public Observable() {
    }

    public Observable(T initial) {
        value = initial;
    }

    public void addObserver(Observer<T> observer) {
        observers.add(observer);
        T current = value;
        if (current != null) {
            observer.update(current);
        }
    }

    public void removeObserver(Observer<T> observer) {
        observers.remove(observer);
    }

    public void notifyObservers(final T newValue) {
        value = newValue;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            dispatch(newValue);
        } else {
            new Handler(Looper.getMainLooper()).post(() -> dispatch(newValue));
        }
    }

    private void dispatch(T newValue) {
        for (Observer<T> observer : observers) {
            observer.update(newValue);
        }
    }
}
