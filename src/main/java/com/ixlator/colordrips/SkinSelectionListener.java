/*
 * Applies a skin choice from the radio group. It maps the button to index 0 to 3, reports it,
 * saves it under a preference key, and has the game view reload its bitmaps and repaint.
 */
package com.ixlator.colordrips;

import android.content.SharedPreferences;
import android.widget.RadioGroup;

class SkinSelectionListener implements RadioGroup.OnCheckedChangeListener {
	final ColorDripsMain main;

	SkinSelectionListener(ColorDripsMain m) {
		main = m;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Starts from the current skin, so an unrecognized id applies it again.
		int newSkin = main.skin;

		main.playSound(11);

		switch(checkedId) {
		case R.id.skin_cubes_btn: newSkin = 0; break;
		case R.id.skin_balls_btn: newSkin = 1; break;
		case R.id.skin_flowers_btn: newSkin = 2; break;
		case R.id.skin_blind_btn: newSkin = 3; break;
		}

		main.skin = newSkin;
		main.sendAnalyticsEvent("settings_popup","skin_"+main.skin+"_button");
		main.sendFlurryEventWithParam("Settings", "Skin", Integer.toString(main.skin));

		SharedPreferences.Editor editor = main.prefs.edit();
		editor.putInt("cc_skin_key",newSkin);
		editor.commit();

		main.colorChainView.loadSkin(newSkin);
		main.colorChainView.redraw();
	}
}
