// Stand-in for the maker's push SDK: its push check screen (action "<package>.com.didi.sdk.push.ui.check"),
// showing the push connection's state and its last events.
package com.didi.sdk.push.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.didi.sdk.messagecenter.MessageCenter;

public class PushCheckActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView view = new TextView(this);
        view.setText(MessageCenter.getState());
        for (String event : LogEventStateHandler.getEvents()) {
            view.append("\n" + event);
        }
        setContentView(view);
    }
}
