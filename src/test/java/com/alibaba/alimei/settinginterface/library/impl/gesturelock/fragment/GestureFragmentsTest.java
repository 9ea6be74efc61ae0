/*
 * Adds each gesture fragment to a bare FragmentActivity, drives its GestureDrawLine with synthetic
 * touch events, and records what the create or verify callback receives. draw maps pattern digits
 * to cell centres and sends a down, then moves, then an up. It then advances the main looper two
 * seconds before the next pattern. show must come before draw, since lineView looks the grid up in
 * the fragment's view.
 */
package com.alibaba.alimei.settinginterface.library.impl.gesturelock.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.alibaba.alimei.settinginterface.library.impl.gesturelock.vo.ConfigGestureVO;
import com.alibaba.alimei.settinginterface.library.impl.gesturelock.vo.ResultVerifyVO;
import com.alibaba.alimei.settinginterface.library.impl.gesturelock.widget.GestureDrawLine;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import app.res2.ViewIds;

/**
 * Draws patterns on the real grid of the gesture fragments (3 x 3 points numbered 1..9 row by
 * row) and checks what the host hears.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = testhost.HostApplication.class)
public class GestureFragmentsTest {

    private FragmentActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    private void show(Fragment fragment) {
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment).commitNow();
        // Runs what was queued on the main thread while the fragment was added, before the test
        // reads its views.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the first GestureDrawLine among the container's direct children. Without one, the
     * test fails with a message instead of a null pointer.
     */
    private GestureDrawLine lineView(Fragment fragment) {
        ViewGroup container = fragment.getView().findViewById(ViewIds.gestureContainer);
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            if (child instanceof GestureDrawLine) {
                return (GestureDrawLine) child;
            }
        }
        throw new AssertionError("no pattern grid in the container");
    }

    /** Touches the points of the pattern in order, then lifts the finger. */
    private void draw(Fragment fragment, String pattern) {
        GestureDrawLine line = lineView(fragment);
        // Points sit at cell centres. For a grid 300 pixels wide, cell is 100, and '6' gives n =
        // 5, x = 2 * 100 + 50 = 250 and y = 1 * 100 + 50 = 150.
        int cell = line.getWidth() / 3;
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < pattern.length(); i++) {
            int n = pattern.charAt(i) - '1';
            float x = (n % 3) * cell + cell / 2f;
            float y = (n / 3) * cell + cell / 2f;
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            // All events share one timestamp. The first point is a down and the rest are moves;
            // the up is sent at the last point.
            line.onTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
            if (i == pattern.length() - 1) {
                line.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
        // lets the grid reset after the shown result
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
    }

    @Test
    public void createSetsTheGestureOnlyWhenDrawnTwiceAlike() {
        GestureCreateFragment fragment = new GestureCreateFragment();
        fragment.setConfig(ConfigGestureVO.defaultConfig());
        final List<String> set = new ArrayList<>();
        fragment.setCreateCallback(new GestureCreateFragment.CreateCallback() {
            @Override
            public void onVerified(ResultVerifyVO vo) {
            }

            @Override
            public void onGestureSet(String password) {
                set.add(password);
            }

            @Override
            public void onEventOccur(int event) {
            }

            @Override
            public void onCancel() {
            }
        });
        show(fragment);
        TextView hint = fragment.getView().findViewById(ViewIds.gestureHint);

        // three points are too few: not kept, even when drawn again
        draw(fragment, "123");
        // The too-short hint is formatted with 4 as its argument, which three points do not reach.
        assertEquals(activity.getString(app.res2.StringIds.gestureTooShort, 4), hint.getText().toString());
        draw(fragment, "123");
        assertTrue(set.isEmpty());

        // a different second drawing drops the first one
        draw(fragment, "1236");
        draw(fragment, "1478");
        assertTrue(set.isEmpty());
        draw(fragment, "1478");
        assertTrue(set.isEmpty());

        // The mismatching 1478 was not kept as a first drawing, so the 1478 above started over and
        // this one matches it, giving onGestureSet "1478".
        draw(fragment, "1478");
        assertEquals(1, set.size());
        assertEquals("1478", set.get(0));
    }

    @Test
    public void verifyAcceptsTheKeyAndGivesUpAfterFiveWrongPatterns() {
        GestureVerifyFragment fragment = new GestureVerifyFragment();
        fragment.setConfig(ConfigGestureVO.defaultConfig());
        final List<ResultVerifyVO> results = new ArrayList<>();
        fragment.setVerifyCallback(new GestureVerifyFragment.VerifyCallback() {
            @Override
            public void onVerifyResult(ResultVerifyVO vo) {
                results.add(vo);
            }

            @Override
            public void onEventOccur(int event) {
            }

            @Override
            public void onForgotPassword() {
            }

            @Override
            public void onCloseRequest() {
            }

            @Override
            public void onCancel() {
            }
        });
        // 12369 runs along the top row and down the right column; the key is set before the
        // fragment is shown.
        fragment.setGestureKey("12369");
        show(fragment);

        draw(fragment, "12369");
        assertEquals(1, results.size());
        // An accepted pattern reports isFinished true; the refusal at the limit below reports
        // false.
        assertTrue(results.get(0).isFinished());

        results.clear();
        // MAX_ATTEMPTS - 1 wrong patterns after the accepted one report nothing, so the next wrong
        // one is the first to reach the callback.
        for (int i = 1; i < GestureVerifyFragment.MAX_ATTEMPTS; i++) {
            draw(fragment, "1478");
            assertTrue("refused pattern " + i + " must not end the check", results.isEmpty());
        }
        draw(fragment, "1478");
        assertEquals(1, results.size());
        assertFalse(results.get(0).isFinished());
    }
}
