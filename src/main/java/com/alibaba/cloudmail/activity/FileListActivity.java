/*
 * Lets the user browse either the area above external storage or the device system directory and
 * pick files to attach to a mail. listEntries turns a directory into a sorted list of row maps
 * stored in entries, which EntryAdapter reads on every call, so replacing that field and calling
 * notifyDataSetChanged redraws the list. Tapping a directory row opens it, a back row at the top
 * leads to the parent, and tapping a file toggles it in selectedUris, which keeps its contents
 * across navigation and root switches. The add-to-mail button returns the selected URIs under
 * Intent.EXTRA_STREAM with RESULT_OK.
 */
package com.alibaba.cloudmail.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.alimei.biz.base.ui.library.attachment.FileTypeUtils;
import com.alibaba.cloudmail.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * this is an activity for choosing files from the storage to attach to a mail
 */
public class FileListActivity extends FragmentActivity implements View.OnClickListener, AdapterView.OnItemClickListener{
	
	/**
	 * the list view for entries
	 */
	private ListView listView;  
	
	/**
	 * close button
	 */
	private TextView closeView;
	
	/**
	 * add to mail button
	 */
	private TextView addToMailView;
	
	/**
	 * the default label of add to mail button 
	 */
	private String addToMailLabel;
	
	/**
	 * whether the sd card storage is selected
	 */
	private boolean sdcardSelected = true;

	/**
	 * the inflater
	 */
	 private LayoutInflater inflater;
	 
	 /**
	  * current file root
	  */
     private String rootPath = null;
     
     /**
      * the current file path
      */
     private String currentPath = null;
	
	/**
	 * entries
	 */
	private List<Map<String, Object>> entries = new ArrayList<Map<String, Object>>();
	
	/**
	 * the sd card button
	 */
	private Button sdcardButton;
	
	/**
	 * the device button
	 */
	private Button deviceButton;
	
	/**
	 * the container of the storage switcher
	 */
	private View switcherContainer;
	
	/**
	 * selected uris
	 */
	private ArrayList<Uri> selectedUris = new ArrayList<Uri>();
	
	/**
	 * declaration of view holder
	 */
	final class EntryViewHolder {
		ImageView suffixView;
		ImageView iconView;
		TextView nameView;
	}
	
	/**
	 * 
	 * adapter for list item
	 */
	private final class EntryAdapter extends BaseAdapter {

		@Override
		public final int getCount() {
			// This reads the outer entries field each time, so the count follows whichever list
			// listEntries last produced.
			return entries.size();
		}

		@Override
		public final Object getItem(int position) {
			return null;
		}

		@Override
		public final long getItemId(int position) {
			return 0;
		}

