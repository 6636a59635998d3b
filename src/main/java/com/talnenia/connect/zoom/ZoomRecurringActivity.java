package com.talnenia.connect.zoom;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.airbnb.lottie.LottieAnimationView;
import com.chirm.connect.R;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;
import us.zoom.sdk.MeetingServiceListener;

/**
 * Recurring live-class screen started with the meeting's keys and number (extras apikey, secretkey, meetingno,
 * password, zoomMeetingId, recurring): it joins as the live-class screen does (ZoomCallActivity.join) and shows
 * each status the meeting SDK reports.
 */
public class ZoomRecurringActivity extends AppCompatActivity {

    @BindView(R.id.llMeetingProgress)
    LottieAnimationView llMeetingProgress;
    @BindView(R.id.tvMeetingStatus)
    TextView tvMeetingStatus;

    private Unbinder unbinder;
    private MeetingServiceListener meetingListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zoom_recurring);
        unbinder = ButterKnife.bind(this);
        meetingListener = ZoomCallActivity.join(this, llMeetingProgress, tvMeetingStatus);
    }

    @Override
    protected void onDestroy() {
        ZoomCallActivity.leave(meetingListener);
        unbinder.unbind();
        super.onDestroy();
    }
}
