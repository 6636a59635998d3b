/*
 * Gives views, fragments and activities one set of static entry points for attaching conference
 * handlers to the dispatchers owned by their hosting activity. The View and Fragment overloads
 * only resolve a ZMActivity and forward to the matching activity overload. That overload asks the
 * ConfContextManager singleton for the right dispatcher or lifecycle node and calls add or remove
 * on it. Handlers can be attached for UI commands and inner messages, by set or by single type,
 * and lifecycle listeners can be attached too. No state is kept here, and removal repeats the
 * lookup with its own arguments instead of remembering the node used when adding, so callers
 * should pass the same activity, session type and handler to both.
 */
package com.belrozo.videobox.confui;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.belrozo.videobox.AppSdkMode;
import com.belrozo.videobox.conference.context.ConfContextManager;
import com.belrozo.videobox.conference.context.ZmUISessionType;
import com.belrozo.videobox.conference.model.listener.ActivityLifecycleListener;
import com.belrozo.videobox.conference.model.listener.ConfInnerMsgHandler;
import com.belrozo.videobox.conference.model.listener.ConfUIEventHandler;
import com.belrozo.videobox.conference.model.dispatch.ConfInnerMsgDispatcher;
import com.belrozo.videobox.conference.model.dispatch.ConfUIEventsDispatcher;
import com.belrozo.videobox.conference.model.dispatch.ConfViewLifeCycleNode;
import com.belrozo.videobox.conference.model.message.ZmConfInnerMsgType;
import com.belrozo.videobox.conference.model.message.ZmConfUICmdType;
import com.belrozo.videobox.ptapp.PTApp;
import com.belrozo.videobox.util.ViewActivityFinder;

import java.util.HashSet;

import us.zoom.androidlib.app.ZMActivity;
import us.zoom.androidlib.util.ZMLog;

/**
 * Registers and unregisters conference listeners on the nodes of the activity hosting a view or fragment.
 * A missing activity or node throws, unless running in SDK mode without full logging.
 * With justReturn set, a missing node on removal is silently ignored.
 */
public class ConfUiCommandHelper {

    /**
     * The six short UI command removal overloads from here down pass justReturn as false, so a
     * missing dispatcher is not ignored and falls under the mode-based throw rule of the activity
     * overload.
     */
    public static void removeConfUICommands(View view, ZmUISessionType zmSessionType, ConfUIEventHandler confUIEventHandler, HashSet<ZmConfUICmdType> cmdTypes) {
        removeConfUICommands(view, zmSessionType, confUIEventHandler, cmdTypes, false);
    }

    public static void removeConfUICommands(Fragment fragment, ZmUISessionType zmSessionType, ConfUIEventHandler confUIEventHandler, HashSet<ZmConfUICmdType> cmdTypes) {
        removeConfUICommands(fragment, zmSessionType, confUIEventHandler, cmdTypes, false);
    }

    public static void removeConfUICommands(ZMActivity activity, ZmUISessionType zmSessionType, ConfUIEventHandler confUIEventHandler, HashSet<ZmConfUICmdType> cmdTypes) {
        removeConfUICommands(activity, zmSessionType, confUIEventHandler, cmdTypes, false);
    }

    public static void removeConfUICommand(View view, ZmUISessionType zmSessionType, ConfUIEventHandler confUIEventHandler, ZmConfUICmdType cmdType) {
        removeConfUICommand(view, zmSessionType, confUIEventHandler, cmdType, false);
    }

    public static void removeConfUICommand(Fragment fragment, ZmUISessionType zmSessionType, ConfUIEventHandler confUIEventHandler, ZmConfUICmdType cmdType) {
        removeConfUICommand(fragment, zmSessionType, confUIEventHandler, cmdType, false);
    }

    public static void removeConfUICommand(ZMActivity activity, ZmUISessionType zmSessionType, ConfUIEventHandler confUIEventHandler, ZmConfUICmdType cmdType) {
        removeConfUICommand(activity, zmSessionType, confUIEventHandler, cmdType, false);
    }

