/*
 * Stand-in for the app's HTTP and image loader (see com.a.b.j): loads an image file into an
 * ImageView, showing the placeholder until the file is decoded on a worker thread.
 */
package com.a.b;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.a.a.b.e;

import java.io.IOException;

public class ImageRequest {

    private final ImageView view;
    private ImageView.ScaleType scale;
    private int placeholder;

    ImageRequest(ImageView view) {
        this.view = view;
    }

    /** Scales the image to fill the view, cropping what lies outside. */
    public ImageRequest e() {
        scale = ImageView.ScaleType.CENTER_CROP;
        return this;
    }

    /** Scales the image to fit inside the view. */
    public ImageRequest f() {
        scale = ImageView.ScaleType.FIT_CENTER;
        return this;
    }

    /** Image resource shown until the file is loaded, and kept if it can't be. */
    public ImageRequest a(int resId) {
        placeholder = resId;
        return this;
    }

    /** Loads the image file at path into the view; a newer load into the view replaces this one. */
    public e<Bitmap> b(final String path) {
        final j loader = j.b(view.getContext());
        if (scale != null) {
            view.setScaleType(scale);
        }
        e<?> previous = loader.views.get(view);
        if (previous != null) {
            previous.cancel(true);
        }
        Bitmap cached = loader.y.get(path);
        if (cached != null) {
            view.setImageBitmap(cached);
            e<Bitmap> done = new e<>();
            done.complete(null, cached);
            return done;
        }
        if (placeholder != 0) {
            view.setImageResource(placeholder);
        }
        final e<Bitmap> future = loader.start(view.getContext(), () -> {
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            if (bitmap == null) {
                throw new IOException("Cannot decode " + path);
            }
            loader.y.put(path, bitmap);
            return bitmap;
        });
        loader.views.put(view, future);
        future.a((ex, bitmap) -> {
            if (bitmap != null && loader.views.get(view) == future) {
                view.setImageBitmap(bitmap);
            }
        });
        return future;
    }
}