		@Override
		public final View getView(int position, View convertView, ViewGroup parent) {
			EntryViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.new_file_list_item, null);
				holder = new EntryViewHolder();
				holder.iconView = (ImageView) convertView.findViewById(R.id.icon_title);
				holder.suffixView = (ImageView) convertView.findViewById(R.id.icon_suffix);
				holder.nameView = (TextView) convertView.findViewById(R.id.text_content);
				convertView.setTag(holder);
			} else {
				holder = (EntryViewHolder) convertView.getTag();
			}
			// Every row map carries back_view, icon_suffix, icon_title and text_content, which
			// listEntries sets for both file rows and the back row, so the unboxing casts below
			// find a value.
			Map<String, Object> map = entries.get(position);
			boolean backView = (Boolean)map.get("back_view");
			// Both branches set the background because views are recycled; otherwise a view that
			// last showed the back row would keep its highlight.
			if (backView) {
				convertView.setBackgroundResource(R.drawable.new_bg_file_back_item);
			} else {
				convertView.setBackgroundDrawable(null);
			}
			int suffixIcon = (Integer) map.get("icon_suffix");
			// Directory and back rows store 0 as the suffix, which clears the marker; file rows
			// store either the selected or the unselected drawable.
			if (suffixIcon > 0) {
				holder.suffixView.setImageResource(suffixIcon);
			} else {
				holder.suffixView.setImageBitmap(null);
			}
			holder.iconView.setImageResource((Integer) map.get("icon_title"));
			holder.nameView.setText((String) map.get("text_content"));
			return convertView;
		}
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_file_list);

		closeView = (TextView) findViewById(R.id.btn_close);
		closeView.setOnClickListener(this);
		findViewById(R.id.btn_cancel).setVisibility(View.GONE);
		addToMailView = (TextView) findViewById(R.id.btn_add_to_mail);
		addToMailView.setTextColor(getResources().getColor(R.color.alm_clickable_text_color_light));
		addToMailLabel = getResources().getString(R.string.alm_btn_attachmet_to_mail);
		addToMailView.setText(addToMailLabel);
		addToMailView.setOnClickListener(this);
		// setOnClickListener makes a view clickable, so disabling must come after it; the button
		// stays inert until a file is selected.
		addToMailView.setClickable(false);
		
		switcherContainer = findViewById(R.id.alm_file_switcher_container);
		switcherContainer.setVisibility(View.VISIBLE);
	
		inflater = LayoutInflater.from(getApplicationContext()); 
		
        String cstage = Environment.getExternalStorageState();

		//set the root path
        rootPath = Environment.getExternalStorageDirectory().getParentFile().getAbsolutePath();
		currentPath = rootPath;
        
		//get the data source
        listView = (ListView) findViewById(R.id.list_file);
   	    // listEntries compares currentPath with rootPath to decide whether to add a back row, so
   	    // both are set before it runs.
   	    entries = listEntries(rootPath);
   	 	
   	 	//set the list adapter
   	 	listView.setAdapter(new EntryAdapter());
   	    listView.setOnItemClickListener(this);
   	    
   	    // With storage not mounted, listEntries returns an empty list, and this toast accounts for
   	    // the empty screen.
   	    if (!cstage.equals("mounted")) {
   	    	Toast.makeText(this, R.string.sdcard_unmount, Toast.LENGTH_SHORT).show();
   	    }
   	    
   	 	deviceButton = (Button) findViewById(R.id.btn_device);
     	sdcardButton = (Button) findViewById(R.id.btn_sdcard);
     	deviceButton.setOnClickListener(this);
     	sdcardButton.setOnClickListener(this);
     	getWindow().setBackgroundDrawableResource(R.drawable.compose_background);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
    	// The back row's file_path is the parent directory, so tapping it takes the directory
    	// branch and moves up one level.
    	Map<String, Object> item = entries.get(position);
		File file = new File((String) item.get("file_path"));
		
		if (file.isDirectory()) {
			// currentPath is updated before listEntries so that the back row is built for the new
			// directory.
			currentPath = file.getAbsolutePath();
			entries.clear();
			entries = listEntries(file.getAbsolutePath());
		} else {
			Uri uri = Uri.fromFile(file);
			// icon_suffix doubles as the selection state. Comparing the boxed resource id tells
			// whether this file is already chosen, and the URI is added or removed to match.
			if (item.get("icon_suffix").equals(R.drawable.alm_file_suffix_unselect)) {
				selectedUris.add(uri);
				item.put("icon_suffix", R.drawable.alm_file_suffix_select);
			} else if (item.get("icon_suffix").equals(R.drawable.alm_file_suffix_select)) {
				item.put("icon_suffix", R.drawable.alm_file_suffix_unselect);
				selectedUris.remove(uri);
			}
			// The label shows the count: three selected files give the label followed by (3). At
			// zero, the button returns to the plain label and light color and becomes unclickable
			// again.
			int selectedCount = selectedUris.size();
			if (selectedCount == 0) {
				addToMailView.setClickable(false);
				addToMailView.setText(addToMailLabel);
				addToMailView.setTextColor(getResources().getColor(R.color.alm_clickable_text_color_light));
			} else {
				addToMailView.setClickable(true);
				addToMailView.setTextColor(getResources().getColor(R.color.alm_clickable_text_color));
				addToMailView.setText(addToMailLabel + "(" + selectedCount + ")");
			}
		}
		((BaseAdapter)(listView.getAdapter())).notifyDataSetChanged();
	}

   /**
    * List Files
    */
  @SuppressWarnings("unchecked")