    /**
     * The six short inner message removal overloads that follow also fix justReturn to false,
     * matching the UI command ones above.
     */
    public static void removeConfInnerMsgTypes(View view, ZmUISessionType zmSessionType, ConfInnerMsgHandler confInnerMsgHandler, HashSet<ZmConfInnerMsgType> innerMsgTypes) {
        removeConfInnerMsgTypes(view, zmSessionType, confInnerMsgHandler, innerMsgTypes, false);
    }

    public static void removeConfInnerMsgTypes(Fragment fragment, ZmUISessionType zmSessionType, ConfInnerMsgHandler confInnerMsgHandler, HashSet<ZmConfInnerMsgType> innerMsgTypes) {
        removeConfInnerMsgTypes(fragment, zmSessionType, confInnerMsgHandler, innerMsgTypes, false);
    }

    public static void removeConfInnerMsgTypes(ZMActivity activity, ZmUISessionType zmSessionType, ConfInnerMsgHandler confInnerMsgHandler, HashSet<ZmConfInnerMsgType> innerMsgTypes) {
        removeConfInnerMsgTypes(activity, zmSessionType, confInnerMsgHandler, innerMsgTypes, false);
    }

    public static void removeConfInnerMsgType(Fragment fragment, ZmUISessionType zmSessionType, ConfInnerMsgHandler confInnerMsgHandler, ZmConfInnerMsgType innerMsgType) {
        removeConfInnerMsgType(fragment, zmSessionType, confInnerMsgHandler, innerMsgType, false);
    }

    public static void removeConfInnerMsgType(View view, ZmUISessionType zmSessionType, ConfInnerMsgHandler confInnerMsgHandler, ZmConfInnerMsgType innerMsgType) {
        removeConfInnerMsgType(view, zmSessionType, confInnerMsgHandler, innerMsgType, false);
    }

    public static void removeConfInnerMsgType(ZMActivity activity, ZmUISessionType zmSessionType, ConfInnerMsgHandler confInnerMsgHandler, ZmConfInnerMsgType innerMsgType) {
        removeConfInnerMsgType(activity, zmSessionType, confInnerMsgHandler, innerMsgType, false);
    }

    public static void addConfUICommands(Fragment fragment, ZmUISessionType zmSessionType, ConfUIEventHandler confUIEventHandler, HashSet<ZmConfUICmdType> cmdTypes) {
        // Fragment.getActivity() returns null while the fragment is not attached, and instanceof
        // is false for null, so a detached fragment lands in the else branch together with any
        // host that is not a ZMActivity; for example, a detached fragment produces the message
        // "addConfUICommands activity=null".
        FragmentActivity activity = fragment.getActivity();
        if (activity instanceof ZMActivity) {
            addConfUICommands((ZMActivity) activity, zmSessionType, confUIEventHandler, cmdTypes);
        } else {
            // Only this overload logs, and it logs before the mode check, so in SDK mode without
            // full logging the failure leaves an error log line but no exception.
            ZMLog.e(ConfUiCommandHelper.class.getName(), "addConfUICommands activity=" + activity);
            // Worked case: with SDK mode on and full logging off, the condition is false || false,
            // so the call returns normally and the handler is simply not registered.
            if (!AppSdkMode.isSDKMode() || PTApp.isEnableFullLog) {
                throw new NullPointerException("addConfUICommands activity="+activity);
            }
        }
    }

    public static void addConfUICommands(View view, ZmUISessionType zmSessionType, ConfUIEventHandler confUIEventHandler, HashSet<ZmConfUICmdType> cmdTypes) {
        // ViewActivityFinder is expected to yield a ZMActivity or null, and null gets the same
        // throw-or-return rule as the fragment path, but without a log line.
        ZMActivity activity = ViewActivityFinder.findActivity(view);
        if (activity != null) {
            addConfUICommands(activity, zmSessionType, confUIEventHandler, cmdTypes);
        } else {
            // When this does not throw, the view's handler is left unregistered and the caller
            // receives no signal of it.
            if (!AppSdkMode.isSDKMode() || PTApp.isEnableFullLog) {
                throw new NullPointerException("addConfUICommands activity is null");
            }
        }
    }

