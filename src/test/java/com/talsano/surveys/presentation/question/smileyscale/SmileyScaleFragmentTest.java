/*
 * Tests the smiley-scale question of lecture-rating. Each test starts a server, either with the
 * default seed or with a temporary seed that holds one edited survey. It shows that survey through
 * DisplayEngine, builds SurveyActivity from the started intent, taps a face and waits for the
 * single answer the server records. The cases are the default three-answer layout, labels in
 * another script, and an added fourth answer that leaves a face without an answer.
 */
package com.talsano.surveys.presentation.question.smileyscale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.talsano.surveys.PersistenceManager;
import com.talsano.surveys.R;
import com.talsano.surveys.SurveyTestSupport;
import com.talsano.surveys.entities.QuestionPointAnswer;
import com.talsano.surveys.entities.Survey;
import com.talsano.surveys.helpers.Logger;
import com.talsano.surveys.infrastructure.network.TalsanoApi;
import com.talsano.surveys.presentation.base.DisplayEngine;
import com.talsano.surveys.presentation.base.SurveyActivity;
import com.talsano.surveys.server.TalsanoServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SmileyScaleFragmentTest {
    /**
     * Each test sets this itself, because the seed differs. stopServer assumes the test started
     * one.
     */
    private TalsanoServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    /** Starts the configuration server with this survey as its only seeded one. */
    private void startServerWith(Survey survey) throws Exception {
        // The temporary seed has the {"surveys":[...]} shape that seedSurvey reads and holds only
        // this survey. deleteOnExit removes it when the JVM ends.
        File seed = File.createTempFile("surveys", ".json");
        seed.deleteOnExit();
        Files.write(seed.toPath(), ("{\"surveys\":[" + new Gson().toJson(survey) + "]}").getBytes(StandardCharsets.UTF_8));
        server = TalsanoServer.start(seed);
    }

    private SurveyActivity show(Survey survey) {
        Application app = RuntimeEnvironment.getApplication();
        new DisplayEngine(app, new PersistenceManager(app), new TalsanoApi(server.baseUrl(), "visitor-1"), new Logger())
                .showSurvey(survey);
        // The start intent is only recorded, so the activity is built from it and run through
        // setup.
        return Robolectric.buildActivity(SurveyActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    @Test
    public void tappingAFaceSendsThatRatingAndEndsTheSurvey() throws Exception {
        server = TalsanoServer.start();
        SurveyActivity activity = show(SurveyTestSupport.seedSurvey("lecture-rating"));
        // A tap on a face sends at once, so no submit button is shown. With three answers the
        // extremely-happy face stays hidden, and the left label shows the first answer's text.
        assertEquals(View.GONE, activity.findViewById(R.id.talsano_submit).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.talsano_smile_extremely_happy).getVisibility());
        assertEquals("Poor", ((TextView) activity.findViewById(R.id.talsano_smiley_left_text)).getText().toString());

        // happy maps to answer id 213 and unsatisfied to 211.
        activity.findViewById(R.id.talsano_smile_happy).performClick();

        SurveyTestSupport.await(() -> server.answers().size() == 1);
        assertEquals(213, server.answers().get(0).getAsJsonArray("answers").get(0).getAsJsonObject()
                .get("questionAnswerId").getAsLong());
        // Sending the only answer finishes the activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void facesWithLabelsInAnotherLanguageSendTheTappedRating() throws Exception {
        Survey survey = SurveyTestSupport.seedSurvey("lecture-rating");
        // The labels are replaced with non-Latin text, so the id that is sent cannot depend on
        // matching the original label text.
        String[] labels = {"असंतुष्ट", "ठीक", "खुश"};
        for (int i = 0; i < 3; i++) {
            survey.points.get(0).answers.get(i).possibleAnswer = labels[i];
        }
        // The server is seeded with the edited copy, so it matches what is shown.
        startServerWith(survey);
        SurveyActivity activity = show(survey);

        // unsatisfied still sends 211 after relabelling, the same as with the default labels.
        activity.findViewById(R.id.talsano_smile_unsatisfied).performClick();

        SurveyTestSupport.await(() -> server.answers().size() == 1);
        assertEquals(211, server.answers().get(0).getAsJsonArray("answers").get(0).getAsJsonObject()
                .get("questionAnswerId").getAsLong());
    }

    @Test
    public void withFourAnswersAFaceWithoutAnAnswerSendsNothing() throws Exception {
        Survey survey = SurveyTestSupport.seedSurvey("lecture-rating");
        // seedSurvey returns a fresh parse, so adding answer 214 changes only this test's copy.
        QuestionPointAnswer extremelyHappy = new QuestionPointAnswer();
        extremelyHappy.id = 214;
        extremelyHappy.possibleAnswer = "Extremely happy";
        survey.points.get(0).answers.add(extremelyHappy);
        startServerWith(survey);
        SurveyActivity activity = show(survey);

        // With four answers this face has no answer, so the tap sends nothing. The await passes on
        // the happy tap after it, which sends 213.
        activity.findViewById(R.id.talsano_smile_extremely_unsatisfied).performClick();
        activity.findViewById(R.id.talsano_smile_happy).performClick();

        SurveyTestSupport.await(() -> server.answers().size() == 1);
        assertEquals(213, server.answers().get(0).getAsJsonArray("answers").get(0).getAsJsonObject()
                .get("questionAnswerId").getAsLong());
    }
}
