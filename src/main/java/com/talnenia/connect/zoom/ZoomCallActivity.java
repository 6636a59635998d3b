/*
 * Joins a Zoom meeting from the intent extras and shows its progress. onCreate binds the views and
 * calls the static join, which the recurring screen also uses; join checks the extras, initializes
 * the SDK with the app key and secret, and inside the initialization callback registers a status
 * listener and joins with the number, password and stored user name. The listener join returns is
 * kept and handed to leave in onDestroy.
 */
package com.talnenia.connect.zoom;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.airbnb.lottie.LottieAnimationView;
import com.chirm.connect.R;
import com.pixplicity.easyprefs.library.Prefs;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;
import us.zoom.sdk.JoinMeetingParams;
import us.zoom.sdk.MeetingError;
import us.zoom.sdk.MeetingService;
import us.zoom.sdk.MeetingServiceListener;
import us.zoom.sdk.MeetingStatus;
import us.zoom.sdk.ZoomError;
import us.zoom.sdk.ZoomSDK;
import us.zoom.sdk.ZoomSDKInitParams;

/**
 * Live-class screen started with the meeting's keys and number (extras apikey, secretkey, meetingno,
 * password, zoomMeetingId, recurring): it joins the meeting through the meeting SDK with the keys, the
 * number and the password, and shows each status the SDK reports; the progress animation runs while joining.
 */
public class ZoomCallActivity extends AppCompatActivity {

    @BindView(R.id.llMeetingProgress)
    LottieAnimationView llMeetingProgress;
    @BindView(R.id.tvStatus)
    TextView tvStatus;

    private Unbinder unbinder;
    private MeetingServiceListener meetingListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zoom_call);
        unbinder = ButterKnife.bind(this);
        // Null when the extras lacked the number or the key; leave accepts that.
        meetingListener = join(this, llMeetingProgress, tvStatus);
    }

    /**
     * Joins the meeting the screen's extras name and shows its status in [status]; returns the SDK listener
     * to remove when the screen goes, or null when the extras lack the meeting or its key.
     */
    static MeetingServiceListener join(AppCompatActivity screen, View progress, TextView status) {
        Intent extras = screen.getIntent();
        String meetingNo = extras.getStringExtra("meetingno");
        String apiKey = extras.getStringExtra("apikey");
        // Only the number and the key are checked here; the secret and the password are passed on
        // as they come.
        if (meetingNo == null || meetingNo.isEmpty() || apiKey == null || apiKey.isEmpty()) {
            status.setText("Meeting details are missing");
            return null;
        }
        status.setText("Joining meeting " + meetingNo);
        // Created before initialization so it can be returned at once; the SDK receives it only
        // after a successful initialization.
        MeetingServiceListener listener = (meetingStatus, error, internalError) -> {
            status.setText(statusText(meetingStatus, error, meetingNo));
            // The animation shows only while the status is connecting; any other status hides it.
            progress.setVisibility(meetingStatus == MeetingStatus.MEETING_STATUS_CONNECTING ? View.VISIBLE : View.GONE);
        };
        ZoomSDKInitParams keys = new ZoomSDKInitParams();
        keys.appKey = apiKey;
        keys.appSecret = extras.getStringExtra("secretkey");
        ZoomSDK.getInstance().initialize(screen, (error, internalError) -> {
            // Initialization reports back later; if the screen was destroyed meanwhile, it neither
            // registers the listener nor joins.
            if (screen.isDestroyed()) return;
            if (error != ZoomError.ZOOM_ERROR_SUCCESS) {
                status.setText("The meeting keys are missing");
                return;
            }
            MeetingService meetings = ZoomSDK.getInstance().getMeetingService();
            meetings.addListener(listener);
            JoinMeetingParams params = new JoinMeetingParams();
            params.meetingNo = meetingNo;
            params.password = extras.getStringExtra("password");
            params.displayName = Prefs.getString("userName", "");
            // A join request refused up front gets the generic message; statuses after the request
            // arrive through the listener.
            if (meetings.joinMeetingWithParams(screen, params) != MeetingError.MEETING_ERROR_SUCCESS) {
                status.setText("Unable to join the meeting");
            }
        }, keys);
        return listener;
    }

    /**
     * Connecting and in-meeting are named by status; every other status is named by the error
     * code, e.g. a failed status with MEETING_ERROR_WRONG_PASSWORD gives "Wrong meeting password",
     * and an unlisted code gives the generic text.
     */
    private static String statusText(MeetingStatus meetingStatus, int error, String meetingNo) {
        if (meetingStatus == MeetingStatus.MEETING_STATUS_CONNECTING) return "Joining meeting " + meetingNo;
        if (meetingStatus == MeetingStatus.MEETING_STATUS_INMEETING) return "In meeting " + meetingNo;
        switch (error) {
            case MeetingError.MEETING_ERROR_WRONG_PASSWORD: return "Wrong meeting password";
            case MeetingError.MEETING_ERROR_MEETING_NOT_EXIST: return "Meeting " + meetingNo + " was not found";
            case MeetingError.MEETING_ERROR_MEETING_OVER: return "This meeting has ended";
            case MeetingError.MEETING_ERROR_UNAUTHORIZED: return "The meeting keys were refused";
            default: return "Unable to join the meeting";
        }
    }

    /**
     * Accepts null so a screen whose join stopped at the extras check can still call it.
     */
    static void leave(MeetingServiceListener listener) {
        if (listener != null) ZoomSDK.getInstance().getMeetingService().removeListener(listener);
    }

    @Override
    protected void onDestroy() {
        // The listener is removed before the views are unbound, since it writes into those views.
        leave(meetingListener);
        unbinder.unbind();
        super.onDestroy();
    }
}
