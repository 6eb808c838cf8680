package biz.pridevel.paddysystem;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import biz.pridevel.paddysystem.config.DatabaseHelper;

import java.io.File;
import java.lang.reflect.Field;

/** Test fixtures around the app's database file. */
public final class TestDb {

    private TestDb() {
    }

    /** The helper is a process-wide singleton: each test starts with a new one for its own app. */
    public static void resetHelper() throws Exception {
        Field instance = DatabaseHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    public static File file(Context context) {
        return context.getDatabasePath("paddy_order.db");
    }

    public static SQLiteDatabase open(Context context) {
        File file = file(context);
        file.getParentFile().mkdirs();
        return SQLiteDatabase.openOrCreateDatabase(file, null);
    }

    public static String scalar(Context context, String sql, String... args) {
        SQLiteDatabase db = open(context);
        try (Cursor cursor = db.rawQuery(sql, args)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            db.close();
        }
    }
}
