/*
 * Wraps one private SharedPreferences file chosen by name. Reads return the caller's default when
 * a key is absent, and each write goes through its own edit with apply(), which writes to disk in
 * the background while the new value is visible to reads at once.
 */
package tai.mengzhu.circle.location;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes one named SharedPreferences file.
 */
public class SpHelper {
    private final SharedPreferences prefs;

    public SpHelper(Context context, String name) {
        prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }
}
