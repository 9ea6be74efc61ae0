/*
 * Single-choice list dialog: a ListView inflated as the custom view shows the strings given to
 * setItems, draws the row at selectedIndex as checked, and reports taps by position to one
 * OnItemSelectListener. Taps reach the listener two ways, through the list's item click and
 * through a click on a row's check box; both pass the row position. Tapping a row does not change
 * selectedIndex; callers set it.
 */
package app.dialog;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Checkable;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.resource.IdRes;
import app.resource.LayoutIds;
import app.resource.StringRes2;

import com.alibaba.mail.base.widget.IconFontCheckBox;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ChoiceDialog extends BaseDialog2 {
    private ListView listView;
    /**
     * -1 matches no row, so every row starts unchecked.
     */
    private int selectedIndex = -1;
    private OnItemSelectListener listener;
    private ChoiceAdapter adapter;

    public ChoiceDialog(Context context) {
        super(context);
        // The layout's root must be a ListView for this cast to succeed.
        listView = (ListView)View.inflate(context, LayoutIds.dialogChoice, null);
        adapter = new ChoiceAdapter();
        listView.setAdapter(adapter);
        setCustomView(listView);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    listener.onItemSelect(position);
                }
            }
        });
    }

    /**
     * Row view whose checked state lives in its icon check box. The check box text is swapped
     * between two icon strings to draw that state.
     */
    public class ChoiceItemView extends RelativeLayout implements Checkable {
        private TextView nameView;
        private IconFontCheckBox checkBox;

        public ChoiceItemView(Context context, AttributeSet attrs) {
            super(context, attrs);

            LayoutInflater inflater = LayoutInflater.from(context);
            View rootView = inflater.inflate(LayoutIds.itemChoice, this, true);

            nameView = (TextView)rootView.findViewById(IdRes.choiceName);
            checkBox = (IconFontCheckBox)rootView.findViewById(IdRes.choiceCheckBox);
        }

        @Override
        public void setChecked(boolean checked) {
            checkBox.setChecked(checked);

            if (checked) {
                checkBox.setText(StringRes2.iconChecked);
            } else {
                checkBox.setText(StringRes2.iconUnchecked);
            }
        }

        @Override
        public boolean isChecked() {
            return checkBox.isChecked();
        }

        public void setName(String name) {
            nameView.setText(name);
        }

        @Override
        public void toggle() {
            checkBox.setChecked(!isChecked());
        }
    }

    public class ChoiceAdapter extends BaseAdapter {
        private List<String> items = new ArrayList<>();

        private void notifySelected(int position, View checkBox) {
            if (listener != null) {
                listener.onItemSelect(position);
            }
        }

        /**
         * Copies into the adapter's own list, so later changes to the caller's list are not seen.
         * A null or empty input leaves zero rows.
         */
        public void setItems(List<String> objects) {
            items.clear();

            if (objects != null && !objects.isEmpty()) {
                items.addAll(objects);
            }

            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // This adapter creates no other row type, so a recycled view it handed out casts back
            // to ChoiceItemView.
            ChoiceItemView listItem = (ChoiceItemView)convertView;

            if (listItem == null) {
                listItem = new ChoiceItemView(parent.getContext(), null);
            }

            listItem.setName(items.get(position));
            // selectedIndex is read at bind time, so setSelectedIndex shows only when rows are
            // next drawn.
            listItem.setChecked(selectedIndex == position);

            if (listItem.checkBox != null) {
                // The click listener is replaced on every bind, so a recycled row reports its
                // current position rather than the one it was built for.
                listItem.checkBox.setOnClickListener(v -> notifySelected(position, v));
            }
            return listItem;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }

    public static ChoiceDialog create(Context context) {
        return new ChoiceDialog(context);
    }

    public void setItems(List<String> items) {
        adapter.setItems(items);
    }

    /**
     * A null array throws NullPointerException from Arrays.asList.
     */
    public void setItemsFromArray(String[] items) {
        adapter.setItems(Arrays.asList(items));
    }

    public void setListener(OnItemSelectListener listener) {
        this.listener = listener;
    }

    public static interface OnItemSelectListener {
        void onItemSelect(int position);
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }
}
