/*
 * Launches the app through its launcher intent under Robolectric and prints each top-level
 * preference of the fragment in android.R.id.content as key, title and stored value, with disabled
 * ones marked. It asserts nothing and exists so the starting screen's state shows in the test
 * output.
 */
package com.rensaZo.flashoncallmessage.activities;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts the app as the launcher would and prints its screen. */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// getLaunchIntentForPackage returns null when the manifest has no launcher activity, which
		// makes the next line throw.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Activity activity = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		shadowOf(getMainLooper()).idle();
		PreferenceScreen screen = ((PreferenceFragment) activity.getFragmentManager()
				.findFragmentById(android.R.id.content)).getPreferenceScreen();
		// Only top-level entries are listed, so a nested category or screen prints as a single
		// line.
		for (int i = 0; i < screen.getPreferenceCount(); i++) {
			Preference p = screen.getPreference(i);
			// The stored value is null for a key that has never been written.
			System.out.println(p.getKey() + " | " + p.getTitle() + " | "
					+ p.getSharedPreferences().getAll().get(p.getKey())
					+ (p.isEnabled() ? "" : " | disabled"));
		}
	}
}
