/*
 * Binds a contact cursor into list rows with alphabetic section headers, an optional email line
 * and a selection mark. The constructor walks the whole cursor once. It records, for each header
 * key, the position of the first row that has it, and hands that map to the QuickAlphabeticBar.
 * bindView decides each row's header by comparing its key with the previous row's, moving the
 * cursor back one row and then forward again. Rows of types 15, 17 and 16 sit outside the letters
 * under one recent-user header. selectedMap, keyed by email, marks rows in email mode.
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
import com.alibaba.cloudmail.view.QuickAlphabeticBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

public class ContactListAdapter extends CursorAdapter implements ListAdapter {

    private Context context;

    private Cursor cursor;

    private ContactController contactController;

    private boolean showEmail;

    /**
     * The sorted keys of sectionIndex; "#" sorts before any uppercase letter in String order,
     * giving e.g. "#", "A", "B".
     */
    private String[] sections;

    /**
     * Maps "#" or an uppercase letter to the cursor position of the first non-recent row with that
     * key.
     */
    private HashMap<String, Integer> sectionIndex;

    /**
     * Keyed by email address. In email mode, bindView shows the selection box instead of the photo
     * for rows whose data1 value is a key. getSelectedMap returns this same map, so callers change
     * it in place.
     */
    private Map<String, com.android.emailcommon.mail.a> selectedMap = new HashMap<String, com.android.emailcommon.mail.a>();

    final class ViewHolder {
        private ImageView photo;

        private TextView  name;

        private TextView  mail;

        private ImageView selectionBox;

        private View      splitLine;

        private View lastLine;

        private View directionToken;

        private TextView alpha;
    }

    public final Map<String, com.android.emailcommon.mail.a> getSelectedMap() {
        return selectedMap;
    }

    public ContactListAdapter(final Context context, final Cursor cursor, final QuickAlphabeticBar alphabeticBar,
                              final boolean showEmail) {
        super(context, cursor);
        this.context = context;
        this.cursor = cursor;
        contactController = ContactController.getInstance(context);
        this.showEmail = showEmail;
        sectionIndex = new HashMap<String, Integer>();
        // "#" is fixed at 0 up front, and containsKey then keeps it from taking a later row's
        // position. Rows "Amy", "Bob", "9x" give {#:0, A:0, B:1}.
        sectionIndex.put("#", 0);
        // Each pass positions the cursor explicitly, and the cursor is left on the last row. On an
        // empty cursor the loop never runs, and only "#" is in the map.
        cursor.moveToFirst();
        for (int i = 0; i < cursor.getCount(); i++) {
            cursor.moveToPosition(i);
            int type = cursor.getInt(cursor.getColumnIndex("contact_type"));
            // Contact types 15, 17 and 16 are kept out of the alphabetic index
            if (type != 15
                    && type != 17
                    && type != 16) {
                // Only the first row for a key is stored, so the map points at the start of each
                // letter's run in cursor order.
                String key = getAlphaKey(cursor.getString(2));
                if (!sectionIndex.containsKey(key)) {
                    sectionIndex.put(key, i);
                }
            }
        }
        Set<String> sectionLetters = sectionIndex.keySet();
        ArrayList<String> sectionList = new ArrayList<String>(sectionLetters);
        Collections.sort(sectionList);
        sections = new String[sectionList.size()];
        sectionList.toArray(sections);

        alphabeticBar.setPositionMap(sectionIndex);
    }

    /**
     * Returns "#" for a null or blank name or a first non-space character that is not an ASCII
     * letter, otherwise that letter in upper case: " bob" gives "B", "3d" gives "#".
     */
    private static String getAlphaKey(final String name) {
        String result = "";
        if (name == null) {
            result = "#";
        } else {
            if (name.trim().length() == 0) {
                result = "#";
            } else {
                char headerChar = name.trim().substring(0, 1).charAt(0);
                Pattern pattern = Pattern.compile("^[A-Za-z]+$");
                if (pattern.matcher(headerChar + "").matches()) {
                    result = String.valueOf(headerChar).toUpperCase();
                } else {
                    result = "#";
                }
            }
        }
        return result;
    }

    @Override
    public View newView(final Context context, final Cursor cursor, final ViewGroup parent) {
        ViewHolder holder = new ViewHolder();
        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.alm_contact_main_item, null);
        holder.photo = (ImageView) view.findViewById(R.id.contact_photo);
        holder.name = (TextView) view.findViewById(R.id.contact_name);
        holder.alpha = (TextView) view.findViewById(R.id.alpha);
        holder.mail = (TextView) view.findViewById(R.id.contact_mail);
        holder.selectionBox = (ImageView) view.findViewById(R.id.contact_selection);
        holder.splitLine = view.findViewById(R.id.split_line);
        holder.lastLine = view.findViewById(R.id.last_line);
        holder.directionToken = view.findViewById(R.id.direction_token);
        view.setTag(holder);
        return view;
    }

    @Override
    public void bindView(final View view, final Context context, final Cursor cursor) {
        ViewHolder holder = (ViewHolder)view.getTag();
        // The default image is reset for every bind so that a recycled row does not show the
        // previous contact's photo.
        holder.photo.setImageResource(R.drawable.alm_default_contact_photo);
        holder.name.setText(cursor.getString(1));
        holder.directionToken.setVisibility(View.GONE);
        String email = "";
        // In email mode the data1 column is shown and decides the selection mark. Otherwise
        // default_email is read but hidden, and serves only the photo lookup.
        if (showEmail) {
            email = cursor.getString(cursor.getColumnIndex("data1"));
            holder.mail.setText(email);
            holder.mail.setVisibility(View.VISIBLE);
            if (selectedMap.containsKey(email)) {
                holder.photo.setVisibility(View.GONE);
                holder.selectionBox.setVisibility(View.VISIBLE);
            } else {
                holder.photo.setVisibility(View.VISIBLE);
                holder.selectionBox.setVisibility(View.GONE);
            }
        } else {
            email = cursor.getString(cursor.getColumnIndex("default_email"));
            holder.mail.setText(email);
            holder.mail.setVisibility(View.GONE);
        }
        contactController.loadPhoto(holder.photo, email);

        int type = cursor.getInt(cursor.getColumnIndex("contact_type"));
        if (type == 15
                || type == 17
                || type == 16) {
            // A recent-type row gets the recent-user header only at cursor position 0; any other
            // recent row gets a split line instead.
            if (cursor.isFirst()) {
                holder.alpha.setText(this.context.getString(R.string.alm_contact_recent_user));
                holder.alpha.setVisibility(View.VISIBLE);
                holder.splitLine.setVisibility(View.GONE);
            } else {
                holder.alpha.setVisibility(View.GONE);
                holder.splitLine.setVisibility(View.VISIBLE);
            }
        } else {
            String alphaKey = getAlphaKey(cursor.getString(2));
            String lastKey = " ";
            // The previous row's key decides the header. The first row, or a row after a recent
            // row, compares against " ", which getAlphaKey never returns, so it always gets a
            // letter header.
            int lastItemPosition = (cursor.getPosition() - 1);
            if (lastItemPosition >= 0) {
                cursor.moveToPrevious();
                int lastType = cursor.getInt(cursor.getColumnIndex("contact_type"));
                if (lastType != 15
                        && lastType != 17
                        && lastType != 16) {
                    lastKey = getAlphaKey(cursor.getString(2));
                }
                // Restore the cursor to the item being bound
                cursor.moveToNext();
            }
            // For example, a previous row "Amy" (A) and a current row "andy" (A) give a split
            // line, while "Bob" would show header "B".
            if (!lastKey.equals(alphaKey)) {
                holder.alpha.setText(alphaKey);
                holder.alpha.setVisibility(View.VISIBLE);
                holder.splitLine.setVisibility(View.GONE);
            } else {
                holder.alpha.setVisibility(View.GONE);
                holder.splitLine.setVisibility(View.VISIBLE);
            }
        }

        // Only the final row of the cursor shows the closing line.
        holder.lastLine.setVisibility(cursor.isLast() ? View.VISIBLE : View.GONE);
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
