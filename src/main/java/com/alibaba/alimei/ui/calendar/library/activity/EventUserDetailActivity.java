/*
 * Lists an event's attendees grouped by their response, with a header row before each non-empty
 * group. start packs the attendee list, a status code and an account name into an Intent; onCreate
 * reads them back, sets the title from the status code, builds the grouped rows and hands them to
 * AttendeeAdapter. The adapter maps each row's Type to a header or person renderer and enables
 * only person rows, so taps reach attendees only, opening that attendee's contact detail. The
 * list's scroll state is pushed into the adapter, which uses it when binding names, and rows are
 * redrawn when scrolling stops.
 */
package com.alibaba.alimei.ui.calendar.library.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.alibaba.alimei.biz.base.ui.library.widget.MailNameTextView;
import com.alibaba.alimei.contactinterface.library.AliMailContactInterface;
import com.alibaba.alimei.sdk.model.AttendeeModel;
import com.alibaba.alimei.widget.common.AvatarImageView;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import app.ui.longclick.ItemLongClickHandler;

import app.util2.ViewUtils2;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;

import calendar.data.IdRes;
import calendar.data.LayoutRes;
import calendar.data.ResourceIds;
import calendar.data.StyleableResIds;

public class EventUserDetailActivity extends BaseCalendarActivity implements AdapterView.OnItemClickListener {
    private static transient IpChange $ipChange;
    /**
     * Intent extra keys; start writes them and onCreate reads them with the same names.
     */
    private static final String ATTENDEE_DATA = "attendee_data";
    private static final String ATTENDEE_STATUS = "attendee_status";
    private static final String ACCOUNT_NAME = "account_name";
    /**
     * onCreate replaces this with the extra, which may be null; buildAttendeeList returns early on
     * null or empty.
     */
    private ArrayList<AttendeeModel> attendees = new ArrayList<>();
    /**
     * Caller-chosen code that only picks the toolbar title. It defaults to 1 when the extra is
     * missing.
     */
    private int attendeeStatus;
    private ListView listView;
    /**
     * Account handed to contact-detail navigation when an attendee is tapped.
     */
    private String accountName;

    private AttendeeAdapter adapter;

    /**
     * The list travels as a Serializable extra, and onCreate casts it back to
     * ArrayList<AttendeeModel>.
     */
    public static void start(Context context, ArrayList<AttendeeModel> attendees, int attendeeStatus, String accountName) {
        if(AndroidInstantRuntime.support($ipChange,"-1985881018"))
         { $ipChange.ipc$dispatch("-1985881018",new Object[]{context,attendees,attendeeStatus,accountName});return;}
        Intent intent = new Intent(context, EventUserDetailActivity.class);
        intent.putExtra(ATTENDEE_DATA, attendees);
        intent.putExtra(ATTENDEE_STATUS, attendeeStatus);
        intent.putExtra(ACCOUNT_NAME, accountName);
        context.startActivity(intent);
    }

