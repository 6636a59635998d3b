/*
 * A contract between a view that holds VerifyCertEvent items and can be dismissed or confirmed,
 * and a listener for its dialog clicks, verified events and loading state.
 */
package com.belrozo.videobox.verifycert;

import android.content.DialogInterface;

import com.belrozo.videobox.callback.Listener;
import com.belrozo.videobox.ptapp.VerifyCertEvent;

import java.util.ArrayList;

public interface VerifyCertContract {

    interface VerifyCertView {

        void dismiss();

        void confirm();

        void setEvents(ArrayList<VerifyCertEvent> events);

        ArrayList<VerifyCertEvent> getEvents();
    }

    /**
     * onResult, inherited from Listener, receives the view itself.
     */
    interface VerifyCertListener extends Listener<VerifyCertView> {

        void onClick(DialogInterface dialog, int which);

        void onEventVerified(VerifyCertView view, VerifyCertEvent event);
        void setLoading(boolean status);
    }
}
