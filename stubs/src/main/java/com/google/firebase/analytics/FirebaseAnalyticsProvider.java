/*
 * Events, user properties and the DMA consent flag are only kept in memory for later reading, and
 * nothing is sent anywhere, unlike Firebase Analytics, which uploads logged events to Firebase's
 * servers.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import com.common.route.statistic.firebase.FirebaseProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * A stand-in for Firebase Analytics behind FirebaseProvider: it keeps, in memory, the events,
 * user properties and consent it is sent, so a run or a test can read what reached Firebase.
 */
public class FirebaseAnalyticsProvider implements FirebaseProvider {

    public static class Event {
        public final String name;
        public final Map<String, Object> params;

        Event(String name, Map<String, Object> params) {
            this.name = name;
            this.params = params;
        }
    }

    private final List<Event> events = Collections.synchronizedList(new ArrayList<Event>());
    private final Map<String, String> userProperties = Collections.synchronizedMap(new HashMap<String, String>());
    private Context context;
    private boolean dmaConsent;
    private String instanceId;

    @Override
    public void initAnalytics(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public void onEventBundle(String event, Bundle bundle) {
        Map<String, Object> params = new HashMap<>();
        for (String key : bundle.keySet()) {
            params.put(key, bundle.get(key));
        }
        events.add(new Event(event, params));
    }

    @Override
    public void onEventMap(String event, Map<String, Object> map) {
        events.add(new Event(event, new HashMap<>(map)));
    }

    @Override
    public void setUserProperty(String key, String value) {
        userProperties.put(key, value);
    }

    @Override
    public void setDMAConsent() {
        dmaConsent = true;
    }

    public boolean hasDmaConsent() {
        return dmaConsent;
    }

    @Override
    public void checkAndReportInstanceId() {
        if (instanceId == null) {
            instanceId = UUID.randomUUID().toString();
        }
        userProperties.put("instance_id", instanceId);
    }

    public List<Event> getEvents() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }

    public List<Event> getEvents(String name) {
        List<Event> result = new ArrayList<>();
        for (Event e : getEvents()) {
            if (name.equals(e.name)) {
                result.add(e);
            }
        }
        return result;
    }
}
