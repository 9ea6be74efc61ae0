/*
 * Builds an editable list of typed contact entries (phone, mailbox, organization, im, postal,
 * date, website or community), where each row holds a remove icon, a type spinner and a text
 * field. The constructor inflates the frame, wires the add button to addRow, then reads the XML
 * attributes. setupAdapter picks an id base and an option list from the contactType attribute, and
 * for the first four kinds it adds one empty row at once. Each row and its children get ids built
 * from baseId and a running row counter, and idKeyMap tracks the rows still shown so callers can
 * find them by id.
 */
package com.alibaba.alimei.contact.interfaceimpl.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.mail.base.widget.IconFontTextView;

import app.contact.res.ColorIds;
import app.contact.res.ContactDimenRes;
import app.contact.res.ContactIds;
import app.contact.res.ContactLayouts;
import app.contact.res.ItemStyleableRes;
import app.contact.res.ResourceIds;
import app.contact.res.SpinnerItem;
import app.contact.res.StringResIds;

import java.util.HashMap;
import java.util.Map;

/**
 * 联系人电话号码等item布局类
 */
public class ContactItemView extends RelativeLayout {

    /**
     * Set from the contactType XML attribute and compared by exact string in setupAdapter and
     * addRow; setContactType only assigns the field, so it rebuilds neither the adapter nor
     * existing rows.
     */
    private String contactType; // phone, mailbox, organization,im
    // counter(行数)
    private int baseId = 0;
    /**
     * Only ever grows, because removing a row does not lower it, so a later row never reuses a
     * removed row's id. The row numbered 1 is the one that firstRowFixed and firstSpinner refer
     * to.
     */
    private int rowCount = 0;
    private boolean showLabel;
    private boolean multiple;
    /**
     * When true, the first row's remove icon is hidden and gets no click listener, so that row
     * can't be deleted.
     */
    private boolean firstRowFixed;
    /**
     * Set by fillFirstRow and only read back through isFirstRowFilled.
     */
    private boolean firstRowFilled;
    /**
     * One adapter shared by every row's spinner in this view.
     */
    private ArrayAdapter<SpinnerItem> typeAdapter;
    private Spinner firstSpinner;
    private EditText firstEditText;
    /**
     * Key and value are both the row id. An entry is added for each row and removed when that
     * row's icon is clicked, so the size is the number of rows still shown.
     */
    private Map<Integer, Integer> idKeyMap = new HashMap<Integer, Integer>();

    private LinearLayout listView;
    private RelativeLayout addItem;
    private TextView labelText;
    private View labelView;

