/*
 * Stand-in for the Umeng feedback SDK: startFeedbackActivity opens the stand-in feedback screen,
 * FeedbackActivity, which sends nothing.
 */
package com.umeng.fb;

import android.content.Context;
import android.content.Intent;

public class FeedbackAgent {
    private final Context context;

    public FeedbackAgent(Context context) {
        this.context = context;
    }

    public void startFeedbackActivity() {
        context.startActivity(new Intent(context, FeedbackActivity.class));
    }
}
