/*
 * Lets the user pick which of four today sections appear and in what order, in a drag-sort list
 * split by a "show" divider and a "hide" divider. buildItems reads each section's stored order and
 * places positive orders, sorted ascending, under the show divider, and the rest under the hide
 * divider. The adapter moves rows between groups by tap or by drag, and the drag controller keeps
 * a dragged row on its own side of the hide divider. setDragPosition keeps the divider index in
 * step between the adapter and the controller. Done saves list positions as the new orders and
 * broadcasts the change action the today screen listens for.
 */
package com.alibaba.alimei.today;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.alimei.ui.library.activity.base.BaseUserTrackFragmentActivity;
import app.account4.AlimeiSdkProxy;
import com.alibaba.alimei.util.ToastUtils;
import com.alibaba.alimei.view.dslv.DragSortController;
import com.alibaba.alimei.view.dslv.DragSortListView;
import com.alibaba.cloudmail.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TodayEditAcitivty extends BaseUserTrackFragmentActivity implements View.OnClickListener {

    /**
     * Prefixed with the app's package name; evaluated when the class is first loaded, through
     * AlimeiSdkProxy.getContext().
     */
    public static final String TODAY_EDIT_CHANGED_ACTION = AlimeiSdkProxy.getContext().getPackageName()
            + ".key_broad_cast_today_edit_changed";

    TextView titleBack;
    TextView titleDone;
    DragSortListView dragListView;

    EditListAdapter editAdapter;
    /**
     * List index of the hide divider as first built: show.size() + 1, because the show divider
     * sits at 0. With three shown sections the dividers are at 0 and 4.
     */
    private int hideIndex;

    public static void start(Activity context) {
        context.startActivity(new Intent(context, TodayEditAcitivty.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alm_today_edit);
        initViews();
        initList();
    }

    private void initViews() {
        titleBack = (TextView) findViewById(R.id.title_back);
        titleDone = (TextView) findViewById(R.id.title_done);
        dragListView = (DragSortListView) findViewById(R.id.listView);
        dragListView.setDivider(null);

        titleBack.setOnClickListener(this);
        titleDone.setOnClickListener(this);
    }

    /**
     * buildItems must run first because it sets hideIndex, which the adapter copies. The adapter
     * must exist before the controller, whose constructor reads the divider index from it.
     */
    private void initList() {
        List<TodayEditItem> items = buildItems();
        editAdapter = new EditListAdapter(this, items);
        dragListView.setDropListener(editAdapter);
        dragController = new DragController(dragListView, editAdapter);
        dragListView.setFloatViewManager(dragController);
        dragListView.setOnTouchListener(dragController);
        dragListView.setAdapter(editAdapter);
    }

    private List<TodayEditItem> buildItems() {
        // Array entries map by index: 0 Email, 1 Calender, 2 Im, 3 BeeboxEmail. Entries past the
        // fourth are ignored.
        String[] names = getResources().getStringArray(R.array.alm_today_edit_model);
        List<TodayEditItem> all = new ArrayList<TodayEditItem>();
        List<TodayEditItem> show = new ArrayList<TodayEditItem>();
        List<TodayEditItem> hide = new ArrayList<TodayEditItem>();
        List<TodayEditItem> result = new ArrayList<TodayEditItem>();

        for (int i = 0; i < names.length; i++) {
            if (i == 0) {
                all.add(new TodayEditItem(TodayItem.ItemType.Email, TodayConfig.getOrder(TodayItem.ItemType.Email), names[i], false));
            } else if (i == 1) {
                all.add(new TodayEditItem(TodayItem.ItemType.Calender, TodayConfig.getOrder(TodayItem.ItemType.Calender), names[i], false));
            } else if (i == 2) {
                all.add(new TodayEditItem(TodayItem.ItemType.Im, TodayConfig.getOrder(TodayItem.ItemType.Im), names[i], false));
            } else if (i == 3) {
                all.add(new TodayEditItem(TodayItem.ItemType.BeeboxEmail, TodayConfig.getOrder(TodayItem.ItemType.BeeboxEmail), names[i], false));
            }
        }

        // A positive stored order means shown; zero or below means hidden. Hidden rows keep the
        // resource array's order.
        for (TodayEditItem todayItem : all) {
            if (todayItem.getOrder() > 0) {
                show.add(todayItem);
            } else {
                hide.add(todayItem);
            }
        }
        // Ascending by stored order; Collections.sort is stable, so equal orders keep array order.
        // With orders Email 3, Calendar 1, Im 2, the result is Calendar, Im, Email.
        Collections.sort(show, new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                return compareItems((TodayEditItem) lhs, (TodayEditItem) rhs);
            }

            public int compareItems(TodayEditItem lhs, TodayEditItem rhs) {
                return lhs.getOrder() > rhs.getOrder() ? 1 : (lhs.getOrder() == rhs.getOrder() ? 0 : -1);
            }
        });

        result.add(TodayEditItem.createDivider(getString(R.string.alm_today_edit_show)));
        result.addAll(show);

        hideIndex = show.size() + 1;
        result.add(TodayEditItem.createDivider(getString(R.string.alm_today_edit_hide)));
        result.addAll(hide);
        return result;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.title_back) {
            onBackPressed();
        } else if (v.getId() == R.id.title_done) {
            // Orders are saved before the broadcast so the today screen's reload reads the new
            // values. Back and Done both close the screen, but only Done saves.
            if (editAdapter != null) {
                editAdapter.saveOrder();
                sendBroadcast(new Intent(TODAY_EDIT_CHANGED_ACTION));
            }
            onBackPressed();
        }
    }

    /**
     * Also serves as the list's drop listener, so a drag finishes in drop().
     */
    public class EditListAdapter extends BaseAdapter implements DragSortListView.DropListener {

        private LayoutInflater inflater;
        private List<TodayEditItem> items;
        /**
         * A copy taken at construction; setDragPosition keeps it in step after the moves below,
         * so toListIndex uses the current divider index.
         */
        private int hideIndex;

        public EditListAdapter(Context context, List<TodayEditItem> items) {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.items = items;
            this.hideIndex = TodayEditAcitivty.this.hideIndex;
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            return items == null ? null : items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * 0 is a divider, 1 a shown row (non-zero order), 2 a hidden row (order 0).
         * getViewTypeCount matches this, so recycled views are reused only for the same kind.
         */
        @Override
        public int getItemViewType(int position) {
            if (items == null) {
                return 0;
            }
            TodayEditItem item = items.get(position);
            return item.isDivider ? 0 : item.getOrder() != 0 ? 1 : 2;
        }

        @Override
        public int getViewTypeCount() {
            return 3;
        }

        /**
         * Click listeners are rebound on every call because a recycled view may have last shown
         * another position.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final TodayEditItem item = items.get(position);
            int itemType = getItemViewType(position);
            EditItemHolder holder;
            if (convertView == null) {
                holder = new EditItemHolder();
                if (itemType == 0) {
                    convertView = inflater.inflate(R.layout.alm_today_edit_item_footer, parent, false);
                    holder.dividerText = (TextView) convertView.findViewById(R.id.dividerTv);
                } else if (itemType == 1) {
                    convertView = inflater.inflate(R.layout.alm_today_edit_item, parent, false);
                    holder.tagButton = (Button) convertView.findViewById(R.id.tagImageView);
                    holder.titleText = (TextView) convertView.findViewById(R.id.titleTv);
                    holder.sortIcon = (ImageView) convertView.findViewById(R.id.sortImageView);
                } else if (itemType == 2) {
                    convertView = inflater.inflate(R.layout.alm_today_edit_item, parent, false);
                    holder.tagButton = (Button) convertView.findViewById(R.id.tagImageView);
                    holder.titleText = (TextView) convertView.findViewById(R.id.titleTv);
                    holder.sortIcon = (ImageView) convertView.findViewById(R.id.sortImageView);
                }
                convertView.setTag(holder);
            } else {
                holder = (EditItemHolder) convertView.getTag();
            }
            if (itemType == 0) {
                holder.dividerText.setText(item.getName());
            } else if (itemType == 1) {
                holder.tagButton.setBackgroundResource(R.drawable.alm_today_edit_delete);
                holder.titleText.setText(item.getName());
                holder.sortIcon.setBackgroundResource(R.drawable.alm_today_edit_sort);
                holder.sortIcon.setVisibility(View.VISIBLE);
                holder.tagButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        moveToHidden(position);
                    }
                });
            } else if (itemType == 2) {
                holder.tagButton.setBackgroundResource(R.drawable.alm_today_edit_add);
                holder.titleText.setText(item.getName());
                holder.sortIcon.setVisibility(View.GONE);
                holder.tagButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        moveToShow(position);
                    }
                });
            }
            return convertView;
        }

        @Override
        public void drop(int from, int to) {
            if (from != to) {
                TodayEditItem item = items.remove(toListIndex(from));
                items.add(toListIndex(to), item);
                notifyDataSetChanged();
            }
        }

        /**
         * The hide divider is found by its name. A row moves only when the divider sits past index
         * 1, meaning at least one row is already shown. The row is inserted at the divider's
         * index, just above it, and its order becomes that index, so it renders as a shown row.
         * Removing first does not shift the divider, since the row sits below it. With dividers at
         * 0 and 3, tapping row 5 puts it at 3 and pushes the divider to 4, which goes to
         * setDragPosition.
         */
        private void moveToShow(int position) {
            String headerName = getString(R.string.alm_today_edit_hide);
            int headIndex = -1;
            for (int i = 0; i < items.size(); i++) {
                TodayEditItem item = items.get(i);
                if (item.isDivider && headerName.equals(item.getName())) {
                    headIndex = i;
                    break;
                }
            }
            if (headIndex > 1) {
                TodayEditItem item = items.remove(position);
                item.setOrder(headIndex);
                items.add(headIndex, item);
                notifyDataSetChanged();
            }
            setDragPosition(headIndex + 1);
        }

        /**
         * A divider at index 2 or lower means one shown row or none, so the move is refused with a
         * toast and at least one section stays shown. Otherwise the row gets order 0 and is
         * appended at the end, so it renders as hidden, and the divider moves up by one. With the
         * divider at 4, hiding row 2 leaves it at 3.
         */
        private void moveToHidden(int position) {
            String headerName = getString(R.string.alm_today_edit_hide);
            int headIndex = -1;
            for (int i = 0; i < items.size(); i++) {
                TodayEditItem item = items.get(i);
                if (item.isDivider && headerName.equals(item.getName())) {
                    headIndex = i;
                    break;
                }
            }
            if (headIndex == -1 || headIndex > 2) {
                TodayEditItem item = items.remove(position);
                item.setOrder(0);
                items.add(item);
                notifyDataSetChanged();
                setDragPosition(headIndex - 1);
            } else {
                ToastUtils.show(getString(R.string.alm_today_edit_delete_error_toast));
            }
        }

        /**
         * A shown section's order becomes its list index, which is at least 1 because the show
         * divider is at 0. A hidden section is saved as 0. The 0–3 defaults remain only for
         * sections absent from the list. For the list [show, Im, Email, hide, Calendar], Email is
         * saved as 2, Calendar as 0 and Im as 1.
         */
        private void saveOrder() {
            int emailPosition = 0;
            int calenderPosition = 1;
            int imPosition = 2;
            int beeboxEmailPosition = 3;
            for (int i = 0; i < items.size(); i++) {
                TodayEditItem item = items.get(i);
                if (!item.isDivider && item.getType() == TodayItem.ItemType.Email) {
                    emailPosition = item.getOrder() == 0 ? 0 : i;
                } else if (!item.isDivider && item.getType() == TodayItem.ItemType.Calender) {
                    calenderPosition = item.getOrder() == 0 ? 0 : i;
                } else if (!item.isDivider && item.getType() == TodayItem.ItemType.Im) {
                    imPosition = item.getOrder() == 0 ? 0 : i;
                } else if (!item.isDivider && item.getType() == TodayItem.ItemType.BeeboxEmail) {
                    beeboxEmailPosition = item.getOrder() == 0 ? 0 : i;
                }
            }
            TodayConfig.saveOrder(TodayEditAcitivty.this, emailPosition, calenderPosition, imPosition, beeboxEmailPosition);
        }

        /**
         * Returns the activity's initial divider index, not the adapter's updated copy;
         * DragController reads it once in its constructor.
         */
        public int getHeaderIndex() {
            return TodayEditAcitivty.this.hideIndex;
        }

        // Positions after the hide divider are shifted back by one.
        private int toListIndex(int fromIndex) {
            int toIndex = fromIndex > hideIndex ? fromIndex - 1 : fromIndex;
            return toIndex;
        }

        class EditItemHolder {
            Button tagButton;
            TextView titleText;
            TextView dividerText;
            ImageView sortIcon;
        }
    }

    /**
     * The controller's and the adapter's divider indices are set together after a tap move, so
     * drag limits and drop mapping use the same position.
     */
    private void setDragPosition(int position) {
        dragController.dividerPosition = position;
        editAdapter.hideIndex = position;
    }

    private DragController dragController;

    /**
     * Drags start only from the sort icon, which only shown rows display, and removal is turned
     * off. dividerPosition tracks the hide divider, and lastPosition tracks where the current drag
     * began.
     */
    private class DragController extends DragSortController {
        private int itemHeight = -1;

        private EditListAdapter adapter;
        DragSortListView listView;
        private int dividerPosition;
        private int lastPosition;

        public DragController(DragSortListView dslv, EditListAdapter adapter) {
            super(dslv, R.id.sortImageView, 0, 0);
            setRemoveEnabled(false);
            listView = dslv;
            this.adapter = adapter;
            dividerPosition = adapter.getHeaderIndex();
        }

        @Override
        public int startDragPosition(MotionEvent ev) {
            int x = (int) ev.getX();
            int y = (int) ev.getY();
            int itemnum = listView.pointToPosition(x, y);
            int position = super.dragHandleHitPosition(ev);
            if (position == dividerPosition || position == 0) {
                position = -1;
            }

            return position;
        }

        @Override
        public View onCreateFloatView(int position) {
            lastPosition = position;
            View view = adapter.getView(position, null, listView);
            if (position < dividerPosition) {

            }
            return view;
        }

        @Override
        public void onDragFloatView(View floatView, Point floatPoint, Point touchPoint) {
            int paddingTop = 0;
            View topView = listView.getChildAt(0);
            int divHeight = listView.getDividerHeight();

            if (topView != null) {
                paddingTop = topView.getBottom() + divHeight;
                if (floatPoint.y < paddingTop) {
                    floatPoint.y = paddingTop;
                    return;
                }
            }

            int first = listView.getFirstVisiblePosition();
            if (itemHeight == -1) {
                itemHeight = floatView.getHeight();
            }

            // getChildAt returns null when the divider is scrolled off screen; the divider clamp
            // below is then skipped.
            View dividerView = listView.getChildAt(dividerPosition - first);
            if (touchPoint.x > listView.getWidth() / 2) {
                float trustLeft = touchPoint.x - listView.getWidth() / 2;
                float trustRatio = trustLeft / (listView.getWidth() / 5);
                ViewGroup.LayoutParams lp = floatView.getLayoutParams();
                lp.height = Math.max(itemHeight, (int) (trustRatio * itemHeight));
                Log.d("mobeta", "setting height " + lp.height);
                floatView.setLayoutParams(lp);
            }

            if (dividerView != null) {
                // A row dragged from below the divider cannot rise above the divider's bottom. A
                // row from above it cannot sink past the point where the float's bottom meets the
                // divider's top.
                if (lastPosition > dividerPosition) {
                    paddingTop = dividerView.getBottom() + divHeight;
                    if (floatPoint.y < paddingTop) {
                        floatPoint.y = paddingTop;
                    }
                } else {
                    paddingTop = dividerView.getTop() - divHeight - floatView.getHeight();
                    if (floatPoint.y > paddingTop) {
                        floatPoint.y = paddingTop;
                    }
                }
            }
        }

        @Override
        public void onDestroyFloatView(View view) {
        }
    }
}
