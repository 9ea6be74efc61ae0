/*
 * Binds a list of title strings, showing each one's text and a selection mark only on the row
 * equal to the stored title.
 */
package account.list;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import app.adapter.SimpleAdapter;
import app.res2.LayoutIds;
import app.res2.ViewIds;
import app.adapter.holder.ViewHolder;

public class TitleItem extends SimpleAdapter<String> {

    private String title;

    @Override
    protected void bindViewHolder(ViewHolder viewHolder, String data) {
        viewHolder.setText(ViewIds.titleText, data);
        // TextUtils.equals also counts two nulls as equal, so with no title set a null item is
        // marked.
        viewHolder.setVisibility(ViewIds.selectedMark, TextUtils.equals(data, title)
                ? View.VISIBLE : View.GONE);
    }

    public TitleItem(Context context) {
        super(context, LayoutIds.titleItem);
    }

    public String getTitle() {
        return title;
    }

    /**
     * Only stores the value; nothing here rebinds rows already on screen.
     */
    public void setTitle(String title) {
        this.title = title;
    }

}
