/*
 * Stand-in for the app's HTTP and image loader, an outside library that the code names only under
 * obfuscated names (com.a.b.j, com.a.b.b.c.a_2.a_3, com.a.a.b.e, com.a.a.b.f). Only the members the
 * app calls are here, doing the work for real: image files decoded into ImageViews on worker
 * threads with a bitmap cache (ItemAdapter, ItemOrderActivity, ItemImageFragment, DocumentActivity),
 * and HTTP GET requests over HttpURLConnection whose body comes back as text, as a Gson JsonObject
 * or as a downloaded file (ContactsMapFragment, ScoutingItemClickListener, SettingsActivity).
 * Callbacks run on the main thread.
 */
package com.a.b;

import android.content.Context;
import android.widget.ImageView;

import com.a.a.b.e;
import com.a.b.b.c.a_2.a_3;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class j {

    private static j loader;

    /** The decoded images, by file path. */
    public final BitmapCache y = new BitmapCache();

    private final ExecutorService workers = Executors.newFixedThreadPool(4, r -> {
        Thread t = new Thread(r, "loader");
        t.setDaemon(true);
        return t;
    });
    /** Running requests and the group (a Context) each was started for. */
    private final Map<e<?>, Object> running = new HashMap<>();
    /** The last image request of each ImageView. */
    final Map<ImageView, e<?>> views = new WeakHashMap<>();

    /** The loader. */
    public static synchronized j b(Context context) {
        if (loader == null) {
            loader = new j();
        }
        return loader;
    }

    /** A request to the URL given to its b(String). */
    public static a_3 a(Context context) {
        return new a_3(context);
    }

    /** An image file load into the view. */
    public static ImageRequest a(ImageView view) {
        return new ImageRequest(view);
    }

    /** Cancels the running requests of a group. */
    public void a(Object group) {
        List<e<?>> cancel = new ArrayList<>();
        synchronized (running) {
            for (Map.Entry<e<?>, Object> entry : running.entrySet()) {
                if (entry.getValue() == group) {
                    cancel.add(entry.getKey());
                }
            }
        }
        for (e<?> future : cancel) {
            future.cancel(true);
        }
    }

    /** Runs work on a worker thread and completes the returned future with its outcome. */
    public <T> e<T> start(Object group, final Callable<T> work) {
        final e<T> future = new e<>();
        synchronized (running) {
            running.put(future, group);
        }
        workers.execute(() -> {
            try {
                future.complete(null, work.call());
            } catch (Exception ex) {
                future.complete(ex, null);
            } finally {
                synchronized (running) {
                    running.remove(future);
                }
            }
        });
        return future;
    }
}
