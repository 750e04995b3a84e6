package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

/**
 * Keeps objects as JSON strings in a SharedPreferences file. Puts are collected in one editor and
 * written by commit.
 */
public class ObjectStore {
	private static final Gson gson = new Gson();
	private final SharedPreferences prefs;
	private final SharedPreferences.Editor editor;

	private ObjectStore(SharedPreferences prefs) {
		this.prefs = prefs;
		this.editor = prefs.edit();
	}

	public static ObjectStore open(Context context, String name, int mode) {
		return new ObjectStore(context.getSharedPreferences(name, mode));
	}

	/** The object stored under key, or null when there is none. */
	public <T> T get(String key, Class<T> type) {
		String json = prefs.getString(key, null);
		return json == null ? null : gson.fromJson(json, type);
	}

	public void put(String key, Object value) {
		editor.putString(key, gson.toJson(value));
	}

	public boolean commit() {
		return editor.commit();
	}
}
