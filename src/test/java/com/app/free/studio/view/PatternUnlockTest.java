/*
 * Drives the pattern page of the lock overlay with synthetic touches. A wrong pattern shows the
 * wrong-pattern text and is cleared after a delay while the overlay stays up. The saved pattern
 * removes the overlay's window.
 */
package com.app.free.studio.view;

import static com.app.free.studio.view.LockOverlay.app;
import static com.app.free.studio.view.LockOverlay.idle;
import static com.app.free.studio.view.LockOverlay.touch;
import static com.app.free.studio.view.LockOverlay.windows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;

import com.app.free.studio.lockscreen.LockSettings;
import com.app.free.studio.os.locker.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PatternUnlockTest {

    @After
    public void tearDown() {
        // Dismisses any overlay still shown, so the next test starts with no windows.
        LockOverlay.dismissAll();
    }

    /** Draws through the cells given as row * 3 + column, on the password page. */
    private static void draw(View page, int... cells) {
        // Each cell is a third of the pattern view's width. Cell 4, for example, is column 1 and
        // row 1, so it is touched 1.5 thirds across and 1.5 thirds down.
        float third = page.findViewById(R.id.lock_pattern_view).getWidth() / 3f;
        for (int i = 0; i < cells.length; i++) {
            // The first cell starts the gesture and the others are moved through; the lift then
            // comes over the last cell.
            touch(page, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE,
                    (cells[i] % 3 + 0.5f) * third, (cells[i] / 3 + 0.5f) * third);
        }
        touch(page, MotionEvent.ACTION_UP, (cells[cells.length - 1] % 3 + 0.5f) * third,
                (cells[cells.length - 1] / 3 + 0.5f) * third);
    }

    @Test
    public void savedPatternUnlocksAndAWrongOneShowsTheWrongTextThenClears() {
        LockSettings.putString(app(), "lock_pattern", "0124");
        LockManagerView lock = LockOverlay.show();
        PasswordView page = LockOverlay.toPasswordPage(lock);
        View wrongText = lock.findViewById(R.id.pattern_wrong_text);
        List<?> drawn = ReflectionHelpers.getField(lock.findViewById(R.id.lock_pattern_view), "pattern");

        draw(page, 0, 1, 4);
        assertEquals(View.VISIBLE, wrongText.getVisibility());
        // At 1900 ms the three wrong cells are still drawn, and by 2100 ms they are gone while the
        // overlay stays.
        idle(1900);
        assertEquals(3, drawn.size());
        idle(200);
        assertTrue(drawn.isEmpty());
        assertEquals(1, windows().size());

        draw(page, 0, 1, 2, 4);
        // The right pattern hides the text again, and the overlay's window is gone within 300 ms.
        assertEquals(View.INVISIBLE, wrongText.getVisibility());
        idle(300);
        assertTrue(windows().isEmpty());
    }
}
