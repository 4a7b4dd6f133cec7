/*
 * Persists values in SharedPreferences. Objects and lists are written as Gson JSON strings and
 * decoded again with a Class or TypeToken, while strings, ints, floats and booleans are stored
 * natively. Most methods take a storageKey that chooses a named preferences file and fall back to
 * the default preferences when it is null; storeObject and restoreObject always use the default
 * file. Each write goes through an editor and apply(), and each read returns a fixed default when
 * the key is absent, so a value must be read with the same key, file and type it was written with.
 */
package com.alvirix.apps.android.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Storage {

    /**
     * Always writes to the default preferences file, so read the value back with restoreObject
     * rather than with the storageKey methods.
     */
    public static void storeObject(Context context, Object object, String key) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, new Gson().toJson(object));
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // read right after sees the new value, but a process crash can lose the write.
        editor.apply();
    }

    public static Object restoreObject(Context context, Class objectType, String key) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String json = prefs.getString(key, null);

        if (json != null) {
            // Gson rebuilds the object from the raw Class. For generic types such as lists, use
            // restoreList with a TypeToken instead, because a raw Class loses the element type and
            // elements come back as maps.
            return new Gson().fromJson(json, objectType);
        } else {
            return null;
        }
    }

    public static void storeArrayList(Context context, ArrayList<?> list, String key, String storageKey) {
        SharedPreferences prefs;
        SharedPreferences.Editor editor;

        // A non-null storageKey selects a separately named preferences file opened with
        // MODE_MULTI_PROCESS; null means the default file. Every other storageKey method repeats
        // this same choice.
        if (storageKey != null) {
            prefs = context.getSharedPreferences(storageKey, Context.MODE_MULTI_PROCESS);
        } else {
            prefs = PreferenceManager.getDefaultSharedPreferences(context);
        }

        editor = prefs.edit();
        editor.putString(key, new Gson().toJson(list));
        editor.apply();
    }

    /**
     * Returns null when the key is absent. The TypeToken supplies the full generic type, so
     * elements come back as their own class rather than as maps.
     */
    public static ArrayList<?> restoreArrayList(Context context, TypeToken<?> typeToken, String key, String storageKey) {
        SharedPreferences prefs;

        if (storageKey != null) {
            prefs = context.getSharedPreferences(storageKey, Context.MODE_MULTI_PROCESS);
        } else {
            prefs = PreferenceManager.getDefaultSharedPreferences(context);
        }

        String json = prefs.getString(key, null);
        Gson gson = new Gson();

        if (json == null) {
            return null;
        } else {
            // The ArrayList return type holds only if Gson builds an ArrayList for the token's
            // type, as it does for a List or an ArrayList token.
            return gson.fromJson(json, typeToken.getType());
        }
    }

    /**
     * Writes the same JSON form as storeArrayList, so a list written here can be read by either
     * restoreList or restoreArrayList with the same key and file.
     */
    public static void storeList(Context context, List<?> list, String key, String storageKey) {
        SharedPreferences prefs;
        SharedPreferences.Editor editor;

        if (storageKey != null) {
            prefs = context.getSharedPreferences(storageKey, Context.MODE_MULTI_PROCESS);
        } else {
            prefs = PreferenceManager.getDefaultSharedPreferences(context);
        }

        editor = prefs.edit();
        editor.putString(key, new Gson().toJson(list));
        editor.apply();
    }

    /**
     * Returns null when the key was never written or was removed by clearStorageItem or
     * clearStorage.
     */
    public static List<?> restoreList(Context context, TypeToken<?> typeToken, String key, String storageKey) {
        SharedPreferences prefs;

        if (storageKey != null) {
            prefs = context.getSharedPreferences(storageKey, Context.MODE_MULTI_PROCESS);
        } else {
            prefs = PreferenceManager.getDefaultSharedPreferences(context);
        }

        String json = prefs.getString(key, null);
        Gson gson = new Gson();

        if (json == null) {
            return null;
        } else {
            return gson.fromJson(json, typeToken.getType());
        }
    }

    public static void storeString(Context context, String value, String key, String storageKey) {
        SharedPreferences prefs;
        SharedPreferences.Editor editor;

        if (storageKey != null) {
            prefs = context.getSharedPreferences(storageKey, Context.MODE_MULTI_PROCESS);
        } else {
            prefs = PreferenceManager.getDefaultSharedPreferences(context);
        }

        editor = prefs.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public static String restoreString(Context context, String key, String storageKey) {
        SharedPreferences prefs;

        if (storageKey != null) {
            prefs = context.getSharedPreferences(storageKey, Context.MODE_MULTI_PROCESS);
        } else {
            prefs = PreferenceManager.getDefaultSharedPreferences(context);
        }

        // Returns null when the key is absent. Reading a key that was stored as another type, such
        // as an int, throws ClassCastException.
        return prefs.getString(key, null);
    }

    public static void storeInt(Context context, int value, String key, String storageKey) {
        SharedPreferences prefs;
        SharedPreferences.Editor editor;

        if (storageKey != null) {
            prefs = context.getSharedPreferences(storageKey, Context.MODE_MULTI_PROCESS);
        } else {
            prefs = PreferenceManager.getDefaultSharedPreferences(context);
        }

        editor = prefs.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public static int restoreInt(Context context, String key, String storageKey) {
        SharedPreferences prefs;

        if (storageKey != null) {
            prefs = context.getSharedPreferences(storageKey, Context.MODE_MULTI_PROCESS);
        } else {
            prefs = PreferenceManager.getDefaultSharedPreferences(context);
        }

        // An absent key reads as 0, so a stored 0 and a missing value cannot be told apart.
        return prefs.getInt(key, 0);
    }

    public static void storeFloat(Context context, float value, String key, String storageKey) {
        SharedPreferences prefs;
        SharedPreferences.Editor editor;

        if (storageKey != null) {
            prefs = context.getSharedPreferences(storageKey, Context.MODE_MULTI_PROCESS);
        } else {
            prefs = PreferenceManager.getDefaultSharedPreferences(context);
        }

        editor = prefs.edit();
        editor.putFloat(key, value);
        editor.apply();
    }

    public static float restoreFloat(Context context, String key, String storageKey) {
        SharedPreferences prefs;

        if (storageKey != null) {
            prefs = context.getSharedPreferences(storageKey, Context.MODE_MULTI_PROCESS);
        } else {
            prefs = PreferenceManager.getDefaultSharedPreferences(context);
        }

        // An absent key reads as 0.0f.
        return prefs.getFloat(key, 0);
    }

    public static void storeBoolean(Context context, boolean value, String key, String storageKey) {
        SharedPreferences prefs;
        SharedPreferences.Editor editor;

        if (storageKey != null) {
            prefs = context.getSharedPreferences(storageKey, Context.MODE_MULTI_PROCESS);
        } else {
            prefs = PreferenceManager.getDefaultSharedPreferences(context);
        }

        editor = prefs.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public static boolean restoreBoolean(Context context, String key, String storageKey) {
        SharedPreferences prefs;

        if (storageKey != null) {
            prefs = context.getSharedPreferences(storageKey, Context.MODE_MULTI_PROCESS);
        } else {
            prefs = PreferenceManager.getDefaultSharedPreferences(context);
        }

        // An absent key reads as false; use restoreBooleanTrue where a missing value should count
        // as true.
        return prefs.getBoolean(key, false);
    }

    public static boolean restoreBooleanTrue(Context context, String key, String storageKey) {
        SharedPreferences prefs;

        if (storageKey != null) {
            prefs = context.getSharedPreferences(storageKey, Context.MODE_MULTI_PROCESS);
        } else {
            prefs = PreferenceManager.getDefaultSharedPreferences(context);
        }

        // Does the same lookup as restoreBoolean but defaults to true, so a flag that was never
        // stored reads true here and false there.
        return prefs.getBoolean(key, true);
    }

    public static void clearStorageItem(Context context, String key, String storageKey) {
        SharedPreferences prefs;
        SharedPreferences.Editor editor;

        if (storageKey != null) {
            prefs = context.getSharedPreferences(storageKey, Context.MODE_MULTI_PROCESS);
        } else {
            prefs = PreferenceManager.getDefaultSharedPreferences(context);
        }

        editor = prefs.edit();
        // Removes only this key from the chosen file; other keys stay.
        editor.remove(key);
        editor.apply();
    }

    public static void clearStorage(Context context, String storageKey) {
        SharedPreferences prefs;
        SharedPreferences.Editor editor;

        if (storageKey != null) {
            prefs = context.getSharedPreferences(storageKey, Context.MODE_MULTI_PROCESS);
        } else {
            prefs = PreferenceManager.getDefaultSharedPreferences(context);
        }

        editor = prefs.edit();
        // Empties the whole chosen file. With a null storageKey this wipes every
        // default-preferences entry, including those written by storeObject.
        editor.clear();
        editor.apply();
    }

    // Convert object to JSON string
    public static <T> String toJson(T obj) {
        // Uses the same default Gson setup as the store methods, so its output matches what they
        // persist.
        return new Gson().toJson(obj);
    }

    // Convert JSON string to object
    public static <T> T jsonToObj(String json, Class<T> classType) {
        Gson g = new Gson();
        return g.fromJson(json, classType);
    }

    // Convert JSON string to list of objects
    public static <T> List<T> jsonToList(String json, Class<T[]> classType) {
        Gson g = new Gson();
        // Gson returns null for null or empty input, which makes this method return null.
        T[] array = g.fromJson(json, classType);

        // Arrays.asList wraps the array in a fixed-size list, so add and remove throw
        // UnsupportedOperationException. For example, "[1,2]" with Integer[].class gives a
        // two-element list.
        return array != null ? Arrays.asList(array) : null;
    }
}
