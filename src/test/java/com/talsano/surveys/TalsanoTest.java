/*
 * End-to-end tests of the SDK under Robolectric, with a server started before each test and
 * stopped after it. The first test runs a real home activity that starts the SDK and sets user
 * traits. It then waits for the survey activity to be launched and checks what was stored and that
 * the visitor reached the server. The second test builds TargetingEngine by hand over a
 * PersistenceManager and a display that only records ids. It feeds screen entries, events and
 * trait changes to check which seeded surveys are chosen and when they repeat.
 */
package com.talsano.surveys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.talsano.surveys.entities.Survey;
import com.talsano.surveys.entities.Workspace;
import com.talsano.surveys.helpers.Logger;
import com.talsano.surveys.presentation.base.DisplayEngine;
import com.talsano.surveys.presentation.base.SurveyActivity;
import com.talsano.surveys.server.TalsanoServer;
import com.talsano.surveys.targeting.ConditionToggleFactory;
import com.talsano.surveys.targeting.CurrentScreensStore;
import com.talsano.surveys.traits.UserTrait;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TalsanoTest {

    /** A home screen that starts the SDK the way the app's home screens do. */
    public static class HomepageActivity extends AppCompatActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The traits are added in this order, and the first test reads them back by index: 0
            // is the user id and 2 is the role.
            Talsano.init(this);
            List<UserTrait> traits = new ArrayList<>();
            traits.add(new UserTrait.UserId("u-7"));
            traits.add(new UserTrait.FirstName("Asha"));
            traits.add(new UserTrait("role", "1"));
            Talsano.setUserTraits(traits);
        }
    }

    private TalsanoServer server;

    @Before
    public void startServer() throws Exception {
        server = TalsanoServer.start();
    }

    @After
    public void stopServer() {
        // JUnit runs @After even when the test fails, so no server outlives its test.
        server.stop();
    }

    @Test
    public void homeScreenLoadsConfigurationAndShowsTheSurveyTargetedAtIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // setup() takes the activity through create, start and resume, so onCreate above starts
        // the SDK. The survey activity is launched later by background work, hence the await
        // below.
        Robolectric.buildActivity(HomepageActivity.class).setup();

        // peek leaves the intent queued, so the next line can still take it with
        // getNextStartedActivity.
        SurveyTestSupport.await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent shown = shadowOf(app).getNextStartedActivity();
        assertEquals(SurveyActivity.class.getName(), shown.getComponent().getClassName());
        // The survey travels as JSON in the talsano_survey extra, so decoding it with Gson gives
        // back its id.
        assertEquals("home-feedback", new Gson().fromJson(shown.getStringExtra("talsano_survey"), Survey.class).id);

        // A new PersistenceManager on the same application is used only to read back what the SDK
        // saved.
        PersistenceManager stored = new PersistenceManager(app);
        assertEquals(2, stored.loadWorkspace().getSurveys().size());
        // Traits come back in the order HomepageActivity added them: index 2 holds the role value
        // and index 0 the user id.
        assertEquals("1", stored.loadTraits().get(2).value);
        assertEquals("u-7", stored.loadTraits().get(0).value);
        assertNotNull(stored.lastPresenationTime("home-feedback"));
        // The visitor id reaches the server in the background, so the test waits for it to be
        // listed instead of asserting at once.
        SurveyTestSupport.await(() -> server.installedVisitors().contains(stored.visitorId()));
    }

    /** A display engine that only records what it is asked to show. */
    private static class RecordingDisplay extends DisplayEngine {
        final List<String> shown = new ArrayList<>();

        RecordingDisplay(Application app, PersistenceManager pm) {
            // The third argument, the API client in the other tests, is null here because this
            // display never presents anything.
            super(app, pm, null, new Logger());
        }

        @Override
        public boolean isShowingSurvey() {
            // Reporting that nothing is on screen lets a second survey be shown right after the
            // first, which the HomepageActivity step below expects.
            return false;
        }

        @Override
        public void showSurvey(Survey survey) {
            // super is not called, so whatever the base class does on showing is skipped. That is
            // why the test marks surveys seen by hand.
            shown.add(survey.id);
        }
    }

    @Test
    public void targetingNeedsScreenTraitsAndEventAndHonoursRecurrence() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PersistenceManager pm = new PersistenceManager(app);
        RecordingDisplay display = new RecordingDisplay(app, pm);
        // Fresh condition and screen stores are built for this test alone.
        TargetingEngine engine = new TargetingEngine(pm, display, new Logger(),
                new ConditionToggleFactory(), new CurrentScreensStore());
        Survey home = SurveyTestSupport.seedSurvey("home-feedback");
        Survey lecture = SurveyTestSupport.seedSurvey("lecture-rating");
        pm.saveWorkspace(new Workspace(new Date(), Arrays.asList(home, lecture)));
        pm.saveTraits(Collections.singletonList(new UserTrait("role", "2")));

        // Entering the course screen alone shows nothing, because lecture-rating also needs its
        // event.
        engine.userEntersScreen("ViewCourseActivity");
        assertEquals(Collections.emptyList(), display.shown);
        engine.invokeEvent("lecture_completed");
        // With role 2 the right event still shows nothing, so the role trait gates the survey.
        assertEquals("a role-1 survey is not for role 2", Collections.emptyList(), display.shown);

        pm.saveTraits(Collections.singletonList(new UserTrait("role", "1")));
        // Under role 1 a different event shows nothing, so the event name must match as well.
        engine.invokeEvent("lecture_opened");
        assertEquals(Collections.emptyList(), display.shown);
        engine.invokeEvent("lecture_completed");
        assertEquals(Collections.singletonList("lecture-rating"), display.shown);

        engine.userEntersScreen("HomepageActivity");
        // home-feedback needs no event: entering its screen is enough.
        assertEquals(Arrays.asList("lecture-rating", "home-feedback"), display.shown);

        // Presented ones: the one-off survey never again, the weekly one after a week.
        pm.markSurveySeen("home-feedback", new Date());
        // 8 × 24 × 3600 × 1000 = 691,200,000 ms, which is eight days, one more than the week.
        pm.markSurveySeen("lecture-rating", new Date(System.currentTimeMillis() - 8L * 24 * 3600 * 1000));
        display.shown.clear();
        // Leaving and re-entering gives a new screen entry. home-feedback, seen just now, still
        // stays hidden.
        engine.userLeavesScreen("HomepageActivity");
        engine.userEntersScreen("HomepageActivity");
        engine.invokeEvent("lecture_completed");
        assertEquals(Collections.singletonList("lecture-rating"), display.shown);
        // Marked seen now, lecture-rating is back inside its week, so the next event adds nothing
        // and the list keeps its single entry.
        pm.markSurveySeen("lecture-rating", new Date());
        engine.invokeEvent("lecture_completed");
        assertEquals(Collections.singletonList("lecture-rating"), display.shown);
    }
}
