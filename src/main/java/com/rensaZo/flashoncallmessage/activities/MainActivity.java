/*
 * Reads one boolean from the app's default SharedPreferences and returns defaultValue when the key
 * is absent; a non-boolean value stored under the key throws ClassCastException.
 */
package com.rensaZo.flashoncallmessage.activities;

import android.content.Context;
import android.preference.PreferenceManager;

public class MainActivity {

	public static boolean ReadFromSharedPreferencesBoolean(Context context,
			String key, boolean defaultValue) {
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean(key, defaultValue);
	}
}
