/*
 * Stand-in for the Umeng feedback SDK's conversation screen: it only says that feedback is not
 * sent from here.
 */
package com.umeng.fb;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class FeedbackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText("Feedback stand-in: nothing is sent.");
        setContentView(text);
    }
}
