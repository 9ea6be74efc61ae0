/*
 * Backs the contact picker list. A throttled loader reads email data rows sorted by sort key, and
 * each row is bound into a cached view holder with its name, address and checkbox. An
 * AlphabetIndexer over the sort key column supplies the list sections. Tapping a row toggles its
 * checkbox and adds or removes its address in selectedEmails, keyed by row id, then tells the
 * callback the new count. bindView re-checks rows from that map, so the check marks survive view
 * recycling and reloads.
 */
package com.alibaba.cloudmail.activity;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AlphabetIndexer;
import android.widget.CheckBox;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.alibaba.alimei.contacts.provider.ContactsContract;
import com.alibaba.cloudmail.R;
import com.alibaba.cloudmail.data.ThrottlingCursorLoader;
import com.android.emailcommon.mail.Address;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/*
 * The adapter for the contacts picker list
 */
public class ContactsPickerAdapter extends CursorAdapter implements AdapterView.OnItemClickListener, SectionIndexer
{
    /**
     * Column order matters: bindView reads indexes 0 to 4, getItemId uses 0 and the indexer uses
     * 4.
     */
    static final String[] PROJECTION = {
    	"_id",
        "data1",
        "display_name",
        "raw_contact_id",
        "sort_key",
    };
    private static final class ContactsLoader extends ThrottlingCursorLoader {
        public ContactsLoader(Context context) {
            // Only rows whose mimetype is the email item type are loaded; the ascending sort_key
            // order is what AlphabetIndexer needs to find section starts.
            super(context, ContactsContract.Data.CONTENT_URI, PROJECTION, 
                    "mimetype=? ", 
                    new String[] {"vnd.android.cursor.item/email_v2"},
                    "sort_key ASC");
        }

        @Override
        public final Cursor loadInBackground() {
            return super.loadInBackground();
        }
    }

    /**
     * Maps row id to the chosen address; getSelectedEmails hands out this map itself, so callers
     * see later changes and can modify it.
     */
    private final HashMap<Long, Address> selectedEmails = new HashMap<Long, Address>();

    public final Map<Long, Address> getSelectedEmails() {
        return this.selectedEmails;
    }

    // the callback when user select a contacts item
    public interface Callback
    {
        /*
         * Called when the user checks or unchecks a contact
         */
        public void onSelectionChanged(ContactsPickerAdapter.ContactViewHolder holder, boolean checked, int selectionCount);
    };

    private final Callback callback; 	//callback for the contact selection
    private AlphabetIndexer sectionIndexer;
    private LayoutInflater inflater;

