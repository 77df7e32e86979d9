/*
 * Shows the flash-alert settings screen and keeps its preferences enabled or disabled to match the
 * chosen switches and modes, while also loading banner and interstitial ads. The activity only
 * hosts MyPreferenceFragment. The fragment loads the preference XML in onCreate, reads the initial
 * mode values, sets the initial enabled states, and registers change listeners that apply the same
 * rules whenever the user edits a value. Two checkboxes mirror the system ringer mode through
 * AudioManager instead of a stored value. onCreateView adds a banner and starts a Facebook
 * interstitial; if that fails, onError loads a Google Mobile Ads interstitial instead, shown as
 * soon as it loads.
 */
package com.rensaZo.flashoncallmessage.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.rensaZo.flashoncallmessage.R;

@SuppressLint("InflateParams")
public class AppPreferences extends PreferenceActivity {
	/**
	 * Created anew on each back press and kept in a field so the load listener can show it.
	 */
	private com.google.android.gms.ads.InterstitialAd interstitialAd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getFragmentManager().beginTransaction()
				.replace(android.R.id.content, new MyPreferenceFragment())
				.commit();
	}

	@Override
	public void onBackPressed() {
		// The activity is finished first; the interstitial below is then requested and shown from
		// onAdLoaded once it arrives.
		super.onBackPressed();

		AdRequest adRequest = new AdRequest.Builder().build();
		interstitialAd = new com.google.android.gms.ads.InterstitialAd(this);

		interstitialAd.setAdUnitId(getResources().getString(
				R.string.admob_inst_id));

		interstitialAd.loadAd(adRequest);
		interstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				interstitialAd.show();
			}
		});
	}

	public static class MyPreferenceFragment extends PreferenceFragment
			implements com.facebook.ads.InterstitialAdListener {

		/**
		 * Mode lists are kept as fields because the checkbox listeners reset them to their first
		 * entry.
		 */
		private ListPreference callModes;
		private ListPreference smsModes;
		private com.google.android.gms.ads.InterstitialAd interstitialAd;
		public static final String bannerIDFB = "YOUR_FB_BANNER_PLACEMENT_ID";
		public static final String innerstialIDFB = "YOUR_FB_INTERSTITIAL_PLACEMENT_ID";
		private com.facebook.ads.InterstitialAd interstitialAd_fb;

		private EditTextPreference turnOffEditTextPreference;
		private EditTextPreference modeZeroCallPreference;
		private EditTextPreference modeZeroSmsOnePreference;
		private EditTextPreference modeZeroSmsTwoPreference;
		private EditTextPreference modeTwoCallPreference;
		private EditTextPreference modeTwoSmsPreference;
		private CheckBoxPreference vibrateChekBoxPreference;
		private CheckBoxPreference ringChekBoxPreference;
		/**
		 * Kept for the ringer listeners, which change the device ringer mode directly.
		 */
		private AudioManager audio;
		private AdView adView;

		private com.facebook.ads.AdView adViewFB;

		/**
		 * The fragment itself is the listener, so onAdLoaded shows this ad and onError falls back
		 * to the Google interstitial.
		 */
		private void loadInterstitialAdFB() {
			interstitialAd_fb = new com.facebook.ads.InterstitialAd(
					getActivity(), innerstialIDFB);
			interstitialAd_fb.setAdListener(this);

			interstitialAd_fb.loadAd();

		}

		@Override
		public void onCreate(Bundle savedInstanceState) {

			super.onCreate(savedInstanceState);

			addPreferencesFromResource(R.xml.preferences);

			// The call mode decides which text field can be edited: "0" leaves the mode-zero
			// field, "2" the mode-two field, and "1" neither.
			callModes = (ListPreference) getPreferenceManager().findPreference(
					"incomming_call_key_mode");
			String modeValue = callModes.getValue();
			modeZeroCallPreference = (EditTextPreference) getPreferenceManager()
					.findPreference("mode_zero_call");
			modeTwoCallPreference = (EditTextPreference) getPreferenceManager()
					.findPreference("mode_two_call");

			// These branches only turn fields off; a field not disabled here keeps the enabled
			// state from the XML. For example, mode "2" disables mode_zero_call and leaves
			// mode_two_call as declared.
			if (modeValue.equals("0")) {
				modeTwoCallPreference.setEnabled(false);

			} else if (modeValue.equals("1")) {
				modeTwoCallPreference.setEnabled(false);
				modeZeroCallPreference.setEnabled(false);

			} else if (modeValue.equals("2")) {
				modeZeroCallPreference.setEnabled(false);
			}
			callModes
					.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
						@Override
						public boolean onPreferenceChange(Preference preference,
								Object newValue) {
							// Unlike onCreate, the listener sets both fields explicitly, so
							// switching from "1" to "2" enables mode_two_call again.
							String value = (String) newValue;
							if (value.equals("0")) {
								modeTwoCallPreference.setEnabled(false);
								modeZeroCallPreference.setEnabled(true);
							} else if (value.equals("1")) {
								modeZeroCallPreference.setEnabled(false);
								modeTwoCallPreference.setEnabled(false);
							} else if (value.equals("2")) {
								modeZeroCallPreference.setEnabled(false);
								modeTwoCallPreference.setEnabled(true);
							}

							return true;
						}
					});

			smsModes = (ListPreference) getPreferenceManager().findPreference(
					"incomming_sms_key_mode");
			String smsModeValue = smsModes.getValue();
			modeZeroSmsOnePreference = (EditTextPreference) getPreferenceManager()
					.findPreference("mode_zero_sms_one");
			modeZeroSmsTwoPreference = (EditTextPreference) getPreferenceManager()
					.findPreference("mode_zero_sms_two");
			modeTwoSmsPreference = (EditTextPreference) getPreferenceManager()
					.findPreference("mode_two_sms");

			// SMS has two modes: "0" uses the two mode-zero texts and "1" uses the mode-two text;
			// any other value changes nothing.
			if (smsModeValue.equals("0")) {
				modeTwoSmsPreference.setEnabled(false);

			} else if (smsModeValue.equals("1")) {
				modeZeroSmsOnePreference.setEnabled(false);
				modeZeroSmsTwoPreference.setEnabled(false);

			}
			smsModes.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

				@Override
				public boolean onPreferenceChange(Preference preference,
						Object newValue) {
					String value = (String) newValue;

					if (value.equals("0")) {
						modeTwoSmsPreference.setEnabled(false);
						modeZeroSmsOnePreference.setEnabled(true);
						modeZeroSmsTwoPreference.setEnabled(true);
					} else if (value.equals("1")) {
						modeZeroSmsOnePreference.setEnabled(false);
						modeZeroSmsTwoPreference.setEnabled(false);
						modeTwoSmsPreference.setEnabled(true);
					}

					return true;
				}
			});

			CheckBoxPreference flashChekBoxPreference = (CheckBoxPreference) getPreferenceManager()
					.findPreference("flash_alert");
			// Reads the stored value with a default of true and applies it over whatever the
			// preference already held.
			flashChekBoxPreference.setChecked(MainActivity
					.ReadFromSharedPreferencesBoolean(getActivity(),
							"flash_alert", true));

			// With flash alerts off, every call and SMS control is disabled, overriding the
			// per-mode states set above.
			if (!flashChekBoxPreference.isChecked()) {
				findPreference("incomming_call_key")
						.setEnabled(false);
				findPreference("incomming_call_key_mode")
						.setEnabled(false);
				findPreference("incomming_sms_key")
						.setEnabled(false);
				findPreference("incomming_sms_key_mode")
						.setEnabled(false);
				modeZeroCallPreference.setEnabled(false);
				modeTwoCallPreference.setEnabled(false);
				modeZeroSmsOnePreference.setEnabled(false);
				modeZeroSmsTwoPreference.setEnabled(false);
				modeTwoSmsPreference.setEnabled(false);

			}

			flashChekBoxPreference
					.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
						@Override
						public boolean onPreferenceChange(Preference preference,
								Object newValue) {
							// Enabled states follow the new checkbox value; both mode-two fields
							// are disabled because both mode lists are reset to their first entry
							// below.
							findPreference("incomming_call_key")
									.setEnabled((boolean) newValue);
							findPreference("incomming_call_key_mode")
									.setEnabled((boolean) newValue);
							findPreference("incomming_sms_key")
									.setEnabled((boolean) newValue);
							findPreference("incomming_sms_key_mode")
									.setEnabled((boolean) newValue);
							modeZeroCallPreference.setEnabled((boolean) newValue);
							modeTwoCallPreference.setEnabled(false);
							modeZeroSmsOnePreference.setEnabled((boolean) newValue);
							modeZeroSmsTwoPreference.setEnabled((boolean) newValue);
							modeTwoSmsPreference.setEnabled(false);
							callModes.setValueIndex(0);
							smsModes.setValueIndex(0);
							return true;
						}
					});

			final CheckBoxPreference incommingCallChekBoxPreference = (CheckBoxPreference) getPreferenceManager()
					.findPreference("incomming_call_key");
			incommingCallChekBoxPreference.setChecked(MainActivity
					.ReadFromSharedPreferencesBoolean(getActivity(),
							"incomming_call_key", true));

			// Only disables call controls, and runs after the flash check, so it cannot enable
			// anything that check turned off.
			if (!incommingCallChekBoxPreference.isChecked()) {

				findPreference("incomming_call_key_mode")
						.setEnabled(false);
				modeZeroCallPreference.setEnabled(false);
				modeTwoCallPreference.setEnabled(false);
			}

			incommingCallChekBoxPreference
					.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
						@Override
						public boolean onPreferenceChange(Preference preference,
								Object newValue) {
							findPreference("incomming_call_key_mode")
									.setEnabled((boolean) newValue);
							modeZeroCallPreference.setEnabled((boolean) newValue);
							modeTwoCallPreference.setEnabled(false);
							callModes.setValueIndex(0);
							return true;
						}
					});

			final CheckBoxPreference incommingSmsChekBoxPreference = (CheckBoxPreference) getPreferenceManager()
					.findPreference("incomming_sms_key");
			incommingSmsChekBoxPreference.setChecked(MainActivity
					.ReadFromSharedPreferencesBoolean(getActivity(),
							"incomming_sms_key", true));
			// Unlike the call block, this also resets the SMS mode list to its first entry at
			// startup.
			if (!incommingSmsChekBoxPreference.isChecked()) {
				findPreference("incomming_sms_key_mode")
						.setEnabled(false);
				modeZeroSmsOnePreference.setEnabled(false);
				modeZeroSmsTwoPreference.setEnabled(false);
				modeTwoSmsPreference.setEnabled(false);
				smsModes.setValueIndex(0);
			}

			incommingSmsChekBoxPreference
					.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
						@Override
						public boolean onPreferenceChange(Preference preference,
								Object newValue) {
							findPreference("incomming_sms_key_mode")
									.setEnabled((boolean) newValue);
							modeZeroSmsOnePreference.setEnabled((boolean) newValue);
							modeZeroSmsTwoPreference.setEnabled((boolean) newValue);
							modeTwoSmsPreference.setEnabled(false);
							smsModes.setValueIndex(0);
							return true;
						}
					});

			ringChekBoxPreference = (CheckBoxPreference) getPreferenceManager()
					.findPreference("ring_alert");
			audio = (AudioManager) getActivity().getSystemService(
					Context.AUDIO_SERVICE);
			// Checked when the ringer is silent, so the box reflects the device state rather than
			// a stored value.
			ringChekBoxPreference.setChecked(audio.getRingerMode() == AudioManager.RINGER_MODE_SILENT);
			ringChekBoxPreference
					.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
						@Override
						public boolean onPreferenceChange(Preference preference,
								Object newValue) {
							// Checking silences the ringer and unchecks vibrate, because silent
							// and vibrate are separate ringer modes; unchecking restores normal
							// ringing. vibrateChekBoxPreference is assigned further down, but this
							// listener runs only on user input after onCreate has finished.
							if (!(Boolean) newValue) {
								audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);

							} else {
								audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
								vibrateChekBoxPreference.setChecked(false);

							}
							return true;
						}
					});

			vibrateChekBoxPreference = (CheckBoxPreference) getPreferenceManager()
					.findPreference("vibrate_alert");
			vibrateChekBoxPreference.setChecked(audio.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE);
			vibrateChekBoxPreference
					.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
						@Override
						public boolean onPreferenceChange(Preference preference,
								Object newValue) {
							// Mirror of the ring listener: vibrate on clears the ring box and
							// vibrate off returns to normal ringing. setChecked does not fire the
							// other box's change listener, so the ringer mode set here is not
							// overwritten.
							if ((Boolean) newValue) {
								audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
								ringChekBoxPreference.setChecked(false);

							} else {
								audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);

							}
							return true;
						}
					});

			turnOffEditTextPreference = (EditTextPreference) getPreferenceManager()
					.findPreference("turn_off_percentage");
			turnOffEditTextPreference
					.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

						@Override
						public boolean onPreferenceChange(Preference preference,
								Object newValue) {
							// Text that is not a number is rejected outright. Out-of-range numbers
							// write a clamped text and reject the typed value: 150 stores "100"
							// and returns false, -5 stores "0" and returns false, and 42 is
							// accepted as typed.
							int val;
							try {
								val = Integer
										.valueOf((String) newValue);
							} catch (NumberFormatException e) {
								return false;
							}
							if (val > 100) {
								turnOffEditTextPreference.setText("100");

							} else if (val < 0) {
								turnOffEditTextPreference.setText("0");

							}

							return val >= 0 && val <= 100;
						}
					});
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {

			// With a null root, the top-level layout_ attributes of the inflated layout are not
			// applied against container.
			View view = inflater.inflate(R.layout.preferences_layout, null);

			// The banner goes into the adview RelativeLayout and is loaded at once; each view
			// creation also starts a new interstitial load.
			adViewFB = new com.facebook.ads.AdView(getActivity(), bannerIDFB,
					com.facebook.ads.AdSize.BANNER_HEIGHT_50);

			RelativeLayout layout = (RelativeLayout) view
					.findViewById(R.id.adview);

			layout.addView(adViewFB);

			adViewFB.loadAd();

			loadInterstitialAdFB();
			return view;
		}

		@Override
		public void onInterstitialDisplayed(com.facebook.ads.Ad ad) {

		}

		@Override
		public void onInterstitialDismissed(com.facebook.ads.Ad ad) {

		}

		/**
		 * Fallback when the Facebook interstitial fails: a Google interstitial is requested and
		 * shown as soon as it loads.
		 */
		@Override
		public void onError(com.facebook.ads.Ad ad, com.facebook.ads.AdError error) {


			AdRequest adRequest = new AdRequest.Builder().build();
			interstitialAd = new com.google.android.gms.ads.InterstitialAd(getActivity());

			interstitialAd.setAdUnitId(getResources().getString(
					R.string.admob_inst_id));

			interstitialAd.loadAd(adRequest);
			interstitialAd
					.setAdListener(new com.google.android.gms.ads.AdListener() {
						@Override
						public void onAdLoaded() {
							interstitialAd.show();
						}
					});

		}

		@Override
		public void onAdLoaded(com.facebook.ads.Ad ad) {
			// Shows the Facebook interstitial as soon as it has loaded, without waiting for a user
			// action.
			interstitialAd_fb.show();

		}

		@Override
		public void onAdClicked(com.facebook.ads.Ad ad) {

		}
	}
}
