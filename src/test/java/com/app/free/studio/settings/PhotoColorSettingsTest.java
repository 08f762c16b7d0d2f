/*
 * Drives the pattern-colour list of PhotoColorSettings by clicks and checks what each row writes
 * to the lock preferences: row 1 stores only a mode, while row 2 stores a mode plus a colour once
 * its dialog's OK is pressed.
 */
package com.app.free.studio.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.SharedPreferences;
import android.widget.ListView;

import com.app.free.studio.lockscreen.LockSettings;
import com.app.free.studio.os.locker.R;
import com.app.free.studio.view.CutView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PhotoColorSettingsTest {
	@Test
	public void patternRowsStoreModeAndCustomColour() {
		// Set before the activity is built, so the test does not depend on a value another test
		// may have left in this static field.
		CutView.photoMode = false;
		SharedPreferences prefs = LockSettings.getPrefs(RuntimeEnvironment.getApplication());
		PhotoColorSettings activity = Robolectric.buildActivity(PhotoColorSettings.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.list);

		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		assertEquals(1, prefs.getInt("key_pattern_default", -1));
		// Row 1 picks a mode without a colour, so no colour key is written.
		assertFalse(prefs.contains("key_pattern_color"));

		list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
		// Row 2 opens a dialog, and its values are asserted only after the dialog's OK button is
		// clicked.
		ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
		assertEquals(2, prefs.getInt("key_pattern_default", -1));
		assertEquals(0xaaffffff, prefs.getInt("key_pattern_color", 0));
		assertFalse(prefs.contains("key_default"));
	}
}
