/*
 * Part of the stand-in backend (see Backend): the meeting service the meeting SDK's stand-in (us.zoom.sdk) joins
 * through. A join needs SDK keys this backend handed out (a live class's tokens or the organisation's SDK keys) and a
 * meeting it holds (a live class, or a parent's call) by number, not ended, with its password.
 */
package server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public final class MeetingSdkRoutes {
    private MeetingSdkRoutes() {
    }

    public static void register(Backend b) {
        Store s = b.store;
        b.on("POST", "/sdk/meetings/join", req -> {
            JsonObject body = req.json();
            String key = Store.str(body, "appKey"), secret = Store.str(body, "appSecret");
            String number = Store.str(body, "meetingNo"), password = Store.str(body, "password");
            boolean keysKnown = !s.where("meetingTokens", t -> key != null && key.equals(Store.str(t, "tokenKey"))
                    && String.valueOf(secret).equals(Store.str(t, "tokenSecret"))).isEmpty()
                    || !s.where("zoomSdkKeys", k -> key != null && key.equals(Store.str(k, "apiKey"))
                    && String.valueOf(secret).equals(Store.str(k, "apiSecret"))).isEmpty();
            List<JsonObject> found = new ArrayList<>(s.where("zoomMeetings", "meetingNumber", number));
            found.addAll(s.where("meetings", "meetingNumber", number));
            String result;
            if (!keysKnown) result = "unauthorised";
            else if (number == null || found.isEmpty()) result = "not_found";
            else if (found.get(0).has("finished") && found.get(0).get("finished").getAsBoolean()) result = "ended";
            else if (!String.valueOf(password).equals(Store.str(found.get(0), "password"))) result = "wrong_password";
            else result = "joined";
            JsonObject out = new JsonObject();
            out.addProperty("result", result);
            return Backend.ok(out);
        });
    }
}
