/*
 * Drives the AppPreferences activity under Robolectric and checks its preference fragment through
 * the UI. It covers the list rows, the enabled state that the flash, call and SMS switches and
 * their mode lists give other preferences, the ringer mode set by the silent and vibrate boxes,
 * clamping of the turn-off percentage, and which interstitial ads are set up and shown. Each test
 * seeds default SharedPreferences through store() before open() builds the activity, then acts
 * through click() and pick(), which idle the main looper so posted work runs before the asserts.
 */
package com.rensaZo.flashoncallmessage.activities;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.media.AudioManager;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.android.gms.ads.InterstitialAd;
import com.rensaZo.flashoncallmessage.R;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AppPreferencesTest {
	private AppPreferences activity;
	private PreferenceFragment fragment;

	@Test
	public void openingShowsPreferencesBannerAndFallsBackToAdMob() throws Exception {
		open();
		ListView list = (ListView) fragment.getView().findViewById(android.R.id.list);
		// The adapter count covers every row the screen shows, so adding or removing a preference
		// changes this number.
		assertEquals(13, list.getAdapter().getCount());
		ViewGroup adview = (ViewGroup) fragment.getView().findViewById(R.id.adview);
		// The banner container's first child must be the Facebook AdView.
		assertTrue(adview.getChildAt(0) instanceof com.facebook.ads.AdView);
		// Reads the private interstitialAd field by reflection, so renaming that field breaks this
		// test.
		InterstitialAd admob = (InterstitialAd) field(fragment, "interstitialAd");
		assertEquals(activity.getString(R.string.admob_inst_id), admob.getAdUnitId());
	}

	@Test
	public void modesEnableTheirFields() {
		// Seeds the stored modes before open(), so the fragment starts from call mode "2" and SMS
		// mode "1".
		store().putString("incomming_call_key_mode", "2").putString("incomming_sms_key_mode", "1").commit();
		open();
		// With call mode "2" and SMS mode "1", only the mode_two fields are on and every mode_zero
		// field is off.
		assertEnabled("mode_two_call mode_two_sms", true);
		assertEnabled("mode_zero_call mode_zero_sms_one mode_zero_sms_two", false);
		// pick selects by entry position, not by stored value: entry 1 for calls turns both call
		// fields off, and entry 0 turns on only mode_zero_call.
		pick("incomming_call_key_mode", 1);
		assertEnabled("mode_zero_call mode_two_call", false);
		pick("incomming_call_key_mode", 0);
		assertEnabled("mode_zero_call", true);
		assertEnabled("mode_two_call", false);
		pick("incomming_sms_key_mode", 0);
		assertEnabled("mode_zero_sms_one mode_zero_sms_two", true);
		assertEnabled("mode_two_sms", false);
	}

	@Test
	public void flashSwitchDisablesAllAndResetsModes() {
		// With flash_alert false at start, every dependent preference is disabled whatever modes
		// are stored.
		store().putBoolean("flash_alert", false).putString("incomming_call_key_mode", "2")
				.putString("incomming_sms_key_mode", "1").commit();
		open();
		assertEnabled(ALL, false);
		// Turning flash on enables the switches and mode_zero fields but leaves the mode_two
		// fields off, because both modes come back reset to "0".
		click("flash_alert");
		assertEnabled("incomming_call_key incomming_call_key_mode incomming_sms_key incomming_sms_key_mode "
				+ "mode_zero_call mode_zero_sms_one mode_zero_sms_two", true);
		assertEnabled("mode_two_call mode_two_sms", false);
		assertModes("0", "0");
		// Turning flash off again disables every dependent preference.
		click("flash_alert");
		assertEnabled(ALL, false);
	}

	@Test
	public void callAndSmsSwitchesDisableTheirOwnAndResetTheirMode() {
		// With SMS off, open() is expected to reset the stored SMS mode "1" to "0", and the call
		// mode is also expected to be "0".
		store().putBoolean("incomming_sms_key", false).putString("incomming_sms_key_mode", "1").commit();
		open();
		assertEnabled("incomming_sms_key_mode mode_zero_sms_one mode_zero_sms_two mode_two_sms", false);
		assertModes("0", "0");
		// Call entry 2 is picked, then the call switch is turned off, which disables its mode list
		// and both call fields.
		pick("incomming_call_key_mode", 2);
		click("incomming_call_key");
		assertEnabled("incomming_call_key_mode mode_zero_call mode_two_call", false);
		// Turning it back on restores the mode list and mode_zero_call but not mode_two_call,
		// since the off step reset the call mode to "0".
		click("incomming_call_key");
		assertEnabled("incomming_call_key_mode mode_zero_call", true);
		assertEnabled("mode_two_call", false);
		// SMS on, entry 1 picked, then off and on again: the off step resets the SMS mode, so only
		// the mode_zero SMS fields come back.
		click("incomming_sms_key");
		pick("incomming_sms_key_mode", 1);
		click("incomming_sms_key");
		click("incomming_sms_key");
		assertEnabled("incomming_sms_key_mode mode_zero_sms_one mode_zero_sms_two", true);
		assertEnabled("mode_two_sms", false);
		assertModes("0", "0");
	}

	@Test
	public void silentAndVibrateSetRingerModeAndUncheckEachOther() {
		// Robolectric's AudioManager keeps the ringer mode, so the test can seed VIBRATE and read
		// the mode back afterwards.
		AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.AUDIO_SERVICE);
		audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
		open();
		// A VIBRATE ringer shows on open as silent unchecked and vibrate checked.
		assertChecked(false, true);
		// ring_alert is the silent box: checking it sets RINGER_MODE_SILENT and unchecks vibrate.
		click("ring_alert");
		assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
		assertChecked(true, false);
		click("vibrate_alert");
		assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
		assertChecked(false, true);
		// Unchecking vibrate while silent is also off leaves the ringer at NORMAL.
		click("vibrate_alert");
		assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
	}

	@Test
	public void backLeavesAndShowsAdMobInterstitialWhenLoaded() throws Exception {
		open();
		// Back is expected to finish the activity and give it its own AdMob interstitial with the
		// admob_inst_id unit.
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
		InterstitialAd admob = (InterstitialAd) field(activity, "interstitialAd");
		assertEquals(activity.getString(R.string.admob_inst_id), admob.getAdUnitId());
		// Clearing the log makes the first "Ads" entry the one caused by onAdLoaded.
		ShadowLog.clear();
		// Firing onAdLoaded by hand, with no ad fetched, the test expects the "Ads" log to say the
		// interstitial has not loaded.
		admob.getAdListener().onAdLoaded();
		assertEquals("The interstitial has not loaded.", ShadowLog.getLogsForTag("Ads").get(0).msg);
	}

	@Test
	public void loadedFacebookInterstitialIsShown() {
		open();
		((AppPreferences.MyPreferenceFragment) fragment).onAdLoaded(null);
		assertTrue(ShadowLog.getLogsForTag("InterstitialAd").get(0).msg.contains("YOUR_FB_INTERSTITIAL_PLACEMENT_ID"));
	}

	@Test
	public void turnOffPercentageKeepsTheClampedValueAndRefusesNonNumbers() {
		open();
		EditTextPreference percentage = (EditTextPreference) fragment.findPreference("turn_off_percentage");
		// Typed-to-stored pairs, applied in order: 150 clamps to 100, -5 to 0, 42 stays, and an
		// empty or non-numeric entry is refused, so the earlier 42 remains.
		String[][] typedStored = { { "150", "100" }, { "-5", "0" }, { "42", "42" }, { "", "42" }, { "abc", "42" } };
		for (String[] c : typedStored) {
			// Each round reopens the dialog, so the refused entries are checked against the 42
			// stored in the round before.
			click("turn_off_percentage");
			percentage.getEditText().setText(c[0]);
			((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			// Idling lets work posted after OK run before the stored text is read.
			shadowOf(getMainLooper()).idle();
			assertEquals(c[1], percentage.getText());
		}
	}

	/**
	 * Every preference the flash switch controls, separated by spaces for assertEnabled.
	 */
	private static final String ALL = "incomming_call_key incomming_call_key_mode incomming_sms_key "
			+ "incomming_sms_key_mode mode_zero_call mode_two_call mode_zero_sms_one mode_zero_sms_two mode_two_sms";

	/**
	 * Writes go to the default SharedPreferences that the fragment reads; callers must commit
	 * before open().
	 */
	private static android.content.SharedPreferences.Editor store() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
	}

	private void open() {
		// setup() runs the activity through create, start, resume and visible; idling then runs
		// posted work, such as callbacks that InterstitialAd.loadAd posts to the main looper.
		activity = Robolectric.buildActivity(AppPreferences.class).setup().get();
		shadowOf(getMainLooper()).idle();
		// The fragment is looked up in android.R.id.content, so AppPreferences must place it
		// there.
		fragment = (PreferenceFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
	}

	private static Object field(Object owner, String name) throws Exception {
		// getDeclaredField sees only fields declared on the exact runtime class, not inherited
		// ones.
		Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}

	/** Clicks the preference's row in the screen's list, as a finger would. */
	private void click(String key) {
		ListView list = (ListView) fragment.getView().findViewById(android.R.id.list);
		for (int i = 0; i < list.getCount(); i++) {
			// Rows are matched by identity with the Preference object, and every matching row is
			// clicked.
			if (list.getItemAtPosition(i) == fragment.findPreference(key)) {
				list.performItemClick(null, i, i);
			}
		}
		shadowOf(getMainLooper()).idle();
	}

	/** Opens a list preference's dialog and picks the entry at the index. */
	private void pick(String key, int index) {
		click(key);
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, index, index);
		shadowOf(getMainLooper()).idle();
	}

	private void assertEnabled(String keys, boolean enabled) {
		for (String key : keys.split(" ")) {
			// The key serves as the assertion message, so a failure names the preference.
			assertEquals(key, enabled, fragment.findPreference(key).isEnabled());
		}
	}

	private void assertModes(String call, String sms) {
		assertEquals(call, ((ListPreference) fragment.findPreference("incomming_call_key_mode")).getValue());
		assertEquals(sms, ((ListPreference) fragment.findPreference("incomming_sms_key_mode")).getValue());
	}

	private void assertChecked(boolean silent, boolean vibrate) {
		assertEquals(silent, ((CheckBoxPreference) fragment.findPreference("ring_alert")).isChecked());
		assertEquals(vibrate, ((CheckBoxPreference) fragment.findPreference("vibrate_alert")).isChecked());
	}
}
