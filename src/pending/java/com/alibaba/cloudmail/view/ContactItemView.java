/*
 * Builds an editable section for one kind of contact detail, chosen by the type attribute:
 * mailbox, phone, organization, im, postal, date, website or community. The inflated layout
 * supplies a row container, an "add item" row and a split line. Each call to addRow appends a row
 * made of a delete icon, a label spinner and a single-line edit text. All rows share one label
 * adapter built in the constructor. rowIds records the rows still on screen, and setFirstValue
 * fills in the first row ever added.
 */
package com.alibaba.cloudmail.view;

import android.content.Context;
import android.content.res.TypedArray;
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

import com.alibaba.cloudmail.ActionStyles;
import com.alibaba.cloudmail.Email;
import com.alibaba.cloudmail.R;
import com.alibaba.cloudmail.activity.setup.LabelOption;

import java.util.HashMap;
import java.util.Map;

public class ContactItemView extends RelativeLayout {
	private RelativeLayout addItemRow;
	private TextView addItemName;
	private LinearLayout rowContainer;
	/**
	 * Section kind read from the type attribute; it picks the label set, the id base and the edit
	 * text input type.
	 */
	private String type;
	private boolean allowMultiple;
	/**
	 * Per-type base for generated view ids, from 10000 for mailbox up to 80000 for community, so
	 * rows of different sections get different ids.
	 */
	private int idBase =0;
    /**
     * Counts every row ever added; deleting a row never decreases it, so new rows always get fresh
     * ids and getItemCount is not the number of visible rows.
     */
    private int itemCount = 0;
    private Spinner firstSpinner;
    private EditText firstEditText;
    private boolean hideFirstDelete;
    private ArrayAdapter<LabelOption> typeAdapter;
    /**
     * Becomes true once setFirstValue runs, even if the value passed was empty.
     */
    private boolean valueSet;
    private View splitLine;
    boolean showSplitLine;
    
