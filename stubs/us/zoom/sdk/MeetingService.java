/*
 * Stand-in (see ZoomSDK): joins a meeting by asking the meeting service, which the stand-in backend plays
 * (server.MeetingSdkRoutes, at the address in the system property zoom.baseUrl), and reports the meeting's status to
 * its listeners on the main thread: connecting, then in the meeting or failed with the service's reason.
 */
package us.zoom.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MeetingService {
    public static final String BASE_URL_PROPERTY = "zoom.baseUrl";
    private final List<MeetingServiceListener> listeners = new CopyOnWriteArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private MeetingStatus status = MeetingStatus.MEETING_STATUS_IDLE;

    MeetingService() {
    }

    public void addListener(MeetingServiceListener listener) {
        listeners.add(listener);
    }

    public void removeListener(MeetingServiceListener listener) {
        listeners.remove(listener);
    }

    public MeetingStatus getMeetingStatus() {
        return status;
    }

    /** Starts joining; returns MEETING_ERROR_SUCCESS once the join is under way, else why it could not start. */
    public int joinMeetingWithParams(Context context, JoinMeetingParams params) {
        ZoomSDKInitParams keys = ZoomSDK.getInstance().params();
        if (keys == null || params == null || blank(params.meetingNo)) return MeetingError.MEETING_ERROR_INVALID_ARGUMENTS;
        report(MeetingStatus.MEETING_STATUS_CONNECTING, MeetingError.MEETING_ERROR_SUCCESS);
        new Thread(() -> {
            int error = ask(keys, params);
            main.post(() -> report(error == MeetingError.MEETING_ERROR_SUCCESS
                    ? MeetingStatus.MEETING_STATUS_INMEETING : MeetingStatus.MEETING_STATUS_FAILED, error));
        }, "meeting-join").start();
        return MeetingError.MEETING_ERROR_SUCCESS;
    }

    private void report(MeetingStatus next, int error) {
        status = next;
        for (MeetingServiceListener listener : listeners) listener.onMeetingStatusChanged(next, error, 0);
    }

    /**
     * The real SDK reads no zoom.baseUrl property; this stub instead POSTs the SDK key, secret,
     * meeting number, password and name as JSON to that address plus sdk/meetings/join. It then
     * maps the answer's result: joined, not_found, ended and wrong_password get their own codes,
     * and any other result gives MEETING_ERROR_UNAUTHORIZED. A missing property or any exception,
     * such as an HTTP error status or an unreadable answer, gives
     * MEETING_ERROR_NETWORK_UNAVAILABLE.
     */
    private static int ask(ZoomSDKInitParams keys, JoinMeetingParams params) {
        String base = System.getProperty(BASE_URL_PROPERTY);
        if (base == null) return MeetingError.MEETING_ERROR_NETWORK_UNAVAILABLE;
        try {
            HttpURLConnection http = (HttpURLConnection) new URL(base + "sdk/meetings/join").openConnection();
            http.setRequestMethod("POST");
            http.setDoOutput(true);
            http.setRequestProperty("Content-Type", "application/json");
            JSONObject body = new JSONObject().put("appKey", keys.appKey).put("appSecret", keys.appSecret)
                    .put("meetingNo", params.meetingNo).put("password", params.password == null ? "" : params.password)
                    .put("displayName", params.displayName == null ? "" : params.displayName);
            try (OutputStream out = http.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            try (InputStream in = http.getInputStream()) {
                byte[] buffer = new byte[1024];
                for (int n; (n = in.read(buffer)) > 0; ) answer.write(buffer, 0, n);
            }
            switch (new JSONObject(answer.toString("UTF-8")).optString("result")) {
                case "joined": return MeetingError.MEETING_ERROR_SUCCESS;
                case "not_found": return MeetingError.MEETING_ERROR_MEETING_NOT_EXIST;
                case "ended": return MeetingError.MEETING_ERROR_MEETING_OVER;
                case "wrong_password": return MeetingError.MEETING_ERROR_WRONG_PASSWORD;
                default: return MeetingError.MEETING_ERROR_UNAUTHORIZED;
            }
        } catch (Exception e) {
            return MeetingError.MEETING_ERROR_NETWORK_UNAVAILABLE;
        }
    }

    static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }
}
