/*
 * Keeps the adapter's own list of notes. setNotes replaces the contents and notifies the list
 * view. removeNote drops one note without notifying, so the view reflects the removal only after a
 * later notifyDataSetChanged or setNotes. getView reuses recycled rows and fills in subject,
 * summary and time.
 */
package i3;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alibaba.alimei.big.model.NoteModel;

import java.util.ArrayList;
import java.util.List;

import app.util3.DateFormatter2;
import res.IdRes;
import res.LayoutRes;

/**
 * Rows of the notes list (NoteListFragment): subject, summary and the time the note was last
 * changed. In a project's notes the row also names who wrote the note.
 */
public class NoteListAdapter extends BaseAdapter {

    private final Context context;
    /**
     * A non-empty projectId means project notes; this is fixed at construction.
     */
    private final boolean projectNotes;
    /**
     * The adapter copies the entries into its own list rather than keeping the caller's list.
     */
    private final List<NoteModel> notes = new ArrayList<NoteModel>();

    public NoteListAdapter(Context context, String projectId) {
        this.context = context;
        this.projectNotes = !TextUtils.isEmpty(projectId);
    }

    public void setNotes(List<NoteModel> list) {
        notes.clear();
        // A null list leaves the adapter empty.
        if (list != null) {
            notes.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void removeNote(NoteModel note) {
        notes.remove(note);
    }

    @Override
    public int getCount() {
        return notes.size();
    }

    @Override
    public Object getItem(int position) {
        return notes.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Each row's id is the note's id.
        return notes.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused; otherwise one is inflated without attaching it to the parent.
        View row = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(LayoutRes.noteListRow, parent, false);
        NoteModel note = notes.get(position);
        ((TextView) row.findViewById(IdRes.rowSubject)).setText(note.subject);
        TextView summary = (TextView) row.findViewById(IdRes.rowSummary);
        summary.setText(note.summary);
        // A null or empty summary hides its line with GONE, so it takes no space.
        summary.setVisibility(TextUtils.isEmpty(note.summary) ? View.GONE : View.VISIBLE);
        String time = DateFormatter2.formatShortDate(context, note.modifiedTime);
        if (projectNotes && !TextUtils.isEmpty(note.creatorNick)) {
            // Two spaces separate the author from the time, e.g. creatorNick "dev" and time text T
            // show as "dev  T".
            time = note.creatorNick + "  " + time;
        }
        ((TextView) row.findViewById(IdRes.rowTime)).setText(time);
        return row;
    }
}