    /**
     * Holds the ids of rows still present, with each id as both key and value; its size is the
     * count of visible rows.
     */
    private Map<Integer, Integer> rowIds = new HashMap<Integer, Integer>();
	public ContactItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater flater = LayoutInflater.from(context);
		addView(flater.inflate(R.layout.alm_contact_edit_view, null));
		rowContainer = (LinearLayout) findViewById(R.id.listview);
		addItemRow = (RelativeLayout) findViewById(R.id.add_item);
		addItemName = (TextView) findViewById(R.id.add_item_name);
		splitLine = (View) findViewById(R.id.split_line);
		addItemRow.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				// Appends an empty row with no value, so type 0 is never applied and the spinner
				// keeps its default first entry.
				addRow(0,null);
			}
		});
		// Styleable indexes used below: 0 is the add-row label, 1 shows the split line (default
		// true), 2 allows multiple (default false), 3 is the section type and 4 hides the first
		// row's delete icon (default false).
		TypedArray attrsArray = getContext().obtainStyledAttributes(attrs, ActionStyles.Styleables.contactItemView);
		addItemName.setText(attrsArray.getString(0));	
		showSplitLine=attrsArray.getBoolean(1,true);
		if(!showSplitLine){
			splitLine.setVisibility(View.INVISIBLE);
		}
		// The type attribute must be set; a null here makes the equals calls below throw.
		this.type = attrsArray.getString(3);
		this.allowMultiple = attrsArray.getBoolean(2, false);
		this.hideFirstDelete = attrsArray.getBoolean(4, false);
		if(this.type.equals("mailbox")){
			idBase = 10000;
			typeAdapter = new ArrayAdapter<LabelOption>(
					getContext(),
					R.layout.alm_simple_spinner_item,
					new LabelOption[] {
							new LabelOption(ContactsContract.CommonDataKinds.Email.TYPE_WORK,getContext().getString(R.string.contact_mime_email_work)),
							new LabelOption(ContactsContract.CommonDataKinds.Email.TYPE_HOME,getContext().getString(R.string.contact_mime_email_home)),
							new LabelOption(ContactsContract.CommonDataKinds.Email.TYPE_OTHER,getContext().getString(R.string.contact_mime_email_copy))
								});
			// Only mailbox, phone, organization and im start with one empty row; the other types
			// start with none, so firstSpinner stays null until a row is added.
			addRow(0,null);
		}else if(this.type.equals("phone")){
			idBase = 20000;
			typeAdapter = new ArrayAdapter<LabelOption>(
					getContext(),
					R.layout.alm_simple_spinner_item,
					new LabelOption[] {
							new LabelOption(ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE,getContext().getString(R.string.contact_mime_phone_mobile)),
							new LabelOption(ContactsContract.CommonDataKinds.Phone.TYPE_HOME,getContext().getString(R.string.contact_mime_phone_home)),
							new LabelOption(ContactsContract.CommonDataKinds.Phone.TYPE_WORK,getContext().getString(R.string.contact_mime_phone_work)),
							new LabelOption(ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK,getContext().getString(R.string.contact_mime_phone_workfax))
								});
			addRow(0,null);
		}else if(this.type.equals("organization")){
			idBase = 30000;
			typeAdapter = new ArrayAdapter<LabelOption>(
					getContext(),
					R.layout.alm_simple_spinner_item,
					new LabelOption[] {
							new LabelOption(3,getContext().getString(R.string.contact_mime_org_company)),
							new LabelOption(4,getContext().getString(R.string.contact_mime_org_department)),
							new LabelOption(5,getContext().getString(R.string.contact_mime_org_title))
								});
			addRow(0,null);
		}else if(this.type.equals("im")){
			idBase = 40000;
			typeAdapter = new ArrayAdapter<LabelOption>(
					getContext(),
					R.layout.alm_simple_spinner_item,
					new LabelOption[] {
							new LabelOption(10,getContext().getString(R.string.contact_mime_im_wangwang)),
							new LabelOption(ContactsContract.CommonDataKinds.Im.PROTOCOL_QQ,getContext().getString(R.string.contact_mime_im_qq)),
							new LabelOption(ContactsContract.CommonDataKinds.Im.PROTOCOL_MSN,getContext().getString(R.string.contact_mime_im_msn)),
							new LabelOption(ContactsContract.CommonDataKinds.Im.PROTOCOL_YAHOO,getContext().getString(R.string.contact_mime_im_yahoo))
								});
			addRow(0,null);
		}else if(this.type.equals("postal")){
			idBase = 50000;
			typeAdapter = new ArrayAdapter<LabelOption>(
					getContext(),
					R.layout.alm_simple_spinner_item,
					new LabelOption[] {
							new LabelOption(ContactsContract.CommonDataKinds.StructuredPostal.TYPE_HOME,getContext().getString(R.string.contact_mime_address_home)),
							new LabelOption(ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK,getContext().getString(R.string.contact_mime_address_work))
								});
		}else if(this.type.equals("date")){
			idBase = 60000;
			typeAdapter = new ArrayAdapter<LabelOption>(
					getContext(),
					R.layout.alm_simple_spinner_item,
					new LabelOption[] {
							new LabelOption(1,getContext().getString(R.string.contact_mime_date_birthday)),
							new LabelOption(2,getContext().getString(R.string.contact_mime_date_anniversary))
								});
		}else if(this.type.equals("website")){
			idBase = 70000;
			typeAdapter = new ArrayAdapter<LabelOption>(
					getContext(),
					R.layout.alm_simple_spinner_item,
					new LabelOption[] {
							new LabelOption(4,getContext().getString(R.string.contact_mime_website_homepage))
								});
		}else if(this.type.equals("community")){
			idBase = 80000;
			typeAdapter = new ArrayAdapter<LabelOption>(
					getContext(),
					R.layout.alm_simple_spinner_item,
					new LabelOption[] {
							new LabelOption(1,getContext().getString(R.string.contact_mime_im_weibo)),
							new LabelOption(2,getContext().getString(R.string.contact_mime_im_qqweibo)),
							new LabelOption(3,getContext().getString(R.string.contact_mime_im_renren)),
							new LabelOption(4,getContext().getString(R.string.contact_mime_im_kaixin))
								});
		}
		// typeAdapter is assigned only for the eight known types, so any other type value fails
		// here with a null adapter.
		typeAdapter.setDropDownViewResource(R.layout.alm_simple_spinner_dropdown_item);
		// Every attribute has been read by this point, so the typed array can be returned to the
		// pool.
		attrsArray.recycle();
	}

	public final boolean isValueSet() {
		return this.valueSet;
	}

	// Row ids are idBase + n; the row's delete button, spinner and edit text use offsets 1000, 2000 and 3000.
	public final synchronized void addRow(int type, String value){
		// Each new row shows the split line, even when the attribute turned it off; the delete
		// handler hides it again once the last row is gone.
		splitLine.setVisibility(View.VISIBLE);
		this.itemCount++;
		// Sizes are given in density units and scaled to pixels; at density 2.0 a row is 96 px
		// tall with 16 px padding.
		int ITEM_HIGHT = (int) (48 * Email.density);
		int PADDING = (int) (8 * Email.density);
		LinearLayout llayout = new LinearLayout(getContext());
		LayoutParams lparams = new LayoutParams(LayoutParams.MATCH_PARENT, ITEM_HIGHT);
		llayout.setLayoutParams(lparams);
		llayout.setOrientation(LinearLayout.HORIZONTAL);
		llayout.setGravity(Gravity.CENTER_VERTICAL);
		llayout.setPadding(PADDING, PADDING, PADDING, 0);
		// Example: the third phone row gets id 20003, and its delete icon, spinner and edit text
		// get 21003, 22003 and 23003.
		llayout.setId(idBase+itemCount);
		
		LinearLayout.LayoutParams iparams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		ImageView delete = new ImageView(getContext());
		delete.setLayoutParams(iparams);
		delete.setImageResource(R.drawable.alm_contact_delete);
		delete.setId(idBase+1000+itemCount);
		delete.setPadding(PADDING, PADDING, PADDING, PADDING);
		
		LinearLayout.LayoutParams sparams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		sparams.setMargins(PADDING, 0, 0, 0);
		final Spinner spinner;
		// The constructor that takes a spinner mode exists only from Honeycomb on; older platforms
		// get the default spinner.
		if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.HONEYCOMB){
			spinner = new Spinner(getContext(), Spinner.MODE_DROPDOWN);
		}else{
			spinner = new Spinner(getContext());
		}
		spinner.setLayoutParams(sparams);
		spinner.setId(idBase+2000+itemCount);
		// Every row uses the same adapter, so all rows offer the same label choices.
		spinner.setAdapter(typeAdapter);
		// The popup background and dropdown offset setters exist only from Jelly Bean on.
		if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.JELLY_BEAN){			
			spinner.setPopupBackgroundResource(R.drawable.alm_contact_spinner_popup_bg);
			spinner.setDropDownVerticalOffset(12);
		}
		spinner.setBackgroundResource(R.drawable.alm_contact_spinner_selected);
		EditText edit = new EditText(getContext());
		// Zero width with weight 1 makes the edit text fill whatever width the delete icon and
		// spinner leave.
		LinearLayout.LayoutParams eparams = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
		eparams.setMargins(PADDING, 0, 0, 0);
		edit.setLayoutParams(eparams);
		edit.setId(idBase+3000+itemCount);
		edit.setBackgroundResource(R.drawable.alm_edittext_bg);
		edit.setPadding(PADDING, 0, PADDING, 0);
		edit.setSingleLine(true);
		// The label type is passed to LabelOption.selectByValue only when a non-empty value is
		// given; with an empty value the type argument is ignored.
		if(!TextUtils.isEmpty(value)){
			edit.setText(value);
			LabelOption.selectByValue(spinner, type);
		}
		// Only mailbox and phone get a special keyboard; every other type keeps the default text
		// input.
		if(this.type.equals("mailbox")){
			edit.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		}else if(this.type.equals("phone")){
			edit.setInputType(InputType.TYPE_CLASS_PHONE);
		}
		// The first row's widgets are kept for setFirstValue; since itemCount never goes back to
		// 1, these references stay on the first row even after it is deleted.
		if(itemCount ==1){
			firstSpinner = spinner;
			firstEditText = edit;
		}
		llayout.addView(delete);
		llayout.addView(spinner);
		llayout.addView(edit);

		rowIds.put(idBase+itemCount, idBase+itemCount);
		rowContainer.addView(llayout);
		// The first row's delete icon is made INVISIBLE, so it still takes up space, and it never
		// gets a click listener, which means that row cannot be removed.
		if(itemCount ==1 && hideFirstDelete){
			delete.setVisibility(View.INVISIBLE);
		}else{
			delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public final void onClick(View v) {
					// The row id is removed from the bookkeeping before the row view is detached,
					// so rowIds matches what is on screen.
					if(rowIds.containsKey(llayout.getId())){
						rowIds.remove(llayout.getId());
					}
					rowContainer.removeView(llayout);
					// With the split line attribute off, the line is hidden again only when no
					// rows remain; with it on, the line stays visible.
					if (!showSplitLine) {
						if ((rowIds != null) && (rowIds.size() == 0) ) {
							splitLine.setVisibility(View.INVISIBLE);
						}
					}
				}
			});
		}
	}

	/**
	 * Requires firstSpinner and firstEditText to exist, which holds only after some row has been
	 * added; valueSet is flagged before the empty-value check.
	 */
	public final void setFirstValue(int type, String value) {
		valueSet = true;
		
		if(!TextUtils.isEmpty(value)){
			LabelOption.selectByValue(firstSpinner, type);
			firstEditText.setText(value);
		}
	}
	
	/**
	 * Returns the live map, so changes a caller makes to it also change this view's row
	 * bookkeeping.
	 */
	public final Map<Integer, Integer> getRowIds() {
		return rowIds;
	}

	/**
	 * Counts rows added over the view's lifetime, including deleted ones; use the size of
	 * getRowIds for the rows still present.
	 */
	public final int getItemCount() {
		return itemCount;
	}
}