    public static void addConfUICommands(ZMActivity activity, ZmUISessionType zmSessionType, ConfUIEventHandler confUIEventHandler, HashSet<ZmConfUICmdType> cmdTypes) {
        // The dispatcher is looked up on every call by activity and session type rather than
        // cached here, so each call sees whatever the context manager holds at that moment.
        ConfUIEventsDispatcher confUIEventsNode = ConfContextManager.getInstance().getConfUIEventDispatcher(activity, zmSessionType);
        if (confUIEventsNode != null) {
            confUIEventsNode.add(confUIEventHandler, cmdTypes);
        } else {
            // If this does not throw, the registration is dropped silently, because there is no
            // node to hold it.
            if (!AppSdkMode.isSDKMode() || PTApp.isEnableFullLog) {
                throw new NullPointerException("addConfUICommands confUIEventsNode is null");
            }
        }
    }

    /**
     * The justReturn flag is forwarded untouched, and it is read only in the activity overload,
     * where the dispatcher lookup can come back empty.
     */
    public static void removeConfUICommands(Fragment fragment, ZmUISessionType zmSessionType, ConfUIEventHandler confUIEventHandler, HashSet<ZmConfUICmdType> cmdTypes, boolean justReturn) {
        FragmentActivity activity = fragment.getActivity();
        if (activity instanceof ZMActivity) {
            removeConfUICommands((ZMActivity) activity, zmSessionType, confUIEventHandler, cmdTypes, justReturn);
        } else {
            // A detached fragment or a host that is not a ZMActivity ends here, with the same mode
            // rule as when adding.
            if (!AppSdkMode.isSDKMode() || PTApp.isEnableFullLog) {
                throw new NullPointerException("addConfUICommands activity="+activity);
            }
        }
    }

    /**
     * The activity is resolved again at removal time, so the view has to lead to the same
     * ZMActivity it had when the commands were added in order to reach that dispatcher.
     */
    public static void removeConfUICommands(View view, ZmUISessionType zmSessionType, ConfUIEventHandler confUIEventHandler, HashSet<ZmConfUICmdType> cmdTypes, boolean justReturn) {
        ZMActivity activity = ViewActivityFinder.findActivity(view);
        if (activity != null) {
            removeConfUICommands(activity, zmSessionType, confUIEventHandler, cmdTypes, justReturn);
        } else {
            if (!AppSdkMode.isSDKMode() || PTApp.isEnableFullLog) {
                throw new NullPointerException("addConfUICommands activity is null");
            }
        }
    }

    /**
     * With justReturn true, a missing dispatcher never throws in any mode; with it false, the rule
     * for adding applies. For example, justReturn=true outside SDK mode gives !true && (true),
     * which is false, so the call returns.
     */
    public static void removeConfUICommands(ZMActivity activity, ZmUISessionType zmSessionType, ConfUIEventHandler confUIEventHandler, HashSet<ZmConfUICmdType> cmdTypes, boolean justReturn) {
        ConfUIEventsDispatcher confUIEventsNode = ConfContextManager.getInstance().getConfUIEventDispatcher(activity, zmSessionType);
        if (confUIEventsNode != null) {
            // The whole set goes to the dispatcher in one call; how types the handler never
            // registered are treated is left to ConfUIEventsDispatcher.
            confUIEventsNode.remove(confUIEventHandler, cmdTypes);
        } else {
            if (!justReturn && (!AppSdkMode.isSDKMode() || PTApp.isEnableFullLog)) {
                throw new NullPointerException("removeConfUICommands confUIEventsNode is null");
            }
        }
    }

