/*
 * start sets up the client, and sendEvent, sendLeveledEvent, init and onActivityResume all end in
 * flush, which schedules postPending on one daemon thread. postPending walks the store from the
 * cursor and posts one JSON message per request. Messages therefore always leave in the order they
 * were stored, and the single thread keeps two posts from overlapping.
 */
package app.logging;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Sends log events to the log server. Each event becomes a LogInfo message kept in a store; a
 * cursor marks how many messages have been posted, so messages that could not be sent go out on
 * the next flush (a new event, an activity resume).
 */
public abstract class EventTracker {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final int PAGE_SIZE = 20;

    private static final MemorySource source = new MemorySource();
    private static final DataStore store = new DataStore(source);
    /**
     * A daemon thread does not keep the JVM running.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "event-tracker");
            thread.setDaemon(true);
            return thread;
        }
    });
    private static PageCursor cursor;
    private static OkHttpClient client;
    private static String serverUrl;

    public static void start(Application context, String url, String userId, String appType, boolean debug) {
        LogInfo.init(context, userId, appType, debug);
        serverUrl = url;
        store.saveName(url);
        // The cursor is created only once; a later start with another url keeps the first cursor
        // and its position.
        if (cursor == null) {
            cursor = new PageCursor(url);
        }
        // client is assigned after cursor and serverUrl, and flush does nothing while client is
        // null, so postPending never runs without a cursor; messages stored before start are
        // posted by the first flush after it.
        client = new OkHttpClient.Builder().build();
        flush();
    }

    public static void init(Context context) {
        flush();
    }

    public static void onActivityResume(Activity activity) {
        flush();
    }

    public static void sendEvent(JSONObject data) {
        sendLeveledEvent(LogLevel.INFO, data);
    }

    public static void sendLeveledEvent(LogLevel level, JSONObject data) {
        store.saveItems(Collections.singletonList(LogInfo.buildMessage(level, data)));
        flush();
    }

    /**
     * Posting never runs on the caller's thread; each call queues one pass, and a pass that finds
     * nothing after the cursor ends at once.
     */
    private static void flush() {
        if (client == null) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                postPending();
            }
        });
    }

    /**
     * Posts the messages after the cursor in order and stops at the first one that fails.
     */
    private static void postPending() {
        // Example: with 45 stored messages and the cursor at 41, the pass posts positions 41 to
        // 44; position 41 is page 2, index 1.
        while (cursor.getPosition() < store.size()) {
            int position = cursor.getPosition();
            List page = store.loadPage(position / PAGE_SIZE);
            String message = (String) page.get(position % PAGE_SIZE);
            Request request = new Request.Builder()
                    .url(serverUrl)
                    .post(RequestBody.create(JSON, message))
                    .build();
            try (Response response = client.newCall(request).execute()) {
                if (!response.isSuccessful()) {
                    // A failed status or an IOException leaves the cursor on this message, so it
                    // is retried first on the next flush and nothing after it is skipped.
                    return;
                }
            } catch (IOException e) {
                return;
            }
            cursor.setPosition(position + 1);
        }
    }

    /**
     * Keeps the messages of this process in memory.
     */
    private static class MemorySource implements DataSource {
        private final List<String> items = new ArrayList<>();
        private String name;
        private long modified;

        @Override
        public void saveName(String name) {
            this.name = name;
        }

        @Override
        public synchronized void saveItems(List list) {
            for (Object item : list) {
                items.add((String) item);
            }
            modified = System.currentTimeMillis();
        }

        @Override
        public long lastModified() {
            return modified;
        }

        @Override
        public synchronized int size() {
            return items.size();
        }

        @Override
        public synchronized List loadPage(int pageIndex) {
            // Both bounds are clamped to the list size, so a page past the end comes back empty;
            // the copy keeps the page fixed while saveItems adds more.
            int from = Math.min(pageIndex * PAGE_SIZE, items.size());
            int to = Math.min(from + PAGE_SIZE, items.size());
            return new ArrayList<>(items.subList(from, to));
        }
    }
}
