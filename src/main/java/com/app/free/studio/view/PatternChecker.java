package com.app.free.studio.view;

import android.content.Context;

import com.app.free.studio.lockscreen.LockSettings;

import java.util.List;

/**
 * Compares a drawn pattern with the one saved under lock_pattern: one digit (row * 3 + column)
 * per cell, in drawing order, e.g. "0148".
 */
public class PatternChecker {
	/**
	 * Static, so one construction anywhere serves all calls; the application context outlives any
	 * activity.
	 */
	private static Context appContext;

	public PatternChecker(Context context) {
		appContext = context.getApplicationContext();
	}

	public static String patternToString(List<LockPatternView.PatternCell> pattern) {
		StringBuilder sb = new StringBuilder();
		for (LockPatternView.PatternCell cell : pattern) {
			// Cells 0..8 take one digit each, so the string is unambiguous: row 2, column 1
			// appends 7.
			sb.append(cell.row * 3 + cell.column);
		}
		return sb.toString();
	}

	/** False when no pattern is saved, or before any PatternChecker was made. */
	public static boolean isPatternCorrect(List<LockPatternView.PatternCell> pattern) {
		if (appContext == null) {
			return false;
		}
		String saved = LockSettings.getPrefs(appContext).getString("lock_pattern", "");
		// An empty saved pattern never matches, not even an empty drawing.
		return !saved.equals("") && saved.equals(patternToString(pattern));
	}
}
