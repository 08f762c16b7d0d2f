/*
 * Tests for PatternVerify that pass cell lists straight to onPatternDetected instead of drawing on
 * the grid. One test sets a new pattern: too short, first drawing, mismatch, then a confirmation.
 * The other checks that a saved pattern must be drawn before security settings open. Results are
 * read from the prompt text, LockSettings values, and the next activity started.
 */
package com.app.free.studio.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.app.free.studio.lockscreen.LockSettings;
import com.app.free.studio.os.locker.R;
import com.app.free.studio.view.LockPatternView.PatternCell;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PatternVerifyTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/** Cells by index, row * 3 + column. */
	private static List<PatternCell> cells(int... indexes) {
		List<PatternCell> list = new ArrayList<PatternCell>();
		for (int i : indexes) {
			// Integer division gives the row and the remainder gives the column: index 5 becomes
			// row 1, column 2.
			list.add(new PatternCell(i / 3, i % 3));
		}
		return list;
	}

	private String prompt(PatternVerify activity) {
		return ((TextView) activity.findViewById(R.id.enter_passcode)).getText().toString();
	}

	private String nextStarted(PatternVerify activity) {
		Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
		// Null when nothing was started, so tests can assert that no screen opened.
		return next == null ? null : next.getComponent().getClassName();
	}

	@Test
	public void newPatternIsSavedOnlyOnceConfirmed() {
		LockSettings.putString(app, "key_password", "1234");
		// requestCode 4 puts the activity on the path that records a new pattern, as the steps
		// below show.
		PatternVerify activity = Robolectric.buildActivity(PatternVerify.class,
				new Intent(app, PatternVerify.class).putExtra("requestCode", 4)).setup().get();

		// Three cells is too short and is refused outright.
		activity.onPatternDetected(cells(0, 1, 2));
		assertEquals(app.getString(R.string.pattern_too_short), prompt(activity));
		// Four cells are kept as the first drawing and the user is asked to draw it again.
		activity.onPatternDetected(cells(0, 1, 2, 5));
		assertEquals(app.getString(R.string.re_draw_pattern), prompt(activity));
		// A second drawing that differs saves nothing, keeps lock type 1, and starts no screen.
		activity.onPatternDetected(cells(0, 1, 2, 4));
		assertEquals(app.getString(R.string.pattern_try_again), prompt(activity));
		assertEquals("", LockSettings.getString2(app, "lock_pattern", ""));
		assertEquals(1, LockSettings.getLockType(app));
		assertNull(nextStarted(activity));

		// The confirmation is asked again for the first drawing; the PIN gives way to the pattern.
		activity.onPatternDetected(cells(0, 1, 2, 5));
		// The pattern is stored as its cell indexes joined in order, so 0, 1, 2, 5 becomes "0125".
		assertEquals("0125", LockSettings.getString2(app, "lock_pattern", ""));
		assertEquals(2, LockSettings.getLockType(app));
		assertEquals(SimpleSettings.class.getName(), nextStarted(activity));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void savedPatternMustBeDrawnToReachSecuritySettings() {
		LockSettings.putString(app, "lock_pattern", "0125");
		PatternVerify activity = Robolectric.buildActivity(PatternVerify.class,
				new Intent(app, PatternVerify.class)).setup().get();

		// A wrong pattern shows the error and the screen stays open.
		activity.onPatternDetected(cells(0, 1, 2, 4));
		assertEquals(app.getString(R.string.error_pattern), prompt(activity));
		assertNull(nextStarted(activity));
		assertFalse(activity.isFinishing());

		activity.onPatternDetected(cells(0, 1, 2, 5));
		// The right pattern opens SecuritySettings and leaves the stored pattern as it was.
		assertEquals(SecuritySettings.class.getName(), nextStarted(activity));
		assertEquals("0125", LockSettings.getString2(app, "lock_pattern", ""));
	}
}
