/*
 * Stand-in for the Umeng analytics SDK (com.umeng.analytics.MobclickAgent), which can't be had
 * here. It sends nothing: it keeps the events and page calls it is given in memory, where a test
 * or a run can read them, and answers that no online parameter is set.
 */
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MobclickAgent {
    /** One recorded onEvent call. */
    public static class Event {
        public final String id;
        public final Map<String, String> attributes;

        Event(String id, Map<String, String> attributes) {
            this.id = id;
            this.attributes = attributes;
        }
    }

    /** The events given to onEvent, oldest first. */
    public static final List<Event> events = new ArrayList<Event>();
    /** The number of onResume calls less onPause calls. */
    public static int resumedPages;

    public static synchronized void onEvent(Context context, String eventId, Map<String, String> map) {
        events.add(new Event(eventId, new HashMap<String, String>(map)));
    }

    public static synchronized void onResume(Context context) {
        resumedPages++;
    }

    public static synchronized void onPause(Context context) {
        resumedPages--;
    }

    /** Nothing to fetch: no online parameters are ever set here. */
    public static void updateOnlineConfig(Context context) {
    }

    /** No online value is set, so every key answers the empty string. */
    public static String getConfigParams(Context context, String key) {
        return "";
    }
}