    /**
     * This is the single-command counterpart of the set version: it resolves the activity the same
     * way but does not log when the host is missing.
     */
    public static void addConfUICommand(Fragment fragment, ZmUISessionType zmSessionType, ConfUIEventHandler confUIEventHandler, ZmConfUICmdType cmdType) {
        FragmentActivity activity = fragment.getActivity();
        if (activity instanceof ZMActivity) {
            addConfUICommand((ZMActivity) activity, zmSessionType, confUIEventHandler, cmdType);
        } else {
            if (!AppSdkMode.isSDKMode() || PTApp.isEnableFullLog) {
                throw new NullPointerException("addConfUICommands activity="+activity);
            }
        }
    }

    /**
     * The view path for a single command follows the same null rule as the view path for a set.
     */
    public static void addConfUICommand(View view, ZmUISessionType zmSessionType, ConfUIEventHandler confUIEventHandler, ZmConfUICmdType cmdType) {
        ZMActivity activity = ViewActivityFinder.findActivity(view);
        if (activity != null) {
            addConfUICommand(activity, zmSessionType, confUIEventHandler, cmdType);
        } else {
            if (!AppSdkMode.isSDKMode() || PTApp.isEnableFullLog) {
                throw new NullPointerException("addConfUICommand activity is null");
            }
        }
    }

    /**
     * It uses the single-type add on the dispatcher that the set version also looks up, so for one
     * activity and session type both forms reach the same lookup.
     */
    public static void addConfUICommand(ZMActivity activity, ZmUISessionType zmSessionType, ConfUIEventHandler confUIEventHandler, ZmConfUICmdType cmdType) {
        ConfUIEventsDispatcher confUIEventsNode = ConfContextManager.getInstance().getConfUIEventDispatcher(activity, zmSessionType);
        if (confUIEventsNode != null) {
            confUIEventsNode.add(confUIEventHandler, cmdType);
        } else {
            if (!AppSdkMode.isSDKMode() || PTApp.isEnableFullLog) {
                throw new NullPointerException("addConfUICommand");
            }
        }
    }

    /**
     * On this removal path a missing host falls under the mode rule alone.
     */
    public static void removeConfUICommand(Fragment fragment, ZmUISessionType zmSessionType, ConfUIEventHandler confUIEventHandler, ZmConfUICmdType cmdType, boolean justReturn) {
        FragmentActivity activity = fragment.getActivity();
        if (activity instanceof ZMActivity) {
            removeConfUICommand((ZMActivity) activity, zmSessionType, confUIEventHandler, cmdType, justReturn);
        } else {
            if (!AppSdkMode.isSDKMode() || PTApp.isEnableFullLog) {
                throw new NullPointerException("addConfUICommands activity="+activity);
            }

        }
    }

    /**
     * The activity is resolved again here, as in the set removal for views.
     */
    public static void removeConfUICommand(View view, ZmUISessionType zmSessionType, ConfUIEventHandler confUIEventHandler, ZmConfUICmdType cmdType, boolean justReturn) {
        ZMActivity activity = ViewActivityFinder.findActivity(view);
        if (activity != null) {
            removeConfUICommand(activity, zmSessionType, confUIEventHandler, cmdType, justReturn);
        } else {
            if (!AppSdkMode.isSDKMode() || PTApp.isEnableFullLog) {
                throw new NullPointerException("removeConfUICommand activity is null");
            }
        }
    }

    /**
     * Mirrors removeConfUICommands for one type, with the same justReturn rule when the dispatcher
     * is missing.
     */
    public static void removeConfUICommand(ZMActivity activity, ZmUISessionType zmSessionType, ConfUIEventHandler confUIEventHandler, ZmConfUICmdType cmdType, boolean justReturn) {
        ConfUIEventsDispatcher confUIEventsNode = ConfContextManager.getInstance().getConfUIEventDispatcher(activity, zmSessionType);
        if (confUIEventsNode != null) {
            confUIEventsNode.remove(confUIEventHandler, cmdType);
        } else {
            if (!justReturn && (!AppSdkMode.isSDKMode() || PTApp.isEnableFullLog)) {
                throw new NullPointerException("removeConfUICommand");
            }
        }

    }

