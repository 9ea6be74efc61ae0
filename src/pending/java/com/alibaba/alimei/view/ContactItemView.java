/*
 * Editable list of one kind of contact field (mail, phone, organization, IM, postal, date, website
 * or community), set up from XML attributes. The constructor inflates a layout with a row
 * container, an add item and a divider, then reads the attributes, which choose the field kind, a
 * shared label adapter and a view ID base; mailbox, phone, organization and im start with one
 * empty row. Each row holds a delete icon, a label spinner and a text field, with IDs derived from
 * the base and rowCount. idKeyMap tracks the rows still shown, and callers read rows back through
 * getListView and getIdKeyMap.
 */
package com.alibaba.alimei.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.provider.ContactsContract;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.alimei.AttrStyleables;
import com.alibaba.alimei.activity.setup.ContactLabel;
import com.alibaba.alimei.sdk.utils.DensityUtils;
import com.alibaba.cloudmail.R;

import java.util.HashMap;
import java.util.Map;

public class ContactItemView extends RelativeLayout {

    private Spinner firstSpinner;

    private EditText firstEditText;

    /**
     * Per-kind offset for generated view IDs, set in setupAdapter: rows get base+n, delete icons
     * base+1000+n, spinners base+2000+n and text fields base+3000+n.
     */
    private int typeIdBase = 0;

    /**
     * A single adapter shared by the spinner of every row in this view.
     */
    private ArrayAdapter<ContactLabel> typeAdapter;

    /**
     * Kind name read from attribute index 3; setupAdapter and addRow call equals on it, so it must
     * be non-null before they run.
     */
    private String contactType;

    // no used
    private boolean allowMultiple;

    /**
     * When true, the first row's delete icon is hidden, so that row can't be removed.
     */
    private boolean hideFirstDelete;

    /**
     * Set by setFirstValue even when the value given is empty.
     */
    private boolean valueSet;

    /**
     * Counts every row ever added and never goes down on delete, so generated IDs are not reused.
     */
    private int rowCount = 0;

    /**
     * Keys are IDs of rows still on screen and each value equals its key; addRow puts an entry and
     * the row's delete icon removes it.
     */
    private Map<Integer,Integer> idKeyMap = new HashMap<Integer,Integer>();

    private LinearLayout listView;

    private RelativeLayout addItem;

    private TextView addItemName;

    private View splitLine;

    /**
     * When false, the divider stays hidden until a row is added and is hidden again once every row
     * is deleted.
     */
    boolean showSplitLine;

    public boolean isValueSet() {
        return valueSet;
    }

