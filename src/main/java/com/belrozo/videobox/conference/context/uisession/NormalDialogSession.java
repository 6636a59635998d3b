/*
 * Keeps per-session bookkeeping for dialogs: two sets of message and command types, and two maps
 * from a dialog type to its alert dialog or dialog fragment. The constructor creates all four
 * empty on each instance and seeds only the inner-message set.
 */
package com.belrozo.videobox.conference.context.uisession;

import androidx.annotation.NonNull;

import com.belrozo.videobox.conference.context.ContextSession;
import com.belrozo.videobox.conference.model.ZmDialogFragmentType;
import com.belrozo.videobox.conference.model.dispatch.ConfInnerMsgNode;
import com.belrozo.videobox.conference.model.dispatch.SessionContext;
import com.belrozo.videobox.conference.model.message.ZmAlertDialogType;
import com.belrozo.videobox.conference.model.message.ZmConfInnerMsgType;
import com.belrozo.videobox.conference.model.message.ZmConfUICmdType;

import java.util.HashMap;
import java.util.HashSet;

import us.zoom.androidlib.app.ZMDialogFragment;
import us.zoom.androidlib.widget.ZMAlertDialog;

public class NormalDialogSession extends ContextSession {


    private static final String TAG = "ZmConfNormalDialogSession";
    protected final HashSet<ZmConfUICmdType> uiCmdTypes;
    protected final HashSet<ZmConfInnerMsgType> innerMsgTypes;
    protected HashMap<ZmAlertDialogType, ZMAlertDialog> alertDialogs;
    protected HashMap<ZmDialogFragmentType, ZMDialogFragment> dialogFragments;

    public NormalDialogSession(@NonNull SessionContext sessionContext,
                               @NonNull ConfInnerMsgNode msgNode) {
        super(sessionContext, msgNode);
        uiCmdTypes = new HashSet<>();
        innerMsgTypes = new HashSet<>();
        alertDialogs = new HashMap<>();
        dialogFragments = new HashMap<>();

        // Only these two inner-message types are added; uiCmdTypes and both dialog maps stay empty
        // after construction, since nothing else in this class fills them.
        innerMsgTypes.add(ZmConfInnerMsgType.SHOW_ALERT_DIALOG);
        innerMsgTypes.add(ZmConfInnerMsgType.SHOW_DIALOG_FRAGMENT);
    }
}
