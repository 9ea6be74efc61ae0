/*
 * Tracks a multi-selection over list items, keyed by a key the subclass supplies, with a cap and a
 * listener for limit and count events. Position-based calls such as togglePosition map a position
 * to its item and key, then funnel through applySelection, which ignores every change unless
 * selection mode is on. Selecting an item also marks the keys returned by getChildKeys, and
 * deselecting the item removes them. selectedKeys holds both item keys and child keys and drives
 * the cap and isPositionSelected. selectedItems holds only directly chosen items and drives the
 * count that is reported.
 */
package selection;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import app.adapter.BaseListAdapter;

public abstract class SelectableAdapter<K, V> extends BaseListAdapter<V> {
    protected boolean selectionMode;
    protected HashSet<K> selectedKeys;
    /**
     * Holds only directly selected items with their values; its size is the number onCountChanged
     * reports.
     */
    protected HashMap<K, V> selectedItems;

    /**
     * The cap counts selectedKeys, child keys included. With a limit of 3, selecting one item that
     * has two children fills it, and the next select reports onLimitReached(3, 3).
     */
    protected int maxSelection = Integer.MAX_VALUE;

    private SelectionListener listener;

    public interface SelectionListener {

        /**
         * Called when the selection limit is reached
         */
        void onLimitReached(int selectedCount, int maxLimit);

        /**
         * Called when the selected count changes
         */
        void onCountChanged(int selectedCount);
    }

    public SelectableAdapter(Context context) {
        super(context);
        initialize();
    }

    private void initialize() {
        selectedKeys = new HashSet<>();
        selectedItems = new HashMap<>();
    }

    private void notifySelectionChanged() {
        dispatchCountChanged();
        notifyDataSetChanged();
    }

    private void dispatchCountChanged() {
        if (listener != null) {
            listener.onCountChanged(selectedItems.size());
        }
    }

    /**
     * Does nothing for a key that is not selected, so repeated deselects have no effect.
     */
    private void deselect(K key, V value) {
        if (selectedKeys.contains(key)) {
            selectedKeys.remove(key);
            selectedItems.remove(key);

            List<K> children = getChildKeys(value);
            if (children != null && !children.isEmpty()) {
                selectedKeys.removeAll(children);
            }
        }
    }

    private void toggle(K key, V value) {
        // The state is read before the change so the child step below can mirror it: a removed
        // parent removes its children, and an added one adds them.
        boolean selected = selectedKeys.contains(key);
        if (selected) {
            selectedKeys.remove(key);
            selectedItems.remove(key);
        } else {
            // Returning here also skips the child step, so a refused selection leaves the children
            // untouched.
            if (!canSelectMore()) return;

            selectedKeys.add(key);
            selectedItems.put(key, value);
        }

        List<K> children = getChildKeys(value);
        if (children != null && !children.isEmpty()) {
            if (selected) {
                selectedKeys.removeAll(children);
            } else {
                selectedKeys.addAll(children);
            }
        }
    }

    /**
     * Operation 0 selects, 1 deselects and 2 toggles; other values do nothing. A null key, or
     * selection mode being off, turns every operation into a no-op.
     */
    private void applySelection(K key, V value, int operation) {
        if (key == null || !selectionMode) {
            return;
        }

        switch (operation) {
            case 0:
                select(key, value);
                break;

            case 1:
                deselect(key, value);
                break;

            case 2:
                toggle(key, value);
                break;

            default:
                break;
        }
    }

    private void deselectPosition(int position) {
        validatePosition(position);

        V value = getItem(position);
        K key = getKey(value);
        applySelection(key, value, 1);
    }

    private void select(K key, V value) {
        if (!selectedKeys.contains(key)) {
            if (!canSelectMore()) return;

            selectedKeys.add(key);
            selectedItems.put(key, value);

            List<K> children = getChildKeys(value);
            if (children != null && !children.isEmpty()) {
                selectedKeys.addAll(children);
            }
        }
    }

    private boolean canSelectMore() {
        int selectedCount = selectedKeys.size();
        // The check runs before the parent is added, and children are added afterwards without a
        // check, so the key count can exceed maxSelection.
        if (selectedCount >= maxSelection) {
            if (listener != null) {
                listener.onLimitReached(selectedCount, maxSelection);
            }
            return false;
        }
        return true;
    }

    public boolean isPositionSelected(int position) {
        validatePosition(position);

        V value = getItem(position);
        K key = getKey(value);
        return selectedKeys.contains(key);

    }


    // api
    public void togglePosition(int position) {
        validatePosition(position);

        V value = getItem(position);
        K key = getKey(value);
        applySelection(key, value, 2);

        // The state is read back because the toggle may have been refused by the cap or skipped
        // outside selection mode.
        boolean selected = isPositionSelected(position);
        onSelectionChanged(position, selected);

        // Only the count listener and onSelectionChanged learn of the change here;
        // notifyDataSetChanged is not called.
        dispatchCountChanged();
    }

    public void setSelectionMode(boolean selectionMode) {
        if (this.selectionMode == selectionMode) {
            return;
        }

        // deselectAll runs while selectionMode is still true, because applySelection ignores
        // changes once the flag is off.
        if (!selectionMode) {
            deselectAll();
        }

        this.selectionMode = selectionMode;
        notifyDataSetChanged();
    }

    /**
     * Restores keys only. selectedItems stays empty, so onCountChanged reports 0 even when keys
     * are given, and child keys are not expanded.
     */
    public void setSelection(List<K> selectedKeys) {
        this.selectedKeys.clear();
        this.selectedItems.clear();

        if (selectedKeys == null || selectedKeys.isEmpty()) {
            notifySelectionChanged();
            return;
        }


        for (K key : selectedKeys) {
            this.selectedKeys.add(key);
        }

        notifySelectionChanged();
    }

    public void deselectAll() {
        // Deselects item by item, so only the keys of items currently in the list, and their
        // children, are cleared.
        int count = getCount();
        for (int i = 0; i < count; i++) {
            deselectPosition(i);
        }

        notifySelectionChanged();
    }

    @Override
    protected void onClear() {
        super.onClear();

        if (selectedKeys != null) {
            selectedKeys.clear();
            selectedKeys = null;
        }
    }

    public List<K> getSelectedKeys() {
        // Returns null rather than an empty list when nothing is selected or after onClear.
        // Otherwise it returns a new list, so changing that list does not change the selection.
        if (selectedKeys == null || selectedKeys.isEmpty()) {
            return null;
        }

        return new ArrayList<>(selectedKeys);
    }

    private void validatePosition(int position) {
        // No validation is performed.
    }

    /**
     * Items that map to the same key share one selection state.
     */
    protected abstract K getKey(V value);

    /**
     * Called by togglePosition with the state after the toggle; empty by default.
     */
    protected void onSelectionChanged(int position, boolean selected) {
    }

    public void setMaxSelection(int maxSelection) {
        this.maxSelection = maxSelection;
    }

    public void setSelectionListener(SelectionListener listener) {
        this.listener = listener;
    }

    /**
     * May return null or an empty list when an item has no children; both skip the child step.
     */
    protected abstract List<K> getChildKeys(V value);

    public boolean isSelectionMode() {
        return selectionMode;
    }

}
