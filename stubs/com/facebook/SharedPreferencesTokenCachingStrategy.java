/*
 * Stand-in for Facebook SDK 3's token cache: keeps a bundle's strings in the SharedPreferences
 * of the given name.
 */
package com.facebook;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.Map;

public class SharedPreferencesTokenCachingStrategy {
	private final SharedPreferences cache;

	public SharedPreferencesTokenCachingStrategy(Context context, String cacheKey) {
		this.cache = context.getSharedPreferences(cacheKey, Context.MODE_PRIVATE);
	}

	public Bundle load() {
		Bundle bundle = new Bundle();
		for (Map.Entry<String, ?> entry : cache.getAll().entrySet()) {
			bundle.putString(entry.getKey(), (String) entry.getValue());
		}
		return bundle;
	}

	public void save(Bundle bundle) {
		SharedPreferences.Editor editor = cache.edit();
		for (String key : bundle.keySet()) {
			editor.putString(key, bundle.getString(key));
		}
		editor.commit();
	}

	public void clear() {
		cache.edit().clear().commit();
	}
}
