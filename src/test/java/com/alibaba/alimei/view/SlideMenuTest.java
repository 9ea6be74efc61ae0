/*
 * Builds a SlideMenu with a full-size content child and a 300-pixel menu child and lays it out at
 * 1080×1920. It then calls openMenu and pumps the main looper and computeScroll in 16 ms steps
 * until the view stops calling invalidate. The anonymous subclass's invalidate override raises the
 * flag that asks for another frame. The final check is that the menu child's translationX has
 * reached its width.
 */
package com.alibaba.alimei.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.nineoldandroids.view.ViewHelper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

/** The side menu opens fully when its open animation runs to the end, frame by frame. */
@RunWith(RobolectricTestRunner.class)
@Config(application = testhost.HostApplication.class)
public class SlideMenuTest {

  @Test
  public void openMenuReachesTheMenuWidth() {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    // A one-element array lets the anonymous subclass set a flag that the test method reads and
    // clears.
    final boolean[] frameAsked = new boolean[1];
    SlideMenu slideMenu = new SlideMenu(activity, null) {
      @Override
      public void invalidate() {
        frameAsked[0] = true;
        super.invalidate();
      }
    };
    FrameLayout menu = new FrameLayout(activity);
    menu.setMinimumWidth(300);
    slideMenu.addView(new FrameLayout(activity));
    slideMenu.addView(menu, new ViewGroup.LayoutParams(300, ViewGroup.LayoutParams.MATCH_PARENT));
    // Called by hand because the view is built in code rather than inflated, so the framework does
    // not call it.
    slideMenu.onFinishInflate();
    slideMenu.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
    slideMenu.layout(0, 0, 1080, 1920);
    assertEquals(300, menu.getWidth());

    slideMenu.openMenu();
    // Set before the loop so that the first frame runs even if openMenu itself did not invalidate.
    frameAsked[0] = true;
    // Draws a frame every 16ms for as long as the view asks for one, as the display does.
    for (int frame = 0; frame < 100 && frameAsked[0]; frame++) {
      frameAsked[0] = false;
      // computeScroll is called by hand after each 16 ms advance, as a draw pass would call it.
      Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
      slideMenu.computeScroll();
    }
    // The tolerance is zero, so the animation must land exactly on 300, the menu width. The
    // 100-frame cap, 1.6 s of looper time, ends the loop if the view keeps asking for frames.
    assertEquals(300f, ViewHelper.getTranslationX(menu), 0f);
  }
}
