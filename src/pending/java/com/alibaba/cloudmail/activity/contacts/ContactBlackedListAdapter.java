/*
 * Turns each row of the activity's cursor into a contact list item. newView inflates the row
 * layout and caches its photo and name views in a ViewHolder stored as the view's tag. bindView
 * fills those views from the cursor's current row: it sets the default photo first, then asks
 * ContactController to load the contact's own photo by email and photo file id.
 */
package com.alibaba.cloudmail.activity.contacts;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.alibaba.cloudmail.R;
import com.alibaba.cloudmail.contacts.ContactController;

public class ContactBlackedListAdapter extends CursorAdapter implements ListAdapter {

    private Context context;

    private Cursor cursor;

    private ContactController contactController;

    /**
     * Saves a findViewById per bind: filled once in newView, fetched from the tag in bindView,
     * including for recycled views.
     */
    final class ViewHolder {
        private ImageView photo;

        private TextView  name;
    }

    public ContactBlackedListAdapter(final Context context, final Cursor cursor) {
        super(context, cursor);
        this.context = context;
        // Kept separately from the superclass cursor; getCount reads this one.
        this.cursor = cursor;
        contactController = ContactController.getInstance(context);
    }

    @Override
    public View newView(final Context context, final Cursor cursor, final ViewGroup parent) {
        ViewHolder holder = new ViewHolder();
        LayoutInflater inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.alm_contact_main_item, null);
        holder.photo = (ImageView) view.findViewById(R.id.contact_photo);
        holder.name = (TextView) view.findViewById(R.id.contact_name);
        view.setTag(holder);
        return view;
    }

    @Override
    public void bindView(final View view, final Context context, final Cursor cursor) {
        String email = cursor.getString(cursor.getColumnIndex("default_email"));
        ViewHolder holder = (ViewHolder)view.getTag();
        // The placeholder goes in first so that a recycled view does not keep showing the previous
        // contact's photo while the load for this row runs.
        holder.photo.setImageResource(R.drawable.alm_default_contact_photo);
        // Column 1 by index, which is display_name in the activity's PROJECTION; reordering that
        // array changes what is shown here.
        holder.name.setText(cursor.getString(1));
        contactController.loadPhoto(holder.photo, email, cursor.getString(cursor.getColumnIndex("photo_file_id")), 40, -1);
    }

    @Override
    public int getCount() {
        return cursor.getCount();
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        return super.getView(position, convertView, parent);
    }


}
