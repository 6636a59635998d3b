/*
 * Turns a survey's targeting fields into three toggles, for screens, user traits and an event,
 * which the caller starts with a change callback and reads through isOn. The screen and trait
 * toggles follow observables of the targeting engine and recompute their state on each new value.
 * The event toggle changes only through invokeEvent. Missing screens or traits are treated as
 * empty, which makes that condition pass.
 */
package com.talsano.surveys.targeting;

import com.talsano.surveys.TargetingEngine;
import com.talsano.surveys.entities.Survey;
import com.talsano.surveys.helpers.Observable;
import com.talsano.surveys.traits.UserTrait;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Makes the toggles of a survey's conditions: its screens, its user traits and its event. */
public class ConditionToggleFactory {

    List<ConditionToggle> create(TargetingEngine engine, Survey survey) {
        // Arrays.asList gives a fixed-size list, so callers cannot add or remove toggles.
        return Arrays.asList(
                new ScreenToggle(engine.observeCurrentScreens(),
                        survey.screens != null ? survey.screens : Collections.<String>emptyList()),
                new TraitsToggle(engine.observeTraits(),
                        survey.traits != null ? survey.traits : Collections.<String, String>emptyMap()),
                new EventToggle(survey.event));
    }

    /** On while the user is on one of the survey's screens (any screen when it names none). */
    static class ScreenToggle extends ConditionToggle {
        private final Observable<Set<String>> currentScreens;
        private final List<String> screens;
        /**
         * Kept in a field so that clear removes the same observer instance that subscribe added; a
         * fresh method reference would not match.
         */
        private final Observable.Observer<Set<String>> observer = this::update;

        ScreenToggle(Observable<Set<String>> currentScreens, List<String> screens) {
            this.currentScreens = currentScreens;
            this.screens = screens;
        }

        private void update(Set<String> current) {
            // Starts true when no screens are named; otherwise any named screen in the current set
            // turns it on, e.g. screens [Main, Cart] with current {Cart} matches.
            boolean match = screens.isEmpty();
            for (String screen : screens) {
                match |= current.contains(screen);
            }
            set(match);
        }

        @Override
        protected void subscribe() {
            // addObserver delivers the current screens at once if there are any, so the state is
            // set at subscription.
            currentScreens.addObserver(observer);
        }

        @Override
        void clear() {
            // Unsubscribes before the base class drops the callback.
            currentScreens.removeObserver(observer);
            super.clear();
        }
    }

    /** On while every trait the survey asks for has the value it asks for. */
    static class TraitsToggle extends ConditionToggle {
        private final Observable<List<UserTrait>> traits;
        private final Map<String, String> required;
        private final Observable.Observer<List<UserTrait>> observer = this::update;

        private void update(List<UserTrait> userTraits) {
            int matched = 0;
            for (Map.Entry<String, String> entry : required.entrySet()) {
                for (UserTrait trait : userTraits) {
                    // A required trait counts once when some user trait has the same key and
                    // value. E.g. required {plan=pro, lang=en} against plan=pro alone gives 1 of
                    // 2, so the toggle stays off.
                    if (entry.getKey().equals(trait.key) && entry.getValue().equals(trait.value)) {
                        matched++;
                        break;
                    }
                }
            }
            set(matched == required.size());
        }

        TraitsToggle(Observable<List<UserTrait>> traits, Map<String, String> required) {
            this.traits = traits;
            this.required = required;
            // With no required traits it starts on, before any trait value arrives.
            on = required.isEmpty();
        }

        @Override
        protected void subscribe() {
            traits.addObserver(observer);
        }

        @Override
        void clear() {
            traits.removeObserver(observer);
            super.clear();
        }
    }

    /** On at the moment the survey's event is invoked (always when it names none). */
    static class EventToggle extends ConditionToggle {
        private final String event;

        EventToggle(String event) {
            this.event = event;
            // With no event named it is on from the start and never switches off.
            on = event == null;
        }

        @Override
        void invokeEvent(String name) {
            // Only a matching name switches it. The toggle is on during the change callback and
            // off right after, so the condition holds only at the moment the event fires.
            if (event != null && event.equals(name)) {
                set(true);
                on = false;
            }
        }
    }
}
