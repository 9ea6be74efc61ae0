/*
 * Lets the user pick an international dialing code and returns it to the caller. Phone codes load
 * off the main thread into countries. On the UI thread they are regrouped into listItems, a flat
 * list in which each section header String comes before its LoginParams rows, with a starred group
 * of popular entries sorted first. sectionTitles and sectionPositions are filled in the same pass
 * and back the adapter's SectionIndexer, which lets the fast-scroll index bar jump between groups.
 * Tapping a country row returns its host value under "mail_key_data" and finishes the activity.
 */
package com.alibaba.alimei.ui.library.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SectionIndexer;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.alimei.ui.library.ColorRes2;
import com.alibaba.alimei.ui.library.LayoutIds2;
import com.alibaba.alimei.ui.library.ResourceIds;
import com.alibaba.alimei.ui.library.UiResourceIds;
import com.alibaba.alimei.ui.library.utils.PhoneCodeLoader;
import com.alibaba.mail.base.activity.base.BaseActivity;
import com.alibaba.mail.base.ThrottledClickListener;
import com.alibaba.mail.base.widget.IndexFastScrollRecyclerView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.log4.Logger2;
import mail.login.error.LoginParams;
import app.task.TaskRunnerFactory;

/**
 * 国际电话区号选择
 */
public class ChooseDistrictCodeActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Compared against each entry's getSecurityCode(); each match also gets a second row in the
     * starred group.
     */
    private static final Set<String> popularCountries;
    /**
     * Raw loader entries, appended on the background thread before buildSectionedList reads them
     * on the UI thread.
     */
    private List<LoginParams> countries = new ArrayList<>();
    /**
     * Mixed list bound by the adapter: String items are section headers (view type 0) and
     * LoginParams items are selectable rows (view type 1).
     */
    private List<Object> listItems = new ArrayList<>();
    private OnItemClickListener itemClickListener;
    /**
     * Maps each section key to the listItems index of its header row; the starred group's key is
     * "☆" even though its visible header is a resource string.
     */
    private HashMap<String, Integer> sectionPositions = new HashMap<>();
    /**
     * Sorted section keys; stays null until the first buildSectionedList runs, and getSections
     * hands it out as is.
     */
    private String[] sectionTitles;

    static {
        popularCountries = new HashSet<String>();
        popularCountries.add("中国");
        popularCountries.add("日本");
        popularCountries.add("中国台湾");
        popularCountries.add("中国香港");
        popularCountries.add("马来西亚");
        popularCountries.add("印度尼西亚");
        popularCountries.add("印度");
        popularCountries.add("菲律宾");
        popularCountries.add("泰国");
        popularCountries.add("美国");
    }

    /**
     * Only LoginParams rows produce a result, so taps on header rows fall through without doing
     * anything.
     */
    private void initListeners() {
        setLeftClickListener(this);
        setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Object obj = listItems.get(position);
                if (obj instanceof LoginParams) {
                    LoginParams params = (LoginParams) obj;
                    Intent intent = new Intent();
                    // The host value is what the caller receives, and it is the same value the row
                    // shows in its code column.
                    intent.putExtra("mail_key_data", params.getHost());
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            }
        });
    }

    private RecyclerViewAdapter adapter;
    private IndexFastScrollRecyclerView recyclerView;

    /**
     * The adapter exists before any data arrives, so the notifyDataSetChanged call in
     * buildSectionedList has something to notify.
     */
    private void initRecyclerView() {
        recyclerView = (IndexFastScrollRecyclerView) retrieveView(ResourceIds.districtCodeList);
        recyclerView.setNestedScrollingEnabled(false);
        adapter = new RecyclerViewAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        // Styles the index bar as a transparent strip 40 wide with no corners, margin or stroke,
        // highlighting the current key in the accent color and showing a preview bubble with text
        // size 40.
        recyclerView.setIndexTextSize(12);
        recyclerView.setIndexBarColor(android.R.color.transparent);
        recyclerView.setIndexBarCornerRadius(0);
        recyclerView.setIndexBarTransparentValue((float) 0);
        recyclerView.setIndexbarMargin(0);
        recyclerView.setIndexbarWidth(40);
        recyclerView.setPreviewPadding(0);
        recyclerView.setIndexBarTextColor(ColorRes2.indexBarText);
        recyclerView.setPreviewTextSize(40);
        recyclerView.setPreviewColor(ColorRes2.accent);
        recyclerView.setPreviewTextColor(ColorRes2.previewText);
        recyclerView.setPreviewTransparentValue(1.0f);
        recyclerView.setIndexBarVisibility(true);
        recyclerView.setIndexBarStrokeVisibility(false);
        recyclerView.setIndexbarHighLightTextColor(ColorRes2.accent);
        recyclerView.setIndexBarHighLightTextVisibility(true);
        recyclerView.setIndexbarHeightRate(0.6f);
    }

    private void initActionBar() {
        setLeftButton(UiResourceIds.districtLeftButton);
        setTitle(UiResourceIds.chooseDistrictCodeTitle);
        showDividerLine(false);
    }

    /**
     * Runs on a named background task runner. An IOException is logged and leaves the list empty.
     * A null result adds nothing but still leads to a rebuild.
     */
    private void loadCountryData() {

        Runnable task = new Runnable() {
            @Override
            public void run() {
                try {
                    List<LoginParams> codes = PhoneCodeLoader.loadPhoneCodes(getApplicationContext());
                    if (codes != null) {
                        countries.addAll(codes);
                    }
                    // Once the activity is finished, no rebuild is posted to the UI thread.
                    if (isFinished()) {
                        return;
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            buildSectionedList();
                        }
                    });
                } catch (IOException e) {
                    Logger2.errorWithThrowable("CountryCodeActivity", e);
                }
            }
        };

        TaskRunnerFactory.createNamed("CountryCodeActivity").execute(task);
    }


    /**
     * Groups entries by their getPassword() value into header-first lists, then joins the groups
     * in sorted key order. Example: entries e1 and e2 keyed A, where e1 matches a popular name,
     * and e3 keyed B give ☆=[title, copy of e1], A=[A, e1, e2] and B=[B, e3]. These start at 0, 2
     * and 5 in a 7-item list.
     */
    private void buildSectionedList() {
        listItems.clear();
        int position = 0;
        HashMap<String, List<Object>> sections = new HashMap<String, List<Object>>();
        for (int i = 0, size = countries.size(); i < size; i++) {
            LoginParams s = countries.get(i);

            String pn = s.getPassword();

            // The first entry seen for a key creates its group and puts the key itself in as the
            // header row.
            List<Object> countriesForSection = sections.get(pn);
            if (countriesForSection == null) {
                countriesForSection = new ArrayList<Object>();
                sections.put(pn, countriesForSection);

                // We also add the header as an item in the list.
                // This item will be used for the title.
                countriesForSection.add(pn);
            }
            countriesForSection.add(s);

            // The popular entry is a copy rather than the same object, so sign() refreshes only
            // the starred row.
            if (popularCountries.contains(s.getSecurityCode())) {
                LoginParams popular = new LoginParams();
                popular.setPassword("☆");
                popular.setUsername(s.getUsername());
                popular.setHost(s.getHost());
                popular.setSecurityCode(s.getSecurityCode());
                popular.setAccount(s.getAccount());
                popular.setCode(s.getCode());
                popular.sign();
                List<Object> interestingCountries = sections.get(popular.getPassword());
                if (interestingCountries == null) {
                    interestingCountries = new ArrayList<Object>();
                    sections.put(popular.getPassword(), interestingCountries);
                    // The starred group's visible header row is a resource string, not its "☆"
                    // key.
                    interestingCountries.add(getString(UiResourceIds.popularDistricts));
                }
                interestingCountries.add(popular);
            }
        }
        Set<String> countryHeaders = sections.keySet();
        List<String> countryHeadersList = new ArrayList<String>(countryHeaders);
        // Forces "☆" ahead of every other key; the remaining keys compare with String.compareTo,
        // so they sort by UTF-16 code unit.
        Collections.sort(countryHeadersList, new Comparator<String>() {
            @Override
            public int compare(String lhs, String rhs) {
                if ("☆".equals(lhs)) {
                    return -1;
                } else if ("☆".equals(rhs)) {
                    return 1;
                } else {
                    return lhs.compareTo(rhs);
                }
            }
        });

        sectionTitles = new String[countryHeadersList.size()];
        countryHeadersList.toArray(sectionTitles);
        // position adds up group sizes, so each key maps to the listItems index of its header.
        for (String header : sectionTitles) {
            sectionPositions.put(header, position);
            List<Object> countriesForHeader = sections.get(header);
            if (countriesForHeader != null) {
                position += countriesForHeader.size();
                listItems.addAll(countriesForHeader);
            }
        }
        adapter.notifyDataSetChanged();
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (ResourceIds.leftButton == id) {
            onBackPressed();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds2.chooseDistrictCodeActivity);
        initActionBar();
        initRecyclerView();
        initListeners();
        loadCountryData();
    }

    public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements
            SectionIndexer {
        /**
         * The type returned here picks the layout and decides which holder class onBindViewHolder
         * casts to.
         */
        @Override
        public int getItemViewType(int position) {
            if (listItems.get(position) instanceof String) {
                return 0;
            } else {
                return 1;
            }
        }

        @Override
        @NonNull
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder;
            if (viewType == 0) {
                View view = LayoutInflater.from(parent.getContext()).inflate
                        (LayoutIds2.districtSectionItem, parent, false);
                holder = new SectionViewHolder(view);
            } else {
                View view = LayoutInflater.from(parent.getContext()).inflate
                        (LayoutIds2.districtCodeItem, parent, false);
                holder = new ItemViewHolder(view);
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            Object item = listItems.get(position);
            if (item instanceof String) {
                SectionViewHolder viewHolder = (SectionViewHolder) holder;
                viewHolder.titleView.setText((String) item);
            } else {
                LoginParams country = (LoginParams) item;
                ItemViewHolder viewHolder = (ItemViewHolder) holder;
                // The name column shows getAccount() and the code column shows getHost().
                viewHolder.nameView.setText(country.getAccount());
                viewHolder.codeView.setText(country.getHost());
                // The click handler captures the position at bind time and passes it to the
                // activity's row listener, which looks it up in listItems.
                if (itemClickListener != null) {
                    holder.itemView.setOnClickListener(new ThrottledClickListener() {
                        @Override
                        public void onThrottledClick(View v) {
                            itemClickListener.onItemClick(v, position);
                        }
                    });
                }

            }

        }

        @Override
        public int getItemCount() {
            return listItems != null ? listItems.size() : 0;
        }

        @Override
        public int getPositionForSection(int section) {
            String letter = sectionTitles[section];
            return sectionPositions.get(letter);
        }

        @Override
        public int getSectionForPosition(int position) {
            // The section is the last one starting at or before the position.
            int section = 0;
            if (sectionTitles != null) {
                for (int i = 0; i < sectionTitles.length; i++) {
                    Integer start = sectionPositions.get(sectionTitles[i]);
                    if (start != null && start <= position) {
                        section = i;
                    }
                }
            }
            return section;
        }

        @Override
        public Object[] getSections() {
            return sectionTitles;
        }
    }

    /**
     * Holds the title text of a header row.
     */
    static class SectionViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;

        SectionViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(ResourceIds.sectionTitle);
        }
    }

    /**
     * Holds the name and code columns of a country row.
     */
    static class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        TextView codeView;

        ItemViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(ResourceIds.districtName);
            codeView = (TextView) itemView.findViewById(ResourceIds.districtCode);
        }
    }

    @Override
    protected boolean isEnableActionBar() {
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean canSlide(float xFrom, float xEnd) {
        return false;
    }
}
