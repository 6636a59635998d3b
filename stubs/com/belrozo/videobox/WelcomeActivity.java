package com.belrozo.videobox;

// Stand-in for the meeting app's welcome (sign-in) screen (host).
import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class WelcomeActivity extends Activity {
    public static void show(Context context, boolean clearTask, boolean fromLogout) {
        Intent i = new Intent(context, WelcomeActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra("clearTask", clearTask).putExtra("fromLogout", fromLogout);
        if (clearTask) i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(i);
    }
}