    public ContactsPickerAdapter(Context context, Callback callback)
    {
        // Starts with no cursor; the loader's result arrives later through swapCursor.
        super(context.getApplicationContext(), null, FLAG_AUTO_REQUERY);
        this.callback = callback;
        // sections are built from the sort key column
        this.sectionIndexer = new AlphabetIndexer(this.getCursor(), 4, "ABCDEFGHIJKLMNOPQRSTUVWXYZ");
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public void bindView(View view, Context context, Cursor mailAddrCursor)
    {
        // fetch the cache object from view
    	
        final ContactViewHolder holder = (ContactViewHolder) view.getTag();

        Set<Long> selectedIds = null;
       
        // A live key view of selectedEmails, so the check state reflects the latest taps.
        selectedIds = selectedEmails.keySet();

        holder.contactId = mailAddrCursor.getLong(0);
        holder.email     = mailAddrCursor.getString(1);
        holder.displayName = mailAddrCursor.getString(2);
        holder.rawContactId = mailAddrCursor.getLong(3);
        holder.sortKey   = mailAddrCursor.getString(4);
        // Reset before the lookup because holders are reused across rows.
        holder.checked   = false;
        // concern about the selected items
        if (selectedIds != null)
        {
            // A row is checked when onItemClick stored its row id, using the same id that
            // getItemId returns.
            holder.checked = selectedIds.contains(holder.contactId);
        }

        holder.nameView.setText(holder.displayName);
        holder.emailView.setText(holder.email);
        holder.checkBox.setChecked(holder.checked);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent)
    {
        View view = inflater.inflate(R.layout.contact_picker_list_item, parent, false);
        // newView only inflates the row and attaches its holder; bindView fills the holder for
        // each row.
        view.setTag(new ContactViewHolder(view));
        return view;
    }

    @Override
    public long getItemId(int position)
    {
        // Returns -1 without a cursor; otherwise moves the cursor to the position and returns
        // column 0, the row id.
        Cursor c = getCursor();
        if (c == null)
        {
            return -1;
        }
        c.moveToPosition(position);
        return c.getLong(0);
    }

    @Override
    public boolean hasStableIds()
    {
        return true;
    }

	// Create Loader
	public static Loader<Cursor> createLoader(Context context)
    {
		if (com.android.emailcommon.EmailConfig.debugEnabled) {
            Log.d("Email", "MessagesAdapter createLoader");
        }
        return new ContactsLoader(context);
    }

	@Override
	public final void onItemClick(final AdapterView<?> arg0, final View v, final int arg2, final long id)
	{
		final ContactsPickerAdapter.ContactViewHolder holder = (ContactViewHolder) v.getTag();

	    // The holder's flag, last set by bindView, is flipped and pushed to the checkbox.
	    holder.checked = !holder.checked;
	    holder.checkBox.setChecked(holder.checked);
		boolean checkStatus = holder.checked;
	    
	    boolean isAdded = holder.checked;
	    if (isAdded == true)
	    {
	        // A second put for the same id replaces the stored Address.
	        this.selectedEmails.put(id, new Address(holder.email, holder.displayName));
	    }
	    else
	    {
	        this.selectedEmails.remove(Long.valueOf(id));
	    }

	    if (this.callback != null)
	    {
	        // Reports the new state and the map size after the change: for example, checking a
	        // third contact passes true and 3.
	        this.callback.onSelectionChanged(holder, isAdded, this.selectedEmails.size());
	    }

	}

	
    @Override
    public Cursor swapCursor(Cursor cursor)
    {
      Cursor result = super.swapCursor(cursor);
      // The indexer was built with no cursor, so it must follow each new cursor, or sections would
      // be computed from a stale one.
      sectionIndexer.setCursor(getCursor());
      return result;
    }

	// Each item holder cache
    public static final class ContactViewHolder
    {
    	public View 					 itemView; 		// holds the reference of the itemView
        public TextView                  nameView;		// the display name
        public TextView                  emailView; 	// the mail address
        public CheckBox                  checkBox;		// the checkbox
        public long                      contactId; 	// the row id
        public String                    email;
        public String                    displayName;
        public long                      rawContactId;
        public String                    sortKey;
        public boolean                   checked;

        public ContactViewHolder(final View itemView)
        {
        	this.itemView       = itemView;
            this.nameView       = (TextView)  ViewFinder.findView(itemView, R.id.contact_name);
            this.emailView      = (TextView)  ViewFinder.findView(itemView, R.id.contact_email);
            this.checkBox       = (CheckBox)  ViewFinder.findView(itemView, R.id.contact_pick_checkbox);
            this.contactId      = -1;
            this.email          = null;
            this.displayName    = null;
            this.rawContactId   = -1;
            this.sortKey        = null;
            this.checked        = false;
            this.nameView.setText(this.displayName);
            this.emailView.setText(this.email);
            this.checkBox.setChecked(this.checked);
        }

        @Override
        public final String toString()
        {
            StringBuilder builder = new StringBuilder();
            builder.append(this.contactId).append("> ").append(this.checked ? '*' : ' ').append(' ');
            builder.append(this.displayName).append('<').append(this.email).append('>');
            builder.append("\t").append(this.sortKey);
            return builder.toString();
        }
    }

	@Override
	public int getPositionForSection(int section) {
		// Section lookups go to the indexer, whose sections are the 26 letters passed to it.
		return sectionIndexer.getPositionForSection(section);
	}

	@Override
	public int getSectionForPosition(int position) {
		return sectionIndexer.getSectionForPosition(position);
	}

	@Override
	public Object[] getSections() {
		return sectionIndexer.getSections();
	}


}
