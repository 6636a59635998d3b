package com.belrozo.videobox;

// Stand-in for the meeting app's conference screen (host): a ZMActivity whose content holds the views the UI sessions
// look up (thumbnail, immersive pager, scene switch panel), built in code, and which attaches itself to the
// conference context for its lifetime.
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import com.belrozo.videobox.confapp.meeting.immersive.ZmImmersiveViewPager;
import com.belrozo.videobox.conference.context.ConfContextManager;
import com.belrozo.videobox.conference.context.ZmUISessionType;
import com.belrozo.videobox.view.SwitchScenePanel;
import com.belrozo.videobox.view.video.ThumbnailRenderView;
import us.zoom.androidlib.app.ZMActivity;
import us.zoom.videomeetings.R;

public class ConfActivity extends ZMActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        ZmImmersiveViewPager pager = new ZmImmersiveViewPager(this);
        pager.setId(R.id.videoViewPager);
        root.addView(pager, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        SwitchScenePanel panel = new SwitchScenePanel(this);
        panel.setId(R.id.panelSwitchScene);
        root.addView(panel);
        ThumbnailRenderView thumbnail = new ThumbnailRenderView(this);
        thumbnail.setId(R.id.thumbnailRenderView);
        root.addView(thumbnail, new FrameLayout.LayoutParams(160, 90));
        setContentView(root);
        ConfContextManager.getInstance().attachActivity(this, ZmUISessionType.Immersive, ZmUISessionType.Main_Thumbnail);
    }
    @Override
    protected void onResume() { super.onResume(); ConfContextManager.getInstance().notifyActivityResume(this); }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ConfContextManager.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }
    @Override
    protected void onDestroy() { super.onDestroy(); ConfContextManager.getInstance().detachActivity(this); }
}