    public ContactItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflated with a null parent and added as the only child, so the lookups below search
        // that inflated tree.
        addView(LayoutInflater.from(context).inflate(ContactLayouts.contact_item_view, null));
        listView = (LinearLayout) findViewById(ContactIds.item_list);
        addItem = (RelativeLayout) findViewById(ContactIds.add_item);
        labelText = (TextView) findViewById(ContactIds.label_text);
        labelView = findViewById(ContactIds.label_view);
        addItem.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // The add button appends an empty row with type 0.
                addRow(0, null);
            }
        });
        // Must run after the views are found, because it sets the label text and, through
        // setupAdapter, may call addRow, which uses listView and labelView.
        readAttributes(attrs);
    }

    private void readAttributes(AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, ItemStyleableRes.ContactItemView);
        labelText.setText(a.getString(ItemStyleableRes.ContactItemView_label));
        // Defaults to true; when false the label starts invisible, though addRow makes it visible
        // again.
        showLabel = a.getBoolean(ItemStyleableRes.ContactItemView_showLabel, true);
        if (!showLabel) {
            labelView.setVisibility(View.INVISIBLE);
        }
        contactType = a.getString(ItemStyleableRes.ContactItemView_contactType);
        multiple = a.getBoolean(ItemStyleableRes.ContactItemView_multiple, false);
        firstRowFixed = a.getBoolean(ItemStyleableRes.ContactItemView_firstRowFixed, false);

        setupAdapter();
        a.recycle();
    }

    /**
     * Chooses baseId and the spinner options by contactType, giving each kind its own multiple of
     * 10000 so that ids from different item views in one layout stay apart. mailbox, phone,
     * organization and im start with one empty row; postal, date, website and community start
     * empty until addRow is called.
     */
    private void setupAdapter() {
        if (contactType.equals("mailbox")) {
            baseId = 10000;
            typeAdapter = new ArrayAdapter<SpinnerItem>(getContext(), ContactLayouts.spinner_item, getMailOptions());
            addRow(0, null);// 默认添加一个
        } else if (contactType.equals("phone")) {
            baseId = 20000;
            typeAdapter = new ArrayAdapter<SpinnerItem>(getContext(), ContactLayouts.spinner_item, getPhoneOptions());
            addRow(0, null);// 默认添加一个
        } else if (contactType.equals("organization")) {
            baseId = 30000;
            typeAdapter = new ArrayAdapter<SpinnerItem>(getContext(), ContactLayouts.spinner_item, getOrgOptions());
            addRow(0, null);// 默认添加一个
        } else if (contactType.equals("im")) {
            baseId = 40000;
            typeAdapter = new ArrayAdapter<SpinnerItem>(getContext(), ContactLayouts.spinner_item, getImOptions());
            addRow(0, null);// 默认添加一个
        } else if (contactType.equals("postal")) {
            baseId = 50000;
            typeAdapter = new ArrayAdapter<SpinnerItem>(getContext(), ContactLayouts.spinner_item, getAddressOptions());
        } else if (contactType.equals("date")) {
            baseId = 60000;
            typeAdapter = new ArrayAdapter<SpinnerItem>(getContext(), ContactLayouts.spinner_item, getDateOptions());
        } else if (contactType.equals("website")) {
            baseId = 70000;
            typeAdapter = new ArrayAdapter<SpinnerItem>(getContext(), ContactLayouts.spinner_item, getWebSiteOptions());
        } else if (contactType.equals("community")) {
            baseId = 80000;
            typeAdapter = new ArrayAdapter<SpinnerItem>(getContext(), ContactLayouts.spinner_item, getCommunityOptions());
        }
        // Applies to the opened dropdown list; the closed spinner keeps the spinner_item layout.
        typeAdapter.setDropDownViewResource(ContactLayouts.spinner_dropdown_item);
    }

    /**
     * Each SpinnerItem pairs a numeric type value with a label, and the value is what addRow and
     * fillFirstRow pass when selecting an entry.
     */
    private SpinnerItem[] getAddressOptions() {
        SpinnerItem items[] = {new SpinnerItem(1,
                getContext().getString(StringResIds.address_home)),
                new SpinnerItem(2, getContext().getString(StringResIds.address_work))};
        return items;
    }

    private SpinnerItem[] getCommunityOptions() {
        SpinnerItem items[] = {
                new SpinnerItem(1, getContext().getString(
                        StringResIds.community_weibo)),
                new SpinnerItem(2, getContext().getString(
                        StringResIds.community_denglu)),
                new SpinnerItem(3, getContext().getString(
                        StringResIds.community_weixin)),
                new SpinnerItem(4, getContext().getString(
                        StringResIds.community_dingding)) };
        return items;
    }

    private SpinnerItem[] getDateOptions() {
        SpinnerItem items[] = {new SpinnerItem(1,
                getContext().getString(StringResIds.date_birthday)),
                new SpinnerItem(2, getContext().getString(StringResIds.date_commemoration)) };
        return items;
    }

    /**
     * Values are not in list order: QQ is listed first with value 10, so a new im row shows QQ.
     */
    private SpinnerItem[] getImOptions() {
        SpinnerItem items[] = {
                new SpinnerItem(10, getContext().getString(StringResIds.im_qq)),
                new SpinnerItem(4, getContext().getString(StringResIds.im_msn)),
                new SpinnerItem(1, getContext().getString(StringResIds.im_aim)),
                new SpinnerItem(2, getContext().getString(StringResIds.im_work)) };
        return items;
    }

    /**
     * Work (value 2) is listed first, so that is what a new mailbox row shows until a type is
     * selected.
     */
    private SpinnerItem[] getMailOptions() {
        SpinnerItem items[] = {
                new SpinnerItem(2, getContext().getString(StringResIds.email_work)),
                new SpinnerItem(1, getContext().getString(StringResIds.email_home)),
                new SpinnerItem(3, getContext().getString(StringResIds.email_other)) };
        return items;
    }

    private SpinnerItem[] getOrgOptions() {
        SpinnerItem items[] = {
                new SpinnerItem(3, getContext().getString(
                        StringResIds.organization_department)),
                new SpinnerItem(4, getContext().getString(
                        StringResIds.organization_company)),
                new SpinnerItem(5, getContext().getString(
                        StringResIds.organization_job_title)) };
        return items;
    }

    /**
     * Work (value 2) is listed first here too, ahead of home (value 1).
     */
    private SpinnerItem[] getPhoneOptions() {
        SpinnerItem items[] = {
                new SpinnerItem(2, getContext().getString(StringResIds.phone_work)),
                new SpinnerItem(1, getContext().getString(StringResIds.phone_home)),
                new SpinnerItem(3, getContext().getString(StringResIds.phone_mobile)),
                new SpinnerItem(4, getContext().getString(StringResIds.phone_other)) };
        return items;
    }

    private SpinnerItem[] getWebSiteOptions() {
        // A single option, so every website row shows the same type.
        SpinnerItem items[] = {new SpinnerItem(4, getContext().getString(StringResIds.website_other)) };
        return items;
    }

    /**
     * Appends one row to listView and wires up its remove icon. Ids are baseId plus an offset plus
     * rowCount; for phone (baseId 20000) the second row gets row id 20002, icon 21002, spinner
     * 22002 and text field 23002. The type is applied only when text is non-empty, so a blank row
     * keeps the adapter's first entry.
     */
    @TargetApi(16)
    public synchronized void addRow(int type, String text) {
        // Shown again on every add, even when showLabel hid it.
        this.labelView.setVisibility(View.VISIBLE);

        // Incremented first, so the first row is numbered 1.
        rowCount++;
        int itemViewHeight = getResources().getDimensionPixelSize(ContactDimenRes.item_height);
        int padding = getResources().getDimensionPixelSize(ContactDimenRes.item_padding);
        // row
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(LinearLayout.VERTICAL);
        LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        row.setLayoutParams(params);

        // item
        LinearLayout itemView = new LinearLayout(getContext());
        // Fixed row height; the divider added below sits outside it within the vertical row.
        params = new LayoutParams(LayoutParams.FILL_PARENT, itemViewHeight);
        itemView.setLayoutParams(params);
        itemView.setOrientation(LinearLayout.HORIZONTAL);
        itemView.setGravity(Gravity.CENTER_VERTICAL);
        itemView.setPadding(padding, padding, padding, 0);

        // set id
        row.setId(baseId + rowCount);

        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.MATCH_PARENT);
        
        // remove image button
        IconFontTextView iconfontView = new IconFontTextView(getContext());
        iconfontView.setLayoutParams(linearParams);
        iconfontView.setTextColor(getResources().getColor(ColorIds.remove_icon));
        iconfontView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(ContactDimenRes.icon_text_size));
        iconfontView.setText(StringResIds.icon_remove);
        iconfontView.setClickable(true);
        iconfontView.setId(baseId + 1000 + rowCount);
        iconfontView.setPadding(padding, padding, padding, padding);

        // spinner
        linearParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        linearParams.setMargins(padding, 0, 0, 0);
        Spinner spinner = new Spinner(getContext(), Spinner.MODE_DROPDOWN);
        spinner.setLayoutParams(linearParams);
        spinner.setId(baseId + 2000 + rowCount);
        spinner.setAdapter(typeAdapter);
        spinner.setPopupBackgroundResource(ResourceIds.spinner_popup_background);
        spinner.setDropDownVerticalOffset(12);
        spinner.setBackgroundResource(0);
        // a removed background leaves its padding (the arrow's room) behind
        spinner.setPadding(0, 0, 0, 0);

        EditText editText = new EditText(getContext());
        // Zero width with weight 1 makes the text field take all the width left after the icon and
        // spinner.
        linearParams = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
        linearParams.setMargins(padding, 0, 0, 0);
        editText.setLayoutParams(linearParams);
        editText.setId(baseId + 3000 + rowCount);
        editText.setBackgroundResource(0);
        editText.setPadding(padding, 0, padding, 0);
        editText.setSingleLine(true);
        editText.setTextColor(getContext().getResources().getColor(ColorIds.input_text));
        if (!TextUtils.isEmpty(text)) {
            editText.setText(text);
            SpinnerItem.selectItemByValue(spinner, type);
        }

        // Other kinds keep the default input type.
        if (contactType.equals("mailbox")) {
            editText.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_CLASS_TEXT);
        } else if (contactType.equals("phone")) {
            editText.setInputType(InputType.TYPE_CLASS_PHONE);
        }
        // Only the row numbered 1 is kept for fillFirstRow.
        if (rowCount == 1) {
            firstSpinner = spinner;
            firstEditText = editText;
        }

        itemView.addView(iconfontView);
        itemView.addView(spinner);
        itemView.addView(editText);
        row.addView(itemView);

        View split = new View(getContext());
        split.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, 1));
        split.setBackgroundColor(getResources().getColor(ColorIds.divider));

        row.addView(split);

        // Recorded under the row's own id, which the remove listener looks up.
        idKeyMap.put(baseId + rowCount, baseId + rowCount);

        listView.addView(row);

        // rowCount == 1 means the first row ever added, not the first one still shown.
        if (rowCount == 1 && firstRowFixed) {
            iconfontView.setVisibility(View.INVISIBLE);
        } else {
            iconfontView.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    // row is the local captured from this addRow call, so each icon removes only
                    // its own row.
                    if (idKeyMap.containsKey(row.getId())) {
                        idKeyMap.remove(row.getId());
                    }
                    // 移除itemview
                    listView.removeView(row);
                    // With showLabel off, the label hides again once no rows remain; with it on,
                    // the label stays visible.
                    if (!showLabel) {
                        if (idKeyMap != null && idKeyMap.size() == 0) {
                            labelView.setVisibility(View.INVISIBLE);
                        }
                    }
                }
            });
        }
    }

    /**
     * Fills the row numbered 1 with a type and text. An empty or null text changes nothing but
     * still marks the view as filled. That row must already exist: postal, date, website and
     * community add no row on creation, so addRow has to be called first.
     */
    public void fillFirstRow(int mType, String text) {
        this.firstRowFilled = true;
        if (!TextUtils.isEmpty(text)) {
            SpinnerItem.selectItemByValue(firstSpinner, mType);
            firstEditText.setText(text);
        }
    }

    public RelativeLayout getAddItem() {
        return addItem;
    }

    public String getContactType() {
        return contactType;
    }

    /**
     * Counts every row ever added, removed ones included.
     */
    public int getCount() {
        return rowCount;
    }

    /**
     * Returns the live field, so changes made by the caller affect what the remove listeners see.
     */
    public Map<Integer, Integer> getIdKeyMap() {
        return idKeyMap;
    }

    public LinearLayout getListView() {
        return listView;
    }

    public boolean isFirstRowFilled() {
        return firstRowFilled;
    }

    public void setContactType(String contactType) {
        this.contactType = contactType;
    }

    /**
     * Replaces the map that addRow writes to and the remove listeners read from; rows added
     * earlier were recorded only in the old map.
     */
    public void setIdKeyMap(Map<Integer, Integer> idKeyMap) {
        this.idKeyMap = idKeyMap;
    }
}
