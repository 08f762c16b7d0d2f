/*
 * Serves two flows, chosen by the requestCode extra. With 4, the first drawing of at least
 * MIN_CELLS cells is kept in firstPattern and the prompt asks for it again. A matching second
 * drawing is saved to lock_pattern, the PIN is cleared and SimpleSettings opens. A mismatch keeps
 * firstPattern, so only the confirmation is retried. Without 4, PatternChecker compares the
 * drawing with the saved one, and a match opens SecuritySettings. Wrong drawings turn red, and
 * clearRunnable empties the grid later unless a new drawing starts first.
 */
package com.app.free.studio.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.app.free.studio.lockscreen.LockSettings;
import com.app.free.studio.os.locker.R;
import com.app.free.studio.view.LockPatternView;
import com.app.free.studio.view.PatternChecker;

import java.util.List;

/**
 * The pattern twin of PasswordVerify. With requestCode 4 (SecuritySettings) a new pattern is drawn
 * and confirmed, then saved; without it the saved pattern must be drawn before SecuritySettings
 * opens.
 */
public class PatternVerify extends BaseSettingsActivity implements View.OnClickListener, LockPatternView.PatternListener {

    /**
     * Applies only to the first drawing of a new pattern; the confirmation just has to match it.
     */
    private static final int MIN_CELLS = 4;

    /**
     * Stays -1 when the extra is missing; it picks both the flow and the back target.
     */
    private int requestCode = -1;

    /** The first drawing of a new pattern, waiting for its confirmation. */
    private String firstPattern = "";

    private TextView promptText;

    private LockPatternView patternView;

    /**
     * Posted on handler after a delay; all delayed clears of the grid go through this one
     * instance, so removeCallbacks can cancel them.
     */
    private Runnable clearRunnable = new Runnable() {
        public final void run() {
            patternView.clearPattern();
        }
    };

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pattern_verify);
        // The instance is not kept. Making it sets PatternChecker's static context, without which
        // isPatternCorrect always returns false.
        new PatternChecker(this);
        requestCode = getIntent().getIntExtra("requestCode", -1);
        promptText = (TextView) findViewById(R.id.enter_passcode);
        findViewById(R.id.pattern_cancel).setOnClickListener(this);
        patternView = (LockPatternView) findViewById(R.id.lock_pattern_view);
        patternView.setOnPatternListener(this);
        patternView.setTactileFeedbackEnabled(LockSettings.isVibrateEnabled(this));
        patternView.setPathVisible(true);
    }

    public void onPatternStart() {
        // Cancels any pending clear, so a drawing begun during the delay is not wiped in the
        // middle of a stroke.
        handler.removeCallbacks(clearRunnable);
    }

    public void onPatternCleared() {
    }

    public void onPatternDetected(List<LockPatternView.PatternCell> pattern) {
        if (requestCode == 4) {
            String drawn = PatternChecker.patternToString(pattern);
            // An empty firstPattern marks the first drawing; the view never reports an empty
            // pattern, so a real drawing never matches "".
            if ("".equals(firstPattern)) {
                if (pattern.size() < MIN_CELLS) {
                    showWrong(R.string.pattern_too_short);
                    return;
                }
                firstPattern = drawn;
                promptText.setText(R.string.re_draw_pattern);
            } else if (drawn.equals(firstPattern)) {
                // getLockType puts a PIN first, so the PIN goes when a pattern is set.
                LockSettings.putString(this, "key_password", "");
                LockSettings.putString(this, "lock_pattern", drawn);
                LockSettings.openActivity(this, SimpleSettings.class, true);
                return;
            } else {
                showWrong(R.string.pattern_try_again);
                return;
            }
            // Reached only after a first drawing is accepted. The grid clears after 300 ms, so the
            // confirmation starts on an empty grid.
            handler.postDelayed(clearRunnable, 300);
        } else if (PatternChecker.isPatternCorrect(pattern)) {
            LockSettings.openActivity(this, SecuritySettings.class, true);
        } else {
            showWrong(R.string.error_pattern);
        }
    }

    private void showWrong(int textRes) {
        promptText.setText(textRes);
        patternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
        // Drops an earlier pending clear so the 1000 ms of red always count from this error.
        handler.removeCallbacks(clearRunnable);
        handler.postDelayed(clearRunnable, 1000);
    }

    public void onClick(View view) {
        navigateBack();
    }

    public void onBackPressed() {
        navigateBack();
    }

    private void navigateBack() {
        // Without a requestCode, back leads to SimpleSettings; any requestCode, 4 included, leads
        // to SecuritySettings.
        LockSettings.openActivity(this, requestCode == -1 ? SimpleSettings.class : SecuritySettings.class, true);
    }

    public final void onOptionSelected(String option) {
    }
}
