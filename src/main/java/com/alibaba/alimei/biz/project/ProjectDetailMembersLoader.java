/*
 * Drives the member strip on the project detail screen: a six-column grid, a member-count label
 * and a progress or error area. bindViews must run before the other methods, because it looks up
 * the views, sizes the cells from the screen width and attaches the adapter. The showLoading,
 * showContent and showError overrides switch between the progress area and the grid. setMembers
 * replaces the stored list and the adapter's contents. A tap on the last adapter position goes to
 * the add listener. A tap on any other cell, or position 1 reported by the invalid-touch callback,
 * goes to memberEnterListener.
 */
package com.alibaba.alimei.biz.project;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.alimei.big.model.ProjectMemberModel;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.widget.AlimeiGridView;
import com.alibaba.cloudmail.R;

import java.util.List;

import app.util3.DisplayUtils;

public class ProjectDetailMembersLoader extends BaseMembersLoader {

    private TextView progressText;
    private LinearLayout progressContainer;
    private TextView memberCountView;
    private AlimeiGridView membersGrid;

    /**
     * Package-private and set directly by the owning activity. While it is null, member taps do
     * nothing.
     */
    MemberEnter memberEnterListener;

    private View.OnClickListener itemClickListener;

    /**
     * These defaults are replaced with pixel values in bindViews.
     */
    private int itemSize = 40;
    private int topMargin = 6;
    private int horizontalSpacing = 6;

    private List<ProjectMemberModel> members = null;

    private ProjectMemberAdapter adapter;

    public ProjectDetailMembersLoader(Context context, String account, String pid) {
        super(context, account, pid, false);
        adapter = new ProjectMemberAdapter(context);
    }

    public void bindViews(View view) {
        progressText = (TextView) view.findViewById(R.id.progress_text);
        progressContainer = (LinearLayout) view.findViewById(R.id.progressContainer);
        memberCountView = (TextView) view.findViewById(R.id.memberNumberTextView);
        membersGrid = (AlimeiGridView) view.findViewById(R.id.grid_item);
        membersGrid.setNumColumns(6);
        membersGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                // Member taps are handled only when an add listener is also set, because this
                // check guards both branches. For example, with an adapter count of 6, position 5
                // triggers the add listener and positions 0 to 4 open the member page.
                if (itemClickListener != null) {
                    // The last cell is the add button.
                    if (pos + 1 == adapter.getCount()) {
                        itemClickListener.onClick(view);
                    } else {
                        if (memberEnterListener != null) {
                            // Passes the grid rather than the tapped cell, so the receiver cannot
                            // tell which member was tapped.
                            memberEnterListener.onEnter(membersGrid);
                        }
                    }
                }
            }
        });
        membersGrid.setOnTouchInvalidPositionListener(new AlimeiGridView.OnTouchInvalidPositionListener() {

            // Set while a call is being handled. A nested call during onEnter skips the dispatch
            // and just returns true.
            private boolean handling = false;

            @Override
            public boolean onTouchInvalidPosition(int pos) {
                boolean handled = true;
                if (!handling) {
                    handling = true;
                    if (memberEnterListener != null) {
                        // Only position 1 opens the member page. Other positions are still
                        // reported as handled. Without a listener the call returns false.
                        if (1 == pos) {
                            memberEnterListener.onEnter(membersGrid);
                        }
                        handling = false;
                    } else {
                        handling = false;
                        handled = false;
                    }
                }
                return handled;
            }
        });

        // Worked example: a 1080 px screen at density 3 gives 120 px cells, so the gap is (1080 −
        // 6 × 120) / 7 = 51 px with integer division, leaving equal gaps around and between six
        // cells.
        itemSize = DisplayUtils.dpToPx(context, 40);
        topMargin = DisplayUtils.dpToPx(context, 15);
        horizontalSpacing = (DisplayUtils.getScreenWidth(context) - itemSize * 6) / 7;
        membersGrid.setHorizontalSpacing(horizontalSpacing);
        adapter.setItemSize(itemSize);
        membersGrid.setAdapter(adapter);
        // These margins are changed on the existing params object. updateGridSize later passes the
        // same object to setLayoutParams.
        ViewGroup.MarginLayoutParams plp = (ViewGroup.MarginLayoutParams) membersGrid.getLayoutParams();
        plp.leftMargin = horizontalSpacing;
        plp.rightMargin = horizontalSpacing;
        plp.topMargin = topMargin;
    }

    @Override
    public void setMembers(List<ProjectMemberModel> members) {
        this.members = members;
        // The count comes from the full list. For example, 8 members give the adapter a subList
        // view of the first five, while the label shows 8人.
        int count = getMemberCount();
        if (count > 5) {
            adapter.setList(this.members.subList(0, 5));
        } else {
            adapter.setList(members);
        }
        memberCountView.setText(count + "人");
    }

    private void updateGridSize(int rows) {
        membersGrid.setMinimumHeight(itemSize + topMargin);

        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) membersGrid.getLayoutParams();
        // Six cells plus five inner gaps. With 120 px cells and 51 px gaps this is 720 + 255 = 975
        // px.
        lp.width = itemSize * 6 + horizontalSpacing * 5;
        // The grid is always laid out as a single row.
        lp.height = itemSize;
        membersGrid.setLayoutParams(lp);
    }

    @Override
    protected int getMemberCount() {
        return members == null ? 0 : members.size();
    }

    @Override
    protected void showLoading() {
        progressContainer.setVisibility(View.VISIBLE);
        progressText.setText(R.string.alm_biz_project_sync_members_progress);
        membersGrid.setVisibility(View.GONE);
    }

    @Override
    protected void showContent() {
        progressContainer.setVisibility(View.GONE);
        membersGrid.setVisibility(View.VISIBLE);
        int count = getMemberCount();
        // Ceiling division of the member count by six. For example, 8 members give 1 with
        // remainder 2, so 2 rows; 0 members give 0.
        int tail = count % 6;
        count /= 6;
        if (tail != 0) {
            ++count;
        }
        updateGridSize(count);
    }

    @Override
    protected void showError(AlimeiSdkException exception) {
        progressContainer.setVisibility(View.VISIBLE);
        // Two result codes map to specific local strings. Any other code shows the exception's own
        // message.
        int code = exception.getRpcResultCode();
        if (code == 500001) {
            progressText.setText(R.string.alm_biz_project_error_not_exist);
        } else if (code == 500002) {
            progressText.setText(R.string.alm_biz_project_error_user_not_belong);
        } else {
            progressText.setText(exception.getErrorMsg());
        }
        membersGrid.setVisibility(View.GONE);
    }

    public interface MemberEnter {
        void onEnter(View view);
    }

    public void setAddClickListener(View.OnClickListener listener) {
        // This listener also gates member taps in the grid's click handler, so it must be set
        // before taps can open the member page.
        itemClickListener = listener;
    }
}
