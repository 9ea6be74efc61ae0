/*
 * Lists the app's selectable languages, marks the current one and, when a row is tapped, stores
 * that choice and restarts the app. onCreate builds two parallel arrays from resources, row labels
 * in languageTags and display names in languageNames, and appends any extra languages to both.
 * onActivityCreated turns the stored language into a label and attaches the adapter, which
 * compares each row's label with it. A tap turns the row's label into a Locale and hands both to
 * applyLanguage.
 */
package com.alibaba.alimei.settinginterface.library.impl.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.util4.CollectionUtils2;
import app.account4.MailFacade;
import app.account4.AlimeiSdkProxy;
import app.res2.ArrayIds;
import app.res2.LayoutIds;
import app.res2.StringIds;
import app.res2.ViewIds;
import app.util2.LanguageUtil;
import app.util2.ViewUtils2;

import com.alibaba.alimei.contact.displayer.IDisplayNameCache;
import com.alibaba.alimei.maininterface.library.AliMailMainInterface;
import com.alibaba.alimei.sdk.api.SettingApi;
import com.alibaba.mail.base.BaseComponent;
import com.alibaba.mail.base.fragment.base.BaseFragment;
import com.alibaba.mail.base.model.LanguageModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class LanguageFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    private ListView listView;

    private LanguageAdapter adapter;

    /**
     * Row labels, parallel to languageNames. Each is compared with currentLanguage to place the
     * check mark and converted to a Locale on tap.
     */
    private String[] languageTags;

    private String[] languageNames;

    /**
     * Label form of the stored language, set in onActivityCreated just before the adapter is
     * attached, since getView calls equals on it.
     */
    private String currentLanguage;

    private String accountName;

    /**
     * Caches a row's three text views; it is stored on the row under a keyed tag.
     */
    private static class LanguageViewHolder {
        private TextView nameView;
        private TextView checkView;
        private TextView tagView;
    }

    public final class LanguageAdapter extends BaseAdapter {

        private LanguageAdapter() {
        }

        @Override
        public int getCount() {
            // Zero rows while the label array has not been built.
            return languageTags != null ? languageTags.length : 0;
        }

        @Override
        public Object getItem(int position) {
            return languageTags[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertview, ViewGroup parent) {
            LanguageViewHolder holder;
            View view;
            // A recycled row reuses the holder stored on it, so views are looked up only when a
            // row is first inflated.
            if (convertview == null) {
                holder = new LanguageViewHolder();
                view = View.inflate(parent.getContext(), LayoutIds.languageItem, null);
                holder.nameView = (TextView) ViewUtils2.findView(view, ViewIds.itemName);
                holder.checkView = (TextView) ViewUtils2.findView(view, ViewIds.itemCheck);
                holder.tagView = (TextView) ViewUtils2.findView(view, ViewIds.itemTag);
                view.setTag(ViewIds.holderTag, holder);
            } else {
                view = convertview;
                holder = (LanguageViewHolder) view.getTag(ViewIds.holderTag);
            }

            String lanTag = languageTags[position];
            holder.nameView.setText(languageNames[position]);
            holder.tagView.setText(lanTag);
            // The check mark is visible only on the row whose label equals the current language
            // label; INVISIBLE keeps its space.
            holder.checkView.setVisibility(currentLanguage.equals(lanTag) ? View.VISIBLE : View.INVISIBLE);
            return view;
        }

    }

    @Override
    @Nullable
    public View createContentView(LayoutInflater inflater, @Nullable ViewGroup container,
                                  @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.languageFragment, null);
        listView = (ListView) view.findViewById(ViewIds.languageListView);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        SettingApi settingApi = MailFacade.getSettingApi();
        // Without a setting API the stored language is passed as null and LanguageUtil decides the
        // label.
        String curLang = settingApi != null ? settingApi.queryLanguage() : null;
        currentLanguage = LanguageUtil.getLanguageLabel(getActivity().getApplicationContext(), curLang);
        adapter = new LanguageAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a default account there is nothing to configure, so the host activity is
        // finished.
        accountName = MailFacade.getAccountApi().getDefaultAccountName();
        if (TextUtils.isEmpty(accountName)) {
            Activity activity = getActivity();
            if (activity != null) {
                activity.finish();
                return;
            }
        }

        Context context = getActivity().getApplicationContext();
        // The label and name arrays must each be non-empty; otherwise the activity is finished.
        languageTags = context.getResources().getStringArray(ArrayIds.languageTags);
        if (languageTags == null || languageTags.length <= 0) {
            Activity activity = getActivity();
            if (activity != null) {
                activity.finish();
                return;
            }
        }
        languageNames = context.getResources().getStringArray(ArrayIds.languageNames);
        if (languageNames == null || languageNames.length <= 0) {
            Activity activity = getActivity();
            if (activity != null) {
                activity.finish();
                return;
            }
        }

        // Extra languages are appended as labels after the resource tags, in order, and null
        // entries are skipped. languageNames is extended with the same labels.
        List<LanguageModel> languageModels = BaseComponent.getLanguages();
        if (!CollectionUtils2.isCollectionEmpty(languageModels)) {
            List<String> list = new ArrayList<>();
            list.addAll(Arrays.asList(languageTags));
            List<String> names = new ArrayList<>(Arrays.asList(languageNames));
            for (LanguageModel language : languageModels) {
                if (language == null) {
                    continue;
                }
                list.add(language.getLanLabel());
                names.add(language.getLanLabel());
            }
            // For example, labels a and b with extra languages x, null and y give labels a, b, x,
            // y, and the names gain x and y as well.
            languageTags = list.toArray(new String[list.size()]);
            languageNames = names.toArray(new String[names.size()]);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list has no header, so the row position indexes the label array directly.
        applyLanguage(LanguageUtil.getLocaleFromLabel(getActivity().getApplicationContext(), languageTags[position]),
                languageTags[position]);
    }

    public static LanguageFragment newInstance() {
        return new LanguageFragment();
    }

    /**
     * set, save, refresh language
     */
    private void applyLanguage(Locale locale, String languageParamCombine) {
        // the default label is saved as no language
        SettingApi settingApi = MailFacade.getSettingApi();
        // Choosing the default-language label stores null; any other label stores
        // Locale.toString(), for example en_US for language en and country US.
        if (settingApi != null) {
            settingApi.updateLanguage(!languageParamCombine.equals(getActivity().getApplicationContext()
                    .getResources().getString(StringIds.languageDefault)) ? locale.toString() : null);
        }

        // The chosen locale is applied to the activity's context before the restart.
        LanguageUtil.createLocalizedContext(getActivity(), locale);

        // release display name cache
        IDisplayNameCache displayNameCache = AlimeiSdkProxy.getDisplayNameCache();
        // Cached display names are released before the restart.
        if (displayNameCache != null) {
            displayNameCache.release();
        }

        // The restart comes last, after the language is stored and the cache released.
        restartApp2();
    }

    private void restartApp2() {
        AliMailMainInterface.getInterfaceImpl().restartApp(getActivity());
    }
}