    public ContactItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflated with no parent, so the XML root's own layout params are not applied before it
        // is added as this view's child.
        View rootView = LayoutInflater.from(context).inflate(R.layout.alm_contact_edit_view,null);
        addView(rootView);
        listView = (LinearLayout) findViewById(R.id.listview);
        addItem = (RelativeLayout) findViewById(R.id.add_item);
        addItemName = (TextView) findViewById(R.id.add_item_name);
        splitLine = findViewById(R.id.split_line);
        // Tapping the add item appends an empty row with label key 0.
        addItem.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                addRow(0, null);
            }
        });
        // Must follow the lookups above, since readAttributes writes addItemName and splitLine and
        // setupAdapter may call addRow.
        readAttributes(attrs);
    }

    private void readAttributes(AttributeSet attrs) {
        // Index 0 is the add item text, 1 whether the divider shows (default true), 2
        // allowMultiple (default false), 3 the kind name and 4 hideFirstDelete (default false).
        TypedArray arr = getContext().obtainStyledAttributes(attrs, AttrStyleables.AnimationStyles.ContactItemViewStyle);
        addItemName.setText(arr.getString(0));
        showSplitLine = arr.getBoolean(1, true);
        if(!showSplitLine){
            splitLine.setVisibility(INVISIBLE);
        }
        contactType = arr.getString(3);
        allowMultiple = arr.getBoolean(2, false);
        hideFirstDelete = arr.getBoolean(4, false);
        // Runs after hideFirstDelete and showSplitLine are read, so a row added inside
        // setupAdapter already honours them.
        setupAdapter();
        arr.recycle();

    }

    private void setupAdapter() {
        // contactType must match one of these eight names, since typeAdapter is used right after
        // the chain. The first four kinds start with one empty row; the other four start empty
        // until the add item is tapped.
        if (contactType.equals("mailbox")) {
            typeIdBase = 10000;
            typeAdapter = new ArrayAdapter<ContactLabel>(getContext(),R.layout.alm_simple_spinner_item, getMailOptions());
            addRow(0, null);
        } else if (contactType.equals("phone")) {
            typeIdBase = 20000;
            typeAdapter = new ArrayAdapter<ContactLabel>(getContext(),R.layout.alm_simple_spinner_item, getPhoneOptions());
            addRow(0, null);
        } else if (contactType.equals("organization")) {
            typeIdBase = 30000;
            typeAdapter = new ArrayAdapter<ContactLabel>(getContext(),R.layout.alm_simple_spinner_item, getOrgOptions());
            addRow(0, null);
        } else if (contactType.equals("im")) {
            typeIdBase = 40000;
            typeAdapter = new ArrayAdapter<ContactLabel>(getContext(),R.layout.alm_simple_spinner_item, getImOptions());
            addRow(0, null);
        } else if (contactType.equals("postal")) {
            typeIdBase = 50000;
            typeAdapter = new ArrayAdapter<ContactLabel>(getContext(),R.layout.alm_simple_spinner_item, getAddressOptions());
        } else if (contactType.equals("date")) {
            typeIdBase = 60000;
            typeAdapter = new ArrayAdapter<ContactLabel>(getContext(),R.layout.alm_simple_spinner_item, getDateOptions());
        } else if (contactType.equals("website")) {
            typeIdBase = 70000;
            typeAdapter = new ArrayAdapter<ContactLabel>(getContext(),R.layout.alm_simple_spinner_item, getWebSiteOptions());
        } else if(contactType.equals("community")) {
            typeIdBase = 80000;
            typeAdapter = new ArrayAdapter<ContactLabel>(getContext(),R.layout.alm_simple_spinner_item, getCommunityOptions());
        }
        typeAdapter.setDropDownViewResource(R.layout.alm_simple_spinner_dropdown_item);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public synchronized void addRow(int key, String value) {
        // Any new row shows the divider, even when showSplitLine is false.
        splitLine.setVisibility(View.VISIBLE);
        rowCount++;
        // Row height is 48dp and margin 8dp, truncated to pixels: at density 2 these are 96px and
        // 16px.
        int width = (int) (48 * DensityUtils.density);
        int margin = (int) (8 * DensityUtils.density);
        LinearLayout newRowLayout = new LinearLayout(getContext());
        newRowLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,width));
        newRowLayout.setOrientation(LinearLayout.HORIZONTAL);
        newRowLayout.setGravity(Gravity.CENTER_VERTICAL);
        newRowLayout.setPadding(margin, margin, margin, 0);
        // Example: the third row of a phone view gets row ID 20003, icon 21003, spinner 22003 and
        // field 23003. IDs of different parts and kinds stay distinct while rowCount is at most
        // 1000.
        newRowLayout.setId(typeIdBase+rowCount);
        LinearLayout.LayoutParams iconlayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.MATCH_PARENT);
        ImageView imageView = new ImageView(getContext());
        imageView.setLayoutParams(iconlayoutParams);
        imageView.setImageResource(R.drawable.alm_contact_delete);
        imageView.setId(typeIdBase+1000+rowCount);
        imageView.setPadding(margin,margin,margin,margin);

        LinearLayout.LayoutParams spinnerLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.MATCH_PARENT);
        spinnerLayoutParams.setMargins(margin, 0, 0, 0);
        Spinner mailType;
        // The constructor taking a mode exists from API 11; older devices get the default spinner.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB){
            mailType = new Spinner(getContext(),Spinner.MODE_DROPDOWN);
        }else{
            mailType = new Spinner(getContext());
        }
        mailType.setLayoutParams(spinnerLayoutParams);
        mailType.setId(typeIdBase+2000+rowCount);
        mailType.setAdapter(typeAdapter);
        // The popup background and vertical offset setters need API 16, matching the JELLY_BEAN
        // target on this method.
        if(Build.VERSION.SDK_INT>=16){
            mailType.setPopupBackgroundResource(R.drawable.alm_contact_spinner_popup_bg);
            mailType.setDropDownVerticalOffset(12);
        }
        mailType.setBackgroundResource(R.drawable.alm_contact_spinner_selected);

        EditText editText = new EditText(getContext());
        LinearLayout.LayoutParams editTextLayoutParams = new LinearLayout.LayoutParams(0,
                LayoutParams.MATCH_PARENT,1.0f);
        editTextLayoutParams.setMargins(margin, 0, 0, 0);
        editText.setLayoutParams(editTextLayoutParams);
        editText.setId(typeIdBase+3000+rowCount);
        editText.setBackgroundResource(R.drawable.alm_edittext_bg);
        editText.setPadding(margin,0,margin,0);
        editText.setSingleLine(true);
        // With a null or empty value the field stays blank, the spinner stays on its first label
        // and key is ignored.
        if (!TextUtils.isEmpty(value)) {
            editText.setText(value);
            ContactLabel.selectByKey(mailType, key);
        }
        // Only mail and phone fields get a special keyboard; the other kinds keep the EditText
        // default.
        if (contactType.equals("mailbox")) {
            editText.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS|InputType.TYPE_CLASS_TEXT);
        } else if (contactType.equals("phone")) {
            editText.setInputType(InputType.TYPE_CLASS_PHONE);
        }
        // rowCount never resets, so only the very first row created becomes the target of
        // setFirstValue, even after it is deleted.
        if (rowCount == 1) {
            firstSpinner = mailType;
            firstEditText = editText;
        }
        // Final copies so the delete listener below can reach this row and its container.
        final LinearLayout row = newRowLayout;
        final LinearLayout listView = this.listView;
        newRowLayout.addView(imageView);
        newRowLayout.addView(mailType);
        newRowLayout.addView(editText);
        idKeyMap.put(typeIdBase+rowCount, typeIdBase+rowCount);
        listView.addView(row);

        // The first row's icon stays in place but invisible and gets no listener; every later row
        // gets a working delete icon.
        if (rowCount == 1 && hideFirstDelete) {
            imageView.setVisibility(View.INVISIBLE);
        } else {
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The map entry and the view are removed together, keeping idKeyMap in step
                    // with the rows on screen.
                    if(idKeyMap.containsKey(row.getId())){
                        idKeyMap.remove(row.getId());
                    }
                    listView.removeView(row);
                    // The divider hides again only when the attributes asked for it hidden and no
                    // rows remain.
                    if(!showSplitLine && idKeyMap!=null&&idKeyMap.size()==0){
                        splitLine.setVisibility(View.INVISIBLE);
                    }
                }
            });
        }
    }

    /**
     * Needs a first row to exist, which the constructor makes only for mailbox, phone,
     * organization and im. An empty value changes neither field, but valueSet still becomes true.
     */
    public void setFirstValue(int key, String value) {
        valueSet = true;
        if (!TextUtils.isEmpty(value)) {
            ContactLabel.selectByKey(firstSpinner, key);
            firstEditText.setText(value);
        }
    }

    /**
     * Label keys here come from the platform ContactsContract email type constants.
     */
    private ContactLabel[] getMailOptions() {
        return new ContactLabel[] {
                new ContactLabel(ContactsContract.CommonDataKinds.Email.TYPE_WORK
                        , getContext().getString(R.string.contact_mime_email_work)),
                new ContactLabel(ContactsContract.CommonDataKinds.Email.TYPE_HOME
                        , getContext().getString(R.string.contact_mime_email_home)),
                new ContactLabel(ContactsContract.CommonDataKinds.Email.TYPE_OTHER
                        , getContext().getString(R.string.contact_mime_email_copy)) };
    }

    private ContactLabel[] getPhoneOptions() {
        return new ContactLabel[] {
                new ContactLabel(ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE
                        , getContext().getString(R.string.contact_mime_phone_mobile)),
                new ContactLabel(ContactsContract.CommonDataKinds.Phone.TYPE_HOME
                        , getContext().getString(R.string.contact_mime_phone_home)),
                new ContactLabel(ContactsContract.CommonDataKinds.Phone.TYPE_WORK
                        , getContext().getString(R.string.contact_mime_phone_work)),
                new ContactLabel(ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK
                        , getContext().getString(R.string.contact_mime_phone_workfax)) };
    }

    private ContactLabel[] getOrgOptions() {
        return new ContactLabel[] {
                new ContactLabel(3
                        , getContext().getString(R.string.contact_mime_org_company)),
                new ContactLabel(4
                        , getContext().getString(R.string.contact_mime_org_department)),
                new ContactLabel(5
                        , getContext().getString(R.string.contact_mime_org_title)) };
    }

    /**
     * The first entry uses key 10, while the other three use ContactsContract IM protocol
     * constants.
     */
    private ContactLabel[] getImOptions() {
        return new ContactLabel[] {
                new ContactLabel(10
                        , getContext().getString(R.string.contact_mime_im_wangwang)),
                new ContactLabel(ContactsContract.CommonDataKinds.Im.PROTOCOL_QQ
                        , getContext().getString(R.string.contact_mime_im_qq)),
                new ContactLabel(ContactsContract.CommonDataKinds.Im.PROTOCOL_MSN
                        , getContext().getString(R.string.contact_mime_im_msn)),
                new ContactLabel(ContactsContract.CommonDataKinds.Im.PROTOCOL_YAHOO
                        , getContext().getString(R.string.contact_mime_im_yahoo)) };
    }

    private ContactLabel[] getCommunityOptions() {
        return new ContactLabel[] {
                new ContactLabel(1
                        , getContext().getString(R.string.contact_mime_im_weibo)),
                new ContactLabel(2
                        , getContext().getString(R.string.contact_mime_im_qqweibo)),
                new ContactLabel(3
                        , getContext().getString(R.string.contact_mime_im_renren)),
                new ContactLabel(4
                        , getContext().getString(R.string.contact_mime_im_kaixin)) };
    }

    private ContactLabel[] getAddressOptions() {
        return new ContactLabel[] {
                new ContactLabel(ContactsContract.CommonDataKinds.StructuredPostal.TYPE_HOME
                        , getContext().getString(R.string.contact_mime_address_home)),
                new ContactLabel(ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK
                        , getContext().getString(R.string.contact_mime_address_work)) };
    }

    private ContactLabel[] getDateOptions() {
        return new ContactLabel[] {
                new ContactLabel(1
                        , getContext().getString(R.string.contact_mime_date_birthday)),
                new ContactLabel(2
                        , getContext().getString(R.string.contact_mime_date_anniversary)) };
    }

    private ContactLabel[] getWebSiteOptions() {
        return new ContactLabel[] { new ContactLabel(4
                , getContext().getString(R.string.contact_mime_website_homepage)) };
    }

    /**
     * Returns the field itself, so callers see and change the same entries that addRow and the
     * delete icons update.
     */
    public Map<Integer, Integer> getIdKeyMap() {
        return idKeyMap;
    }

    /**
     * addRow and the delete listeners read the field when they run, so a replaced map receives all
     * later puts and removes.
     */
    public void setIdKeyMap(Map<Integer, Integer> idKeyMap) {
        this.idKeyMap = idKeyMap;
    }

    public String getContactType() {
        return contactType;
    }

    /**
     * Counts rows ever added, deleted ones included; the size of getIdKeyMap gives the rows still
     * shown.
     */
    public int getCount(){
        return rowCount;
    }
    /**
     * A change after construction affects only the keyboard type of later addRow calls; the
     * adapter and ID base keep the values from setupAdapter.
     */
    public void setContactType(String contactType){
        this.contactType=contactType;
    }


    /**
     * Holds the row layouts in the order added, minus any deleted.
     */
    public LinearLayout getListView() {
        return listView;
    }

    public RelativeLayout getAddItem() {
        return addItem;
    }
}