    /**
     * Lifecycle listeners have only View and activity entry points and take no session type.
     */
    public static void addConfViewLifeCycle(View view, ActivityLifecycleListener confViewLifeCycle) {
        ZMActivity activity = ViewActivityFinder.findActivity(view);
        if (activity != null) {
            addConfViewLifeCycle(activity, confViewLifeCycle);
        } else {
            if (!AppSdkMode.isSDKMode() || PTApp.isEnableFullLog) {
                throw new NullPointerException("addConfUICommands activity is null");
            }
        }
    }

    public static void addConfViewLifeCycle(ZMActivity activity, ActivityLifecycleListener confViewLifeCycle) {
        // Unlike the dispatchers, the lifecycle node is fetched with the activity alone, so the
        // session type plays no part in which node receives the listener.
        ConfViewLifeCycleNode confViewLifeCycleNode = ConfContextManager.getInstance().getConfViewLifeCycleNode(activity);
        if (confViewLifeCycleNode != null) {
            confViewLifeCycleNode.add(confViewLifeCycle);
        } else {
            if (!AppSdkMode.isSDKMode() || PTApp.isEnableFullLog) {
                throw new NullPointerException("addConfViewLifeCycle");
            }
        }
    }

    /**
     * There is no overload without justReturn here, so every caller chooses whether a missing
     * lifecycle node is ignored.
     */
    public static void removeConfViewLifeCycle(View view, ActivityLifecycleListener confViewLifeCycle, boolean justReturn) {
        ZMActivity activity = ViewActivityFinder.findActivity(view);
        if (activity != null) {
            removeConfViewLifeCycle(activity, confViewLifeCycle, justReturn);
        } else {
            // A view that leads to no activity gets the plain mode rule.
            if (!AppSdkMode.isSDKMode() || PTApp.isEnableFullLog) {
                throw new NullPointerException("addConfUICommands activity is null");
            }
        }
    }

    public static void removeConfViewLifeCycle(ZMActivity activity, ActivityLifecycleListener confViewLifeCycle, boolean justReturn) {
        ConfViewLifeCycleNode confViewLifeCycleNode = ConfContextManager.getInstance().getConfViewLifeCycleNode(activity);
        if (confViewLifeCycleNode != null) {
            confViewLifeCycleNode.remove(confViewLifeCycle);
        } else {
            // As with the other removals, justReturn=true returns quietly when the node is
            // missing.
            if (!justReturn && (!AppSdkMode.isSDKMode() || PTApp.isEnableFullLog)) {
                throw new NullPointerException("removeConfViewLifeCycle");
            }
        }
    }

    /**
     * Inner message registration has the same resolve-then-forward shape as UI commands, but goes
     * through ConfInnerMsgDispatcher with ConfInnerMsgHandler and ZmConfInnerMsgType.
     */
    public static void addConfInnerMsgTypes(View view, ZmUISessionType zmSessionType, ConfInnerMsgHandler confInnerMsgHandler, HashSet<ZmConfInnerMsgType> innerMsgTypes) {
        ZMActivity activity = ViewActivityFinder.findActivity(view);
        if (activity != null) {
            addConfInnerMsgTypes(activity, zmSessionType, confInnerMsgHandler, innerMsgTypes);
        } else {
            if (!AppSdkMode.isSDKMode() || PTApp.isEnableFullLog) {
                throw new NullPointerException("addConfInnerMsgTypes activity is null");
            }
        }
    }

    /**
     * A detached fragment, whose getActivity() is null, or a host that is not a ZMActivity goes to
     * the else branch here as well.
     */
    public static void addConfInnerMsgTypes(Fragment fragment, ZmUISessionType zmSessionType, ConfInnerMsgHandler confInnerMsgHandler, HashSet<ZmConfInnerMsgType> innerMsgTypes) {
        FragmentActivity activity = fragment.getActivity();
        if (activity instanceof ZMActivity) {
            addConfInnerMsgTypes((ZMActivity) activity, zmSessionType, confInnerMsgHandler, innerMsgTypes);
        } else {
            if (!AppSdkMode.isSDKMode() || PTApp.isEnableFullLog) {
                throw new NullPointerException("addConfUICommands activity="+activity);

            }
        }
    }

