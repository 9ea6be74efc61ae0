/*
 * Pairs any value with a display label. toString returns the label, which is the text an
 * ArrayAdapter shows, and selectItemByValue selects the first item whose value equals a target.
 */
package app.contact.res;

import android.widget.Spinner;

public class SpinnerItem {
    public final Object value;
    public final String label;

    public SpinnerItem(Object newValue, String newLabel) {
        this.value = newValue;
        this.label = newLabel;
    }

    @Override
    public String toString() {
        return this.label;
    }

    /**
     * 当SpinnerItem作为Adapter的item并设定好了显示文字, 利用此函数快速选定该item
     * @param target value of this SpinnerItem
     */
    public static void selectItemByValue(Spinner spinner, Object target) {
        final int count = spinner.getCount();
        for (int i = 0; i < count; ++i) {
            SpinnerItem item = (SpinnerItem) spinner.getItemAtPosition(i);
            // Every adapter item must be a SpinnerItem with a non-null value, or this throws. With
            // no match, the selection is left unchanged.
            if (item.value.equals(target)) {
                spinner.setSelection(i, true);
                return;
            }
        }
    }
}
