package slide;

import android.view.View;

import java.util.List;

/**
 * What a page shown inside a sliding host hands that host: its pages, title, footer and side views,
 * whether a touch may start a slide, and a reload of its list.
 */
public interface SlideCallback {

    List<View> getPages();

    void loadAppList();

    View getFooterView();

    View getTitleView();

    boolean canSlide(float x, float y);

    View getLeftView();

    View getRightView();
}
