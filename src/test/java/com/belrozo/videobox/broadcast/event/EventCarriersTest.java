package com.belrozo.videobox.broadcast.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;
import com.belrozo.videobox.MeetingTestSupport;
import com.belrozo.videobox.config.VendorConfig;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Event carriers passed between processes, and the vendor check. */
@RunWith(RobolectricTestRunner.class)
public class EventCarriersTest {
    // A room-call event crosses a parcel unchanged; the vendor is recognised by name
    @Test
    public void parcelRoundTripAndVendor() {
        MeetingTestSupport.reset();
        Parcel p = Parcel.obtain();
        new CallRoomEvent(3, 4000000000L, true).writeToParcel(p, 0);
        p.setDataPosition(0);
        CallRoomEvent back = CallRoomEvent.CREATOR.createFromParcel(p);
        p.recycle();
        assertEquals(3, back.getEvent());
        assertEquals(4000000000L, back.getResult());
        assertTrue(back.isActiveMeeting());
        assertTrue(VendorConfig.isVendor("ZOOM"));
        assertFalse(VendorConfig.isVendor("other"));
    }
}