    public static void addConfInnerMsgTypes(ZMActivity activity, ZmUISessionType zmSessionType, ConfInnerMsgHandler confInnerMsgHandler, HashSet<ZmConfInnerMsgType> innerMsgTypes) {
        // The inner message dispatcher comes from its own getter, separate from the UI events
        // dispatcher, so an object that wants both kinds of event needs both registrations.
        ConfInnerMsgDispatcher confInnerMsgDispatcher = ConfContextManager.getInstance().getConfInnerMsgDispatcher(activity, zmSessionType);
        if (confInnerMsgDispatcher != null) {
            confInnerMsgDispatcher.add(confInnerMsgHandler, innerMsgTypes);
        } else {
            if (!AppSdkMode.isSDKMode() || PTApp.isEnableFullLog) {
                throw new NullPointerException("addConfInnerMsgTypes");
            }
        }
    }

    /**
     * The activity is resolved again here, so the view has to lead to the activity used when the
     * types were added.
     */
    public static void removeConfInnerMsgTypes(View view, ZmUISessionType zmSessionType, ConfInnerMsgHandler confInnerMsgHandler, HashSet<ZmConfInnerMsgType> innerMsgTypes, boolean justReturn) {
        ZMActivity activity = ViewActivityFinder.findActivity(view);
        if (activity != null) {
            removeConfInnerMsgTypes(activity, zmSessionType, confInnerMsgHandler, innerMsgTypes, justReturn);
        } else {
            if (!AppSdkMode.isSDKMode() || PTApp.isEnableFullLog) {
                throw new NullPointerException("addConfInnerMsgTypes activity is null");
            }
        }
    }

    /**
     * A fragment removal resolves its host through getActivity() just as registration did.
     */
    public static void removeConfInnerMsgTypes(Fragment fragment, ZmUISessionType zmSessionType, ConfInnerMsgHandler confInnerMsgHandler, HashSet<ZmConfInnerMsgType> innerMsgTypes, boolean justReturn) {
        FragmentActivity activity = fragment.getActivity();
        if (activity instanceof ZMActivity) {
            removeConfInnerMsgTypes((ZMActivity) activity, zmSessionType, confInnerMsgHandler, innerMsgTypes, justReturn);
        } else {
            if (!AppSdkMode.isSDKMode() || PTApp.isEnableFullLog) {
                throw new NullPointerException("removeConfInnerMsgTypes activity="+activity);
            }
        }
    }

    /**
     * The set is removed in one dispatcher call, and with justReturn true a missing dispatcher
     * ends the call silently.
     */
    public static void removeConfInnerMsgTypes(ZMActivity activity, ZmUISessionType zmSessionType, ConfInnerMsgHandler confInnerMsgHandler, HashSet<ZmConfInnerMsgType> innerMsgTypes, boolean justReturn) {
        ConfInnerMsgDispatcher confInnerMsgDispatcher = ConfContextManager.getInstance().getConfInnerMsgDispatcher(activity, zmSessionType);
        if (confInnerMsgDispatcher != null) {
            confInnerMsgDispatcher.remove(confInnerMsgHandler, innerMsgTypes);
        } else {
            if (!justReturn && (!AppSdkMode.isSDKMode() || PTApp.isEnableFullLog)) {
                throw new NullPointerException("removeConfInnerMsgTypes");
            }
        }
    }

    /**
     * The view path for a single inner message type has the same null rule as the set version.
     */
    public static void addConfInnerMsgType(View view, ZmUISessionType zmSessionType, ConfInnerMsgHandler confInnerMsgHandler, ZmConfInnerMsgType innerMsgType) {
        ZMActivity activity = ViewActivityFinder.findActivity(view);
        if (activity != null) {
            addConfInnerMsgType(activity, zmSessionType, confInnerMsgHandler, innerMsgType);
        } else {
            if (!AppSdkMode.isSDKMode() || PTApp.isEnableFullLog) {
                throw new NullPointerException("addConfInnerMsgTypes activity is null");
            }
        }
    }

