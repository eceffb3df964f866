/*
 * Turns a difficulty radio choice into a pending level of 0, 1 or 2 and reports it to both
 * analytics services. Unlike the skin and sound listeners, it saves nothing to preferences.
 */
package com.ixlator.colordrips;

import android.widget.RadioGroup;

class DifficultySelectionListener implements RadioGroup.OnCheckedChangeListener {
	final ColorDripsMain main;

	DifficultySelectionListener(ColorDripsMain m) {
		main = m;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// An unknown id keeps the previous value.
		int newDifficulty = main.pendingDifficulty;

		main.playSound(11);

		switch (checkedId) {
		case R.id.difficulty_3_btn: newDifficulty = 0; break;
		case R.id.difficulty_4_btn: newDifficulty = 1; break;
		case R.id.difficulty_5_btn: newDifficulty = 2; break;
		}

		main.pendingDifficulty = newDifficulty;
		main.sendAnalyticsEvent("settings_popup","difficulty_"+main.pendingDifficulty+"_button");
		main.sendFlurryEventWithParam("Settings", "Difficulty", Integer.toString(main.pendingDifficulty));
	}
}
