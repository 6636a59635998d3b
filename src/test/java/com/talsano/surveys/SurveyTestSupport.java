/*
 * Helpers shared by the survey tests. await pumps the main looper until a condition holds or about
 * five seconds pass. seedSurvey pulls one survey by id out of the JSON seed resource named by
 * TalsanoServer.SEED.
 */
package com.talsano.surveys;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talsano.surveys.entities.Survey;
import com.talsano.surveys.server.TalsanoServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

/** Waiting for the SDK's background tasks, and surveys of the stand-in server's seed file. */
public final class SurveyTestSupport {
    private SurveyTestSupport() {
    }

    /** Runs the main looper until the condition holds (background tasks post their results there). */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // 500 rounds with a 10 ms sleep each give the 5 s in the failure message. Idling and the
        // condition's own cost add to that, so the real limit is a little longer.
        for (int i = 0; i < 500; i++) {
            // Idling before the first check runs tasks that are already posted, so a condition
            // they satisfy passes without any sleep.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("condition not met in 5 s");
    }

    public static Survey seedSurvey(String id) throws IOException {
        // getResourceAsStream on TalsanoServer's class resolves SEED relative to that class's
        // package, unless SEED begins with a slash.
        try (Reader reader = new InputStreamReader(TalsanoServer.class.getResourceAsStream(TalsanoServer.SEED), StandardCharsets.UTF_8)) {
            JsonObject seed = new JsonParser().parse(reader).getAsJsonObject();
            // Each array element is turned back into JSON text and parsed as a Survey, and the
            // first matching id wins. Every call parses again, so callers get their own object and
            // may edit it.
            for (Object survey : seed.getAsJsonArray("surveys")) {
                Survey s = new Gson().fromJson(survey.toString(), Survey.class);
                if (s.id.equals(id)) {
                    return s;
                }
            }
        }
        // An id that is not in the seed fails here instead of returning null.
        throw new IllegalArgumentException(id);
    }
}