    /**
     * This is the fragment entry for one inner message type and uses the same instanceof check.
     */
    public static void addConfInnerMsgType(Fragment fragment, ZmUISessionType zmSessionType, ConfInnerMsgHandler confInnerMsgHandler, ZmConfInnerMsgType innerMsgType) {
        FragmentActivity activity = fragment.getActivity();
        if (activity instanceof ZMActivity) {
            addConfInnerMsgType((ZMActivity) activity, zmSessionType, confInnerMsgHandler, innerMsgType);
        } else {
            if (!AppSdkMode.isSDKMode() || PTApp.isEnableFullLog) {
                throw new NullPointerException("addConfInnerMsgType activity="+activity);
            }
        }
    }

    /**
     * It uses the single-type add, on the same dispatcher lookup as addConfInnerMsgTypes.
     */
    public static void addConfInnerMsgType(ZMActivity activity, ZmUISessionType zmSessionType, ConfInnerMsgHandler confInnerMsgHandler, ZmConfInnerMsgType innerMsgType) {
        ConfInnerMsgDispatcher confInnerMsgDispatcher = ConfContextManager.getInstance().getConfInnerMsgDispatcher(activity, zmSessionType);
        if (confInnerMsgDispatcher != null) {
            confInnerMsgDispatcher.add(confInnerMsgHandler, innerMsgType);
        } else {
            if (!AppSdkMode.isSDKMode() || PTApp.isEnableFullLog) {
                throw new NullPointerException("addConfInnerMsgType");
            }
        }
    }

    /**
     * For fragment removal of one type, a missing host follows only the mode rule.
     */
    public static void removeConfInnerMsgType(Fragment fragment, ZmUISessionType zmSessionType, ConfInnerMsgHandler confInnerMsgHandler, ZmConfInnerMsgType innerMsgType, boolean justReturn) {
        FragmentActivity activity = fragment.getActivity();
        if (activity instanceof ZMActivity) {
            removeConfInnerMsgType((ZMActivity) activity, zmSessionType, confInnerMsgHandler, innerMsgType, justReturn);
        } else {
            if (!AppSdkMode.isSDKMode() || PTApp.isEnableFullLog) {
                throw new NullPointerException("addConfInnerMsgType activity="+activity);
            }
        }
    }

    /**
     * The view's activity is resolved afresh before the single-type removal.
     */
    public static void removeConfInnerMsgType(View view, ZmUISessionType zmSessionType, ConfInnerMsgHandler confInnerMsgHandler, ZmConfInnerMsgType innerMsgType, boolean justReturn) {
        ZMActivity activity = ViewActivityFinder.findActivity(view);
        if (activity != null) {
            removeConfInnerMsgType(activity, zmSessionType, confInnerMsgHandler, innerMsgType, justReturn);
        } else {
            if (!AppSdkMode.isSDKMode() || PTApp.isEnableFullLog) {
                throw new NullPointerException("addConfInnerMsgTypes activity is null");
            }
        }
    }

    /**
     * This is the same lookup as addConfInnerMsgType, and justReturn=true skips the throw when no
     * dispatcher exists.
     */
    public static void removeConfInnerMsgType(ZMActivity activity, ZmUISessionType zmSessionType, ConfInnerMsgHandler confInnerMsgHandler, ZmConfInnerMsgType innerMsgType, boolean justReturn) {
        ConfInnerMsgDispatcher confInnerMsgDispatcher = ConfContextManager.getInstance().getConfInnerMsgDispatcher(activity, zmSessionType);
        if (confInnerMsgDispatcher != null) {
            confInnerMsgDispatcher.remove(confInnerMsgHandler, innerMsgType);
        } else {
            if (!justReturn && (!AppSdkMode.isSDKMode() || PTApp.isEnableFullLog)) {
                throw new NullPointerException("removeConfInnerMsgType");
            }
        }

    }
}
