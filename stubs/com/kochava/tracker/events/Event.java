// Stand-in for the Kochava Tracker SDK (not served by Maven Central): com.kochava.tracker.events.Event; only the
// members the app calls. send() hands the event to the Tracker, which keeps it (no network).
package com.kochava.tracker.events;

import com.kochava.tracker.Tracker;

import org.json.JSONException;
import org.json.JSONObject;

public final class Event {
    private final EventType eventType;
    private final JSONObject data = new JSONObject();

    private Event(EventType eventType) {
        this.eventType = eventType;
    }

    public static Event buildWithEventType(EventType eventType) {
        return new Event(eventType);
    }

    private Event put(String key, Object value) {
        try {
            data.put(key, value);
        } catch (JSONException ignored) {
        }
        return this;
    }

    public Event setName(String name) {
        return put("name", name);
    }

    public Event setUserId(String userId) {
        return put("user_id", userId);
    }

    public Event setOrderId(String orderId) {
        return put("order_id", orderId);
    }

    public Event setCurrency(String currency) {
        return put("currency", currency);
    }

    public Event setContentId(String contentId) {
        return put("content_id", contentId);
    }

    public Event setPrice(double price) {
        return put("price", price);
    }

    public void send() {
        Tracker.getInstance().keep(this);
    }

    public EventType getEventType() {
        return eventType;
    }

    public JSONObject getData() {
        return data;
    }
}