    /**
     * Builds rows in the fixed order accepted, declined, tentative, needs action, keeping input
     * order within each group. Example: statuses [2,1,0,1] give header(accepted), 2nd, 4th,
     * header(declined), 1st, header(needs action), 3rd, which is seven rows. The method ends with
     * adapter.setItems, so the adapter must already exist. On null or empty input it returns
     * before calling setItems, leaving the adapter empty.
     */
    private void buildAttendeeList() {
        if(AndroidInstantRuntime.support($ipChange,"-1395696193"))
         { $ipChange.ipc$dispatch("-1395696193",new Object[]{this});return;}
        if (attendees == null || attendees.isEmpty())
            return;
        List<AttendeeData> accept = new ArrayList<>();
        List<AttendeeData> decline = new ArrayList<AttendeeData>();
        List<AttendeeData> tentative = new ArrayList<AttendeeData>();
        List<AttendeeData> needs = new ArrayList<AttendeeData>();
        // Group by attendee status; any status other than 1, 2 and 4 goes to the last group
        for (AttendeeModel attendee : attendees) {
            AttendeeData data = new AttendeeData();
            data.setModel(attendee);
            data.setType(AttendeeData.Type.Item);
            switch (attendee.attendeeStatus) {
                case 1:
                    accept.add(data);
                    break;
                case 2:
                    decline.add(data);
                    break;
                case 4:
                    tentative.add(data);
                    break;
                default:
                    needs.add(data);
                    break;
            }
        }

        if (!accept.isEmpty()) {
            AttendeeData title = new AttendeeData();
            title.setType(AttendeeData.Type.Title);
            title.setTitle2(getString(ResourceIds.attendeeAccepted));
            // Inserted at index 0 so the header comes before its members when the groups are
            // concatenated.
            accept.add(0, title);
        }
        if (!decline.isEmpty()) {
            AttendeeData title = new AttendeeData();
            title.setType(AttendeeData.Type.Title);
            title.setTitle2(getString(ResourceIds.attendeeDeclined));
            decline.add(0, title);
        }
        if (!tentative.isEmpty()) {
            AttendeeData title = new AttendeeData();
            title.setType(AttendeeData.Type.Title);
            title.setTitle2(getString(ResourceIds.attendeeTentative));
            tentative.add(0, title);
        }
        if (!needs.isEmpty()) {
            AttendeeData title = new AttendeeData();
            title.setTitle2(getString(ResourceIds.attendeeNeedsAction));
            title.setType(AttendeeData.Type.Title);
            needs.add(0, title);
        }
        // Concatenation order fixes the on-screen group order; groups without attendees add no
        // header at all.
        List<AttendeeData> items = new ArrayList<>();
        items.addAll(accept);
        items.addAll(decline);
        items.addAll(tentative);
        items.addAll(needs);
        adapter.setItems(items);
    }