private List<Map<String, Object>> listEntries(String filePath) {
   	// A local list that shadows the field; callers assign the returned list to the field
   	// themselves.
   	List<Map<String, Object>> entries = new ArrayList<Map<String, Object>>();
	String stage = Environment.getExternalStorageState();

	// Listing only happens while external storage is mounted, whichever root is active.
	if (stage.equals("mounted")) {
		try {
			File file = new File(filePath);
			// listFiles returns null for a path that is not a readable directory. The resulting
			// exception is caught below and leaves the list empty, the same as an empty directory.
			if (file.listFiles().length > 0) {
				for (File f : file.listFiles()) {
		   			Map<String, Object> map = new HashMap<String, Object>();
		   			map.put("isDir", f.isDirectory());
		   			map.put("text_content", f.getName());
		   			// Files already in selectedUris are shown as selected again, so choices made
		   			// in other directories persist.
		   			map.put("icon_suffix", selectedUris.contains(Uri.fromFile(f)) ? R.drawable.alm_file_suffix_select : R.drawable.alm_file_suffix_unselect);
		   			map.put("back_view", false);
		   			map.put("file_path", f.getAbsolutePath());
		   			if (f.isDirectory()) {
		   				map.put("icon_title", R.drawable.alm_folder_general_pressed);
		   				// Directories override the suffix with 0 so they never show a selection
		   				// marker.
		   				map.put("icon_suffix", 0);
		   			} else {
		   				map.put("icon_title", FileTypeUtils.getIconRes(f.getName()));
		   			}
		   			entries.add(map);
				}
			}
		} catch (Exception e) {
			
		}
	}


   // Directories sort before files. Within each group, names compare by String.compareTo, which is
   // case-sensitive, so for example B.txt sorts before a.txt.
   if (!entries.isEmpty()) {
   		Collections.sort(entries, new Comparator<Object>() {
   			@Override
   			public final int compare(Object o1, Object o2) {
		   	    Map<String, Object> m1 = (Map<String, Object>)o1;
		   	    Map<String, Object> m2 = (Map<String, Object>)o2;
			   	    if ((Boolean)m1.get("isDir") && !(Boolean)m2.get("isDir")) {
			   	    	return -1;
			   	    } else if (!(Boolean)m1.get("isDir") && (Boolean)m2.get("isDir")) {
			   	    return 1;
		   	    } else {
		   	    	return ((String)m1.get("text_content")).compareTo((String)m2.get("text_content"));
		   	    	 
		   	    }
			}
		});
   }
   
   //not root folder
   if (!currentPath.equals(rootPath)) {
	   // The back row is added after sorting so it stays at index 0. For a currentPath of /a/b,
	   // the row is labelled b and points to /a.
	   Map<String, Object> parentMap = new HashMap<String, Object>();
	   String dirName = currentPath.substring(currentPath.lastIndexOf(File.separator) + 1, currentPath.length());
	   String parentPath = currentPath.substring(0, currentPath.lastIndexOf(File.separator));
	   
	   parentMap.put("isDir", true);
	   parentMap.put("text_content", dirName);
	   parentMap.put("icon_title", R.drawable.alm_file_back);
	   parentMap.put("icon_suffix", 0);
	   parentMap.put("file_path", parentPath);
	   parentMap.put("back_view", true);
	   entries.add(0, parentMap);
   }
   return entries;
}

	@Override
	protected void onResume() {
		super.onResume();
		// Restyles the storage buttons to match sdcardSelected on every resume.
		refreshStorageButtons();
	}
	  
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_cancel:
				// Leaving through cancel or close sets no result, so the caller gets the default
				// canceled result.
				onBackPressed();
				break;
			case R.id.btn_close:
				onBackPressed();
				break;
			case R.id.btn_device:
				// Switching roots resets the current directory to the new root but leaves
				// selectedUris intact.
				setRoot(Environment.getRootDirectory().getAbsolutePath());
				sdcardSelected = false;
				refreshStorageButtons();
				break;
			case R.id.btn_sdcard:
				setRoot(Environment.getExternalStorageDirectory().getParentFile().getAbsolutePath());
				sdcardSelected = true;
				refreshStorageButtons();
				break;
			case R.id.btn_add_to_mail:
				Intent intent = new Intent();
				// setResult must precede onBackPressed, which finishes the activity.
				intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, selectedUris);
				setResult(RESULT_OK, intent);
				onBackPressed();
				break;
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Called after super so the exit animation applies to the finishing activity.
		this.overridePendingTransition(0, R.anim.exit_top);
	}
	
	/**
	 * Gives the button for the active root the pressed background and white text, and gives the
	 * other button the normal style.
	 */
	private void refreshStorageButtons() {
		if (sdcardSelected) {
			sdcardButton
					.setBackgroundResource(R.drawable.alm_btn_search_sort_bg_right_pressed);
			sdcardButton.setTextColor(getResources().getColor(
					R.color.new_white_text_color));
			deviceButton.setBackgroundResource(R.drawable.alm_btn_search_sort_bg_left_normal);
			deviceButton.setTextColor(getResources().getColor(
					R.color.alm_clickable_text_color));
		} else {
			deviceButton.setBackgroundResource(R.drawable.alm_btn_search_sort_bg_left_pressed);
			deviceButton.setTextColor(getResources().getColor(
					R.color.new_white_text_color));
			sdcardButton.setBackgroundResource(R.drawable.alm_btn_search_sort_bg_right_normal);
			sdcardButton.setTextColor(getResources().getColor(
					R.color.alm_clickable_text_color));
		}
	}

	private void setRoot(String path) {
		rootPath = path;
		currentPath = rootPath;
		// The list is rebuilt from the new root with no back row, because currentPath now equals
		// rootPath.
		entries = listEntries(rootPath);
		((BaseAdapter)(listView.getAdapter())).notifyDataSetChanged();
	}
}
