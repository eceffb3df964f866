/*
 * Sets the sound flag from the radio choice, reports it to both analytics services and saves it to
 * preferences.
 */
package com.ixlator.colordrips;

import android.content.SharedPreferences;
import android.widget.RadioGroup;

class SoundSelectionListener implements RadioGroup.OnCheckedChangeListener {
	final ColorDripsMain main;

	SoundSelectionListener(ColorDripsMain m) {
		main = m;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// The click sound plays before the flag changes.
		main.playSound(11);

		switch(checkedId) {
		case R.id.sound_on_btn:
			main.soundOn = true;
			main.sendAnalyticsEvent("settings_popup","sound_on_button");
			break;
		case R.id.sound_off_btn:
			main.soundOn = false;
			main.sendAnalyticsEvent("settings_popup","sound_off_button");
			break;
		}

		main.sendFlurryEventWithParam("Settings", "Sound", Boolean.toString(main.soundOn));

		// commit writes synchronously; an unknown id still saves the unchanged flag.
		SharedPreferences.Editor editor = main.prefs.edit();
		editor.putBoolean("cc_sound_key",main.soundOn);
		editor.commit();
	}
}
