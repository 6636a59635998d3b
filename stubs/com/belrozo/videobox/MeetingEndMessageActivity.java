package com.belrozo.videobox;

// Stand-in for the meeting app's end-of-meeting screen (host): it is started with the reason, network error or upgrade
// offer as extras, and shows them as text.
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

public class MeetingEndMessageActivity extends Activity {
    public static final String ARG_REASON = "reason", ARG_NET_ERROR = "netError", ARG_GIFT_COUNT = "giftCount",
            ARG_UPGRADE_URL = "upgradeUrl", ARG_UPGRADE_PROMPT = "upgradePrompt";

    public static void showEndMessage(Context context, Integer reason) {
        Intent i = intent(context);
        if (reason != null) i.putExtra(ARG_REASON, (int) reason);
        context.startActivity(i);
    }
    public static void showEndMessage(Context context, int reason, int lastNetworkErrorCode) {
        context.startActivity(intent(context).putExtra(ARG_REASON, reason).putExtra(ARG_NET_ERROR, lastNetworkErrorCode));
    }
    public static void showUpgradeMessage(Context context, int giftCount, String upgradeUrl, boolean prompt) {
        context.startActivity(intent(context).putExtra(ARG_GIFT_COUNT, giftCount).putExtra(ARG_UPGRADE_URL, upgradeUrl).putExtra(ARG_UPGRADE_PROMPT, prompt));
    }
    private static Intent intent(Context context) {
        return new Intent(context, MeetingEndMessageActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText(String.valueOf(getIntent().getExtras()));
        setContentView(text);
    }
}
