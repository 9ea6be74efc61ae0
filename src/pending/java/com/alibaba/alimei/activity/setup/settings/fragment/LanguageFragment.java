/*
 * Lists the languages from a string-array resource and marks the one stored in settings. onCreate
 * closes the activity when there is no default account. onActivityCreated reads the saved
 * language, turns it into a tag through LocaleUtils and binds the adapter, which marks a row
 * checked when its text equals that tag. Picking a row stores the choice, applies the locale,
 * releases the display-name cache and restarts the home screen as a fresh task.
 */
package com.alibaba.alimei.activity.setup.settings.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.alibaba.alimei.activity.HomeActivity;
import com.alibaba.alimei.activity.setup.settings.view.SetupCheckView;
import com.alibaba.alimei.base.util.LocaleUtils;
import com.alibaba.alimei.fragment.AbsBaseFragment;
import com.alibaba.alimei.sdk.AlimeiSdk;
import com.alibaba.alimei.sdk.api.SettingApi;
import com.alibaba.alimei.sdk.DisplayNameCacheProvider;
import com.alibaba.alimei.sdk.displayer.name.IDisplayNameCache;
import com.alibaba.cloudmail.R;

import java.util.Locale;

public class LanguageFragment extends AbsBaseFragment implements AdapterView.OnItemClickListener {

    private ListView listView;
    private String[] languages;
    private String currentLanguage;
    private LanguageAdapter adapter;
    private String accountName;

    public static LanguageFragment newInstance() {
        return new LanguageFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        accountName = AlimeiSdk.getAccountApi().getDefaultAccountName();
        // With no default account the activity is finished and creation stops. If no activity is
        // attached, setup carries on.
        if (TextUtils.isEmpty(accountName)) {
            Activity activity = getActivity();
            if (activity != null) {
                activity.finish();
                return;
            }
        }

        // The array's strings are both the row labels and the values given to
        // LocaleUtils.toLocale.
        languages = getActivity().getApplicationContext().getResources().getStringArray(R.array.alm_setting_language);
        if (languages == null) {
            Activity activity = getActivity();
            if (activity != null) {
                activity.finish();
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.alm_setting_language, null);
        listView = (ListView) contentView.findViewById(R.id.list_view);
        return contentView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        SettingApi settingApi = AlimeiSdk.getSettingApi();
        String language = null;
        if (settingApi != null) {
            language = settingApi.queryLanguage();
        }
        // A row is marked checked only when this tag equals its string exactly.
        currentLanguage = LocaleUtils.getLanguageTag(getActivity().getApplicationContext(), language);
        adapter = new LanguageAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes the array directly because the adapter has one row per entry, in
        // order.
        applyLanguage(LocaleUtils.toLocale(getActivity().getApplicationContext(), languages[position]), languages[position]);
    }

    private void applyLanguage(Locale locale, String language) {
        SettingApi settingApi = AlimeiSdk.getSettingApi();
        if (settingApi != null ) {
            // The follow-system row stores null; any other row stores locale.toString().
            settingApi.updateLanguage(!language.equals(getActivity().getApplicationContext().getResources().getString(R.string.follow_system))?locale.toString() : null);
        }
        LocaleUtils.setLocale(getActivity(), locale);
        IDisplayNameCache cache = DisplayNameCacheProvider.getDisplayNameCache();
        // The display-name cache is released after the locale change and before the restart.
        if (null != cache) {
            cache.release();
        }
        startHomeActivity();
    }

    private void startHomeActivity() {
        Intent homeActivity=new Intent(getActivity(), HomeActivity.class);
        // CLEAR_TASK together with NEW_TASK ends the current task, this screen included, and makes
        // the home activity the root of a new task.
        homeActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        homeActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getActivity().startActivity(homeActivity);
    }

    private final class LanguageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // A null array gives an empty list.
            return languages == null ? 0 : languages.length;
        }

        @Override
        public Object getItem(int position) {
            return languages[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(parent.getContext(), R.layout.alm_setup_check_view, null);
                holder.checkView = (SetupCheckView) convertView.findViewById(R.id.setup_check_view);
                // The holder is stored under a keyed tag, so the view's plain tag stays free.
                convertView.setTag(R.id.adapter_view_tag_key, holder);
            } else {
                holder = (ViewHolder) convertView.getTag(R.id.adapter_view_tag_key);
            }

            final String language = languages[position];
            holder.checkView.setLabel(language);
            holder.checkView.setChecked(currentLanguage.equals(language));
            return convertView;
        }
    }

    private static class ViewHolder {
        SetupCheckView checkView;
    }
}
