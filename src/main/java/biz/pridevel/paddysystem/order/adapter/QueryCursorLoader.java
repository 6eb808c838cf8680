/*
 * Loads a cursor for an arbitrary SQL string: buildCursor runs the query passed to the
 * constructor, with its arguments, on the helper's writable database.
 */
package biz.pridevel.paddysystem.order.adapter;

import android.content.Context;
import android.database.Cursor;

import biz.pridevel.paddysystem.config.DatabaseHelper;

public class QueryCursorLoader extends SimpleCursorLoader {

    private static final String TAG = QueryCursorLoader.class.getSimpleName();
    DatabaseHelper database = null;
    String query = null;
    String[] args = null;

    @Override
    protected final Cursor buildCursor() {
        new StringBuilder(TAG).append(" buildCursor() method");
        Cursor cursor = null;
        if (args != null) {
            for (int i = 0; i < args.length; i++) {
                new StringBuilder(TAG).append(" : Query args = ").append(args[i]);
            }
        }
        new StringBuilder("\nQuery Content = ").append(query);
        // Each args entry binds to the next ? placeholder in order; args may be null when the
        // query has no placeholders.
        cursor = database.getWritableDatabase().rawQuery(query, args);
        if (cursor != null) {
            // Positions the result on its first row before returning it; an empty result is still
            // returned, with a count of zero.
            cursor.moveToFirst();
            new StringBuilder(TAG).append("Cursor count = ").append(cursor.getCount());
        }
        return cursor;
    }

    public QueryCursorLoader(Context context, DatabaseHelper database, String query, String[]
            args) {
        super(context);
        new StringBuilder(TAG).append(" onCreate() method");
        this.database = database;
        this.query = query;
        this.args = args;
    }

}