    private void initToolbar() {
        if(AndroidInstantRuntime.support($ipChange,"320321129"))
         { $ipChange.ipc$dispatch("320321129",new Object[]{this});return;}
        // This code uses its own numbering: 2 titles the screen "accepted", while grouping treats
        // attendeeStatus 1 as accepted. Values outside 1–5 leave the title unchanged.
        switch(attendeeStatus) {
            case 1:
                setTitle(getString(ResourceIds.attendeeAll));
                break;
            case 2:
                setTitle(getString(ResourceIds.attendeeAccepted));
                break;
            case 3:
                setTitle(getString(ResourceIds.attendeeDeclined));
                break;
            case 4:
                setTitle(getString(ResourceIds.attendeeNeedsAction));
                break;
            case 5:
                setTitle(getString(ResourceIds.attendeeOther));
                break;
        }

        // The toolbar back button routes through onBackPressed, so it gets the same slide-out
        // transition as the system back key.
        setLeftButton(ResourceIds.iconBack);
        setLeftClickListener(new View.OnClickListener() {
            private static transient IpChange $ipChange;

            @Override
            public void onClick(View v) {
                if(AndroidInstantRuntime.support($ipChange,"-1197210085"))
                 { $ipChange.ipc$dispatch("-1197210085",new Object[]{this,v});return;}
                EventUserDetailActivity.this.onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        if(AndroidInstantRuntime.support($ipChange,"-1573876427"))
         { $ipChange.ipc$dispatch("-1573876427",new Object[]{this});return;}
        super.onBackPressed();
        // Paired with the slide-in in onCreate: the underlying screen stays still while this one
        // slides out.
        overridePendingTransition(StyleableResIds.animStay, StyleableResIds.animSlideOut);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if(AndroidInstantRuntime.support($ipChange,"-1614757674"))
         { $ipChange.ipc$dispatch("-1614757674",new Object[]{this,savedInstanceState});return;}
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activityEventUserDetail);
        // Entry transition: this screen slides in over a stationary previous screen.
        overridePendingTransition(StyleableResIds.animSlideIn, StyleableResIds.animStay);
        listView = (ListView) findViewById(IdRes.attendeeList);
        listView.setOnItemClickListener(this);
        Intent intent = getIntent();
        if (intent != null) {
            // Unchecked cast of the Serializable extra; it is null if the Intent lacks it.
            attendees = (ArrayList<AttendeeModel>)intent.getSerializableExtra(ATTENDEE_DATA);
            attendeeStatus = intent.getIntExtra(ATTENDEE_STATUS, 1);
            accountName = intent.getStringExtra(ACCOUNT_NAME);
        }

        initToolbar();

        // The adapter must exist before buildAttendeeList, which fills it through setItems.
        adapter = new AttendeeAdapter();
        buildAttendeeList();

        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            private static transient IpChange $ipChange;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if(AndroidInstantRuntime.support($ipChange,"1070025537"))
                 { $ipChange.ipc$dispatch("1070025537",new Object[]{this,view,scrollState});return;}
                // Stored so ItemRenderer can tell bindName whether the list is moving; any value
                // other than 0 counts as scrolling.
                adapter.setScrollState(scrollState);
                if (scrollState == SCROLL_STATE_IDLE) {
                    // Rebinding every visible row once scrolling stops redraws names that were
                    // bound while the list was moving, this time with the idle flag.
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if(AndroidInstantRuntime.support($ipChange,"1868706462"))
                 { $ipChange.ipc$dispatch("1868706462",new Object[]{this,view,firstVisibleItem,visibleItemCount,totalItemCount});return;}
            }
        });
        listView.setOnItemLongClickListener(new ItemLongClickHandler() {
            private static transient IpChange $ipChange;

            @Nullable
            @Override
            public CharSequence getLabel(int position) {
                if(AndroidInstantRuntime.support($ipChange,"-129839309"))
                 {return (java.lang.CharSequence)$ipChange.ipc$dispatch("-129839309",new Object[]{this,position});}
                // No label is offered when the activity is finishing, the adapter is missing, or
                // the item is not AttendeeData.
                if (ViewUtils2.isActivityFinished(EventUserDetailActivity.this)) {
                    return null;
                }
                if (adapter == null) {
                    return null;
                }
                Object item = adapter.getItem(position);
                if (!(item instanceof AttendeeData)) {
                    return null;
                }
                // The label for the long-pressed row is the attendee's mail address.
                return ((AttendeeData) item).model.getMail();
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if(AndroidInstantRuntime.support($ipChange,"-1276286446"))
         { $ipChange.ipc$dispatch("-1276286446",new Object[]{this,parent,view,position,id});return;}
        // Header rows are disabled in the adapter, so clicks come from attendee rows, whose model
        // supplies the display name and mail. 101 is passed as the final argument of
        // navContactDetail.
        AttendeeData attendeeData = (AttendeeData) adapter.getItem(position);
        if (attendeeData != null) {
            String name = attendeeData.getModel().getDisplayName();
            AliMailContactInterface.getInterfaceImpl().navContactDetail(this, accountName, name, attendeeData.getModel().getMail(), 101);
        }
    }

    @Override
    public boolean canSlide(float x, float y) {
        if(AndroidInstantRuntime.support($ipChange,"1217309564"))
         {return (boolean)$ipChange.ipc$dispatch("1217309564",new Object[]{this,x,y});}
        // Answers true for every touch point.
        return true;
    }

    /**
     * One list row. A Title row carries only header text and an Item row carries only an
     * AttendeeModel. The type picks the renderer and whether the row can be clicked.
     */
    public static class AttendeeData {
        private static transient IpChange $ipChange;
        String title;
        AttendeeModel model;
        Type type;

        public String getTitle() {
            if(AndroidInstantRuntime.support($ipChange,"-277047809"))
             {return (java.lang.String)$ipChange.ipc$dispatch("-277047809",new Object[]{this});}
            return title;
        }

        public AttendeeModel getModel() {
            if(AndroidInstantRuntime.support($ipChange,"1646389560"))
             {return (AttendeeModel)$ipChange.ipc$dispatch("1646389560",new Object[]{this});}
            return model;
        }

        public Type getType() {
            if(AndroidInstantRuntime.support($ipChange,"-1414545020"))
             {return (com.alibaba.alimei.ui.calendar.library.activity.EventUserDetailActivity.AttendeeData.Type)$ipChange.ipc$dispatch("-1414545020",new Object[]{this});}
            return type;
        }

        /**
         * Header text, read only by TitleRenderer.
         */
        public void setTitle2(String title) {
            if(AndroidInstantRuntime.support($ipChange,"1996468567"))
             { $ipChange.ipc$dispatch("1996468567",new Object[]{this,title});return;}
            this.title = title;
        }

        public void setModel(AttendeeModel model) {
            if(AndroidInstantRuntime.support($ipChange,"-535176298"))
             { $ipChange.ipc$dispatch("-535176298",new Object[]{this,model});return;}
            this.model = model;
        }

        public void setType(Type type) {
            if(AndroidInstantRuntime.support($ipChange,"-351261990"))
             { $ipChange.ipc$dispatch("-351261990",new Object[]{this,type});return;}
            this.type = type;
        }

        /**
         * Ordinals 0 and 1 double as the adapter's view type ids. Adding a constant raises
         * getViewTypeCount and needs a matching renderer in the adapter's map.
         */
        enum Type {
            Title,
            Item
        }

        /**
         * Private, so rows are created only inside EventUserDetailActivity, in buildAttendeeList.
         */
        private AttendeeData() {

        }
    }

    /**
     * Keeps its own row list and renders each row with the renderer registered for that row's
     * Type. It also holds the latest scroll state for ItemRenderer.
     */
    public static class AttendeeAdapter extends BaseAdapter {
        private static transient IpChange $ipChange;
        /**
         * setItems copies rows into this list rather than keeping the caller's list.
         */
        private ArrayList<AttendeeData> items = new ArrayList<AttendeeData>();
        /**
         * Filled for both Type constants by the initializer below, so getView always finds a
         * renderer.
         */
        private EnumMap<AttendeeData.Type, Renderer> renderers = new EnumMap<AttendeeData.Type, Renderer>(AttendeeData.Type.class);

        {
            renderers.put(AttendeeData.Type.Title, new TitleRenderer());
            renderers.put(AttendeeData.Type.Item, new ItemRenderer());
        }

        public void setItems(List<AttendeeData> items) {
            if(AndroidInstantRuntime.support($ipChange,"869418835"))
             { $ipChange.ipc$dispatch("869418835",new Object[]{this,items});return;}
            // Clearing first means null or empty input leaves an empty list, and the notify that
            // follows redraws it.
            this.items.clear();
            if (items != null && !items.isEmpty())
                this.items.addAll(items);
            notifyDataSetChanged();
        }

        private interface Renderer {
            View render(AttendeeData data, View convertView, ViewGroup parent);
        }

        /**
         * Non-static inner class, so it can read the enclosing adapter's scrollState.
         */
        public class ItemRenderer implements Renderer {
            private static transient IpChange $ipChange;
            class ItemHolder {
                private AvatarImageView avatar;
                private MailNameTextView name;
                private ImageView badge;
                private TextView email;
            }

            @Override
            public View render(AttendeeData data, View convertView, ViewGroup parent) {
                if(AndroidInstantRuntime.support($ipChange,"699770802"))
                 {return (android.view.View)$ipChange.ipc$dispatch("699770802",new Object[]{this,data,convertView,parent});}
                ItemHolder holder = null;
                if (convertView == null) {
                    holder = new ItemHolder();
                    convertView = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.itemAttendee, null);

                    holder.avatar = (AvatarImageView) convertView.findViewById(IdRes.attendeeAvatar);
                    holder.name = (MailNameTextView) convertView.findViewById(IdRes.attendeeName);
                    holder.email = (TextView) convertView.findViewById(IdRes.attendeeMail);
                    holder.badge = (ImageView) convertView.findViewById(IdRes.attendeeBadge);

                    // The holder is cached in the tag so reused views skip the findViewById
                    // lookups.
                    convertView.setTag(holder);
                } else {
                    // getItemViewType keeps header and attendee rows in separate recycle pools, so
                    // a reused view here always holds an ItemHolder.
                    holder = (ItemHolder) convertView.getTag();
                }

                if (data != null) {
                    // With a mail address, the row shows avatar, name and address. Without one, it
                    // hides the avatar, shows only the display name and clears the address, so a
                    // recycled row keeps no stale text.
                    if (!TextUtils.isEmpty(data.model.getMail())) {
                        holder.avatar.setVisibility(View.VISIBLE);
                        holder.avatar.loadAvatar(data.model.getMail(), data.model.getDisplayName());
                        // The last argument is true while the list is scrolling.
                        holder.name.bindName(data.model.getMail(), data.model.getDisplayName(), AttendeeAdapter.this.scrollState != 0);
                        holder.email.setText(data.model.getMail());
                    } else {
                        holder.avatar.setVisibility(View.GONE);
                        holder.name.setText(data.model.getDisplayName());
                        holder.email.setText(null);
                    }

                } else {
                    holder.avatar.setVisibility(View.GONE);
                }
                return convertView;
            }
        }

        public class TitleRenderer implements Renderer {
            private static transient IpChange $ipChange;
            class TitleHolder {
                TextView label;
            }

            @Override
            public View render(AttendeeData data, View convertView, ViewGroup parent) {
                if(AndroidInstantRuntime.support($ipChange,"1393041757"))
                 {return (android.view.View)$ipChange.ipc$dispatch("1393041757",new Object[]{this,data,convertView,parent});}
                TitleHolder holder = null;
                if (convertView == null) {
                    holder = new TitleHolder();
                    // Inflated against parent without attaching, so the header keeps its layout
                    // parameters.
                    convertView = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.itemAttendeeTitle, parent, false);
                    holder.label = (TextView) convertView.findViewById(IdRes.attendeeTitle);
                    convertView.setTag(holder);
                } else {
                    holder = (TitleHolder) convertView.getTag();
                }

                // Text was set by setTitle2 in buildAttendeeList.
                holder.label.setText(data.getTitle());
                return convertView;
            }
        }

        /**
         * Last value given to setScrollState; 0 is the idle state.
         */
        private int scrollState;

        public void setScrollState(int scrollState) {
            if(AndroidInstantRuntime.support($ipChange,"1988325181"))
             { $ipChange.ipc$dispatch("1988325181",new Object[]{this,scrollState});return;}
            this.scrollState = scrollState;
        }

        @Override
        public int getCount() {
            if(AndroidInstantRuntime.support($ipChange,"2096702466"))
             {return (int)$ipChange.ipc$dispatch("2096702466",new Object[]{this});}
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            if(AndroidInstantRuntime.support($ipChange,"1291107496"))
             {return (java.lang.Object)$ipChange.ipc$dispatch("1291107496",new Object[]{this,position});}
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            if(AndroidInstantRuntime.support($ipChange,"-918379399"))
             {return (long)$ipChange.ipc$dispatch("-918379399",new Object[]{this,position});}
            return position;
        }

        @Override
        public boolean isEnabled(int position) {
            if(AndroidInstantRuntime.support($ipChange,"-859179204"))
             {return (boolean)$ipChange.ipc$dispatch("-859179204",new Object[]{this,position});}
            // Header rows return false, so the ListView neither highlights nor clicks them.
            AttendeeData attendeeData = items.get(position);
            return AttendeeData.Type.Item == attendeeData.getType();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if(AndroidInstantRuntime.support($ipChange,"870937655"))
             {return (android.view.View)$ipChange.ipc$dispatch("870937655",new Object[]{this,position,convertView,parent});}
            AttendeeData item = items.get(position);
            // Dispatches on the row's type to its header or attendee renderer.
            return renderers.get(item.getType()).render(item, convertView, parent);
        }

        @Override
        public int getItemViewType(int position) {
            if(AndroidInstantRuntime.support($ipChange,"-492098596"))
             {return (int)$ipChange.ipc$dispatch("-492098596",new Object[]{this,position});}
            AttendeeData attendeeData = items.get(position);
            // Ordinal in 0..1, inside the range getViewTypeCount reports, as ListView requires.
            return attendeeData.getType().ordinal();
        }

        @Override
        public int getViewTypeCount() {
            if(AndroidInstantRuntime.support($ipChange,"792388513"))
             {return (int)$ipChange.ipc$dispatch("792388513",new Object[]{this});}
            // Equals the number of Type constants, two at present.
            return AttendeeData.Type.values().length;
        }
    }

    @Override
    protected boolean isEnableActionBar() {
        if(AndroidInstantRuntime.support($ipChange,"1943696229"))
         {return (boolean)$ipChange.ipc$dispatch("1943696229",new Object[]{this});}
        // Returns true, turning on the base class's action bar.
        return true;
    }
}
