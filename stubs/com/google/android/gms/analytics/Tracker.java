// Stand-in for Google Analytics' Tracker: not the real service; keeps the hits it is sent and the screen name set.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Tracker {

    public final List<Map<String, String>> sent = new ArrayList<Map<String, String>>();
    public String screenName;

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> hit) {
        sent.add(hit);
    }
}
