package wheel;

import com.alibaba.mail.base.widget.calendar.WheelView;

/**
 * Wheel value change listener interface
 */
public interface ValueChangeListener {
    /**
     * Callback method to be invoked when current item changed
     *
     * @param wheel wheel view whose item was changed
     * @param oldValue old value
     * @param newValue new value
     */
    void onValueChanged(WheelView wheel, int oldValue, int newValue);
}
