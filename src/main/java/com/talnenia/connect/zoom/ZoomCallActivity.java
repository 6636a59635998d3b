package com.talnenia.connect.zoom;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.airbnb.lottie.LottieAnimationView;
import com.chirm.connect.R;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * Live-class screen started with the meeting's keys and number (extras apikey, secretkey, meetingno,
 * password, zoomMeetingId, recurring). The meeting engine itself is not part of this build, so the
 * screen shows the meeting it was asked to join while the progress animation runs.
 */
public class ZoomCallActivity extends AppCompatActivity {

    @BindView(R.id.llMeetingProgress)
    LottieAnimationView llMeetingProgress;
    @BindView(R.id.tvStatus)
    TextView tvStatus;

    private Unbinder unbinder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zoom_call);
        unbinder = ButterKnife.bind(this);
        String meetingNo = getIntent().getStringExtra("meetingno");
        String apiKey = getIntent().getStringExtra("apikey");
        if (meetingNo == null || meetingNo.isEmpty() || apiKey == null || apiKey.isEmpty()) {
            tvStatus.setText("Meeting details are missing");
            return;
        }
        tvStatus.setText("Joining meeting " + meetingNo);
    }

    @Override
    protected void onDestroy() {
        unbinder.unbind();
        super.onDestroy();
    }
}
