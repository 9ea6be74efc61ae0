/*
 * Generic list dialog that hands all row creation, binding and click handling to one
 * ListItemCallback. The adapter asks the callback for a new view only when no recycled view is
 * offered, then binds every row through it. Item clicks pass the position, the item and the list
 * to the same callback.
 */
package app.dialog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import app.adapter.BaseListAdapter;
import app.resource.LayoutIds;

import java.util.List;

public class ListDialog<T> extends BaseDialog2 {
    private ListView listView;
    private ListItemAdapter adapter;

    /**
     * Raw type here, but setListener only accepts a callback for this dialog's T.
     */
    private ListItemCallback listener;

    public ListDialog(Context context) {
        super(context);

        listView = (ListView)View.inflate(context, LayoutIds.dialogList, null);
        adapter = new ListItemAdapter(context);
        listView.setAdapter(adapter);
        setCustomView(listView);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    listener.onItemClick2(position, adapter.getItem(position), parent);
                }
            }
        });
    }

    public void setItems(List<T> objects) {
        adapter.setItems(objects);
    }

    public void setListener(ListItemCallback<T> listener) {
        this.listener = listener;
    }

    public class ListItemAdapter extends BaseListAdapter<T> {

        public ListItemAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A callback must be set before rows are drawn, or the list throws here.
            if (listener == null) {
                throw new IllegalStateException("必须设置ListDialogListener");
            }

            // createView runs only for new rows while bindView runs for every row, so all per-item
            // state belongs in bindView.
            if (convertView == null) {
                convertView = listener.createView(position, getItem(position));
            }
            listener.bindView(convertView, position, getItem(position));
            return convertView;
        }
    }

    public interface ListItemCallback<T> {
        View createView(int position, T data);

        void bindView(View convertView, int position, T data);

        void onItemClick2(int position, T data, ViewGroup parent);
    }
}
