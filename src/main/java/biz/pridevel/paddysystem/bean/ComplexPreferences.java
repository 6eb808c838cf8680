/*
 * Stores any object in one SharedPreferences file as a Gson JSON string and reads it back into a
 * requested class. One instance is shared across the process. Its editor is created once and
 * collects writes until commit.
 */
package biz.pridevel.paddysystem.bean;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public final class ComplexPreferences {
    public static Gson GSON = new Gson();
    /**
     * The first call fixes the context and the file name; later calls return this instance and
     * ignore their arguments.
     */
    private static ComplexPreferences complexPreferences;
    Type typeOfObject = new TypeToken<Object>() {
    }.getType();
    public SharedPreferences.Editor editor;
    private SharedPreferences preferences;

    /**
     * A null or empty name throws.
     */
    private ComplexPreferences(Context context, String namePreferences) {
        if (namePreferences == null || namePreferences.equals("")) {
            throw new IllegalArgumentException("Preferences file name is null");
        }
        this.preferences = context.getSharedPreferences(namePreferences, Context.MODE_PRIVATE);
        this.editor = this.preferences.edit();
    }

    public static ComplexPreferences getComplexPreferences(Context context, String namePreferences) {
        if (complexPreferences == null) {
            complexPreferences = new ComplexPreferences(context, namePreferences);
        }
        return complexPreferences;
    }

    /**
     * Writes only to the pending editor, so getObject cannot see the value until commit runs. The
     * key must be non-null.
     */
    private void putObject(String key, Object object) {
        if (key.equals("")) {
            throw new IllegalArgumentException("Key is empty or null");
        }
        this.editor.putString(key, GSON.toJson(object));
    }

    private void commit() {
        // commit writes synchronously on the calling thread.
        this.editor.commit();
    }

    public final <T> T getObject(String key, Class<T> classOfT) {
        // Returns null when the key is absent; a JSON parse failure is reported as an
        // IllegalArgumentException instead.
        String value = this.preferences.getString(key, null);
        if (value == null) {
            return null;
        }
        try {
            return GSON.fromJson(value, classOfT);
        } catch (Exception e) {
            throw new IllegalArgumentException(
                    "Object storaged with key " + key + " is instanceof other class");
        }
    }

    private void clearComplexPreferences(String key) {
        // The removal also stays pending until commit.
        this.editor.remove(key);
    }
}
