/*
 * Stand-in for the app's HTTP and image loader (see com.a.b.j): one HTTP GET request, built with
 * b(String url), run on a worker thread over HttpURLConnection. Its body comes back as text (b()),
 * as a Gson JsonObject (a()) or saved into a file (b(File)).
 */
package com.a.b.b.c.a_2;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.a.a.b.e;
import com.a.b.j;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class a_3 {

    private final Context context;
    private String url;
    private ProgressDialog progress;

    public a_3(Context context) {
        this.context = context;
    }

    /** The URL to get. */
    public a_3 b(String url) {
        this.url = url;
        return this;
    }

    /** A dialog whose progress follows the download. */
    public a_3 b(ProgressDialog dialog) {
        this.progress = dialog;
        return this;
    }

    /** The body parsed as a JSON object. */
    public e<JsonObject> a() {
        return j.b(context).start(context,
                () -> JsonParser.parseString(text()).getAsJsonObject());
    }

    /** The body as text. */
    public e<String> b() {
        return j.b(context).start(context, this::text);
    }

    /** The body saved into file. */
    public e<File> b(final File file) {
        return j.b(context).start(context, () -> {
            try (OutputStream out = new FileOutputStream(file)) {
                copy(out);
            }
            return file;
        });
    }

    private String text() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        copy(out);
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private void copy(OutputStream out) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(30000);
        connection.setReadTimeout(30000);
        try {
            int code = connection.getResponseCode();
            if (code < 200 || code > 299) {
                throw new IOException("HTTP " + code + " for " + url);
            }
            final int length = connection.getContentLength();
            byte[] buffer = new byte[8192];
            int total = 0;
            try (InputStream in = connection.getInputStream()) {
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                    total += n;
                    if (progress != null && length > 0) {
                        final int done = total;
                        new Handler(Looper.getMainLooper()).post(() -> {
                            progress.setMax(length);
                            progress.setProgress(done);
                        });
                    }
                }
            }
        } finally {
            connection.disconnect();
        }
    }
}
