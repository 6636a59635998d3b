/*
 * Drives a single-choice question end to end. showSurvey on a DisplayEngine pointed at the test
 * server launches SurveyActivity, and the test builds that activity from the started intent. It
 * then checks the toast for an empty submit, picks the fourth option, fills in its comment and
 * waits for the one answer the server receives.
 */
package com.talsano.surveys.presentation.question.single;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.talsano.surveys.PersistenceManager;
import com.talsano.surveys.R;
import com.talsano.surveys.SurveyTestSupport;
import com.talsano.surveys.helpers.Logger;
import com.talsano.surveys.infrastructure.network.TalsanoApi;
import com.talsano.surveys.presentation.base.DisplayEngine;
import com.talsano.surveys.presentation.base.SurveyActivity;
import com.talsano.surveys.server.TalsanoServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class QuestionSingleFragmentTest {
    private TalsanoServer server;

    @Before
    public void startServer() throws Exception {
        server = TalsanoServer.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void singleChoiceAsksForAnOptionThenSendsTheChosenOneWithItsComment() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PersistenceManager pm = new PersistenceManager(app);
        // Under Robolectric a started activity is only recorded as an intent, so the activity is
        // built from that intent and run through setup.
        new DisplayEngine(app, pm, new TalsanoApi(server.baseUrl(), "visitor-1"), new Logger())
                .showSurvey(SurveyTestSupport.seedSurvey("home-feedback"));
        SurveyActivity activity = Robolectric.buildActivity(SurveyActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        assertEquals("How useful is the app for your studies?",
                ((TextView) activity.findViewById(R.id.talsano_question_title)).getText().toString());

        // Submitting with no option chosen is refused with a toast.
        activity.findViewById(R.id.talsano_submit).performClick();
        assertEquals("Please select one option", ShadowToast.getTextOfLatestToast());

        RecyclerView options = activity.findViewById(R.id.options);
        // Robolectric does not lay out the RecyclerView on its own, and it has no child views
        // until it is laid out. Measuring it and laying it out at 1000 × 2000 px binds all four
        // options.
        options.measure(0, 0);
        options.layout(0, 0, 1000, 2000);
        assertEquals(4, options.getChildCount());
        // The fourth option, at index 3, is the one that has a comment field.
        options.getChildAt(3).findViewById(R.id.talsano_item_view).performClick();
        // A second layout pass rebinds the clicked item, so its comment input is shown before it
        // is looked up.
        options.measure(0, 0);
        options.layout(0, 0, 1000, 2000);
        EditText comment = options.getChildAt(3).findViewById(R.id.talsano_comment_input);
        assertTrue(comment.isShown());
        comment.setText("Mock tests");
        activity.findViewById(R.id.talsano_submit).performClick();

        SurveyTestSupport.await(() -> server.answers().size() == 1);
        JsonObject sent = server.answers().get(0);
        assertEquals("home-feedback", sent.get("surveyId").getAsString());
        // 11 and 114 are ids from the seed's home-feedback survey: the question point and the
        // chosen fourth option.
        assertEquals(11, sent.get("pointId").getAsLong());
        JsonObject answer = sent.getAsJsonArray("answers").get(0).getAsJsonObject();
        assertEquals(114, answer.get("questionAnswerId").getAsLong());
        assertEquals("Mock tests", answer.get("content").getAsString());
    }
}
