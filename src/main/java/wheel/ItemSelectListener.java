/*
 * Callback telling a listener which position of a wheel was selected.
 */
package wheel;

import com.alibaba.mail.base.widget.calendar.WheelView;

public interface ItemSelectListener {
    void onItemSelected(WheelView wheel, int position);
}
