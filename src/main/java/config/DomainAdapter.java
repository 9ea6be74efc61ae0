/*
 * Shows each CommonConfig in the list as a single row of text holding its domain, using the
 * BaseListAdapter's items and context.
 */
package config;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.alimei.ui.library.imap.model.CommonConfig;
import com.alibaba.alimei.ui.library.LayoutIds2;

import app.adapter.BaseListAdapter;

public class DomainAdapter extends BaseListAdapter<CommonConfig> {

    public DomainAdapter(Context context) {
        super(context);

    }

    /**
     * Reuses a recycled row when given one, which must be a TextView inflated here; otherwise it
     * inflates domain_item without a parent.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView domainView = null;
        if (convertView == null) {
            domainView = (TextView) LayoutInflater.from(context).inflate(LayoutIds2.domain_item, null);
            convertView = domainView;
        } else {
            domainView = (TextView) convertView;
        }

        CommonConfig config = getItem(position);
        domainView.setText(config.getDomain());

        return convertView;
    }
}
