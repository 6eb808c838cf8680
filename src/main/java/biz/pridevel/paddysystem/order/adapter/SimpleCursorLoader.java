package biz.pridevel.paddysystem.order.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.AsyncTaskLoader;

/**
 * Loader of one cursor, built in the background by the subclass; it keeps the cursor it delivered
 * and closes the one it replaces.
 */
public abstract class SimpleCursorLoader extends AsyncTaskLoader<Cursor> {

    private Cursor cursor;

    public SimpleCursorLoader(Context context) {
        super(context);
    }

    protected abstract Cursor buildCursor();

    @Override
    public Cursor loadInBackground() {
        Cursor result = buildCursor();
        if (result != null) {
            result.getCount();
        }
        return result;
    }

    @Override
    public void deliverResult(Cursor data) {
        if (isReset()) {
            if (data != null) {
                data.close();
            }
            return;
        }
        Cursor old = cursor;
        cursor = data;
        if (isStarted()) {
            super.deliverResult(data);
        }
        if (old != null && old != data && !old.isClosed()) {
            old.close();
        }
    }

    @Override
    protected void onStartLoading() {
        if (cursor != null) {
            deliverResult(cursor);
        }
        if (takeContentChanged() || cursor == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    public void onCanceled(Cursor data) {
        if (data != null && !data.isClosed()) {
            data.close();
        }
    }

    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        cursor = null;
    }
}
