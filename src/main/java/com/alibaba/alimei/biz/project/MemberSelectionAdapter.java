/*
 * Shows a list that mixes MemberDivider and NormalMember entries as plain TextView rows, plus a
 * selection map that the caller fills through select and unselect. setList replaces only the rows,
 * so a picked address stays picked across a reload. A mark is drawn only while selectable is true.
 * Dividers have view type 1 and are disabled, so they can't be clicked.
 */
package com.alibaba.alimei.biz.project;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alibaba.alimei.big.model.ProjectMemberModel;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The members screen's rows: a letter row for each divider entry, a name/address row for each
 * member. In selection mode a selected member's row is marked; selection is keyed by address.
 */
public class MemberSelectionAdapter extends BaseAdapter {

    private final Context context;
    private final List<ProjectMemberModel> members = new ArrayList<ProjectMemberModel>();
    /**
     * Keyed by aliasEmail in pick order. Selecting another member with the same address replaces
     * the stored model but keeps its first-picked place in getSelectedMembers.
     */
    private final LinkedHashMap<String, ProjectMemberModel> selected = new LinkedHashMap<String, ProjectMemberModel>();
    private boolean selectable;

    public MemberSelectionAdapter(Context context) {
        this.context = context;
    }

    public void setList(List<ProjectMemberModel> list) {
        // The adapter keeps its own list, so later changes to the caller's list don't reach the
        // rows until setList runs again; null leaves it empty.
        members.clear();
        if (list != null) {
            members.addAll(list);
        }
        notifyDataSetChanged();
    }

    public int getMemberCount() {
        int count = 0;
        for (ProjectMemberModel m : members) {
            // Counts NormalMember entries only. For divider A, two members, divider B, one member,
            // it returns 3 while getCount returns 5.
            if (m.modelType == ProjectMemberModel.NormalMember) {
                count++;
            }
        }
        return count;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
        notifyDataSetChanged();
    }

    public boolean isSelected(String email) {
        return email != null && selected.containsKey(email);
    }

    public void select(ProjectMemberModel member) {
        selected.put(member.aliasEmail, member);
    }

    public void unselect(String email) {
        selected.remove(email);
    }

    public void clearSelection() {
        selected.clear();
    }

    public boolean hasSelection() {
        return !selected.isEmpty();
    }

    public ArrayList<ProjectMemberModel> getSelectedMembers() {
        return new ArrayList<ProjectMemberModel>(selected.values());
    }

    @Override
    public int getCount() {
        return members.size();
    }

    @Override
    public ProjectMemberModel getItem(int position) {
        return members.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 for dividers and 0 for members, matching the two view types. A recycled view is a
        // TextView either way, so getView restyles every field.
        return getItem(position).modelType == ProjectMemberModel.MemberDivider ? 1 : 0;
    }

    @Override
    public boolean isEnabled(int position) {
        return getItemViewType(position) == 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ProjectMemberModel member = getItem(position);
        TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        // 12 dp in pixels: at density 2.0 this is 24 px, which gives divider rows 8 px above and
        // below.
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, context.getResources().getDisplayMetrics());
        if (member.modelType == ProjectMemberModel.MemberDivider) {
            row.setPadding(pad, pad / 3, pad, pad / 3);
            row.setBackgroundColor(0xFFEEEEEE);
            row.setTextColor(Color.DKGRAY);
            row.setText(member.firstChar);
        } else {
            row.setPadding(pad, pad, pad, pad);
            boolean marked = selectable && isSelected(member.aliasEmail);
            row.setBackgroundColor(marked ? 0xFFBBDEFB : Color.TRANSPARENT);
            row.setTextColor(Color.BLACK);
            // A null name or address becomes an empty line, so a member row always has two lines
            // of text.
            String name = member.displayName == null ? "" : member.displayName;
            row.setText((marked ? "✓ " : "") + name + "\n" + (member.aliasEmail == null ? "" : member.aliasEmail));
        }
        return row;
    }
}
