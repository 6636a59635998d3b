package com.belrozo.videobox.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.belrozo.videobox.MeetingTestSupport;
import com.belrozo.videobox.confapp.ConfMgr;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Usage analytics built from UI actions and sent. */
@RunWith(RobolectricTestRunner.class)
public class MeetingTrackerTest {
    // Each action is its own event, carrying the meeting id and the webinar flag
    @Test
    public void muteAndCameraOnAreDistinctEventsOfTheMeeting() {
        ConfMgr conf = MeetingTestSupport.reset();
        conf.confContext.meetingId = "987654321";
        MeetingTracker.sendMuteEvent(true);
        MeetingTracker.sendCameraOnEvent(true);
        List<TrackingEvent> sent = TrackingEvent.drainOutbox();
        assertEquals(2, sent.size());
        assertNotEquals(sent.get(0).getAction(), sent.get(1).getAction());
        assertEquals(51, sent.get(0).getSubType());
        assertEquals("987654321", sent.get(0).getProperties().get(11));
        assertEquals("0", sent.get(0).getProperties().get(63));
    }
}
