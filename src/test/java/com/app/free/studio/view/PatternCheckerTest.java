/*
 * Checks PatternChecker's comparison of a list of drawn cells against the pattern saved under
 * "lock_pattern". With nothing saved, both the pattern and an empty list fail. Once the matching
 * string is saved, the same cells in the same order pass, while reversed, shorter or longer lists
 * fail.
 */
package com.app.free.studio.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.app.free.studio.lockscreen.LockSettings;
import com.app.free.studio.view.LockPatternView.PatternCell;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PatternCheckerTest {
	private static final PatternCell A = new PatternCell(0, 0);
	private static final PatternCell B = new PatternCell(1, 1);
	private static final PatternCell C = new PatternCell(2, 1);

	@Test
	public void onlyTheSavedPatternInItsOrderIsCorrect() {
		Context context = RuntimeEnvironment.getApplication();
		new PatternChecker(context);
		List<PatternCell> saved = Arrays.asList(A, B, C);

		// Nothing is saved yet, so even the pattern that is saved a few lines later fails here.
		assertFalse(PatternChecker.isPatternCorrect(saved));
		assertFalse(PatternChecker.isPatternCorrect(Collections.<PatternCell>emptyList()));

		// Each cell becomes row * 3 + column: (0,0) is 0, (1,1) is 4 and (2,1) is 7, giving "047".
		assertEquals("047", PatternChecker.patternToString(saved));
		LockSettings.getPrefs(context).edit().putString("lock_pattern", "047").commit();
		// Fresh cells with equal coordinates pass, so the match goes by position and not by
		// object.
		assertTrue(PatternChecker.isPatternCorrect(Arrays.asList(new PatternCell(0, 0),
				new PatternCell(1, 1), new PatternCell(2, 1))));
		// The same cells reversed, a two-cell prefix and one cell too many all fail.
		assertFalse(PatternChecker.isPatternCorrect(Arrays.asList(C, B, A)));
		assertFalse(PatternChecker.isPatternCorrect(Arrays.asList(A, B)));
		assertFalse(PatternChecker.isPatternCorrect(Arrays.asList(A, B, C, new PatternCell(2, 2))));
	}
}
